/*
 * Builds, owns and drives the web crawler's components from one singleton request-processing
 * thread, reached through instance(). configure must run before _clientInit, which reads the
 * config, builds the web spaces, database connection, URL pipeline singletons, handlers and user
 * agents, and records them in ordered start, pause and stop lists. The inherited lifecycle hooks
 * walk those lists, while queued requests are either forwarded to the report and mail handlers or
 * turned into stop() and pause(). A separate monitorStatus field tracks an error flag that
 * getAntRunLevelName puts ahead of the run level.
 */
package com.ibm.es.wc;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.adm.CrawlStatusPerSiteHandler;
import com.ibm.es.wc.adm.HTTPStatusPerSiteHandler;
import com.ibm.es.wc.adm.ThreadTerminateListener;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConfig;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBTableOperator;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.http.commons.HttpClientWrapper;
import com.ibm.es.wc.mdm.CCC;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.WCSSLSocketFactory;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.scan.URLInserter;
import com.ibm.es.wc.scan.URLRemover;
import com.ibm.es.wc.scan.URLScanner;
import com.ibm.es.wc.scan.URLSorter;
import com.ibm.es.wc.scan.URLUpdater;
import com.ibm.es.wc.scan.UserAgent;
import com.ibm.es.wc.schedule.ScheduleManager;
import com.ibm.es.wc.smtp.WCMailer;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.sync.BoundedPQ;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.uf.RevisitURLsScanner;
import com.ibm.es.wc.uf.SoftErrorHandler;
import com.ibm.es.wc.util.JSSESelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the top-level class, which manages all sub components such as
 * UserAgents, Webspace, etc. There is only one Ant instance per jvm, which is
 * callable via static Ant.instance() method.
 * 
 * Client can call public methods to control various states of Ant.
 * 
 * For monitoring Ant's current states, use getAntStatus().
 * 
 * monitorStatus controls Ant status in Monitor view.
 */

public class Ant extends WCQRunnableImpl
{
    private static Logger logger = LogManager.instance().getLogger(Ant.class);
    
    /**
     * Glob key; _clientInit stores the Long 1000 under it.
     */
    public static final String S_MAX_BLOCK_MS = "MaxBlockMS";
    
    /**
     * Glob keys under which _clientInit publishes the download queue pair, so other components can
     * look up the same BoundedPQ instances.
     */
    public static final String S_DOWNLOAD_INPUT_QUEUE = "AntDownloadInputQueue"; 
    public static final String S_DOWNLOAD_OUTPUT_QUEUE = "AntDownloadOutputQueue"; 

    
    /**
     * Values for monitorStatus; within this class only OTHER, RUNNING, PAUSED and ERROR are ever
     * assigned.
     */
    public static final int MON_STATUS_OTHER=0;
    public static final int MON_STATUS_STARTED=1;
    public static final int MON_STATUS_RUNNING=2;
    public static final int MON_STATUS_PAUSED=3;
    public static final int MON_STATUS_ERROR=4;
    /**
     * Written through the synchronized setters below and read by isErrorStatus, but as a public
     * field it can also be written directly.
     */
    public int monitorStatus;
        
	// Handle the crawl schedule. 
	ScheduleManager shmanager = null;
	

    /**
     * Ctor. Ant is a singleton.
     * @throws WebCrawlerException
     */
    protected Ant() throws WebCrawlerException
    {
    	
        super("Ant");
        // Sets up the inherited request queue into which requestStop and requestStopCrawling place
        // their AntRequests.
        _setQueueSizes(new int[] { 100, 10 });
        _setQueueTimeoutSec(5);
        // Starts in OTHER, which getAntRunLevelName does not treat as an error.
        setMonitorStatus(MON_STATUS_OTHER);
        
    }
  
    /**
     * Lazily creates the singleton under s_instanceLock. A failed constructor is rethrown as
     * RuntimeException and leaves s_instance null, so the next call tries again.
     */
    public static Ant instance() {
        synchronized (s_instanceLock) {
            try {
                if (s_instance==null)
                    s_instance = new Ant();
            } catch (WebCrawlerException ce) {
                throw new RuntimeException ("Failed to instanticate Ant object", ce);
            }
        }
        return s_instance;
    }

