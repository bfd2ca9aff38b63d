/*
 * Each timer run reads the start config file and, when its startcrawl property is "stop", logs the
 * shutdown, flags it as timer-driven, blanks the stored pid and force-kills the recorded process
 * with taskkill. The first run caches the process id from the pid property.
 */
package mata.common.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.TimerTask;

import mata.main.crawl.MainCrawler;

public class TaskTimer extends TimerTask {
	/**
	 * The path is copied when the task is built, so MainCrawler must set fileStart before creating
	 * it.
	 */
	public String fileStart = MainCrawler.fileStart;
	public static String start = "start";
	/**
	 * The crawl loop reads this flag to skip restarting after a stop.
	 */
	public static boolean fromTimer = false;
	public void run() {
		try {
			//read config file
			FileInputStream in = new FileInputStream(fileStart);
	        Properties prop = new Properties();
			prop.load(in);
			in.close();
			
			start = prop.getProperty("startcrawl");
			
			if(MainCrawler.pidString.length() < 1){
				MainCrawler.pidString = prop.getProperty("pid");
				
				// The runtime name looks like "1234@host", so only "1234" is kept.
				String[] pidStrings = MainCrawler.pidString.split("@");
				MainCrawler.pidString = pidStrings[0];

				System.out.println("first time get PID : "+ MainCrawler.pidString);
			}
			
			if(start.equals("stop")){
				FileManager fm = new FileManager();
				fm.fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - TYRING TO SHUTDOWN", true);
				
				this.fromTimer = true;
				//clear stored pid
				FileOutputStream out = new FileOutputStream(fileStart);
		        // Storing rewrites every loaded property, so startcrawl stays "stop".
		        prop.setProperty("pid", "");
		        prop.store(out, null);
		        out.close();
		        
		        fm.fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - CRAWLER STOPED", true);
		        new SystemControl().runExec("taskkill /PID "+MainCrawler.pidString+" /F");
			}
		} catch (FileNotFoundException e){
			new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - START.CFG NOT FOUND", true);
			e.printStackTrace();
		} catch (IOException e) {
			new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR STOPPING CRAWLER", true);
			e.printStackTrace();
		}
	}
}
