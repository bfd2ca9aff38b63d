/*
 * Decides which links a crawler4j crawl follows and saves each fetched page. shouldVisit combines
 * a fixed file-extension filter with optional follow and forbid regexes read from MainCrawler's
 * static settings. visit turns the page URL into a file-name-safe id, makes a per-domain folder
 * under MainCrawler.out, logs the URL, and hands the page to NewsCrawlerParser when no file of
 * that name is in the folder yet.
 */
package mata.news.crawl;

import edu.uci.ics.crawler4j.crawler.Page;
import edu.uci.ics.crawler4j.crawler.WebCrawler;
import edu.uci.ics.crawler4j.url.WebURL;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.common.util.FileManager;
import mata.main.crawl.MainCrawler;

public class BasicCrawler extends WebCrawler {
	private final static Pattern FILTERS = Pattern.compile(".*(\\.(css|js|bmp|gif|jpe?g"
			+ "|png|tiff?|mid|mp2|mp3|mp4" + "|wav|avi|mov|mpeg|ram|m4v|pdf"
			+ "|rm|smil|wmv|swf|wma|zip|rar|gz))$");

	@Override
	public boolean shouldVisit(Page referringPage, WebURL url) {
		String href = url.getURL().toLowerCase();
		// With neither follow nor forbid pattern set, only the extension filter applies.
		if (MainCrawler.linktofollow.length()<1 && MainCrawler.linktoforbid.length()<1){
		if (!FILTERS.matcher(href).matches()) {
			System.out.println("crawling >" + href);
			return true;
		}
		}
		else if (MainCrawler.linktofollow.length()<1){
			Pattern pforbid = Pattern.compile(MainCrawler.linktoforbid);
			Matcher mforbid = pforbid.matcher(href);
			if (!mforbid.find()){	
				if (!FILTERS.matcher(href).matches()) {
					System.out.println("crawling >" + href);	
					return true;
					}
			}
			else {
				return false;
			}
		}	
		
		else if (MainCrawler.linktoforbid.length()<1){
				Pattern pfollow = Pattern.compile(MainCrawler.linktofollow);
				Matcher mfollow = pfollow.matcher(href);
				if (mfollow.find()){	
					if (!FILTERS.matcher(href).matches()) {
						System.out.println("crawling >" + href);	
						return true;
						}
				}
				else {
					return false;
				}			
			}		
		// Reached when a filter rejected the URL, or when both follow and forbid patterns are set,
		// since no branch above handles that case.
		return false;
	}

	 @Override
     public void visit(Page page) {
         String url = page.getWebURL().getURL();         
         String domain = page.getWebURL().getDomain();
         if (url != null){
         String writeId = (url.replaceAll("\\?", "-"));
         writeId = (writeId.replaceAll("/", "-"));
         writeId = writeId.replaceAll(":", "");
         writeId = writeId.replaceAll("\\*", "");
         writeId = writeId.replaceAll("\\|", "");
         writeId = writeId.replaceAll("<", "");
         writeId = writeId.replaceAll(">", "");
         writeId = writeId.replaceAll("\"", "");
         
         FileManager fm = new FileManager();
         String outputFolder = MainCrawler.out + "\\News\\"+domain;
         //create folder with domain name in Output folder
         fm.createDir(outputFolder);
         fm.fileWriter(MainCrawler.out+"\\News",url + " crawled!",true);
         String outputFinal = outputFolder+ "\\" + writeId+".txt";
  		 // The parser writes into a dated subfolder, so this check only skips pages whose file
  		 // sits directly in the domain folder.
  		 if(!new File(outputFinal).exists()) {
  			
	         // call crawler parser and write data
  			NewsCrawlerParser fcp = new NewsCrawlerParser(url,MainCrawler.newsconfigloc);
  			fcp.processContent(url,domain,outputFolder,writeId);
         
  		 }
  		 
         }
         
         //get headers
         page.getFetchResponseHeaders();

         
	}

	
}