    private static Ant s_instance = null;
    private static Object s_instanceLock = new Object();
    
    /**
     * Set by configure; _clientInit reads both, so configure must come first.
     */
    private String m_configDir;
    private String m_dataDir;
    /**
     * Only m_localWS is always built. The global space exists only if global.rules is readable,
     * and the follow and index spaces only if followindex.rules is; otherwise they stay null.
     */
    private WebSpace m_localWS;
    private WebSpace m_globalWS;
    private WebSpace m_followWS;
    private WebSpace m_indexWS;
    private URLScanner m_urlScanner;
    /**
     * Guarded by m_userAgentsLock. Its length starts at the crawl rate, and otfReconfig can grow
     * it but never shrinks it.
     */
    private UserAgent m_userAgents[];
    
    /**
     * Marks the monitor status as error before queuing STOP, so getAntRunLevelName reports "Error"
     * while the stop is carried out by _processRequest on this thread.
     */
    public void requestStop() {
    	setMonitorErrorStatus();
        enqueueRequest(new AntRequest(AntRequest.STOP), 1);
        logger.info(new GenericException(603989941,"Stop requested").getCrawlerMessage());
    }
    /**
     * This is for stop (excluding monitoring process).
     */
    public void requestStopCrawling(){
    	// Same error marking, but STOP_EXCEPT_MONITOR is handled as pause(), so components are
    	// paused rather than stopped and can later be resumed.
    	setMonitorErrorStatus();
        enqueueRequest(new AntRequest(AntRequest.STOP_EXCEPT_MONITOR), 1);
        logger.info(new GenericException(603989942," : The stop request was called internally.").getCrawlerMessage());
    }
    
    /**
     * Both paths are checked for null with the same message id before being stored and the object
     * marked configured.
     */
    public void configure(String configDir, String dataDir) throws WebCrawlerException {
        m_configDir = (String) ArgCheck.nonnullArg(603989943, "Ant config dir", configDir);
        m_dataDir = (String) ArgCheck.nonnullArg(603989943, "Ant data dir", dataDir);
        logger.info(new Message(603989943,402653901,"Ant config(" + configDir + "," + dataDir));
        _setConfigured(true);
    }
    
