package com.ibm.es.wc.adm;

import com.ibm.es.control.communication.server.ComponentBase;
import com.ibm.es.control.config.NodeConfig;
import com.ibm.es.control.config.SessionConfig;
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

import java.io.File;

/**
 * Crawler component driven through the ComponentBase lifecycle. init() and start() must both run
 * before any other operation; every other public entry point except reinit() and pause() first
 * calls isAvaiable(), which throws while isStarted is false. Crawl operations also need
 * startCrawl(), which sets isStartCrawled.
 */
public class WCComponent extends ComponentBase {

	static LogManager        newLogManager = null;
	static Logger            newLogger = null;
	private static final String WEB = "Web";
	public static final String s_agentName = "Standalone";
	
	private static OOM.OOMListener s_oomListener = new WCComponentOOMListener ();
	private static AntThread s_antThread;
	private String s_configdir;
	private String s_datadir;
	private WCMonitor s_wcMonitor;
	
	/**
	 * Flag to check if this Component started or not.
	 */
	private boolean isStarted = false;
	/**
	 * Flag to indicate whether Startcrawl method was called or not.
	 */
	private boolean isStartCrawled = false;
		
	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#init()
	 */
	public synchronized void init() throws BaseException {
		this.setStarted(false);
		try{
			s_configdir = getSessionConfigDir();
			
			StringBuffer b = new StringBuffer();
			b.append(ProductInfo.getDataDirectory());
			b.append(File.separator);
			// The data directory is specific to the session: the product data directory plus the
			// session id.
			b.append(getSessionId());		
			s_datadir = new String(b);

			initCrawlerLogger();

			// get es_server_hostname from NodeConfig[].getDestination()
			// and set system property 
			NodeConfig[] nodeset = getSystemConfig().getNodesWithRole("controller");
			// Only the first controller node is used. When the array is empty, es_server_hostname
			// stays unset and nothing is logged.
			if(nodeset != null && nodeset.length > 0 && nodeset[0] != null){
				String controllerhost = nodeset[0].getDestination();
				System.setProperty("es_server_hostname", controllerhost);

				this._auditlog("WCComponent.init(): the destination of the controller node = "+controllerhost, 1073744181);
			}
			else if(nodeset == null){
				this._auditlog("WCComponent.init(): no node information.", 1073744181);
			}
		}finally{
			this._auditlog("WCComponent.init() exited.", 1073744181);			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#start()
	 */
	public synchronized void start() throws BaseException{
		this._auditlog("WCComponent.start() was called.", 1073744182);
		buildCrawlerProperties();
		this._auditlog("WCComponent.start() exited.", 1073744182);		
		this.setStarted(true);
		this.setStartCrawled(false);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#stop()
	 */
	public synchronized void stop() throws BaseException{
		// stop() runs only after start(). It stops and releases Ant only when a crawl was started,
		// and it clears both flags.
		isAvaiable(1073744183);
		this._auditlog("WCComponent.stop() was called.", 1073744183);
		try{
			if(isStartCrawled()){ 
				// stop comes before release, the same order as in stopCrawl().
				Ant.instance().stop();
				Ant.instance().release();
				setStartCrawled(false);
			}
			// newLogger is static and is set only by initCrawlerLogger(). init() must therefore
			// run before any method that logs.
			Message m = new Message (1073744183, 67111866, WEB);
			newLogger.audit (m);
			this.setStarted(false);		
		}catch (WebCrawlerException wex){
			throw wex;
		}
		this._auditlog("WCComponent.stop() exited.", 1073744183);		
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#pause()
	 */
	public synchronized void pause() throws BaseException{
		// Unlike resume(), pause() does not call isAvaiable(), so it works even before start().
		this._auditlog("WCComponent.pause() was called.", 1073744184);
		try{
			Ant.instance().pause();
			Message m = new Message (1073744184, 67111868, WEB);
			newLogger.audit (m);
		}catch (WebCrawlerException wex){
			throw wex;
		}
		this._auditlog("WCComponent.pause() exited.", 1073744184);		
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#resume()
	 */
	public synchronized void resume() throws BaseException{
		isAvaiable(1073744185);
		this._auditlog("WCComponent.resume() was called.", 1073744185);
		try{
			Ant.instance().resume();
			Message m = new Message (1073744185, 67111870, WEB);
			newLogger.info (m);
		}catch (WebCrawlerException wex){
			throw wex;
		}
		this._auditlog("WCComponent.resume() exited.", 1073744185);		
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.control.communication.server.ComponentBase#reinit()
	 */
	public synchronized long reinit() {
		// reinit() does no work and always returns 1.
		this._auditlog("WCComponent.reinit() was called.", 1073744186);
		int result = 1;
		this._auditlog("WCComponent.reinit() exited.", 1073744186);		
		return result;
	}
	
	/**
	 * This method starts the crawl by running Ant in its own thread
	 * and waits for it to reach its run level.
	 * @throws BaseException if the component was not started or the wait was interrupted.
	 */
	public synchronized void startCrawl() throws BaseException {
		isAvaiable(1073744187);
		this._auditlog("WCComponent.startCrawl() was called.", 1073744187);

		// register OOM Listener first, then start anything, so 
		// that everyone knows about shutting down if we are Out Of Memory 
		OOM.registerOOMListener(s_oomListener);

		// s_wcMonitor is only assigned here. The status getters dereference it only when
		// isStartCrawled is true, and that flag is set after this line, so they never see it
		// unassigned.
		s_wcMonitor = WCMonitor.instance();

		startAnt();

		// This is set before the wait loop so that status queries and stopCrawl() issued during
		// the wait already treat the crawl as running.
		this.setStartCrawled(true);

		// Wait up to 150s
		for(int i=0;i<75;i++) { 	
			try{
				// Object.wait releases this component's monitor, so other synchronized calls such
				// as stopCrawl() can run while the crawl is starting. 75 waits of 2000 ms give at
				// most 150 s. When that time runs out, the loop ends without an error and the
				// startup is logged even if run level 4 was never reached.
				this.wait(2000);
				// Run level 4 or higher counts as started. The level is checked only after each 2
				// s wait, so a successful start still takes at least 2 s.
				if(Ant.instance().getRunLevel()>=WCRConstants.RL_RUNNING){
					break;		
				}
			}catch (InterruptedException iexp){
				Message msg = new Message (1073744187, 67113780, "An unexpected exception happened while calling startCrawl.");
				WebCrawlerException wex = new WebCrawlerException (msg);
				throw wex;									
			}
		}//for
		Message m = new Message (1073744187, 67111864, WEB);
		newLogger.info (m);
		this._auditlog("WCComponent.startCrawl() exited.", 1073744187);		
		
	}
	
	/**
	 * This method stops the crawl by stopping and releasing Ant.
	 * @throws BaseException if the component was not started.
	 */
	public synchronized void stopCrawl() throws BaseException {
		isAvaiable(1073744188);
		this._auditlog("WCComponent.stopCrawl() was called.", 1073744188);
		
		if(isStartCrawled()){
			try{			
			    Ant.instance().stop();
			    Ant.instance().release();
			    setStartCrawled(false);
			}	catch (WebCrawlerException wex){
			    throw wex;
			}
		}		
		this._auditlog("WCComponent.stopCrawl() exited.", 1073744188);		
		
			}
	
	
	/**
	 * This method returns the Crawler Status.
	 * @return String Crawler status string.
	 * @throws BaseException if the component was not started.
	 */
	public String getCrawlerStatus() throws BaseException{
		isAvaiable(1073744189);
		String crawlerStatus = null;
		// When no crawl is running, this returns the localized error text instead of throwing.
		// Callers receive the error as a normal status string.
		if(isStartCrawled()){
			crawlerStatus = s_wcMonitor.getCrawlerStatus();
		}else{
			Message msg = new Message (1073744189, 67112000);
			newLogger.error(msg);
			WebCrawlerException wex = new WebCrawlerException (msg);
			crawlerStatus = wex.getLocalizedMessage();
		}
		return crawlerStatus;
	}
	
	/** This method returns the crawl status for the given selections.
	 * @param selections
	 * @return String The crawl status
	 * @throws BaseException if the component was not started.
	 */
	public String getCrawlStatus(int selections) throws BaseException {
		isAvaiable(1073744189);
		String crawlStatus = null;
		if(this.isStartCrawled()){
			this._auditlog("WCComponent.getCrawlStatus() was called. selections="+selections, 1073744189);
			crawlStatus = s_wcMonitor.getCrawlStatus(selections);
			this._auditlog("WCComponent.getCrawlStatus() exited.", 1073744189);			
		}else{
			Message msg = new Message (1073744189, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			crawlStatus = wE.getLocalizedMessage();
		}
		return crawlStatus;
	}

	
	/** returns the sites in the crawl space without DNS information.
	 * @param selections
	 * @return String The sites without DNS
	 * @throws WebCrawlerException
	 */		
	public String getSitesWithoutDNS(int selections) throws WebCrawlerException{
		isAvaiable(1073744191);
		String sitesWithoutDNS = null;
		if(this.isStartCrawled()){		
			sitesWithoutDNS = s_wcMonitor.getSitesWithoutDNS(selections);
		}else{
			Message msg = new Message (1073744191, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			sitesWithoutDNS = wE.getLocalizedMessage();
			}
		return sitesWithoutDNS;
	}

	/** returns the crawl details for a specific site.
	 * @param siteURL
	 * @param selections
	 * @param threshold
	 * @return String The crawl details
	 * @throws WebCrawlerException
	 */
	public String getCrawlDetailsPerSite(String siteURL, int selections,
											int threshold) throws WebCrawlerException{
		isAvaiable(1073744192);
		String crawlDetailsPerSite = null;
		if(this.isStartCrawled()){
			StringBuffer buff = new StringBuffer(256);
			buff.append("WCComponent.getCrawlDetailsPerSite() was called.")
			.append(" SiteURL:").append(siteURL)
			.append(" Selections:").append(selections)
			.append(" Threshold:").append(threshold);
			this._auditlog(buff.toString(), 1073744192);
			crawlDetailsPerSite = s_wcMonitor.getCrawlDetailsPerSite(siteURL, selections, threshold);
			this._auditlog(crawlDetailsPerSite, 1073744192);
		}else{
			Message msg = new Message (1073744192, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			crawlDetailsPerSite = wE.getLocalizedMessage();
		}
		return crawlDetailsPerSite;
	}
	
	/** returns the crawl details for a site between earliest and latest.
	 * @param siteURL
	 * @param earliest
	 * @param latest
	 * @return String The crawl details
	 * @throws WebCrawlerException
	 */	
	public String getNumURLsCrawledPerSite(String siteURL,int earliest,
										int latest) throws WebCrawlerException{
		
		isAvaiable(1073744193);
		String crawlDetailsPerSite = null;
		if(this.isStartCrawled()){
			StringBuffer buff = new StringBuffer(256);
			buff.append("WCComponent.getNumURLsCrawledPerSite() was called.")
			.append(" SiteURL:").append(siteURL)
			.append(" Earlist:").append(earliest)
			.append(" Latest:").append(latest);
			this._auditlog(buff.toString(), 1073744193);
			crawlDetailsPerSite = s_wcMonitor.getCrawlDetailsPerSite(siteURL,earliest, latest);	
		}else{
			Message msg = new Message (1073744193, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			crawlDetailsPerSite = wE.getLocalizedMessage();
		}
		return crawlDetailsPerSite;
	}

	
	/** returns the details of the URL which is passed in the parameter.
	 * @param urlName
	 * @return String The URL status
	 * @throws WebCrawlerException
	 */		
	public String getURLStatus(String urlName) throws WebCrawlerException{
		isAvaiable(1073744194);
		String urlStatus = null;
		if(this.isStartCrawled()){		
			urlStatus = s_wcMonitor.getURLStatus(urlName);
		}else{
			Message msg = new Message (1073744194, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			urlStatus = wE.getLocalizedMessage();
		}
		return urlStatus;
	}
	
	/** 	
	 * @param maxResult
	 * @param selections
	 * @param sortBy
	 * @param path
	 * @param email
	 * @return String The crawl status per site
	 * @throws WebCrawlerException
	 */			
	public String getCrawlStatusPerSite(int maxResult,
							int selections, int sortBy, 
							String path, String email) throws WebCrawlerException{
	
		isAvaiable(1073744195);
		String crawlStatusPerSite = null;
		if(this.isStartCrawled()){
			StringBuffer buff = new StringBuffer(256);
			buff.append("WCComponent.getCrawlStatusPerSite() was called.")
			.append(" MaxResult:").append(maxResult)
			.append(" selections:").append(selections)
			.append(" SortBy:").append(sortBy)
			.append(" PathName:").append(path)
			.append(" E-mail:").append(email);
			this._auditlog(buff.toString(), 1073744195);
			crawlStatusPerSite = s_wcMonitor.
									getCrawlStatusPerSite(maxResult, selections, sortBy, path, email);
		}else {
			Message msg = new Message (1073744195, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			crawlStatusPerSite = wE.getLocalizedMessage();
		}
		return crawlStatusPerSite;
	}

	/** 
	 * @param maxResult
	 * @param category
	 * @param sortBy
	 * @param path
	 * @param email
	 * @param context
	 * @return String The HTTP status per site
	 * @throws WebCrawlerException
	 */				
	
	public String getHTTPStatusPerSite(int maxResult,
							int[] category, int sortBy, 
							String path, String email,int context) throws WebCrawlerException{
		isAvaiable(1073744195);
		StringBuffer buff = new StringBuffer(256);
		buff.append("WCComponent.getHTTPStatusPerSite() was called.")
		.append(" MaxResult:").append(maxResult);
		// This call is logged even when no crawl is running, unlike the other getters.
		if(category==null)buff.append("Selections:null");
		else {
			buff.append("Selections lenght:").append(category.length);
			for(int i=0; i<category.length;i++)
				buff.append(",").append(category[i]);
			
		}
		buff.append(" SortBy:").append(sortBy)
		.append(" PathName:").append(path)
		.append(" E-mail:").append(email)
		.append(" Context:").append(context);
		this._auditlog(buff.toString(), 1073744195);
		
		String  	httpStatusPerSite = null;
		
		if(this.isStartCrawled()){
			httpStatusPerSite = s_wcMonitor.
			getHTTPStatusPerSite(maxResult, category,sortBy, path, email, context);
		}else {
			Message msg = new Message (1073744195, 67112000);
			newLogger.error(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			httpStatusPerSite = wE.getLocalizedMessage();	
		}
		return httpStatusPerSite;
	}
	
	/**
	 * Initializes loggers. 
	 * @throws BaseException
	 */
	private synchronized void initCrawlerLogger() 
	throws BaseException {
		// The loggers are created once per JVM and shared by all instances. The system properties
		// must be set before LogManager.instance is called, which reads them.
		if (newLogger == null) {
			
			String ndldir = null;
			ndldir = this.getSessionConfigDir();			
			if (ndldir !=null) {  
                System.setProperty("es.crw.logger.cfgdir", ndldir);		
           }
			
			String loggerDirectory = getLogDir();
			if (loggerDirectory != null) {
				// Crawler logs go to the "dcl" subdirectory of the log directory. For example,
				// /logs gives /logs/dcl.
				System.setProperty("es.crw.logger.dir",loggerDirectory+File.separator+"dcl");
			}		
			newLogManager = LogManager.instance("OSS");
			newLogger = LogManager.instance().getLogger(WCComponent.class);		
		}
		
		// initialize the http tracer
		boolean bMakedir = false;
		String sHttpTraceDir = null;
		try {
			// HTTP traces go to the "wcl" subdirectory. This part runs on every call, not only the
			// first.
			sHttpTraceDir = ProductInfo.getLogDirectory()+File.separator+"wcl";
			File f = new File(sHttpTraceDir);
			if (!f.exists()){
				bMakedir = f.mkdirs();
			}
	        HTTPTracer.instance().init(sHttpTraceDir);
		} catch (Throwable dummy) {
			_auditlog("Failed to initialize the HTTPTracer", 1073744197);
			if (!bMakedir)
			   newLogger.debug(1073744197, "Failed to make dir "+sHttpTraceDir );
		}
	}
	
	/**
	 * Helper method to audit any transaction that takes place in WC 
	 * @param strAuditMessage
	 */
	private static void _auditlog (final String strAuditMessage, final int AuditEvent) {
	    // Every audit entry uses message id 402654392 with the given event number. This throws if
	    // newLogger has not been initialized yet.
	    Message a_msg = new Message(AuditEvent, 402654392, strAuditMessage);
	    newLogger.audit(a_msg);
	}
	
	/**
	 * Starts Ant in a new thread named "AntThread".
	 */
	private void startAnt() {
		// AntThread keeps its directories in static fields. Each new AntThread overwrites the
		// values used by any earlier instance.
		s_antThread = new AntThread(s_configdir, s_datadir);
		Thread t = new Thread(s_antThread);
		t.setName("AntThread");
		t.start();
	}

	// ************** begin of AntThread ******************
	static class AntThread implements Runnable {
		
		/**
		 * The config directory
		 */
		private static String s_configdir; 
		/**
		 * The data directory
		 */
		private static String s_datadir; 
		
		/**
		 * @param configdir
		 * @param datadir
		 */
		public AntThread(String configdir, String datadir) {
			s_configdir = configdir;
			s_datadir = datadir;
		}
		
		/**
		 * Configures, initializes and starts Ant, then waits for it to finish.
		 */
		public void run() {
			try {
				// The order configure, init, start, then startAllClientThreads must be kept. An
				// exception from any step ends the run in one of the catch blocks below.
				Ant.instance().configure(s_configdir, s_datadir);
				Ant.instance().init();
				Ant.instance().start();
				Ant.instance().startAllClientThreads();
				
				// if a stop was requested or we are out of memory,
				// exit without waiting
				if(Ant.instance().stopPending() || OOM.isOOM()) {
					WCComponent._auditlog("The AntThread was stopped; exiting", 1073744200);
				} else {
					WCComponent._auditlog("The AntThread is running", 1073744200);
					// wait until crawl finishes or is requested to stop
					Ant.instance()._waitForState(WCRConstants.RL_BLANK); // Blank
					WCComponent._auditlog("The AntThread status at exit:"+WCThreadManager.instance().getStatus1(), 1073744200);
				}
			} catch (WebCrawlerException exc) {
				WCComponent.newLogger.error(exc.getCrawlerMessage());
				Ant.instance().getAntStatus().addMessageStatus(exc);
				Ant.instance().requestStop();
			} catch (OutOfMemoryError e) {
				Ant.instance().setMonitorErrorStatus();
				GenericException exc = new GenericException (1073744200, "Out of Memory Error", e);
				WCComponent.newLogger.error(exc.getCrawlerMessage());
				OOM.triggerOOM();
			} catch (Throwable t) {
				GenericException exc = new GenericException (1073744200, "Unknown Exception", t);
				WCComponent.newLogger.error(exc.getCrawlerMessage());
				Ant.instance().getAntStatus().addMessageStatus(exc);
				Ant.instance().requestStop();
			}
		}
	}
	// ************** end of AntThread ******************
	
	/**
	 * Implements OOM Listener
	 * and handles OOM shutdown
	 */
	static public class WCComponentOOMListener implements OOM.OOMListener {
		
		/**
		 * Each step has its own try block that ignores every Throwable. Memory may already be
		 * exhausted, so a failure in one step must not skip the steps after it.
		 */
		public void triggerOOM () {
			
			// first of all, log the OOM itself
			System.err.println("Out of memory");
			
			// then change the status wherever you can - do not assume that anyone
			// caught OutOfMemory exceptions
			try {
				Ant.instance().setMonitorErrorStatus();
			} catch (Throwable t) {
			}
			
			// stop the URLSorter
			try {
				URLSorter.instance().triggerOOM();
			} catch (Throwable t){
			}
						
			// request to stop the Crawler
			try {
				Ant.instance().stop();
			} catch (Throwable t) {
			}	
			
			WCComponent.newLogger.info(new OpCompletedNotice(1073744201, "out-of-memory shutdown").getCrawlerMessage());
		}
	}
	
	/*
	 * Sets up the crawler session parameters at the crawler startup.
	 */
	private void buildCrawlerProperties() throws BaseException {
		
		String sessionId = getSessionId();
		SessionConfig sessionInfo = getSessionConfig();
		WCSessionInfo wcsi = WCSessionInfo.instance();
		wcsi.setCrawlerID(sessionId);
		wcsi.setColID(sessionInfo.getCollectionId());
		
		// dedicated derby for each crawler session
		String dbdir = ProductInfo.getDerbyDataDirectory();
		StringBuffer tmpbuff = new StringBuffer(64);
		// Each session gets its own Derby database, for example <derbydir>/crawlers/<sessionId>.
		// ";create=true" creates it on first connect.
		tmpbuff.append(dbdir).append(File.separator).append("crawlers").append(File.separator).append(sessionId);
		wcsi.setDerbyDirName(tmpbuff.toString());
		tmpbuff = new StringBuffer(128);
		tmpbuff.append("jdbc:derby:").append(wcsi.getDerbyDirName()).append(";create=true");
		wcsi.setDatabaseName(tmpbuff.toString());
		
		// data listener
		wcsi.setDlID(ProductInfo.getUserName());
		// The stored password is decrypted before it is handed to the data listener settings.
		wcsi.setDlPassword(Cryption.decrypt(ProductInfo.getUserPassword()));
		String serverhost = ProductInfo.getDerbyServerHostName();
		int serverport = ProductInfo.getDerbyServerPort();
		tmpbuff = new StringBuffer(128);
		tmpbuff.append("jdbc:derby://").append(serverhost).append(":").append(serverport).append("/").append("datalistener");
		wcsi.setAddURLDBName(tmpbuff.toString());
		wcsi.setAddURLUserName(null);
		wcsi.setAddURLPassword(null);		
	}

	/*
	 * Getters/Setters
	 */
	
	/**
	 * @return boolean True if this Component started too.
	 */
	private synchronized boolean isStarted() {
		return this.isStarted;
	}

	/**
	 * @param isStarted set the Started field
	 */
	private synchronized void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}
	
	/**
	 * @return boolean True if the Crawl method operations executed otherwise false.
	 */
	private  boolean isStartCrawled() {
		return isStartCrawled;
	}

	/**
	 * @param crawlStarted set the isStartCrawled field
	 */
	private void setStartCrawled(boolean crawlStarted) {
		this.isStartCrawled = crawlStarted;
	}
	
	/**
	 * Method to check if the Componet avaialable to make a call
	 * @param eventName for the Audit message 
	 * @throws WebCrawlerException Crawler exception to know why this is not available
	 */
	private synchronized void isAvaiable(int eventName) throws WebCrawlerException{
		// Only the start state is checked here, not the crawl state. Each caller checks
		// isStartCrawled itself.
		if(!isStarted()){
			Message msg = new Message (eventName, 402654392, "WCComponent.start() method was not called.");
			newLogger.audit(msg);
			WebCrawlerException wE = new WebCrawlerException (msg);
			throw wE;
		}		
	}
	
	/**
	 * Crawl single site.
	 * @param hostname Crawl space hostname to be started crawling.  	 
	 * @param useUrlMetadataFilter  passed to Ant as the URL based schedule flag
	 */
    public synchronized void startSingleSiteCrawl(String hostname, boolean useUrlMetadataFilter) throws BaseException{
    
    	isAvaiable(855639276);
    	// Without a running crawl, this call does nothing and reports no error.
    	if(isStartCrawled()){
    		try {			
    			StringBuffer buff = new StringBuffer(256);
    			buff.append("WCComponent.startSingleSiteCrawl(String hostname, boolean urlBasedSchedule) was called.\n");
    			buff.append("Host:\n");
    			buff.append(hostname).append("\n");
    			_auditlog(buff.toString(), 855639276);
    			
    			Ant.instance().startSiteCrawl(hostname, useUrlMetadataFilter);
    				
			}catch (WebCrawlerException wex){
				throw wex;
			}
    	}
    }

    
	/**
     * Crawl more sites.
     * @param hostnames Crawl space hostname array to be started crawling
     */
    public synchronized void startSiteCrawl(String[] hostnames) throws BaseException{
    	isAvaiable(855639277);
		if(isStartCrawled()){
			try {			
     		   StringBuffer buff = new StringBuffer(256);
     		   buff.append("WCComponent.startSiteCrawl(String[] hostnames) was called.\n");
     		   buff.append("Host:\n");
    		   // A null hostnames array causes a NullPointerException here. An empty array logs
    		   // just the header.
    		   for(int i=0; i<hostnames.length; i++) buff.append(hostnames[i]).append("\n");
     		   _auditlog(buff.toString(), 855639277);
    		    			
    			Ant.instance().startSiteCrawl(hostnames);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
    	
    }
    
    /**
	 * Stop crawling sites.
     * @param hostnames Crawl space hostname array to be stopped crawling
     */
    public synchronized void stopSiteCrawl(String[] hostnames) throws BaseException{
    	isAvaiable(855639278);
		if(isStartCrawled()){
			try {			
     		   StringBuffer buff = new StringBuffer(256);
     		   buff.append("WCComponent.stopSiteCrawl(String[] hostnames) was called.\n");
     		   buff.append("Host:\n");
    		   for(int i=0; i<hostnames.length; i++) buff.append(hostnames[i]).append("\n");
     		   _auditlog(buff.toString(), 855639278);
    		    			
    			Ant.instance().stopSiteCrawl(hostnames);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
    	
    }

    /**
     * Render crawl space status.
     * @param hostnames  Crawl space hostname array to be rendered.
     */
    public synchronized String getCrawlSpaceStatusDetail(String[] hostnames) throws BaseException{
    	isAvaiable(855639279);
		String retval = null;
		if(isStartCrawled()){
			try {		
      		   StringBuffer buff = new StringBuffer(256);
    		   buff.append("WCComponent.getCrawlSpaceStatusDetail(String[] hostnames) was called.\n");
    		   buff.append("Host:\n");
     		   for(int i=0; i<hostnames.length; i++) buff.append(hostnames[i]).append("\n");
     		   _auditlog(buff.toString(), 855639279);
    			retval = s_wcMonitor.getCrawlSpaceStatusDetail(hostnames);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
		// This returns null when no crawl is running, unlike the string getters, which return an
		// error text.
		return retval;
    }


    /**
     * Enable/disable URL based schedule for the site.
     * @param hostname
     * @param enableUrlBasedSchedule true if URL based schedule enabled, false if disabled.
     */
    public synchronized void setUrlBasedSchedule(String hostname, boolean enableUrlBasedSchedule) throws BaseException{
    	isAvaiable(855639280);
		if(isStartCrawled()){
			try {
				StringBuffer buff = new StringBuffer(256);
				buff.append("WCComponent.setUrlBasedSchedule(String hostname, boolean urlBasedSchedule) was called.\n");
				buff.append("Host:\n");
				buff.append(hostname).append("\n");
				_auditlog(buff.toString(), 855639280);       			
				Ant.instance().setUrlBasedSchedule(hostname, enableUrlBasedSchedule);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
    }	
    

    /**
     * Enable host schedule for multiple sites.
     * @param hostnames  Crawl space hostname array.
     */
    public synchronized void enableHostSchedule(String[] hostnames) throws BaseException{
    	isAvaiable(855639281);
		if(isStartCrawled()){
			try {	
				StringBuffer buff = new StringBuffer(256);
				buff.append("WCComponent.enableHostSchedule(String[] hostnames) was called.\n");
				buff.append("Host:\n");
				for(int i=0; i<hostnames.length; i++) buff.append(hostnames[i]).append("\n");
				_auditlog(buff.toString(), 855639281);
	    			
    			Ant.instance().enableHostSchedule(hostnames);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
    }
    
    /**
     * Disable host schedule for multiple sites.
     * @param hostnames  Crawl space hostname array.
     */
    public synchronized void disableHostSchedule(String[] hostnames) throws BaseException{
    	isAvaiable(855639282);
		if(isStartCrawled()){
			try {	
				StringBuffer buff = new StringBuffer(256);
				buff.append("WCComponent.disableHostSchedule(String[] hostnames) was called.\n");
				buff.append("Host:\n");
				for(int i=0; i<hostnames.length; i++) buff.append(hostnames[i]).append("\n");
				_auditlog(buff.toString(), 855639282);
	    			
    			Ant.instance().disableHostSchedule(hostnames);
				
			}catch (WebCrawlerException wex){
				throw wex;
			}
		}
    }   
}
