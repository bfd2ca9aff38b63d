/*
 * Fetches the page at each URL the prefetch hook hands over and, unless that URL already has an
 * output file, runs the news parser on it and logs the URL. Every path hangs off the folder of the
 * running executable, and output lands in outputcrawler\News\<domain>, one file per URL.
 */
package mata.plugin.wca;

import com.ibm.es.wc.pi.PrefetchPlugin;
import com.ibm.es.wc.pi.PrefetchPluginArg;
import com.ibm.es.wc.pi.PrefetchPluginArg1;

import java.io.File;

import mata.common.util.FileManager;
import mata.common.util.SystemControl;
import mata.html.parser.JsoupParser;
import mata.main.crawl.MainCrawler;
import mata.news.crawl.NewsCrawlerParser;

public class CrawlerPlugin implements PrefetchPlugin {

	@Override
	public boolean init() {
		
		return true;
	}

	@Override
	public boolean release() {
	
		return true;
	}

	@Override
	public boolean processDocument(PrefetchPluginArg args[]) {
		
		PrefetchPluginArg1 arg = (PrefetchPluginArg1) args[0];
		FileManager fm = new FileManager();
		String curFolder = fm.getExecuteFileLoc();
		MainCrawler.currentFolder = curFolder;
		String configrun = curFolder + "\\configrun.cfg";
		
		try {
			// This runs on every call, so after a successful delete the file holds at most the URL
			// appended at the end of this call.
			fm.deleteFile(curFolder + "\\urlrecentlycrawled.txt");
		} catch (Exception e) {
			new FileManager().fileWriter(curFolder + "\\log.txt", SystemControl.getCurrentTime() + " - ERROR DELETING FILE", true);
		}
		
		String out = curFolder + "\\outputcrawler";
		String url = arg.getURL().replaceAll(":(80|8080|443)\\b", "");
		
		String content = new JsoupParser().getDoc(url, true).toString();
		
		String domain = arg.getURL().replaceAll("^\\w+://|[:/].*", "");
		
		String newsconfigloc = curFolder + "\\newsconfig.xml";
		
		// Turn the URL into a string usable as a file name
		String writeId = url.replaceAll("\\?", "-");
		writeId = writeId.replaceAll("/", "-");
		writeId = writeId.replaceAll(":", "");
		writeId = writeId.replaceAll("\\*", "");
		writeId = writeId.replaceAll("\\|", "");
		writeId = writeId.replaceAll("<", "");
		writeId = writeId.replaceAll(">", "");
		writeId = writeId.replaceAll("\"", "");
		
		String outputFolder = out + "\\News\\" + domain ;
		fm.createDir(outputFolder);
		fm.fileWriter(out + "\\" + "News","" + url + " crawled!", true);
		
		String outputFinal = outputFolder + "\\" + domain + "_" + writeId + ".txt";
		
		// An existing file means this URL was handled before, so it is neither parsed nor logged
		// again.
		if(!((new File(outputFinal)).exists())){
			NewsCrawlerParser fcp = new NewsCrawlerParser(url, newsconfigloc);
			fcp.processContent(url, domain, outputFolder, writeId);
			fm.fileWriter(curFolder + "\\urlcrawled.txt", url, true);
			fm.fileWriter(curFolder + "\\urlrecentlycrawled.txt", url, true);
		}
		
		return false;
	}
}