    // Initialize Ant, all sub components
    public void _clientInit() throws Exception {
        // Note: Do not print info, since logging may not be configured yet
        
        // Initialize Configuration, and let other use it
        Config.instance().configure(m_configDir, m_dataDir);
        // Config is configured and initialised first because nearly every later step reads from
        // it.
        Config.instance().init();
        // The JSSE implementation is switched before the SSL socket factory and HttpClientWrapper
        // are initialised below.
        String jsseLibrary = Config.instance().getJSSELibrary();
        if (jsseLibrary != null) {
        	JSSESelector.switchImpl(jsseLibrary);
        }
        
        // Wait max 1 second for a new request from the queue
        Glob.put(S_MAX_BLOCK_MS, (long)1000);
        // We use queue pairs for download threads
        Glob.put(S_DOWNLOAD_INPUT_QUEUE, m_downloadInputQueue);
        Glob.put(S_DOWNLOAD_OUTPUT_QUEUE, m_downloadOutputQueue);
        Glob.put(S_DOWNLOAD_OUTPUT_QUEUE, m_downloadOutputQueue);

               
        // Stop checks between phases can return early, leaving later fields such as shmanager and
        // m_userAgents null; _clientStop and stopAgents check for that.
        if (_stopRequested()) return;
               
        // Initialize WebSpace, and let other use it   
        WCSSLSocketFactory.s_init();
        HttpClientWrapper.s_init(m_configDir, m_dataDir);
        // Registers the default database config built from Config values, then initialises the
        // manager; it is started later, in _clientStart.
        DBConnectionManager.instance().addDBConfig("AntDefault", new DBConfig(Config.instance().getDatabaseName(), Config.instance().getDatabaseSchema(),Config.instance().getDatabaseUserName(),Config.instance().getDatabasePassword()),true); 
        DBConnectionManager.instance().init();
 
        m_localWS = new WebSpace("WSLocal", WebSpace.S_RS_ALLOW, WebSpace.S_RT_PREFIX);
        m_localWS.configure(m_configDir, "crawl.rules");
        m_localWS.init();
        // The space's own name, "WSLocal", is the Glob key.
        Glob.put(m_localWS.getName(), m_localWS);
              
        if (new File(m_configDir, "global.rules").canRead()) {
            m_globalWS = new WebSpace("WSGlobal", WebSpace.S_RS_FORBID, WebSpace.S_RT_PREFIX);
            m_globalWS.configure(m_configDir, "global.rules");
            m_globalWS.init();
        }
        // When global.rules is unreadable, null is stored under WSGlobal.
        Glob.put("WSGlobal", m_globalWS);
        // Both spaces read the same rules file and differ only in rule type, follow versus index.
        if (new File(m_configDir, "followindex.rules").canRead()) {
            m_followWS = new WebSpace("WSFollow", WebSpace.S_RS_ALLOW, WebSpace.S_RT_FOLLOW);
            m_followWS.configure(m_configDir, "followindex.rules");
            m_followWS.init();
    
            m_indexWS = new WebSpace("WSIndex", WebSpace.S_RS_ALLOW, WebSpace.S_RT_INDEX);
            m_indexWS.configure(m_configDir, "followindex.rules");
            m_indexWS.init();
        }
        Glob.put("WSFollow", m_followWS);
        Glob.put("WSIndex", m_indexWS);
      
        if (_stopRequested()) return;

        Bucket.s_init();
        CrawlRec.s_init();
        
        
        // URLSorter is initialised ahead of the updater, inserter and remover.
        URLSorter.instance().init();
        
        if (_stopRequested()) return;
               
        URLUpdater.instance().init();
        URLInserter.instance().init();
        URLRemover.instance().init();
        
        m_mailHandler = new WCMailer();
        m_mailHandler.init();
        
        if (_stopRequested()) return;

        if (_stopRequested()) return;

        PluginManager.instance().init();
        SoftErrorHandler.instance().configure(m_configDir);
		SoftErrorHandler.instance().init();
        RevisitURLsScanner.instance().init();
        CCC.instance().configure(m_configDir);
        CCC.instance().init();
        
//-----------------------------------------
// Initialize Handler classes.
//-----------------------------------------
        
        m_httpStatusPerSiteHandler = new HTTPStatusPerSiteHandler();
        m_httpStatusPerSiteHandler.init();

        m_crawlStatusPerSiteHandler = new CrawlStatusPerSiteHandler();
        m_crawlStatusPerSiteHandler.init();
 
        //-----------------------------------------
        // All initialized, set up working threads
        //-----------------------------------------

        
        m_urlScanner = new URLScanner();
        // The scanner writes into m_urlScannerOutputQueue, and the listener is registered after
        // its init.
        m_urlScanner.configure(m_urlScannerOutputQueue);
        m_urlScanner.init();
        m_urlScanner.addListener(ThreadTerminateListener.s_getThreadTerminationListener());
        
        if (_stopRequested()) return;
       
        synchronized (m_userAgentsLock) {
           
        // One user agent per unit of crawl rate; for example, a crawl rate of 5 creates five
        // agents, each initialised here but started later through m_startList.
        m_userAgents = new UserAgent[Config.instance().getCrawlRate()];
        for (int i = 0; i < m_userAgents.length; i++) {
            m_userAgents[i] = new UserAgent();
            m_userAgents[i].init();
        }
      }   
   
        // The schedule manager gets this Ant and the config, then the configured schedule list;
        // its timer starts only in _clientStart.
        shmanager = new ScheduleManager(this, Config.instance());
        List sheduleList = Config.instance().getSheduleList();
        shmanager.setInitialScheduleList(sheduleList);
       
        
        _assignThread("Ant", "Ant"); // Initial assigned thread

                
        // the order of computing components start
        m_startList.add(m_mailHandler);
        // Start order: mail and report handlers, then the URL pipeline singletons, the scanner,
        // and the user agents last.
        m_startList.add(m_httpStatusPerSiteHandler);
        m_startList.add(m_crawlStatusPerSiteHandler);
        
        m_startList.add(URLUpdater.instance());
        m_startList.add(URLInserter.instance());
        m_startList.add(URLRemover.instance());
        m_startList.add(URLSorter.instance());       
        m_startList.add(RevisitURLsScanner.instance());
        m_startList.add(m_urlScanner);
        synchronized (m_userAgentsLock) {
            for (int i = 0; i < m_userAgents.length; i++) {
            
                m_startList.add(m_userAgents[i]);
            }
        }
        
        // end of start operation
        
        synchronized (m_userAgentsLock) {
        for (int i = 0; i < m_userAgents.length; i++) {
           // User agents are paused first; because _clientResume walks the list backwards, they
           // are also resumed last.
           m_pauseResumeList.add(m_userAgents[i]);
        }
    }
        
 
        m_pauseResumeList.add(RevisitURLsScanner.instance());
        m_pauseResumeList.add(m_crawlStatusPerSiteHandler);
        m_pauseResumeList.add(m_httpStatusPerSiteHandler);
        m_pauseResumeList.add(m_mailHandler);
        m_pauseResumeList.add(m_urlScanner);
        m_pauseResumeList.add(URLUpdater.instance());
        m_pauseResumeList.add(URLInserter.instance());
        m_pauseResumeList.add(URLRemover.instance());

        synchronized (m_userAgentsLock) {
            for (int i =0; i < m_userAgents.length; i++) {
                // The same agents also go into agentStopList, which isUserAgentAlive prunes during
                // release.
                m_stopList.add(m_userAgents[i]);
                agentStopList.add(m_userAgents[i]);
                }
            }
        
        m_stopList.add(RevisitURLsScanner.instance());
        m_stopList.add(m_crawlStatusPerSiteHandler);
        m_stopList.add(m_httpStatusPerSiteHandler);
        m_stopList.add(m_mailHandler);
        m_stopList.add(m_urlScanner);
        m_stopList.add(URLUpdater.instance());
        m_stopList.add(URLInserter.instance());
        m_stopList.add(URLRemover.instance());
        // The database connection manager is stopped last, after every other component in the
        // list.
        m_stopList.add(DBConnectionManager.instance());
    }
    
