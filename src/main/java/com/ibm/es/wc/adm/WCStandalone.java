/*
 * Runs the web crawler as a console process: main reads flag/value argument pairs, requires config
 * and data directories, sets up a shared logger and HTTP tracer, and fills the session info from
 * system properties. It then starts the crawler on a background thread and reads operator commands
 * from standard input on the main thread. The static fields commonLogger, s_configdir, s_datadir
 * and s_wcMonitor are shared state that main sets before the background thread and the command
 * loop use them. Commands go by text to the crawler singleton or the monitor, and an out-of-memory
 * listener stops the sorter and the crawler.
 */
package com.ibm.es.wc.adm;

import com.ibm.es.crawler.command.StandAloneMain;
import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.WCSessionInfo;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.scan.URLSorter;
import com.ibm.es.wc.th.WCRConstants;
import com.ibm.es.wc.th.WCThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class WCStandalone {

	/**
	 * Set by initializeCommonLogger; every logging helper here, including _auditlog, goes through
	 * commonLogger, so calling them before main initializes it would throw NullPointerException.
	 */
	private static LogManager commonLoggerManager = null;
	private static Logger commonLogger = null;
	
	/**
	 * Type keys passed as the first argument to LogManager.instance to pick which logger kind it
	 * builds.
	 */
	private static final String LOGGER_TYPE_OSS		= "OSS";
	private static final String LOGGER_TYPE_SIMPLE	= "Simple";
	
	// OSS => OSS logger
	private static final String LOG_TYPE_OSS	= "oss";
	// File => Simple Logger
	private static final String LOG_TYPE_FILE	= "file";	
	
	public static final String s_agentName = "Standalone";
	
	/**
	 * Registered with OOM in main before the crawler thread starts, so its triggerOOM runs when an
	 * out-of-memory condition is reported.
	 */
	private static OOM.OOMListener s_oomListener = new WCStandaloneOOMListener();
	private static AntThread s_antThread;
	
	/**
	 * Written by main from -c and -d and read by AntThread when it configures the crawler, so
	 * startAnt must come after they are set.
	 */
	static String s_configdir;
	static String s_datadir;

	/**
	 * Assigned in main before the command loop starts; commands r0 through r8 call it.
	 */
	private static WCMonitor s_wcMonitor;
	
	/**
	 * Maps the level name case-insensitively to a bit value (ERROR 1, WARN 2, INFO 4, DEBUG 8,
	 * TRACE 16, DETAIL 32), with null or an unknown name falling back to INFO, 4. Each level
	 * doubles the one before, the same values messageTest passes to wouldLog.
	 */
	public static void initializeCommonLogger(String logger, String logLevel) {
		Integer logLevelInt = null;
		//------------------------------------------------------------
		// Determine LogLevel:
		//------------------------------------------------------------
		if(logLevel == null) {
			logLevelInt = 4;
		} else if(logLevel.equalsIgnoreCase("ERROR")) {
			logLevelInt = 1;
		} else if(logLevel.equalsIgnoreCase("WARN")) {
			logLevelInt = 2;
		} else if(logLevel.equalsIgnoreCase("INFO")) {
			logLevelInt = 4;
		} else if(logLevel.equalsIgnoreCase("DEBUG")) {
			logLevelInt = 8;
		} else if(logLevel.equalsIgnoreCase("TRACE")) {
			logLevelInt = 16;
		} else if(logLevel.equalsIgnoreCase("DETAIL")) {
			logLevelInt = 32;
		} else {
			logLevelInt = 4;
		}
		
		//------------------------------------------------------------
		// Determine Logger:
		//------------------------------------------------------------
		if(logger == null) {
			commonLoggerManager = LogManager.instance(LOGGER_TYPE_SIMPLE, new Object[] { null, logLevelInt });
		} else { 
			if(logger.equalsIgnoreCase(LOG_TYPE_OSS)) {
				commonLoggerManager = LogManager.instance(LOGGER_TYPE_OSS, new Object[] { logLevelInt });
			} else if(logger.equalsIgnoreCase(LOG_TYPE_FILE)) {
				String filename = System.getProperties().getProperty("user.name")+"_webcrawler.log";
				commonLoggerManager = LogManager.instance(LOGGER_TYPE_SIMPLE, new Object[] { filename, logLevelInt });				
			} else {
				commonLoggerManager = LogManager.instance(LOGGER_TYPE_SIMPLE, new Object[] { null, logLevelInt });
			}
		}
		// The logger must exist before the tracer block below, because that block's failure path
		// logs through _auditlog.
		commonLogger = commonLoggerManager.getLogger(StandAloneMain.class);		
		
		// Initialize HTTPTracer
		try {
			// Tracer output goes to a wcl subdirectory of the product log directory; a failed
			// mkdirs is only reported on stderr, and init is still attempted.
			String logDir = ProductInfo.getLogDirectory()+File.separator+"wcl";
            File dir = new File(logDir);
            if(!dir.exists()) {
            	boolean result = dir.mkdirs();
            	if(!result) System.err.println("Can't created log dir");
            }
			HTTPTracer.instance().init(logDir);	
		} catch (Throwable e) {
			_auditlog("Failed to initialize the HTTPTracer", 0);
		}
	}
	
	/**
	 * Prints the command-line usage; main shows it and exits when -c or -d is absent.
	 */
	public static void displayHelp() {
		StringBuilder sb = new StringBuilder("\n Usage:\n");
		sb.append("\tjava com.ibm.wc.adm.WCStandalone -c <config_dir> -d <data_dir> {-L <old_log_type>} {-logLevel <level>} {-logType <type>}\n");
		sb.append("\tOptions:\n");
		sb.append("\t\t<old_log_type>: omni, oss, stdout\n");
		sb.append("\t\t<type>: ERROR, WRAN, INFO, DEBUG, TRACE, DETAIL\n");
		sb.append("\t\t<type>: OSS, FILE, STDOUT\n");
		System.out.println(sb.toString());
	}
	
	public static void commandHelp() {
		System.out.println("--------------------");
		System.out.println(" s  - startCrawl");
		System.out.println(" t  - stopCrawl");
		System.out.println(" i  - reinit");
		System.out.println(" q  - stop");
		System.out.println(" p  - pause");
		System.out.println(" r  - resume");
		System.out.println(" r0 - getCrawlerStatus");
		System.out.println(" r1 - getCrawlStatus");
		System.out.println(" r2 - getSitesWithoutDNS");
		System.out.println(" r3 - getCrawlDetailsPerSite");
		System.out.println(" r4 - getNumURLsCrawledPerSite");
		System.out.println(" r5 - getURLStatus");
		System.out.println(" r6 - getCrawlStatusPerSite");
		System.out.println(" r7 - getHTTPStatusPerSite");
		System.out.println(" r8 - getCrawlSpaceStatusDetails");
		System.out.println(" err - test for logging");
		System.out.println(" h  - help/menu");
	}

	/**
	 * Reads one command per line until end of input or q; each line is trimmed and matched
	 * case-insensitively, and text matching no branch is ignored. Errors from a single command are
	 * caught inside the loop so a bad entry prints a stack trace and the prompt returns; only an
	 * IOException on the outer read ends the loop.
	 */
	static void commandLineOperation() {
		
		commandHelp();
		
		String readstr = null;
		BufferedReader buffInput = null;
		
		try {
			buffInput = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("> ");
			
			while ((readstr = buffInput.readLine()) != null) { 
				
				String cmdstr = readstr.trim();
	
				try {				
					if (cmdstr.equalsIgnoreCase("s")) {
						System.out.println("startCrawl... T.B.D.");						
					} else if (cmdstr.equalsIgnoreCase("t")) {
						System.out.println("stopCrawl... T.B.D.");
					} else if (cmdstr.equalsIgnoreCase("i")) {
						// reinit runs before the message is printed.
						reinit();
						System.out.println("reinit... T.B.D.");					
					} else if (cmdstr.equalsIgnoreCase("q")) {
						// q stops and releases the crawler, then leaves the loop so main can
						// finish.
						stop();
						System.out.println("stop");
						break;					
					} else if (cmdstr.equalsIgnoreCase("p")) {
						pause();
					} else if (cmdstr.equalsIgnoreCase("r")) {
						resume();
					} else if (cmdstr.equalsIgnoreCase("r0")) {
						String status = s_wcMonitor.getCrawlerStatus();
						System.out.println(status);
					} else if (cmdstr.equalsIgnoreCase("r1")) {
						// Follow-up parameters are read from the next input lines; a non-numeric
						// or missing value throws NumberFormatException, which the outer catch
						// reports.
						System.out.print("  mask (max:1023): ");
						int mask = Integer.valueOf(buffInput.readLine());
						String status = s_wcMonitor.getCrawlStatus(mask);
						System.out.println(status);
					} else if (cmdstr.equalsIgnoreCase("r2")) {
						System.out.print("  max result: ");
						int numResults = Integer.parseInt(buffInput.readLine());
						String results = s_wcMonitor.getSitesWithoutDNS(numResults);
						System.out.println(results);
					} else if (cmdstr.equalsIgnoreCase("r3")) {
						System.out.print("  url: ");
						String url = buffInput.readLine();
						// Here the NumberFormatException is caught locally, after the url line has
						// already been read.
						try {
							System.out.print("  selections: ");
							int selections = Integer.parseInt(buffInput.readLine());
							System.out.print("  threshold: ");
							int threshold = Integer.parseInt(buffInput.readLine());
							String results = s_wcMonitor.getCrawlDetailsPerSite(url, selections, threshold);
							System.out.println(results);
						}
						catch ( NumberFormatException e ) {
							e.printStackTrace();
						}
					} else if (cmdstr.equalsIgnoreCase("r4")) {
						System.out.print("  url: ");
						String url = buffInput.readLine();
						try {
							System.out.print("  earliest: ");
							int earliest = Integer.parseInt(buffInput.readLine());
							System.out.print("  latest: ");
							int latest = Integer.parseInt(buffInput.readLine());
							String results = s_wcMonitor.getNumURLsCrawledPerSite(url, earliest, latest);
							System.out.println(results);
						}
						catch ( NumberFormatException e ) {
							e.printStackTrace();
						}
					} else if (cmdstr.equalsIgnoreCase("r5")) {
						System.out.print("  url: ");
						String url = buffInput.readLine();
						String results = s_wcMonitor.getURLStatus(url);
						System.out.println(results);
					} else if (cmdstr.equalsIgnoreCase("r6")) {
						try {
							System.out.print("  maxResults: ");
							int maxResults = Integer.parseInt(buffInput.readLine());
							System.out.print("  selections: ");
							int selections = Integer.parseInt(buffInput.readLine());
							System.out.print("  sortBy: ");
							int sortBy = Integer.parseInt(buffInput.readLine());
							System.out.print("  pathName: ");
							String pathName = buffInput.readLine();
							System.out.print("  email: ");
							String email = buffInput.readLine();
							String results = s_wcMonitor.getCrawlStatusPerSite(maxResults, selections, sortBy, pathName, email);
							System.out.println(results);
						}
						catch ( NumberFormatException e ) {
							e.printStackTrace();
						}
					} else if (cmdstr.equalsIgnoreCase("r7")) {
						try {
							System.out.print("  maxResults: ");
							int maxResults = Integer.parseInt(buffInput.readLine());
							System.out.print("  selections: ");
							// getHTTPStatusPerSite takes an array of selections; only one value is
							// read, placed in a one-element array.
							int[] selections = new int[1];
							selections[0] = Integer.parseInt(buffInput.readLine());
							System.out.print("  sortBy: ");
							int sortBy = Integer.parseInt(buffInput.readLine());
							System.out.print("  pathName: ");
							String pathName = buffInput.readLine();
							System.out.print("  email: ");
							String email = buffInput.readLine();
							System.out.print("  context: ");
							int context = Integer.parseInt(buffInput.readLine());
							String results = s_wcMonitor.getHTTPStatusPerSite(maxResults, selections, sortBy, pathName, email, context);
							System.out.println(results);
						}
						catch ( NumberFormatException e ) {
							e.printStackTrace();
						}
					} else if (cmdstr.equalsIgnoreCase("k")) {
						// Log sample error messages and add them to the ant status
						Object msgArgs[] = new Object[2];
						// Logs two sample error messages with placeholder arguments and also adds
						// each to the crawler status, so they appear both in the log and in the
						// status messages.
						msgArgs[0] = "servername";
						msgArgs[1] = "username";
						Message logMessage = new Message(0x40000978, 0x04001340, msgArgs);
						commonLogger.error(logMessage);

						WebCrawlerException wcException = new WebCrawlerException(logMessage);
						com.ibm.es.wc.Ant.instance().getAntStatus().addMessageStatus(wcException);

						Object msgArgs2[] = new Object[2];
						msgArgs2[0] = "user@mail.example";
						msgArgs2[1] = "c:/path";
						Message logMessage2 = new Message(0x40000978, 0x04001341, msgArgs2);
						commonLogger.error(logMessage2);

						WebCrawlerException wcException2 = new WebCrawlerException(logMessage2);
						com.ibm.es.wc.Ant.instance().getAntStatus().addMessageStatus(wcException2);
					}
					else if (cmdstr.equalsIgnoreCase("err")) {
						messageTest();
					} else if (cmdstr.equalsIgnoreCase("h")) {
						commandHelp();
					} else if(cmdstr.equalsIgnoreCase("r8")) {
						System.out.println("host url: ");
						// Several hosts go on one line separated by '#', e.g.
						// "example.com#example.org" gives two hosts; an empty line passes null to
						// the monitor instead of an array.
						String urlString = buffInput.readLine().trim();
						String[] hosts = null;
						if(!urlString.equals("")) hosts = urlString.split("#");						
						String status = s_wcMonitor.getCrawlSpaceStatusDetail(hosts);
						System.out.println("--------------- Crawl Space Status Statistics ----------------\n");
						System.out.println(status);						
					} else if(cmdstr.equalsIgnoreCase("r9")) {
						System.out.println("-------------- Start Host-based schedule of following site-----------------");
						System.out.println("host url: ");
						// Without the empty check used by r8, an empty line splits into a
						// one-element array holding an empty string.
						String[] hosts = buffInput.readLine().trim().split("#");
						Ant.instance().startSiteCrawl(hosts);
					} else if(cmdstr.equalsIgnoreCase("r10")) {
						System.out.println("-------------- Stop Host-based schedule of following site-----------------");
						System.out.println("host url: ");
						String[] hosts = buffInput.readLine().trim().split("#");
						Ant.instance().stopSiteCrawl(hosts);
					} else if(cmdstr.equalsIgnoreCase("r11")) {
						System.out.println("-------------- Enable Host-based schedule of following site-----------------");
						System.out.println("host url: ");
						String[] hosts = buffInput.readLine().trim().split("#");
						Ant.instance().enableHostSchedule(hosts);
					} else if(cmdstr.equalsIgnoreCase("r12")) {
						System.out.println("-------------- Disable Host-based schedule of following site-----------------");
						System.out.println("host url: ");
						String[] hosts = buffInput.readLine().trim().split("#");
						Ant.instance().disableHostSchedule(hosts);
					}
				} catch(Exception e) {
					// Any failure in one command is printed and the loop carries on with the next
					// line.
					e.printStackTrace();
				} finally {
					// The prompt is reprinted after every command, including q, because the
					// finally block runs before the break leaves the loop.
					System.out.print("> ");
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The crawler is stopped first and released afterwards.
	 */
	public static void stop() throws Exception {
		commonLogger.audit("Stopping the crawler");
		Ant.instance().stop();
		Ant.instance().release();
	}
    
	public static void resume() throws Exception {

		// The GenericException is built only to obtain a crawler message for the info log.
		Message message = new GenericException(0x4000097A, "Resuming crawler").getCrawlerMessage();
		commonLogger.info(message);
		Ant.instance().resume();
	}
    
	public static void pause() throws Exception {

		Message message = new GenericException(0x4000097B, "Pausing crawler").getCrawlerMessage();
		commonLogger.info(message);
		Ant.instance().pause();
	}
    
	public static void reinit() throws Exception {		

	}

	public static void main(String[] args) {
	
		HashMap<String, String>  params = new HashMap<String, String>();
	
		// Arguments are taken in flag/value pairs; a trailing flag with no value is skipped
		// because the loop stops at length-1, and an unknown flag is dropped together with the
		// value after it. Flags match case-insensitively but are stored as typed, and validate and
		// the lookups below use lowercase keys, so -c and -d must be given in lowercase.
		for(int i=0; i<args.length-1; i+=2) {
			String key   = args[i];
			String value = args[i+1];
			if(key.equalsIgnoreCase("-c") ||
			   key.equalsIgnoreCase("-d") ||
			   key.equalsIgnoreCase("-L") ||
			   key.equalsIgnoreCase("-logType") ||
			   key.equalsIgnoreCase("-logLevel")) {
				params.put(key, value);
			}
		}
		
		if(validate(params) == false) {
			displayHelp();
			// Exits with -1 before any logger or crawler has been set up.
			System.exit(-1);
		}
		
		try {
			
			s_configdir = params.get("-c");
			s_datadir = params.get("-d");
			String oldLoggerType  = params.get("-L");
			String loggerType  = params.get("-logType");
			String logLevel = params.get("-logLevel");	

			System.out.println("config dir: " + s_configdir);
			System.out.println("data dir: " + s_datadir);
			System.out.println("old logger type: " + oldLoggerType);
			System.out.println("new logger type: " + loggerType);
			System.out.println("new log level: " + logLevel);

			// The logger is set up first because every later step logs through it.
			initializeCommonLogger(loggerType, logLevel);

			commonLogger.audit("Logger is available now");
			
			// The listener is registered before the crawler thread starts.
			OOM.registerOOMListener(s_oomListener);

			// Session info is filled before the crawler thread is started.
			buildCrawlerProperties();

			s_wcMonitor = WCMonitor.instance();
			// startAnt returns at once; the crawler configures and starts on its own thread while
			// this thread enters the command loop, so commands can arrive before the crawler is
			// fully running.
			startAnt();

			commandLineOperation();
			
		} catch (WebCrawlerException wce) {
			// Anything WebCrawler throws.
			commonLogger.error(wce.getCrawlerMessage());			
		} catch (Exception e) {
			// any non high severity Exception that was not handled otherwise.
			WebCrawlerException wce = new WebCrawlerException(new Message(0x4000097D, 0x04001304, e));
			// Wraps an exception that is not a WebCrawlerException in a crawler message with fixed
			// codes so it is logged in the same form.
			commonLogger.error(wce.getCrawlerMessage());
		} catch (OutOfMemoryError e) {
			// anything that cause OOM
			OOM.triggerOOM();
		} catch (Error e) {
			// any high severity error that was not handled otherwise.
			WebCrawlerException wce = new WebCrawlerException(new Message(0x4000097D, 0x04001304, e));
			// Reached for any Error other than OutOfMemoryError, which the earlier handler passes
			// to the OOM listeners instead.
			commonLogger.error(wce.getCrawlerMessage());
		} finally {
        	// Printed on every exit from the try block, but not after the System.exit taken when
        	// validation fails.
        	System.out.println("The Standalone process terminated.");        	
		}
	}
	
	/**
	 * Only the presence of -c and -d is checked; their values are not inspected.
	 */
	private static boolean validate(HashMap<String, String> params) {
		if(params.containsKey("-c") && params.containsKey("-d")) return true;		
		return false;		
	}
	
	/**
	 * Runs the crawler lifecycle on a thread named AntThread so main can go on to the command
	 * loop.
	 */
	public static void startAnt() {
		s_antThread = new AntThread();
		Thread t = new Thread(s_antThread);
		t.setName("AntThread");
		t.start();
	}
	
	/**
	 * Configures, initialises and starts the crawler and its client threads in that order, then
	 * returns at once if a stop is pending or memory ran out. Otherwise it blocks until the
	 * crawler reaches the blank state and logs the thread manager status. Any failure marks the
	 * monitor error status, and an out-of-memory error also notifies the OOM listeners.
	 */
	static class AntThread implements Runnable {
		public void run() {
			try {
				Ant.instance().configure(s_configdir, s_datadir);
				Ant.instance().init();
				Ant.instance().start();
				Ant.instance().startAllClientThreads();
				
		        /* unless a stop is pending or memory ran out, wait for the thread manager to reach its final state */
		        if (Ant.instance().stopPending() || OOM.isOOM())
		        {
		        	_auditlog("The AntThread was stopped; exiting", 0x40000980);
		        	return;
		        }
		        else
		        {
		        	_auditlog("The AntThread is running", 0x40000980);
		        	Ant.instance()._waitForState(WCRConstants.RL_BLANK); // Blank

		        	_auditlog("The AntThread status at exit:" + WCThreadManager.instance().getStatus1(), 0x40000980);
		        }
			} catch (OutOfMemoryError e) {
				Ant.instance().setMonitorErrorStatus();
				OOM.triggerOOM();
			} catch (Throwable t) {
				t.printStackTrace();
				Ant.instance().setMonitorErrorStatus();
			}
		}
	}
	
	/**
	 * Each shutdown step has its own catch, so a failure in the sorter does not prevent the
	 * crawler stop, and neither prevents the closing notice from being logged.
	 */
	public static class WCStandaloneOOMListener implements OOM.OOMListener {
		public void triggerOOM() {
			System.out.println("Out of memory");
			try { URLSorter.instance().triggerOOM(); } catch (Throwable t) {}
			try { Ant.instance().stop(); } catch (Throwable t) {}
			OpCompletedNotice n = new OpCompletedNotice(0x40000981, "out-of-memory shutdown");
			commonLogger.info(n.getCrawlerMessage());
		}
	}
	
	/**
	 * Each setting comes from a system property with a built-in default, e.g. with
	 * ES_DERBY_DIRNAME and ES_DERBY_DBURL both unset the database URL becomes
	 * "jdbc:derby:c:\cs\ldb;create=true;". The Derby directory must be set before the URL line
	 * because that default is built from it. The user password is read from product info and
	 * decrypted with Cryption before being stored.
	 */
	private static void buildCrawlerProperties() throws BaseException {
		
		Properties properties = System.getProperties();
		WCSessionInfo info = WCSessionInfo.instance();

		info.setCrawlerID(properties.getProperty("ES_DERBY_CRAWLID", "crawlerId"));
		info.setColID(properties.getProperty("ES_DERBY_COLID", "col1"));

		info.setDlID(ProductInfo.getUserName());
		String password = Cryption.decrypt(ProductInfo.getUserPassword());
		info.setDlPassword(password);		
		info.setDerbyDirName(properties.getProperty("ES_DERBY_DIRNAME", "c:\\cs\\ldb"));		
		info.setDatabaseName(properties.getProperty("ES_DERBY_DBURL","jdbc:derby:" + info.getDerbyDirName() + ";create=true;"));
		info.setAddURLDBName(properties.getProperty("ES_ADDURL_DBURL","jdbc:derby://localhost:1527/datalistener"));
		info.setAddURLUserName(properties.getProperty("ES_ADDURL_USER","esadmin"));
		info.setAddURLPassword(properties.getProperty("ES_ADDURL_PASSWORD","<password>"));		
	}
	
	/**
	 * Writes the same sample message at error, warn and audit levels; the info and debug calls are
	 * gated by wouldLog with the same bit values initializeCommonLogger assigns. It finishes with
	 * an audit stack trace and an error message carrying the exception.
	 */
	private static void messageTest() {
		int crawlerMessage = 0x000000C8;  //200

		Message msg = new Message(crawlerMessage, 0x04001343, "dummy URL");
		commonLogger.error(msg);
		commonLogger.warn(msg);
		if (commonLogger.wouldLog(4))
		    commonLogger.info(msg);
		if (commonLogger.wouldLog(8))
		    commonLogger.debug(crawlerMessage, "Debug message");
		if (commonLogger.wouldLog(16))
		    commonLogger.debug(crawlerMessage, "Trace message");
		if (commonLogger.wouldLog(32))
		    commonLogger.debug(crawlerMessage, "Detail message");
		commonLogger.audit(msg);
		commonLogger.audit("Auditmessage");

        Exception e = new RuntimeException("Test");
		commonLogger.auditStackTrace(e);

		msg = new Message(crawlerMessage, 0x04001343, "dummy URL", e);
		commonLogger.error(msg);
	 }

	 /**
	  * Wraps free text in a message with the caller's code; it logs through commonLogger, so it
	  * only works after initializeCommonLogger has run.
	  */
	 private static void _auditlog(String message, int code)
	 {
		 Message m = new Message(code, 0x180004B8, message);
		 commonLogger.audit(m);
	 }

}
