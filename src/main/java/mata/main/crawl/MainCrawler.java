package mata.main.crawl;

import com.google.common.net.InternetDomainName;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;
import edu.uci.ics.crawler4j.crawler.CrawlController;
import edu.uci.ics.crawler4j.fetcher.PageFetcher;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtConfig;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.cax.indexer.Post;
import mata.common.util.FileManager;
import mata.common.util.SystemControl;
import mata.common.util.TaskTimer;
import mata.news.crawl.BasicCrawler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class MainCrawler {
	// crawl output folder
    public static String out = "c:\\test\\output";
    //follow link containin param
    public static String linktofollow = "";
    //forbidden link containin param
    public static String linktoforbid = "";
    //file start on d location on root
    public static String fileStart = "d:\\start.cfg";
    //crawl controller
    public static CrawlController controller = null;
    //current folder location
    public static String currentFolder = "";
    //for config on folder
    public static String forumconfigloc = "";
    public static String newsconfigloc = "";
    public static String tagconfigloc = "";
    public static String keyword = "";
    public static String jsEnable = ""; 
	public static ArrayList<File> existFile = new ArrayList<File>();
	public static String pidString = "";
	public static String limitDate = "";
	public static String domainUrl = "";
	
    public static void main(String[] args) throws Exception {
    	//configuration crawl
    	String url = "http://www.kaskus.co.id/forum/21/the-lounge";
    	String fileConfig = "D:\\configcrawler.cfg";
    	
    	FileManager fm = new FileManager();
    	existFile = new ArrayList<File>();
    	currentFolder = fm.getExecuteFileLoc();
    	out = currentFolder+"\\outputcrawler";
    	
    	try{
    		if(new File(out).exists()){
    			System.out.println("generate all crawled files");
        		// Files already in the output folder are collected into existFile before this
        		// crawl starts. If the folder is absent the list stays empty.
        		List<File> files = (List<File>) FileUtils.listFiles(new File(out), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
            	existFile.addAll(files);
    		}
    		else{
    			System.out.println("first time crawling");
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	    	
    	// Both paths are rebuilt relative to the jar's folder, so the values set above only act as
    	// defaults.
    	fileConfig = currentFolder+"\\configrun.cfg";
    	fileStart = currentFolder+"\\start.cfg";
    	
    	//disable robot.txt
    	boolean robotEnable = false;
    	try{
    		fm.deleteFile(currentFolder+"\\urlrecentlycrawled.txt");
    	}
    	catch(Exception e){
    		new FileManager().fileWriter(currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR DELETING FILE", true);
    	}
    	
    	//get config from file
    	Properties prop = new Properties();
    	FileInputStream in = new FileInputStream(fileConfig);
		prop.load(in);
		url = prop.getProperty("url");
		linktofollow = prop.getProperty("linktofollow");
		linktoforbid = prop.getProperty("linktoforbid");
		String thread = prop.getProperty("thread");
		String userAgentName = prop.getProperty("useragent");
		keyword = prop.getProperty("keyword");
		jsEnable = prop.getProperty("javascript");
		
		//limit date crawl
		try{
			// progressive=true means no date limit, and false means today (for example
			// "2024-05-17"). Any other value must start with yyyy-MM-dd or the limit is dropped. A
			// missing key throws inside the try and also means no limit.
			if(prop.getProperty("progressive").equalsIgnoreCase("true")){
				System.out.println("no progressive, default true");
				limitDate = "";
			}
			else if(prop.getProperty("progressive").equalsIgnoreCase("false")){
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				limitDate = dateFormat.format(date).toString();
				System.out.println("today as limit crawl date : "+ limitDate);
			}
			else{
				limitDate = prop.getProperty("progressive");
				
				//harus format date yyyy-mm-dd
			    Pattern p = Pattern.compile("^[0-9]{4}-[0-1]{1}[0-9]{1}-[0-3]{1}[0-9]{1}");
			    Matcher m = p.matcher(limitDate);
			    if(m.find()){
			    	System.out.println("limit crawl date : "+ limitDate);
			    }
			    else{
			    	limitDate = "";
			    }
			}
		}
		catch(Exception e){
			System.out.println("no progressive, default true");
			limitDate = "";
		}
		
		System.out.println(keyword);
		
		// This throws NullPointerException when the keyword key is missing. An empty value just
		// stays empty.
		if(keyword.length() < 1 ){
			keyword = "";
		}
			
		//get depth of link inside url ex http://forum.detik.com/, 1 only crawl http://forum.detik.com/
		int depthCrawl = Integer.parseInt(prop.getProperty("depthlink"));
		
		//check if url crawler is on list of config
		if(checkIfIsOnList(url)){
        	System.out.println("using list config : "+domainUrl);
        	
        	// When a file named after the registrable domain exists in the jar folder, it is used
        	// as both the forum and the news config.
        	forumconfigloc = currentFolder+"\\"+domainUrl;
        	newsconfigloc = currentFolder+"\\"+domainUrl;
		}
		else{
        	System.out.println("url is not on the list, using custom config");
        	//other config
        	forumconfigloc = currentFolder+"\\forumconfig.xml";
        	newsconfigloc = currentFolder+"\\newsconfig.xml";
		}
		
		//write start file with process id
		String pid = ManagementFactory.getRuntimeMXBean().getName();
		// This overwrites start.cfg with startcrawl=start, so a stop left from the previous run is
		// cleared before the timer begins polling.
		new FileManager().fileWriter(fileStart, "startcrawl=start\r\npid="+pid, false);
		
		String crawlStorageFolder = out;
		int numberOfCrawlers = Integer.parseInt(thread);
		CrawlConfig config = new CrawlConfig();
		config.setCrawlStorageFolder(crawlStorageFolder);
		//name of user agent
		config.setUserAgentString(userAgentName);	
		//set delay time to fetch the next page
		config.setPolitenessDelay(1000);	
		//set depth link
		config.setMaxDepthOfCrawling(depthCrawl);	
		//set max page to fetch
		config.setMaxPagesToFetch(10000);
		//disable resumable crawling
		config.setResumableCrawling(false);
		
		
		/*
		 * Instantiate the controller for this crawl.
		 */
		PageFetcher pageFetcher = new PageFetcher(config);
		RobotstxtConfig robotstxtConfig = new RobotstxtConfig();
		robotstxtConfig.setEnabled(robotEnable);
		robotstxtConfig.setUserAgentName(userAgentName);
		//robotstxt servers disabled
		RobotstxtServer robotstxtServer = new RobotstxtServer(robotstxtConfig, pageFetcher);
		controller = new CrawlController(config, pageFetcher, robotstxtServer);
		
		//timer for watcher stop and start, using process kill 
		TaskTimer timerTask = new TaskTimer();
		// A daemon timer, so it does not keep the JVM alive after main returns. The first check
		// runs at once, then every 3000 ms.
		Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(timerTask, 0, 3000);
		
		/*
		 * URL
		 */
		controller.addSeed(url);
		new FileManager().fileWriter(currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - CRAWLER STARTED", true);
		
		//process pending files
		try{
			// Pending files are processed once before the crawl and again after it finishes.
			// Failures are ignored so they cannot block crawling.
			new Post().runPendingFile();
		}
		catch(Exception e){
			//do nothing
		}
		
        controller.startNonBlocking(BasicCrawler.class, numberOfCrawlers);
		// Polls once a second. Main only returns after the crawl finishes, and unless a stop came
		// from the timer it relaunches itself through a minimised batch file, so the crawl loops
		// indefinitely.
		while(true){
			//check if crawler finished on process, can stop
			if(controller.isFinished()){
				//process pending files
				try{
					new Post().runPendingFile();
				}
				catch(Exception e){
					//do nothing
				}
				
				//restart crawler unless stopped by timer
				if(!TaskTimer.fromTimer){
					new FileManager().fileWriter(currentFolder+"\\CrawlControl.bat", "java -jar \""+currentFolder+"\\CrawlControl.jar\"\r\nexit\r\n", false);
					new FileManager().fileWriter(currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - CRAWLER RE-STARTING", true);
					Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "\"\"", "/min", "\""+currentFolder+"\\CrawlControl.bat\""});
				}
				
				return;
			}
			
			Thread.sleep(1000);
		}
    }
    
    //check if url is on config list
    private static boolean checkIfIsOnList(String url) throws Exception{
    	URL pageURL = new URL(url);
        domainUrl = pageURL.getHost();        
        // For example, forum.detik.com becomes detik.com. This throws for hosts without a public
        // suffix, such as an IP address.
        domainUrl = InternetDomainName.from(domainUrl).topPrivateDomain().name();
		
		//check if there config available
		if(new File(currentFolder+"\\"+domainUrl).exists()){
			return true;
		}
		else {
			return false;
		}
    }
}