    private Object m_userAgentsLock = new Object();
    /**
     * Created with the instance, so these queues exist before _clientInit publishes and hands them
     * out.
     */
    private BoundedPQ m_urlScannerOutputQueue = new BoundedPQ(new int[] {10, 10});
    private BoundedPQ m_downloadInputQueue = new BoundedPQ(new int[] {200, 100});
    private BoundedPQ m_downloadOutputQueue = new BoundedPQ(new int[] {200, 100});
    
    /**
     * Filled by _clientInit; 10 is only the initial capacity.
     */
    private ArrayList<WCRunnableImpl> m_startList = new ArrayList<WCRunnableImpl>(10);
    private ArrayList<WCRunnableImpl> m_stopList = new ArrayList<WCRunnableImpl>(10);
    private ArrayList<WCRunnableImpl> m_pauseResumeList = new ArrayList<WCRunnableImpl>(10);
    /**
     * Holds the agents present at init; agents added later by otfReconfig are not included.
     */
    private ArrayList<WCRunnableImpl> agentStopList = new ArrayList<WCRunnableImpl>(10);

    private HTTPStatusPerSiteHandler m_httpStatusPerSiteHandler;
    private CrawlStatusPerSiteHandler m_crawlStatusPerSiteHandler;
    private WCMailer m_mailHandler;
 
    public void _clientStart() throws Exception {
        if (_stopRequested()) return;
        _setSubRunLevel("Starting DBCM");
        DBConnectionManager.instance().start();
        // Glob must hold a Boolean under SIAPI_USED at this point, since the cast value is
        // unboxed; when true, the tables are checked once the database manager is running.
        if ((Boolean)Glob.get("SIAPI_USED")) {
            DBTableOperator.instance().checkTables();
        }
        BucketManager.instance().init();
        // The inherited start runs only after the database and buckets are ready, and the schedule
        // timer starts after it.
        super._clientStart();
        shmanager.startTimer();
        _setSubRunLevel("Started");
    }
 
    public void startAllClientThreads() throws WebCrawlerException {
        // Starts components in list order, skipping nulls and checking for a stop before each one.
        // Any exception is wrapped in a WebCrawlerException and ends the loop, leaving later
        // components unstarted.
        for( int i=0;i<m_startList.size(); i++) {
            WCRunnableImpl obj = m_startList.get(i);
            if( obj != null) { 
                if (_stopRequested()) return;
                try {
                    _setSubRunLevel("Starting " + obj.getName());
                    obj.start();
                }
                catch( Exception e) {
                    Message m = new Message(603989946, 67113735,e);
                    throw new WebCrawlerException(m);            
                }
            }
        }        
     }
  
    public void _processRequest(WCRequest r) throws Exception {
        // Dispatches on the handler class: report and email requests go to their handler's own
        // queue, and Ant requests select stop, pause or a RuntimeException. NOOP and unknown
        // operations only set the sub run level.
        if (r.getHandlerClass()==HTTPStatusPerSiteHandler.class) {
            _setSubRunLevel("Requesting report");
            m_httpStatusPerSiteHandler.enqueueRequest(r);
        } else if (r.getHandlerClass()==CrawlStatusPerSiteHandler.class) {
            _setSubRunLevel("Requesting report");
            m_crawlStatusPerSiteHandler.enqueueRequest(r);
        } else if (r.getHandlerClass()==WCMailer.class) {
            _setSubRunLevel("Requesting email");
            m_mailHandler.enqueueRequest(r);
        } else if (r.getHandlerClass()==Ant.class) {
            _setSubRunLevel("Processing request");
            int op = ((AntRequest)r).getOperation();
            if (op==AntRequest.STOP) {
                // Stop all group
                stop();
            } else if (op==AntRequest.STOP_EXCEPT_MONITOR) {
                // Pause except monitoring group
                pause();
            } else if (op==AntRequest.RDS_SUSPEND) {
            	System.out.println ("----------- RDS_SUSPEND is not supported. --------------");
            	throw new RuntimeException ("RDS_SUSPEND is not supported.");
            }
        } else {                
            // Requests for any other handler are logged as a warning and dropped.
            Object args[] = {"Ant", r.toString()};
            Message m = new Message (603989947, 67113712,args);
            logger.warn(m);
        }
        
    }
    
    public void _processTimeout() throws Exception {
    }
    
    public void _clientStop() throws Exception {
        // A WebCrawlerException from one component is logged and the loop goes on, so every listed
        // component still gets a stop call; other exceptions end the loop.
        for (int i=0; i < m_stopList.size(); i++) {
            WCRunnableImpl t = m_stopList.get(i);
            if (t!=null) {
                try {
                    _setSubRunLevel("Stopping " + t.getName());
                    t.stop();
                } catch (WebCrawlerException e) {
                    logger.info(e.getCrawlerMessage());
                }
            }
        }
        
		// If init returned early on a stop request, shmanager is null here.
		if (shmanager != null) {
			shmanager.stopTimer();
			shmanager = null;
		}
		
        super._clientStop();
        _setSubRunLevel("Stopped");
        
    }

    public void _clientPause() throws Exception {
        // Unlike stop, a failure here is logged and rethrown, so components later in the list stay
        // unpaused.
        for (int i =0; i < m_pauseResumeList.size(); i++) {
            WCRunnableImpl t = m_pauseResumeList.get(i);
            if (t!=null) {
                try {
                    _setSubRunLevel("Pausing " + t.getName());
                    t.pause();
                } catch (WebCrawlerException e) {
                    logger.info(e.getCrawlerMessage());
                    throw e;
                }
            }
        }
        _setSubRunLevel("Paused");
    }
    
    public void _clientResume() throws Exception {
        // Resume in reverse order of pausing
        for (int i = m_pauseResumeList.size()-1; i >=0 ; i--) {
            WCRunnableImpl t = m_pauseResumeList.get(i);
            {
                if (t!=null) {
                    try {
                        _setSubRunLevel("Resuming " + t.getName());
                        t.resume();
                    } catch (WebCrawlerException e) {
                        logger.info(e.getCrawlerMessage());
                    }
                }
            }
        }
        _setSubRunLevel("Resumed");
    }
    
    
    public void _clientRelease() throws Exception {
        // HttpClient is released before waiting on the agents.
        _setSubRunLevel("Releasing HttpClient");
        HttpClientWrapper.s_release();
        PluginManager pmanager = PluginManager.instance();
        // With plugins available, it polls once a second for up to 150 checks before
        // force-stopping agents and releasing plugins. For example, if the last agent exits before
        // the fourth check, the loop breaks at i = 3. Without plugins, agents are force-stopped at
        // once.
        if (pmanager.isAvailable()) {
        	// Wait up to 150 seconds for the user agents to finish
        	for (int i=0; i< 150; i++) {
        		if (!isUserAgentAlive()) {
        			System.out.println("all threads finished.");
        			break;
        		} else {
        			Thread.sleep(1000);
        			System.out.println("wait:" + i + " sec");
        		}
        	}
        	stopAgents();
        	pmanager.release();        	
        } else {
        	stopAgents();
        }
	    _setSubRunLevel("Releasing list");
        _setSubRunLevel("Released");
    }
    
    public void otfReconfig() throws Exception{
        // Re-reads the crawl rate. For example, with 4 agents and a rate of 6, two new agents are
        // created and all six set active; a later rate of 3 keeps six agents but marks agents 3 to
        // 5 inactive. New agents are initialised but not added to the start, pause or stop lists,
        // and m_userAgents must already exist.
        int crawlRate = Config.instance().getCrawlRate();
        synchronized (m_userAgentsLock) {
			// if cr > m_ua.len add ua
			if (crawlRate > m_userAgents.length) {
				UserAgent[] agents = new UserAgent[crawlRate];
				for (int i = 0; i < m_userAgents.length; i++)
					agents[i] = m_userAgents[i];
				for (int i = m_userAgents.length; i < crawlRate; i++) {
					agents[i] = new UserAgent();
					agents[i].init();
				}
				m_userAgents = agents;
			}
			// set all userAgents active
			for (int i = 0; i < crawlRate; i++)
				m_userAgents[i].setActive(true);
			// set inactive useragents
			for (int i = crawlRate; i < m_userAgents.length; i++)
				m_userAgents[i].setActive(false);
		}
    }

    public AntStatus getAntStatus() {
        // We return the singleton copy
        return m_antStatus;
    }
    
    /**
     * The single AntStatus instance that getAntStatus hands to every caller.
     */
    private AntStatus m_antStatus = new AntStatus();
    
    /**
     * Fills in the subrunlevels and their userAgent counts.
     * @param states [0] - String subrunlevel name array,
     *               [1] - int userAgent count array
     */
    public void getUserAgentStates(Object []states) {
        // Counts agents per sub run level under the lock. For example, levels "Fetching",
        // "Fetching" and "Idle" give the names {Fetching, Idle} with counts {2, 1}, in HashMap
        // iteration order. With no agents, states is left untouched. On an exception, states[0] is
        // {"Error"} and states[1] a String array holding the exception text.
        try {
            Map map = new HashMap(10);
            synchronized (m_userAgentsLock) {
                int ualength = m_userAgents == null? 0: m_userAgents.length;
                for (int i = 0; i < ualength; i++) {
                    String rl = m_userAgents[i].getSubRunLevel();
                    Integer count = (Integer)map.get(rl);
                    Integer newCount;
                    if (count != null) {
                        newCount = count.intValue() + 1;
                    } else  {
                        newCount = 1;                        
                    }
                    map.put(rl, newCount);
                }
            }
            if (map.size() > 0) {
                String [] sla = new String[map.size()];
                int [] iar = new int[map.size()];
                int i = 0;
                Set entries = map.entrySet();
                for (Iterator itr = entries.iterator(); itr.hasNext(); i++) {
                    Map.Entry en = (Map.Entry)itr.next();
                    sla[i] = (String)en.getKey();
                    iar[i] = ((Integer)en.getValue()).intValue();
                }
                states[0] = sla;
                states[1] = iar;
            }
        } catch (Exception e) {
            states[0] = new String[1];
            ((String [])states[0])[0] = "Error";
            states[1] = new String[1];
            ((String [])states[1])[0] = e.toString();
        }
    }
    
    /**
     * This will return an appropriate run name for Monitor
     * @return the run level name
     */
    public String getAntRunLevelName() {
	// An error monitor status overrides every run level.
	if (isErrorStatus())
	    return "Error";
	switch (getRunLevel()) {
	case RL_BLANK:
	case RL_INIT:
	case RL_READY:
	case RL_STOPPED:
	case RL_RELEASING:
	    return "Not started";
	case RL_STARTING:
	    return "Started";
	case RL_RUNNING:
	// Transitional levels report the state being left: PAUSING shows "Running" and RESUMING shows
	// "Paused".
	case RL_PAUSING:
	    return "Running";
	case RL_STOPPING:
	    return "Stopping";
	case RL_PAUSED:
	case RL_RESUMING:
	    return "Paused";
	default:
	    return "Error";
	}
    }
    
    /**
     * Its handler class is Ant, so _processRequest reaches the operation branch; the operation
     * code is fixed at construction.
     */
    public static class AntRequest extends WCRequest {
        public static final int NOOP = 0;
        public static final int STOP = 1;
        public static final int RDS_SUSPEND = 2;
        public static final int STOP_EXCEPT_MONITOR = 3;
        private int m_operation;
        public AntRequest(int op) {
            m_operation = op;
        }
        public int getOperation() {
            return m_operation;
        }
        public Class getHandlerClass() {
            return Ant.class;
        }
    }
    
    /**
     * Force-stops every agent in the array, including those added by otfReconfig.
     */
    public void stopAgents() {
    	synchronized (m_userAgentsLock) {
    		// null when init returned early on a stop request
    		if (m_userAgents == null) return;
    		for (int i = 0; i < m_userAgents.length; i++) {
    			m_userAgents[i].forceStop();
    		}
    	}
    }
    
	private boolean isUserAgentAlive() {
		// Rebuilds agentStopList to keep only agents whose isExitJob is false, so each call checks
		// only the agents still left; it returns true while any remain.
		ArrayList<WCRunnableImpl> aalive = new ArrayList<WCRunnableImpl>();
		for (int i = 0; i < agentStopList.size(); i++) {
			UserAgent agent = (UserAgent)agentStopList.get(i);
			if (!agent.isExitJob()) {
				aalive.add(agent);
			} 
		}
		agentStopList = aalive;
		return !agentStopList.isEmpty();
	}
 
	/**
	 * This sets the monitor status of crawler.
	 * @param status
	 */
	private synchronized void setMonitorStatus(int status){
		monitorStatus = status;
	}
	/**
	 * This sets the monitor status as error.
	 */
	public synchronized void setMonitorErrorStatus(){
		setMonitorStatus(MON_STATUS_ERROR);
	}
	/**
	 * This sets the monitor status as error.
	 */
	public synchronized void setErrorStatus(){
		setMonitorErrorStatus();
	}
	/**
	 * Set Monitor Status as RUNNING, unless it is in ERROR status.
	 */
	public synchronized void setMonitorRunningStatus(){
		// RUNNING never replaces ERROR; only setMonitorPausedStatus, which sets its value
		// unconditionally, can move the status off ERROR.
		if(monitorStatus==MON_STATUS_ERROR){
		}else{
			setMonitorStatus(MON_STATUS_RUNNING);
		}
	}
	/**
	 * This sets the monitor status as paused.
	 */
	public  synchronized void setMonitorPausedStatus(){
		setMonitorStatus(MON_STATUS_PAUSED);
	}
	
	/**
	 * This becomes true if the state of ANT is error.
	 * Otherwise it becomes false.
	 * @return
	 */
	private synchronized boolean isErrorStatus(){
		if(monitorStatus==MON_STATUS_ERROR){
			return true;
		}else{
			return false;
		}
	}
    /**
     * This orders to start recrawl of specified site.
     * @param url         : specified url : fqdm:port(80)
     * @param revisitFlag : not used.
     */
	public synchronized void startSiteCrawl(String url, boolean revisitFlag) throws WebCrawlerException{
		// Null or blank URLs are ignored; the trim applies only to this check, and the untrimmed
		// string is passed on.
		if(url==null || "".equals(url.trim())){
			return;
		}
	    BucketManager.instance().startSiteCrawl(url);
	}
	 /**
     * This orders to start recrawl of specified sites.
     */
	public synchronized void startSiteCrawl(String[] url)throws WebCrawlerException{
		// Null or empty arrays are ignored, but the elements get no blank check. If one call
		// throws, the sites after it are not started.
		if(url==null || url.length==0) return;
		//Invoke start site crawl
		for(int i=0; i<url.length; i++){
			BucketManager.instance().startSiteCrawl(url[i]);
		}
	}
    /**
     * This orders to stop crawling of specified sites.
     */
	public synchronized void stopSiteCrawl(String[] url)throws WebCrawlerException{
		// Same handling as the array form of startSiteCrawl; an exception ends the loop early.
		if(url==null || url.length==0) return;
		//Invoke stop site crawl
		for(int i=0; i<url.length; i++){					
			BucketManager.instance().stopSiteCrawl(url[i]);			
		}
	}
    /**
     * This orders to stop crawling of specified site.
     */
	public synchronized void stopSiteCrawl(String url)throws WebCrawlerException{
		if(url==null || "".equals(url.trim())){
			return;
		}		
		BucketManager.instance().stopSiteCrawl(url);
	}
    /**
     * This sets the UrlBased Schedule
     */
	public synchronized void setUrlBasedSchedule(String name,boolean active)throws WebCrawlerException{
		// A null or blank schedule name is ignored.
		if(name==null || "".equals(name.trim())){
			return;
		}
		BucketManager.instance().setUrlBasedSchedule(name,active);
	}
	
	 /**
     *  This enables the Host Schedule
     */
	public synchronized void enableHostSchedule(String [] hostName)throws WebCrawlerException{
		shmanager.enableSchedule(hostName);
	}
	
	/**
     *  This disables the Host Schedule
     */
	public synchronized void disableHostSchedule(String [] hostName)throws WebCrawlerException{
		shmanager.disableSchedule(hostName);
	}
	
	
	/**
	 * This is the get next schedule for a host name
	 * @param fqdmplist
	 * @return
	 */
	public synchronized long getNextSchedule(String fqdmplist)
	{
	    // The host hash parsed from the string is the key, shared with setCrawledRec and
	    // getCrawledRec.
	    CURL curl = new CURL(fqdmplist);
		return shmanager.getNextStartTime(curl.getHostHash().longValue());  
	}
	
	
	/**
	 * Set the CrawlRec
	 * @param fqdmplist
	 * @param count
	 */
	public synchronized void setCrawledRec(String fqdmplist, int count)
	{
        CURL curl = new CURL(fqdmplist);
		// Keyed by the same host hash that getNextSchedule uses.
		shmanager.setCrawledRec(curl.getHostHash().longValue(), count);
	}
	
	/**
	 * Get Crawled URL Rec
	 * @param fqdmplist
	 * @return
	 */
	public synchronized int getCrawledRec(String fqdmplist)
	{
        CURL curl = new CURL(fqdmplist);
		return shmanager.getCrawledRec(curl.getHostHash().longValue());
	}
	
	
}
