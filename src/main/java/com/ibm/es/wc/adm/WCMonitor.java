package com.ibm.es.wc.adm;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Message;
import com.ibm.es.oss.MessageList;
import com.ibm.es.oss.NLSException;
import com.ibm.es.oss.XMLTagger;
import com.ibm.es.util.Base64;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.scan.URLSorter;
import com.ibm.es.wc.util.UnixTime;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/*
 * Web Crawler statistics monitoring class
 */
public class WCMonitor
{
    private static Logger logger = LogManager.instance().getLogger(WCMonitor.class);
    
    static final String XMLHEADER     = "<?xml version='1.0' encoding='UTF-8'?>";
    
    private static WCMonitor s_instance;

    /*
     * Crawl status messages 
     */
    private MessageList m_statusMsgList = new MessageList();

    private LinkedList<Message> m_statusInternalList;

    private static final int LISTSIZE = 5;
    
    /*
     * Indecies of crawl statistics counts
     */
    private static final int S_IR_SD        		= 0;
    private static final int S_IR_WDNS        		= 1;
    private static final int S_IR_NUD           	= 2;
    private static final int S_IR_NUC        		= 3;

	/*
	 * XML file tags
	 */
	private static final String CRAWLERSTATUS = "CrawlerStatus";
	private static final String CRAWLSTATUS   = "CrawlStatus";
	private static final String MESSAGELIST   = "MessageList";
	private static final String SERVERSTATUS  = "ServerStatus";
	
    private static final int ELEM_TAG_START = 0;
    private static final int ELEM_TAG_END   = 1;
    private static final int ELEM_TAG_NONE  = 2;

    /**
     * Default limit on the number of sites reported in the list.
     */
    private static final int DEFAULT_HOST_LIST_LIMIT = 10;

    /**
     * Database connection to use for obtaining statistics.
     */
    private DBConnection m_dbConnection;

    /**
     * Gets singleton instance of WebCrawler statistics monitoring class
     * @return WCMonitor instance
     */
    public synchronized static WCMonitor instance() 
    {
        if (s_instance == null) {
            s_instance = new WCMonitor();
        }

        return s_instance;
    }
    
    /**
     * Construction
     */
    private WCMonitor() 
    {
        m_statusInternalList = new LinkedList<Message>();
    }
    
	/**
	 * Gets Crawler status information
	 * 
	 * @return XML string containing the crawler status information
	 * @throws WebCrawlerException
	 */
	public String getCrawlerStatus() throws WebCrawlerException 
	{
		// Get active user agent thread states
		Object[] results = { null, null }; 
	    Ant.instance().getUserAgentStates(results);
		
		String[]    states = (String [])results[0]; 
		int[]       counts = null;
		int    stateNumber = 0;
		int   stateCountSum = 0;
		
		boolean nullOrEmptyStatesList = ( (null == states) || (0 == states.length) );
		boolean firstUadsStateIsError =
		    ( nullOrEmptyStatesList ? false : states[0].equals("Error") );
		
	    // When obtaining user agent states is successful (i.e., the array
	    // of states is non-empty, and it contains a state other than the
	    // state "Error"), get and sum the corresponding counts
	    //
	    if (  (false == nullOrEmptyStatesList)
	          &&
	          (false == firstUadsStateIsError) )
		{
	        // Get the numbers of agent threads in each of the known, non-
	        // exceptional states.
			counts = (int [])results[1];
			
			// Determine the total number of threads reported as being
			// in one of the known, non-exceptional states for counting.
			stateNumber = counts.length;
			
			for (int i=0; i<counts.length; i++) {
				stateCountSum += counts[i];
			}
		}
		else
		// Otherwise, Ant's getUserAgentStates returned an error which
		// should have been presented as the second array element.  If there
		// was indeed a second array element, it should be a String indicating
		// the error that occurred.
		if (  (true == firstUadsStateIsError)
		      &&
		      (null != results[1])
		      &&
		      (results[1] instanceof String []) )
		{
		    String [] errorStrings = (String [])results[1];
		    
		    if (0 < errorStrings.length) {
		        GenericException wce =
		            new GenericException(1073744219, 
		                    "Error in getCrawlerStatus: " + errorStrings[0]);
		        logger.error(wce.getCrawlerMessage());
		        throw wce;
		    }
		}

		// Prepare for XML generation & Create buffer for XML string
		StringBuffer sb = new StringBuffer(XMLHEADER + "\n"); 
		
		/*
		 * Put information about crawler and agent states into
		 * the XML document
		 */
		// Put crawlerstatus XML starting tag
	    sb.append( getXMLElement(CRAWLERSTATUS, ELEM_TAG_START) );
		
		// Put the current Crawler Run Level into the XML document
		sb.append( "  <CrawlerRunLevel Value=\""
				   + Ant.instance().getAntRunLevelName() 
				   + "\"" + "/>" + "\n" );
		
		// Create starting tag
		sb.append( "  <CrawlerThreadStateDist Count=\"" + stateNumber +
				   "\" Total=\"" + stateCountSum + "\">" +
				   "\n" );
		
		// Put crawler thread state information into the XML document
		for (int i=0; i<stateNumber; i++) {
			sb.append( "    <CrawlerThreadState State=\"" + states[i] + "\" " +
					   "Count=\"" + ((counts != null)?counts[i] : 0) + "\"" +
					   "/>" + "\n" );
		}
		
		// Create ending tag and put it into the XML document
		sb.append( "  </CrawlerThreadStateDist>" + "\n" );
		
		/*
		 * Put information about the list of active buckets, if any, into
		 * the XML document
		 */
		// Get active bucket information from bucket manager
        LinkedList activeBucketList = null;
		try {
		    activeBucketList = BucketManager.instance().getActiveBucketInfo();
		} catch(TimeoutException e) {
            GenericException wce =
                new GenericException(1073744219,
                		"Error in getActiveBucketInfo", e);
		    logger.error(wce.getCrawlerMessage());
		    throw wce;
		} catch(InterruptedException e) {
            GenericException wce =
                new GenericException(1073744219,
                		"Error in getActiveBucketInfo", e);
            logger.error(wce.getCrawlerMessage());
            throw wce;
		}
		
		// Create starting tag and put it into the XML document
		sb.append( "  <ActiveBucketList Count=\"" +
				activeBucketList.size() + "\">" + "\n" );
		
		// Put each active bucket in the list into the XML document.
		while(activeBucketList.size() > 0) {
		    BucketManager.ActiveBucketInfo bInfo = 
		        (BucketManager.ActiveBucketInfo)activeBucketList.removeFirst();
		    sb.append(bInfo.toXML());
		}
		
		// Create ending tag and put it into the XML document
		sb.append( "  </ActiveBucketList>" + "\n" );

		// Add the crawl rate information into the XML document
		double crawlRate = Ant.instance().getAntStatus().getThroughput();
		int crawlRateInt = (int)crawlRate;
		// The fraction is truncated to hundredths and padded to two digits, so a rate of
		// 3.05 gives crawlRateFractalPart 5 and is shown as "3.05"; 3.5 gives 50 and is shown as
		// "3.50".
		int crawlRateFractalPart = (int)((crawlRate - (double)crawlRateInt)*100.0);
        sb.append( "  <CrawlRate Value=\"" + crawlRateInt + "." + (crawlRateFractalPart < 10 ? "0" : "") + crawlRateFractalPart + "\"" +
        		   "/>" + "\n" );
        
        // Add the recently crawled URL list to the XML document
        LinkedList rcURLList = Ant.instance().getAntStatus().getRecentlyCrawledURLs();
        int rcURLListCount = ( (null == rcURLList) ? 0 : rcURLList.size() );
        sb.append( "  <RecentlyCrawledURLList Count=\"" + rcURLListCount + "\">" + "\n" );
        
        // Enumerate the CURL instances and add them to the XML document
        while ((null != rcURLList) && (0 < rcURLList.size())) {
            CURL curl = (CURL)rcURLList.removeFirst();
            sb.append( "    <RecentlyCrawledURL URL=\"" +
            		   XMLTagger.escapeXMLValue( curl.toString() ) +
                       "\"" + "/>" + "\n" );
        }
        
        // Add the ending tag to the XML document
        sb.append( "  </RecentlyCrawledURLList>" + "\n" );
		
        // Add the number of URLs crawled this session information into
        // the XML document
        sb.append( "  <NumURLsThisSession Value=\""
                   + Ant.instance().getAntStatus().getNURLsReportedThisSession() 
                   + "\"" + "/>" + "\n" );
        
		/*
		 * Put information about the status message list, if any, into
		 * the XML document
		 */
		// Put in the starting tag
		if (m_statusMsgList.count() == 0) {
			sb.append( getXMLElement(MESSAGELIST, ELEM_TAG_NONE, ELEM_TAG_NONE) );
		} else {
			sb.append( getXMLElement(MESSAGELIST, ELEM_TAG_START, ELEM_TAG_NONE) );
		
			try {
				sb.append( XMLTagger.escapeXMLValue(m_statusMsgList.serializeAsString()) );
			} catch (NLSException e) {
			    GenericException wce =
		            new GenericException(1073744219, 
		            		"failed to hanlding MessageList", e);
		        logger.error(wce.getCrawlerMessage());
		        throw wce;
			} 
			sb.append( getXMLElement(MESSAGELIST, ELEM_TAG_END, ELEM_TAG_NONE) );
		}
		
		//append crawl space status detail list
		try{
			sb.append(getCrawlSpaceStatusDetail());
		}catch(Exception e){
			logger.debug(1073744219, "Exception :"+e.getMessage());
		}
		
		// Put in the ending tag
		sb.append( getXMLElement(CRAWLERSTATUS, ELEM_TAG_END) );
		
		// Return the XML String 
		return sb.toString();
	}
	
	/**
	 * Get crawl status about the current session
	 * @param selections for flow control 
	 * @return XML string containing the crawl status
	 * @throws WebCrawlerException
	 */
    public String getCrawlStatus(int selections)
		throws WebCrawlerException
	{
        // Each slot starts at -1 to mean "not yet counted"; the derived counts below only trust
        // slots that a preceding selection in this same call has filled with a non-negative value.
        int[] countsToBeUpdated = { -1, -1, -1, -1 };
        
        StringBuffer sb = new StringBuffer(XMLHEADER + "\n");
        try {
            sb.append( getXMLElement(CRAWLSTATUS, ELEM_TAG_START) );
            
            /*
             * This program uses the bit pattern of 'selections' to determine
             * which elements of information are inserted into the XML
             * returned by the function getCrawlStatus.  For that reason
             * the bit fields of 'selections' are 'and'ed with one of more
             * masks to determine what information should be returned.
             */
            logger.debug(1073744220,
                    "getCrawlStatus: selections="+selections );
            
            if ((selections & 0x001) != 0) { // NumPagesInRDS
                sb.append( numPagesInRDS() );
            }
            
            if ((selections & 0x002) != 0) { // NumSitesDiscovered
                sb.append( numSitesDiscovered(countsToBeUpdated) );
            }
            
            if ((selections & 0x004) != 0) { // NumSitesWithDNS
                sb.append( numSitesWDNS(countsToBeUpdated) );
            }
            
            if ((selections & 0x008) != 0) { // NumSitesWithoutDNS
                sb.append( numSitesWODNS(countsToBeUpdated) );
            }
            
            if ((selections & 0x010) != 0) { // NumURLsDiscovered
                sb.append( numURLsDiscovered(countsToBeUpdated) );
            }
            
            if ((selections & 0x020) != 0) { // NumUniquePagesSaved
                sb.append( numPagesSaved() );
            }
            
            if ((selections & 0x040) != 0) { // NumURLsCrawled
                sb.append( numURLsCrawled(countsToBeUpdated) );
            }
            
            if ((selections & 0x080) != 0) { // NumURLsUncrawled
                sb.append( numURLsUncrawled(countsToBeUpdated) );
            }
            
            if ((selections & 0x100) != 0) { // NumURLsOverdue
                sb.append( numURLsOverdue() );
            }
            
            if ((selections & 0x200) != 0) { // HTTPCodeDist
                sb.append( httpCodeDistribution() );
            }
        
            sb.append( getXMLElement(CRAWLSTATUS, ELEM_TAG_END) );
        }catch (IllegalStateException ise) {
            GenericException wce =
                new GenericException(1073744220,
                		"getCrawlStatus waiting for init", ise);
            logger.info(wce.getCrawlerMessage());
            throw wce;
        }
        catch (Throwable t) {
            GenericException wce =
                new GenericException(1073744220,
                		"getCrawlStatus(1)", t);
            logger.error(wce.getCrawlerMessage());
            throw wce;
        }
        
        logger.debug(1073744220,
        		"getCrawlStatus: results=[" + sb + "]" );

        return sb.toString();
	}
    
    /**
     * Get crawl status about total number of pages in RDS.
     * @return String
     * @throws Exception
     */
    private String numPagesInRDS() throws Exception
    {
    	// The number of pages in RDS is always reported as 0
	    return "<NumPagesInRDS Value='0'/>" + "\n";
    }
    
    
    /**
     * Get crawl status about recently discovered sites.
     * @return String The string containing crawl status about sites recently discovered 
     * @throws Exception
     */
    private String numSitesDiscovered(int[] countsToBeUpdated)
    	throws Exception
    {
        StringBuffer msg = new StringBuffer();
    	int nsd = BucketManager.instance().count();
    	
	    msg.append( "<NumSitesDiscovered Value=\"" + nsd + "\"" +
	    		    "/>"  + "\n" );
    	
	    // Stored so that numSitesWODNS, run later in the same call, can derive its count by
	    // subtraction instead of asking the bucket manager again.
	    countsToBeUpdated[S_IR_SD		] = nsd;
	    
    	return msg.toString();
    }
    
    
    /**
     * Get crawl status about current resolved sites.
     * @return String The string containing crawl status about sites successfully resolve DNS 
     * @throws Exception
     */
    private String numSitesWDNS(int[] countsToBeUpdated)
    	throws Exception
    {
        StringBuffer msg = new StringBuffer();
    	int nswdns = BucketManager.instance().countBucketsInDNSState(true);
    	
	    msg.append( "<NumSitesWithDNS Value=\"" + nswdns + "\"" +
			        "/>"  + "\n" );
	    
	    countsToBeUpdated[S_IR_WDNS			] = nswdns;
	    
    	return msg.toString();
    } 
    
    
    /**
     * Get crawl status about current unresolved sites.
     * @return The string containing crawl status about sites failed to resolve DNS 
     * @throws Exception
     */
    private String numSitesWODNS(int[] countsToBeUpdated)
    	throws Exception
    {
        StringBuffer msg = new StringBuffer();
    	
    	int nswodns = 0;
        // The order of the selection tests in getCrawlStatus matters: both counts are only filled
        // when bits 0x002 and 0x004 are also set, because their methods run before this one.
        int nsd     = countsToBeUpdated[S_IR_SD	 ];
        int nswdns  = countsToBeUpdated[S_IR_WDNS];

        if (  (0 <= nsd)
              &&
              (0 <= nswdns) )
        {
            // Derived count, for example 120 sites discovered and 95 with DNS gives 25 without
            // DNS; the two counts are taken at different moments, so the result can be off if
            // buckets change in between.
            nswodns = nsd - nswdns;
        }
        else {
            // Fallback when either count was not requested in this call (its slot is still -1).
            nswodns = BucketManager.instance().countBucketsInDNSState(false);
        }
		
	    msg.append( "<NumSitesWithoutDNS Value=\"" + nswodns + "\"" +
	    		        "/>"  + "\n" );
    	
	    return msg.toString();
    } 
    
    
    /**
     * Get crawl status about the current URLs discovered.
     * @return String The string containing crawl status about URLs to be crawled 
     * @throws Exception
     */
    private String numURLsDiscovered(int[] countsToBeUpdated)
    	throws Exception
    {
        StringBuffer msg = new StringBuffer();
    	
      	int nud = URLSorter.instance().getNumberOfURLsDiscovered();
    	
	    msg.append( "<NumURLsDiscovered Value=\"" + nud + "\"" +
	    		   "/>" + "\n" );
	    

	    // Kept for numURLsUncrawled, which runs later in the same call when bit 0x080 is set.
	    countsToBeUpdated[S_IR_NUD			] = nud;
	    
    	return msg.toString();
    }
    
    /**
     * Get number of unique pages saved in RDS
     * @return String which indicates number of unique pages saved in RDS
     * @throws Exception
     */
    private String numPagesSaved()
		throws Exception
    {
        StringBuffer msg = new StringBuffer(64);

        long nps = URLSorter.instance().getNumOfSavedPages();
        msg.append( "<NumUniquePagesSaved Value=\"" + nps + "\"" +
                   "/>" + "\n" );

        return new String(msg);
        
    }
    
    /**
     * Get crawl status about the current URLs crawled, counted as the URLs
     * with a crawl date in the URL table.
     * @return String The string containing crawl status about URLs that have been crawled.
     * @throws Exception
     */
    private String numURLsCrawled(int[] countsToBeUpdated)
    	throws Exception
    {
        StringBuffer msg = new StringBuffer();
    	
    	DBStatement selectStmt = null;
    	try {
        	selectStmt = 
        		new DBStatement("SELECT COUNT(*) FROM %s.url WHERE crawldate IS NOT NULL WITH UR",
        				_getDBConnection());
        	
        	ResultSet rs = selectStmt.executeQuery();
        	while (rs.next()) {
        		// COUNT(*) yields one row; if no row came back the slot keeps -1 and -1 is written
        		// to the XML.
        		countsToBeUpdated[S_IR_NUC			] = rs.getInt(1);
        	}
    	}
    	finally {
    		try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
    		selectStmt = null;
    	}
    	
	    msg.append( "<NumURLsCrawled Value=\"" + countsToBeUpdated[S_IR_NUC] + "\"" +
	    			"/>"  + "\n" );
	    
    	return msg.toString();
    }
    
    
    /**
     * Get crawl status about the current URLs uncrawled.
     * @return String The string containing crawl status about URLs that have not been crawled.
     * @throws Exception
     */
    private String numURLsUncrawled(int[] countsToBeUpdated)
    	throws Exception
    {
    	// Derive the count from the discovered and crawled counts when both
    	// are known; otherwise query the database

    	int nuuc = -1;
        int nud = countsToBeUpdated[S_IR_NUD];
        int nuc = countsToBeUpdated[S_IR_NUC];
        
        if (  (0 <= nud)
              &&
              (0 <= nuc) )
        {
            // For example 1000 discovered and 640 crawled gives 360; a negative difference, from
            // counts taken at different moments, falls through to the database query below.
            nuuc = nud - nuc;	
        }
        
        // Reached when either count was not gathered in this call or when the subtraction went
        // below zero.
        if (nuuc < 0) {
        	DBStatement selectStmt = null;
        	try {
            	selectStmt = 
            		new DBStatement("SELECT COUNT(*) FROM %s.url WHERE crawldate IS NULL WITH UR",
            				_getDBConnection());
            	
            	ResultSet rs = selectStmt.executeQuery();
            	while (rs.next()) {
            		nuuc = rs.getInt(1);
            	}
        	}
        	finally {
        		try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
        		selectStmt = null;
        	}
        }

        StringBuffer msg = new StringBuffer();
	    msg.append( "<NumURLsUncrawled Value=\"" + nuuc + "\"" +
        			     "/>"  + "\n" );
	    
    	return msg.toString();
    }
    
    /**
     * Get the number of URLs to be crawled overdue (now()-prescribedTime > 0)
     * @return String The string containing crawl status about URLs whose recrawl is overdue
     * @throws Exception
     */
    private String numURLsOverdue()
    	throws Exception
    {
    	int numberOfOverdueURLs = 0;
    	int currentTime = UnixTime.now();
    	
    	DBStatement selectStmt = null;
    	try {
        	selectStmt = new DBStatement(
        		"SELECT COUNT(*) FROM %s.url WHERE " +
        		"(recrawldate > 0 AND recrawldate < "+ currentTime +") WITH UR",
        		_getDBConnection());
		
    	ResultSet rs = selectStmt.executeQuery();
    	while (rs.next()) {
    		numberOfOverdueURLs = rs.getInt(1);
    	}
    	}
    	finally {
    		try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
			selectStmt = null;
    	}
	  	
        StringBuffer msg = new StringBuffer();
	    msg.append( "<NumURLsOverdue Value=\"" + numberOfOverdueURLs + "\"" +
	    		        "/>"  + "\n" );
    	
	    return msg.toString();
    }
    
	
	/**
	 * Get crawl status about distribution of HTTP codes
	 * 
     * @return String The string containing distribution of HTTP codes 
	 * @throws Exception
	 */
    private String httpCodeDistribution()
    	throws Exception
    {
    	// Key is the HTTP code; value is the count of how many times
    	// that code has been encountered
    	//
        TreeMap<Integer, Integer> httpCodeMap = new TreeMap<Integer, Integer>();

        //
        // Fill the map with the results of the query
        //
        DBStatement selectStmt = null;
        try {
            selectStmt = new DBStatement(
                    "SELECT httpcode, COUNT(httpcode) " +
                    "FROM %s.url WHERE httpcode IS NOT NULL " +
                    "GROUP BY HTTPCODE " +
                    "WITH UR",
                    _getDBConnection());
        
            ResultSet rs = selectStmt.executeQuery();
            
            int totalCount = 0;
            int distinctCount = 0;
            
            // GROUP BY returns each code once, so every put adds a new key; the TreeMap then gives
            // the output in ascending code order.
            while (rs.next()) {
                int httpCode = rs.getInt(1);
                int count = rs.getInt(2);
                httpCodeMap.put(httpCode, count);
                totalCount += count;
            }

            StringBuffer msg = new StringBuffer();
            
            // Build up the output
            msg.append( "<HTTPCodeDist Count= \"" + httpCodeMap.size() + 
                        "\" Total=" + "\"" + totalCount + 
                        "\">" + "\n" );
            
            // Walk the entry set and save off the mappings
        	for (Map.Entry<Integer, Integer> e : httpCodeMap.entrySet()) {
        		int code = e.getKey();
        		int count = e.getValue();
        		msg.append( "  <HTTPCode Code=\"" + code + "\" " +
		                    "Count=\"" + count + "\"/>" + "\n" );
            }
        	
        	msg.append( "</HTTPCodeDist>" + "\n" );
        	
        	return msg.toString();
        }
        finally {
            try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
            selectStmt = null;
        }
    }
	
	/**
	 * Get XML snapshot of the sites that are waiting for DNS information.
	 * 
     * @param maxCount maximum number of sites to return in the snapshot.  If
     *        this value is less than or equal to 0, it is interpreted as
     *        indicating that all sites should be returned.
     * @return String The string containing XML representation for a snapshot
     *         of sites without DNS information. 
	 * @throws GenericException
	 */
	public String getSitesWithoutDNS(int maxCount)
		throws GenericException
	{
		int reportedSize = 0;
		
        // Prepare for XML output.
        StringBuffer msg = new StringBuffer(XMLHEADER + "\n");
		
        LinkedList listToBeProcessed = BucketManager.instance().getBucketsForDNSUpdate();

        // If the list is null, we will set the count to 0
		int total = (null == listToBeProcessed) ? 0 : listToBeProcessed.size();
		
		reportedSize = total;
		
        // If a maximum host list size was given and the actual list size 
        // is too large, reduce the reportedSize variable.  If a non-positive
        // number was given, do report full list size.  If the true list size
        // is less than the specified maximum, report the true list size.
		//
        if (maxCount > 0) {
            if (total > maxCount) {
                reportedSize = maxCount;
            }
        }
        
        // Open the host information list in the XML 
        msg.append( "<SitesWithoutDNSList Count=\"" + reportedSize + "\"" +
        			">" + "\n" );
		
		// For each URL that should be processed
		while ( reportedSize-- > 0) {
		    Bucket bucket = (Bucket)(listToBeProcessed.removeFirst());
			String url =
			    XMLTagger.escapeXMLValue( bucket.siteURL("/").toString() );
			msg.append( " <SiteWithoutDNS URL=\"" + url + "\"" + "/>\n" );
		}
		
		// Close the host information list in the XML 
		msg.append("</SitesWithoutDNSList>" + "\n" );
    	return msg.toString();
	}
	
	/**
	 * Get various information about URLs at a given site
	 * @param siteURL The URL of the site to be checked.
	 * @param detailLevel The detailed information being requested.
	 * @param lastActiveTime The length of the time window used for the overdue-by count
     * @return The detailed information in the form of an XML string
	 * @throws WebCrawlerException
	 */
	public String getCrawlDetailsPerSite(String siteURL, int detailLevel, int lastActiveTime)
		throws WebCrawlerException
	{
        final String mid = "getCrawlDetailsPerSite";

        final String dbEx = mid + ": DB error";
		
    	CURL site = new CURL(siteURL);
    	if (false == site.isValid()) {
            GenericException wce =
                new GenericException(1073744232,
                		mid + ": site URL not valid: " + site);
            logger.error(wce.getCrawlerMessage());
            throw wce;
    	}
    	
    	int currentTime = UnixTime.now();
        int endTime     = 0;
        int startTime   = 0;
        
    	// A non-negative time gives a window ending now; a negative one
    	// gives a window starting now
    	if ( lastActiveTime >= 0 ) {
    		startTime = currentTime - lastActiveTime;
    		endTime = currentTime;
    	} else {
    		startTime = currentTime;
    		endTime = currentTime - lastActiveTime;
    	}
    	
    	
    	// -1 marks a count that was not queried; the uncrawled count below uses whatever values
    	// these hold.
    	int numberOfURLsDiscovered = -1; 
    	int numberOfURLsCrawled    = -1; 
        int numberOfURLsUncrawled  = 0;
        int numberOfURLsOverdue    = 0;
        int numberOfURLsOverdueBy  = 0;
        int lastActivationTime     = 0;
        int lastActivationDuration = 0;
        
    	String   robotsTxt     = null;
        
        // Get bucket information.
    	Bucket bucket = BucketManager.instance().tmpBucket(site);
        
    	long url_hostHash = bucket.getHostHash().longValue();
    	
    	String siteURLStr = 
            XMLTagger.escapeXMLValue( site.toString() );
    	
    	// Open the crawlDetailsPerSite list in the XML 
        StringBuffer msg = new StringBuffer(XMLHEADER + "\n");
        msg.append( "<CrawlDetailsPerSite>" + "\n" );
        msg.append("  <Site URL=\"" + siteURLStr + "\"" + 
            "/>\n" );
    	
    	// Get the count information
        DBStatement selectStmt = null;

        // The discovered count is also needed for the uncrawled count (0x8)
        if ( (detailLevel & 0x9) != 0) {
            try {
                selectStmt = new DBStatement(
                    "SELECT COUNT(*) FROM %s.url " +
                    "WHERE hosthash = "+ url_hostHash +" WITH UR",
                    _getDBConnection());
            
                ResultSet rs = selectStmt.executeQuery();
            
                while (rs.next()) {
                    numberOfURLsDiscovered = rs.getInt(1);
                }
                
                msg.append("  <NumURLsDiscovered Value=\"" + 
                    numberOfURLsDiscovered + "\"" + 
                    "/>\n" );
            }
            catch (WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744232,
                    		mid + ": SQL error", e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                selectStmt = null;
            }
        }
            
        if ( (detailLevel & 0x2) != 0) {
            try {
            	// With crawl order set, only URLs with a positive recrawl date count as overdue
            	if (Config.instance().getCrawlOrder()){
            		selectStmt = new DBStatement("SELECT COUNT(*) FROM %s.url WHERE hosthash = "+
                        url_hostHash +" AND recrawldate > 0 AND recrawldate < "+ currentTime + " WITH UR",
                        _getDBConnection());            		
            	}else{
            		selectStmt = new DBStatement("SELECT COUNT(*) FROM %s.url WHERE hosthash = "+
                            url_hostHash +" AND recrawldate < "+ currentTime + " WITH UR",
                            _getDBConnection());
            	}

                ResultSet rs = selectStmt.executeQuery();
                
                while (rs.next()) {
                    numberOfURLsOverdue = rs.getInt(1);
                }
                
                msg.append( "  <NumURLsOverdue Value=\"" + 
            		numberOfURLsOverdue + "\"" +
            		"/>\n" );
            }
            catch (WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                selectStmt = null;
            }
        }
            
        // The crawled count is also needed for the uncrawled count (0x8)
        if ( (detailLevel & 0xC) != 0) {
            try {
                selectStmt = new DBStatement(
                    "SELECT COUNT(*) FROM %s.url " + 
                    "WHERE hosthash = " + url_hostHash + " AND " +
                    "crawldate IS NOT NULL WITH UR",
                    _getDBConnection());
            
                ResultSet rs = selectStmt.executeQuery();
				
                while (rs.next()) {
                    numberOfURLsCrawled = rs.getInt(1);
                }
                
                msg.append( "  <NumURLsCrawled Value=\"" + 
					numberOfURLsCrawled + "\"" + 
					"/>\n" );
            }
            catch (WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                selectStmt = null;
            }
        }
	    					    		
	    if ( (detailLevel & 0x8) != 0) {
            // Get the number of pages uncrawled 
            numberOfURLsUncrawled = numberOfURLsDiscovered - numberOfURLsCrawled; 
	        msg.append( "  <NumURLsUncrawled Value=\"" + 
	    		numberOfURLsUncrawled + "\"" + 
	        	"/>\n" );
	    }
    	
        if ( (detailLevel & 0x10) != 0) {
            try {
        		selectStmt = new DBStatement(
        			"SELECT COUNT(*) FROM %s.url" +
        			" WHERE hosthash = " + url_hostHash + 
        			" AND recrawldate > " + startTime + 
        			" AND recrawldate < " + endTime + " WITH UR",
        			_getDBConnection());
            
                ResultSet rs = selectStmt.executeQuery();
            
                while (rs.next()) {
                    numberOfURLsOverdueBy = rs.getInt(1);
                }
            
	    		msg.append("  <NumURLsOverdueBy Threshold=\"" + lastActiveTime + "\" " + 
		    		"Value=\"" + numberOfURLsOverdueBy + "\"/>\n" );
            }
            catch (WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                selectStmt = null;
            }
        }
	    	
    	if ( (detailLevel & 0x20) != 0) {
    		msg.append("  <NumURLsActivated Value=\"" + bucket.getScanCount() + "\"/>\n" );
    	}
    		
    	if ( (detailLevel & 0x40) != 0) {
	    	lastActivationTime = bucket.getActivateDate();	
	    	msg.append("  <LastActivationTime Value=\"" + lastActivationTime + "\"/>\n" );
    	}
    		
    	if ( (detailLevel & 0x80) != 0) {
	    	lastActivationDuration = 
                bucket.getDeactivateDate() - bucket.getActivateDate();	
	    	// A negative duration means the bucket has been activated again since its last
	    	// deactivation, so the time since activation is reported instead.
	    	if ( lastActivationDuration < 0 ) {
	    	    lastActivationDuration =
                    UnixTime.now() - bucket.getActivateDate();
	    	}
	    	
	    	msg.append("  <LastActivationDuration Value=\"" + lastActivationDuration + "\"/>\n" );
    	}
    		
    	if ( (detailLevel & 0x100) != 0) {
            // Get a count of the number of ISAs for the bucket.  It is done
            // this way to make it independent of the order in which
            // an iterator object returns ISAs
            int size = 0;
            {
                Iterator iter = bucket.isaIterator(0);
                while ( iter.hasNext() ) {
                    size++;
                    iter.next();
                }
            }
            
            // Open the IPAddressList list in the XML
            msg.append( "  <IPAddressList Count=\"" + size + "\">" + "\n" );
            
            // Walk the list and construct the individual address elements
            Bucket.ISAIterator iter = bucket.isaIterator(0);
            while ( iter.hasNext() ) {
                InetSocketAddress isa = (InetSocketAddress)iter.next();
                msg.append( "    <IPAddress Value=\"" + isa + "\"" +
                            "/>" + "\n" );
            }
            
            // Close the IPAddressList list in the XML
            msg.append( "  </IPAddressList>" + "\n" );			
    	}
    		
    	if ( (detailLevel & 0x200) != 0) {
            
            robotsTxt = bucket.getRobotsTxt();
            
            if ( robotsTxt != null ) {
                // Base64 encode the robots text
                try {
                    // The robots text is Base64 encoded so that its contents cannot break the XML;
                    // any encoding failure leaves the plain text in place.
                    robotsTxt = Base64.encode(robotsTxt.getBytes("UTF-8"));
                } catch (Exception e) { /* Should never happen */ }
            }
            
            // Open the RobotsContent list in the XML
            msg.append("  <RobotsContent>" + "\n" );	
            
    		msg.append( (robotsTxt == null ? "" : robotsTxt) );
    		
			// Close the RobotsContent list in the XML
			msg.append( "  </RobotsContent>" + "\n" );		
    	}
			
    	if ( (detailLevel & 0x400) != 0) {
			StringBuffer queryText = new StringBuffer();
    		queryText.append("SELECT httpcode,COUNT(httpcode) " +
    				"FROM %s.url " +
    				"WHERE hosthash = "+ url_hostHash +
    				" AND httpcode IS NOT NULL " +
    				"GROUP BY httpcode " +
    				"ORDER BY httpcode " +
    				"WITH UR");

            try {
        		selectStmt = new DBStatement(queryText.toString(), _getDBConnection());
            
				ResultSet rs = selectStmt.executeQuery();
	
				int totalCount = 0;
				int httpCode;
				int distinctCount = 0;
	
	            TreeMap keyValueMap = new TreeMap();
            
                while (rs.next()) {
                    httpCode = rs.getInt(1);
                    distinctCount = rs.getInt(2);
                    totalCount += distinctCount;
                    keyValueMap.put(httpCode, distinctCount);
                }
            
	    		// Open the HTTPCodeDist list in the XML 
				msg.append("  <HTTPCodeDist Count=\"" + keyValueMap.size() + "\" " + 
	    			"Total=\"" + totalCount + "\">" + "\n" );
	    		
	    		Iterator kvItor = keyValueMap.entrySet().iterator();
	    		
	    		while ( kvItor != null && kvItor.hasNext() ) {
	    			Map.Entry kvPair = (Map.Entry)kvItor.next();
	    			httpCode = ((Integer)kvPair.getKey()).intValue();
	    			distinctCount = ((Integer)kvPair.getValue()).intValue();
	
	    			msg.append( "    <HTTPCode Code=\"" + httpCode + "\" " + 
	                    "Count=\"" + distinctCount + "\"" + 
	                    "/>" + "\n" );			
	    		}
                // Close the HTTPCodeDist list in the XML 
	    		msg.append( "  </HTTPCodeDist>" + "\n" );
            }
            catch (WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744232, dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                selectStmt = null;
            }
    	}
            
        if ( (0x800 & detailLevel) != 0 ) {
            //get time of the robots.txt download
            msg.append( "  <RobotsDownloadTime>" );
            msg.append( bucket.getRobotsDate() );
            msg.append( "</RobotsDownloadTime>" + "\n" );
        }
            
        if ( (0x1000 & detailLevel) != 0 ) {
            //get robots failcount
            msg.append( "  <RobotsFailCount>" );
            msg.append( bucket.getRobotsFailCount() );
            msg.append( "</RobotsFailCount>" + "\n" );			
        }
            
        // Close the CrawlDetailsPerSite list in the XML 
        msg.append( "</CrawlDetailsPerSite>" + "\n" );

        return msg.toString();
	} 

	/**
	 * Get the number of URLs crawled for a given site in a given time interval
	 * @param siteURL The URL of the site to be checked.
	 * @param earliestCrawlDate The begin date of the time interval
	 * @param latestCrawlDate The end date of the time interval 
     * @return The detailed information in the form of an XML string
	 * @throws WebCrawlerException
	 */
	public String getNumURLsCrawledPerSite
		(String siteURL, int earliestCrawlDate, int latestCrawlDate)
		throws WebCrawlerException
	{
        final String mid     = "getNumURLsCrawledPerSite";
        final String dbError = mid + " : DB error";

        CURL     site       = null;
        Bucket   bucket     = null;
        String   siteStatus = null;

        site = new CURL(siteURL);
    	if ( false == site.isValid() ) {
    		GenericException wce =
	    	    new GenericException(1073744233,
	    	    		mid + ": invalid site URL: " + site);       
	    	logger.error(wce.getCrawlerMessage());
	    	siteStatus = "Invalid";
		} else {
		    // Use the bucket information to determined if the
		    // site corresponds to a "found" bucket or a "not found"
		    // bucket.
		    bucket = BucketManager.instance().tmpBucket(site);
		    siteStatus = bucket.isTemporary() ? "Not found" :
		                                              "Found"     ;
		}
		
		// A missing or reversed window is replaced by everything from time 0 up to now; the values
		// used are echoed back in the XML so the caller sees the substitution.
		if (  (    earliestCrawlDate < 0)
		      ||
		      (    latestCrawlDate   < 0)
		      ||
		      (   latestCrawlDate   <= earliestCrawlDate) )
		{
			GenericException wce =
		    	    new GenericException(1073744233,
		    	    		mid + ": invalid site URL: " + site);       
		    	logger.error(wce.getCrawlerMessage());
		    	earliestCrawlDate = 0;
		    	latestCrawlDate   = UnixTime.now();
		}
        
        int numberOfURLsCrawled    = 0;
		// Only a bucket the bucket manager already knows is queried; an invalid or unknown site
		// reports 0 crawled URLs.
		if (true == siteStatus.equals("Found")) 
		{
	        // Now caluclate the number of pages crawled which have a crawldate
	        // within the specified window and are associated with the given
	        // bucket's site.
		    
		    StringBuffer query = new StringBuffer();
		    query.append("SELECT COUNT(*) FROM %s.url");
		    query.append(" WHERE (hosthash = " + bucket.getHostHash().longValue() + ")");
		    // Both bounds are inclusive here, unlike the overdue-by window in
		    // getCrawlDetailsPerSite.
		    query.append(" AND (crawldate >= "  + earliestCrawlDate + ")");
		    query.append(" AND (crawldate <= "  + latestCrawlDate + ")");
		    query.append(" WITH UR");
	        
		    DBStatement selectStmt = null;
	        try {
		        selectStmt = 
	                new DBStatement(query.toString(), _getDBConnection());
	        
		        ResultSet rs = selectStmt.executeQuery();
		        
	            while (rs.next()) {
	                numberOfURLsCrawled = rs.getInt(1);
	            }
	        }
	        catch(WebCrawlerException e) {
	            GenericException wce =
	                new GenericException(1073744233,
	                		dbError, e);
	            logger.error(wce.getCrawlerMessage());
	            throw wce;
	        }
	        catch(InterruptedException e) {
	            GenericException wce =
	                new GenericException(1073744233,
	                		dbError, e);
	            logger.error(wce.getCrawlerMessage());
	            throw wce;
	        } catch(SQLException e) {
	            GenericException wce =
	                new GenericException(1073744233,
	                		dbError, e);
	            logger.error(wce.getCrawlerMessage());
	            throw wce;
	        }
	        finally {
	        	try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
	        	selectStmt = null;
	        }
		}
		
        StringBuffer msg = new StringBuffer(XMLHEADER + "\n");
        msg.append( "<NumURLsCrawledPerSite>" + "\n" );
        msg.append( "  <Site "
            + "URL=\"" + XMLTagger.escapeXMLValue( site.toString() ) + "\" "
            + "Status=\"" + siteStatus + "\""
            + "/>" + "\n" );

        msg.append( "  <EarliestCrawlDate "
            + "Value=\"" + earliestCrawlDate + "\""
            + "/>\n" );
        
        msg.append( "  <LatestCrawlDate "
            + "Value=\"" + latestCrawlDate + "\""
            + "/>\n" );

        msg.append( "  <NumURLsCrawled "
            + "Value=\"" + numberOfURLsCrawled + "\""
            + "/>\n" );
        
        // Close the NumURLsCrawledPerSite element in the XML
        msg.append( "</NumURLsCrawledPerSite>" + "\n" );			
		
		return msg.toString();
	
	}

	/**
	 * Get the status for a URL
	 * @param url The URL of the URL to be checked.
     * @return The detailed information in the form of an XML string
	 * @throws GenericException
	 */
	public String getURLStatus(String url)
		throws GenericException
	{
        final String mid   = "getURLStatus";
        final String dbEx  = mid + ": DB error";
		
		if ( ( url == null ) ||
			 ( url.length() == 0 ) ) {
			GenericException wce =
                new GenericException(1073744234,
                		mid + ": invalid argument:" + url);
            logger.error(wce.getCrawlerMessage());
            throw wce;
		}
		
		String currentURLStatus = "Not found";
		
		CURL inputURL = new CURL(url);
		
		if ( !inputURL.isValid() ) {
			currentURLStatus = "Invalid";		
		}
		
        int lastCrawlDate   = 0;
        int nextCrawlDate   = 0;
        short lastHTTPCode  = 0;
        int indexFlag       = 0;
        int lastModifiedDate = 0;
        long discovererHash = 0L;

        String discoverer   = "(unknown)";
		
		// Only a valid URL is looked up; an invalid one is reported with every field at 0.
		if ( "Not found".equals(currentURLStatus) ) {
            StringBuffer query = new StringBuffer();
            
            query.append("SELECT crawldate,recrawldate,httpcode,discoverer,flags1,modifieddate FROM %s.url");
            query.append(" WHERE (urlhash = " +
                Long.toString(inputURL.getURLHash().longValue()) + ")");
            query.append(" WITH UR");
            
            DBStatement selectStmt = null;
            try {
                selectStmt = 
                    new DBStatement(query.toString(), _getDBConnection());
            
                ResultSet rs = selectStmt.executeQuery();
            
                // urlhash is expected to pick out at most one row; with several rows the last one
                // wins.
                while (rs.next()) {
                    // A row reported as null means the URL was not found
                    if ( rs.wasNull() ) {
                        currentURLStatus = "Not found";
                        break;
                    }
		            currentURLStatus = "Found";

			    	lastCrawlDate = rs.getInt(1);
                    // Each NULL column is reported as 0, so a URL that was never crawled shows a
                    // last crawl date of 0.
                    lastCrawlDate = rs.wasNull() ? 0 : lastCrawlDate;
                    
		            nextCrawlDate = rs.getInt(2);
                    nextCrawlDate = rs.wasNull() ? 0 : nextCrawlDate;
			    	
                    lastHTTPCode = rs.getShort(3);
                    lastHTTPCode = rs.wasNull() ? 0 : lastHTTPCode;
                    
                    discovererHash = rs.getLong(4);
                    discovererHash = rs.wasNull() ? 0L : discovererHash;
                        
                	indexFlag = rs.getInt(5);
                    indexFlag = rs.wasNull() ? 0 : indexFlag;
                    
                    lastModifiedDate = rs.getInt(6);
                    lastModifiedDate = rs.wasNull() ? 0 : lastModifiedDate;
                }
            }
            catch(WebCrawlerException e) {
                GenericException wce =
                    new GenericException(1073744234,
                    		dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            catch(InterruptedException e) {
                GenericException wce =
                    new GenericException(1073744234,
                    		dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            } catch(SQLException e) {
                GenericException wce =
                    new GenericException(1073744234,
                    		dbEx, e);
                logger.error(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
            	try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
            	selectStmt = null;
            }
            
            // Get discoverer's name if there is one
            if (discovererHash != 0) {
                query.delete(0, query.length());
                query.append("SELECT urlstr FROM %s.url");
                query.append(" WHERE urlhash = " + discovererHash);
                query.append(" WITH UR");
                
                try {
                    selectStmt = 
                        new DBStatement(query.toString(), _getDBConnection());
                
                    ResultSet rs = selectStmt.executeQuery();
                
                    while (rs.next()) {
                    	discoverer = rs.getString(1);
                    	discoverer = rs.wasNull() ? "(unknown)" : discoverer;
                    }
                }
                catch(WebCrawlerException e) {
                    GenericException wce =
                        new GenericException(1073744234,
                        		dbEx, e);
                    logger.error(wce.getCrawlerMessage());
                    throw wce;
                }
                catch(InterruptedException e) {
                    GenericException wce =
                        new GenericException(1073744234,
                        		dbEx, e);
                    logger.error(wce.getCrawlerMessage());
                    throw wce;
                } catch(SQLException e) {
                    GenericException wce =
                        new GenericException(1073744234,
                        		dbEx, e);
                    logger.error(wce.getCrawlerMessage());
                    throw wce;
                }
                finally {
                    try { if (selectStmt != null) selectStmt.close(); } catch (Exception e) {}
                    selectStmt = null;
                }
            }
		}
        
        StringBuffer msg = new StringBuffer(XMLHEADER + "\n");
        msg.append( "<URLStatus>" + "\n" );
        
        // Fill in the URL element
        msg.append( "  <URL "
                + "Value=\"" + XMLTagger.escapeXMLValue(url) + "\" "
                + "Status=\"" + currentURLStatus + "\"/>\n");

        // Create the laset crawl time XML tag
        msg.append( "  <LastCrawlDate "
                + "Value=\"" + lastCrawlDate + "\"/>\n" );

        // Create the next crawl time XML tag
        msg.append( "  <NextCrawlDate "
                + "Value=\"" + nextCrawlDate + "\"/>\n" );
                
        // Create the HTTP code
        msg.append( "  <LastHTTPCode "
                + "Value=\"" + lastHTTPCode + "\"/>\n" );
        
        // Create the discoverer tag
        msg.append( "  <ReferringURL "
                + "Value=\"" + XMLTagger.escapeXMLValue(discoverer) + "\"/>\n" );
        
        
        // Create the index status tag; bit 1 of flags1 marks a URL that is not indexed
        msg.append( "  <IndexFlag "
                + "Value=\""
                + (((indexFlag & 1) == 0) ? "Yes" : "No") + "\"/>\n" );

        // Create the last modified time tag
        msg.append( "  <LastModifiedTime "
                + "Value=\"" + lastModifiedDate + "\"/>\n" );
        
        
        // Close the URLStatus element in the XML
        msg.append( "</URLStatus>" + "\n" );

        return msg.toString();
	}
		
    /**
     * Queue a request for the crawl status of all the sites crawled so far.
     * @return always null; the report is written to the report file by the queued request
     * @throws WebCrawlerException
     */
    public String getCrawlStatusPerSite
    	(int start, int sort, int order, String reportDir, String commandName)
		throws WebCrawlerException
    {
        final String mid = "getCrawlStatusPerSite";

        if (start < 0) {
            start = 0;
        }
        
    	// At least one of the low four bits must be set to pick the sort field, and the order mask
    	// has to share a bit with it.
    	if( (sort & 0xF) == 0) {
    		GenericException wce =
                new GenericException(1073744235,
                		mid + ": invalid selections:" + sort);
            logger.error(wce.getCrawlerMessage());
            throw wce;
    	}
    	
    	if( (sort & order) == 0) {
    		GenericException wce =
                new GenericException(1073744235,
                		mid + ": invalid sortBy:" + sort);
            logger.error(wce.getCrawlerMessage());
            throw wce;
    	}
    
        File reportFile = new File(reportDir);
    	try {
    	// The report file must not already exist: createNewFile returns false for an existing
    	// file, and the request is rejected so an earlier report is not overwritten.
    	if( reportFile.createNewFile() == false) { // No matching file
    		Object[] objs = {commandName, reportFile.getCanonicalPath()};
    		com.ibm.es.crawler.utilities.logging.Message strErrMsg =
    			new com.ibm.es.crawler.utilities.logging.Message(1073744235,
    				67113793, objs);
            
			logger.error(strErrMsg);
			throw new WebCrawlerException(strErrMsg);
    	}
    	} catch (IOException ie) { // Permission denied 
    		Object[] objs = {commandName, reportDir};
    		com.ibm.es.crawler.utilities.logging.Message strErrMsg =
    			new com.ibm.es.crawler.utilities.logging.Message(1073744235,
    				67113793, objs);
			logger.error(strErrMsg);
			throw new WebCrawlerException(strErrMsg);
    	}
    	
    	CrawlStatusPerSiteHandler.StatusRequest request = new CrawlStatusPerSiteHandler.StatusRequest
			(start, sort, order, reportFile, commandName );
    	    	
    	// The report is produced later by the queued request, so the caller only learns that the
    	// request was accepted.
    	Ant.instance().enqueueRequest(request);
    	
    	return null;
    	
    } 

    /**
     * Queue a request for the http status of the sites crawled so far.
     * @return always null; the report is written to the report file by the queued request
     * @throws WebCrawlerException
     */
    public String getHTTPStatusPerSite
    	( int startIndex, int[] httpCode, int sort
		  , String reportDir, String commandName, int order)
		throws WebCrawlerException
    {
        final String mid = "getHTTPStatusPerSite";
        
    	boolean existingCode = false;
    	
    	// The loop checks that the sort code is one of the requested codes; it is only enforced
    	// when order is 2.
    	for( int i = 0; i < httpCode.length; i++ ) {
    		if ( sort == httpCode[i] ) {
    			existingCode = true;
    		}
    	}
    	
    	if( startIndex < 0)
	    {
	    	startIndex = 0;
	    }
    	
    	// The sort code has to be one of the requested codes when order is 2
    	if( (existingCode == false) && (order == 2) ) {
    		GenericException wce =
                new GenericException(1073744236,
                		mid + ": invalid sortBy in command:" + sort);
            logger.error(wce.getCrawlerMessage());
            throw wce;
    	}
    	
    	File reportFile = new File(reportDir);
    	try {
    	if( reportFile.createNewFile() == false) { // No matching file
			Object[] objs = {commandName, reportFile.getCanonicalPath()};
			com.ibm.es.crawler.utilities.logging.Message strErrMsg =
				new com.ibm.es.crawler.utilities.logging.Message(1073744236,
					67113793, objs);
    		
			logger.error(strErrMsg);
			throw new WebCrawlerException(strErrMsg);
    	}
    	} catch (IOException ie) { // Permission denied 
    		Object[] objs = {commandName, reportDir};
    		com.ibm.es.crawler.utilities.logging.Message strErrMsg =
    			new com.ibm.es.crawler.utilities.logging.Message(1073744236,
    				67113793, objs);
			logger.error(strErrMsg);
			throw new WebCrawlerException(strErrMsg);
    	}
  	
    	HTTPStatusPerSiteHandler.StatusRequest request = new HTTPStatusPerSiteHandler.
    																StatusRequest
														(order, startIndex, httpCode, sort, reportFile
																, commandName );
   	    	
    	Ant.instance().enqueueRequest(request);
    	
    	return null;
    
    } 
   
    /**
     * Adds a status message to be presented upon the next crawler status request.
     * @param msg The String to be stored a status message.
     */
    public synchronized void addMessage(Message msg)
    {	
		// The newest message goes to the front and the oldest is dropped from the back. Because
		// the trim happens before the add and uses ">", the list can hold up to LISTSIZE + 1 (six)
		// messages.
		if (this.m_statusInternalList.size() > LISTSIZE) {
			m_statusInternalList.removeLast();
		}
		
   		m_statusInternalList.addFirst(msg);
   		
		// The visible MessageList is rebuilt from scratch on each call so that it always matches
		// the internal list, newest first.
		m_statusMsgList.clear();
		
    	ListIterator listItor = this.m_statusInternalList.listIterator();
    	
    	while ( listItor.hasNext() ) {
    	    m_statusMsgList.addMessage( (Message)listItor.next() );
    	}
    } 
    
    /**
     * This method clears the current list of status messages and then
     * adds the specified status message.
     * 
     * @param msg The String to be stored a status message.
     */
    public synchronized void setMessage(Message msg)
    {
        // The clear and the add run under the same monitor, so a status request cannot see the
        // list empty between them.
        m_statusInternalList.clear();
        addMessage(msg);
    } 
    
    /**
     * Extract a status message from a BaseException instance and
     * add it with the public method addMessage.
     * 
     * @param e BaseException whose error message is to be extracted
     *          and added as a status message.
     */
    public synchronized void addException(BaseException e)
    {
        addMessage( e.getErrorMessage() );
    } 
    
    /**
     * Extract a status message from a BaseException instance and
     * add it with the public method setMessage.
     * 
     * @param e BaseException whose error message is to be extracted
     *          and added as a status message.
     */
    public synchronized void setException(BaseException e)
    {
        setMessage( e.getErrorMessage() );
    } 
    
    
    /**
     * Clear all status messages by clearing the internal list and the
     * message list.
     */
    public synchronized void clearMessage()
    {
		m_statusInternalList.clear();
		m_statusMsgList.clear();
    }
    
	/**
	 * Utility function to convert a element name into a XML tag
	 * @param element element name
	 * @param tagType specifies whether it's a starting tag, ending tag, both or none
	 * @param rspace specifies the number of white spaces to be added to left of XML tag
	 * @return StringBuffer with XML tag(s)
	 */
	private static StringBuffer getXMLElement(String element, int tagType, int rspace)
	{
		StringBuffer sb = new StringBuffer();
		
		// Add white space in front of the XML tag
		for(int i=0; i<rspace; i++) {
			sb.append(" ");
		}
		
		sb.append( "<" );
		
		if ( tagType == ELEM_TAG_END ) {
			sb.append( "/" );
		}
		
		sb.append( element );
		
		// ELEM_TAG_NONE gives an empty element such as "<MessageList/>"; ELEM_TAG_START gives just
		// the opening tag.
		if ( tagType == ELEM_TAG_NONE ) {
			sb.append( "/" );
		}

		sb.append( ">" + "\n" );
		
		return sb;
	}
	
    
	/**
	 * Utility function to convert a element name into a XML tag with no leading white space
	 * @param element element name
	 * @param tagType specifies whether it's a starting tag, ending tag, both or none
	 * @return StringBuffer with XML tag(s)
	 */
	private static StringBuffer getXMLElement(String element, int tagType)
	{
		return getXMLElement(element, tagType, 0);
	}
	
	
    /**
     * Get state information about the servers specified by the entries in the
     * list.
     * @param serverList The names of the servers for which detailed status
     *                   information should be returned.
     * @return XML string containing detailed status information about
     *         selected servers.
     * @throws WebCrawlerException
     */
    public String getCrawlSpaceStatusDetail(String[] serverList)
		throws WebCrawlerException
    {
    	ArrayList serverListVector = null;
    	
        StringBuffer msg = new StringBuffer(XMLHEADER + "\n");
        msg.append(getXMLElement(SERVERSTATUS, ELEM_TAG_START));
    	// Named servers are reported one by one, and an invalid or unknown one throws. With no
    	// names, the first DEFAULT_HOST_LIST_LIMIT buckets are reported instead.
    	if(serverList != null && serverList.length > 0) {
    		for(int i=0; i<serverList.length; i++) {
                msg.append(getCrawlSpaceStatusDetailEntity(serverList[i]));
    		}
    	} else {
            // Go to the BucketManger and obtain a list of buckets
            //
            // Get a vector of buckets and construct the XML document
            // to return to the requester
            serverListVector = BucketManager.instance().getBuckets(DEFAULT_HOST_LIST_LIMIT);
            
            int size = 0;
            
            if ( (null != serverListVector) &&
                 ( (size = serverListVector.size()) > 0) )
            {
                for (int i = 0; i < size; i++) {
                    Bucket bucket = (Bucket)serverListVector.get(i);
                    msg.append( getCrawlSpaceStatusDetailEntity(bucket) );
                }
            }
        }
        msg.append(getXMLElement(SERVERSTATUS, ELEM_TAG_END));
        return msg.toString();
    }
	
	 /**
     * Get state information about the servers of the first buckets held by
     * the bucket manager.
     * @return XML string containing detailed status information about
     *         those servers, or an empty string if there are none.
	 * @throws WebCrawlerException 
     */
    private String getCrawlSpaceStatusDetail() 
    	throws GenericException, WebCrawlerException {
        
    	ArrayList serverListVector = null;
    	StringBuffer msg = new StringBuffer("");
    	
        // Go to the BucketManger and obtain a list of buckets
        // Get a vector of buckets and construct the XML document
        // to return to the requester
        serverListVector = BucketManager.instance().getBuckets(DEFAULT_HOST_LIST_LIMIT);
            
        int size = 0;
        
        // Unlike the public overload, no ServerStatus element is written at all when there are no
        // buckets, so the crawler status document simply omits it.
        if ( (null != serverListVector) &&
             ( (size = serverListVector.size()) > 0) )
        {
        	msg.append(getXMLElement(SERVERSTATUS, ELEM_TAG_START, ELEM_TAG_NONE));
            for (int i = 0; i < size; i++) {
                Bucket bucket = (Bucket)serverListVector.get(i);
                msg.append( getCrawlSpaceStatusDetailEntity(bucket) );
            }
        	msg.append(getXMLElement(SERVERSTATUS, ELEM_TAG_END, ELEM_TAG_NONE));
        }
        return msg.toString();
    }
    /**
     * Get state information about the specified server.
     * @param siteURL The URL whose server is for is being used to retrieve
     *                the status information.  The URL does not have to
     *                correspond to a real URL path on the site.  This is to
     *                "save the user the trouble" of parsing the URL for the
     *                protocol, host portion of the URL.
     * @return XML string containing detailed status information about the
     *         specified server.
     * @throws WebCrawlerException
     */
    private String getCrawlSpaceStatusDetailEntity(String siteURL)
		throws WebCrawlerException
    {
        final String mid  = "getCrawlSpaceStatusDetail";

    	CURL   site = new CURL(siteURL);
    	Bucket bucket = null;
    	if ( false == site.isValid() ) {
    		GenericException wce =
	    	    new GenericException(0,
	    	    		mid + ": invalid site URL: " + site);       
	    	logger.error(wce.getCrawlerMessage());
	    	throw wce;
		} else {
		    // Only a bucket already known to the bucket manager is reported
		    bucket = BucketManager.instance().tmpBucket(site);
		    // tmpBucket makes a temporary bucket for a site it does not know, so a temporary
		    // result means the server is not being crawled.
		    if (bucket.isTemporary()) {
	    	    GenericException wce =
		    	    new GenericException(0,
		    	    		mid + ": " + bucket.getBucketName() + " is not available");       
		    	logger.error(wce.getCrawlerMessage());
		    	throw wce;
		    }
		}
    	return getCrawlSpaceStatusDetailEntity(bucket);
    }
    

    /**
     * Get a return list of XML entries that give information about
     * the state of the server in one of the buckets in the list.
     * @param bucket The Bucket object whose state info we are printing.
     * @return String List containing XML blocks describing the states of
     *         the servers in the various buckets selected in the Bucket list.
     * @throws WebCrawlerException
     */
    private String getCrawlSpaceStatusDetailEntity(Bucket bucket)
		throws WebCrawlerException
    {         		
   		if(null == bucket)
   		{
   			return "";
   		}
    		
    	int     status = -1;
    	String statusMsg = null;
    	
    	//determine the status of the site
    	if(bucket.getBucketState() == Bucket.S_BS_CRAWLING)
    	{
    		statusMsg = "Crawling";
    		status 	  = 1;
    	}
    	else if(bucket.getBucketState() == Bucket.S_BS_SCANNING || bucket.getBucketState() == Bucket.S_BS_ACTIVE) 
    	{
    		statusMsg = "Running";
    		status 	  = 1;
    	}
    	else if(bucket.getBucketState() == Bucket.S_BS_RECYCLE) 
    	{
    		statusMsg = "Running";
    		status 	  = 1;
    	}
    	else if(bucket.getBucketState() == Bucket.S_BS_INACTIVE) 
    	{
    		statusMsg = "Idle";
    		status 	  = 0;
    	}
    	else if((bucket.isSiteCrawlMode() && bucket.getBucketState() == Bucket.S_BS_INACTIVE) ||
    			(!bucket.isSiteCrawlMode())) {
    		statusMsg = "Idle";
    		status 	  = 0;
    	}
    	else
    	{
    		statusMsg = "Error";
    		status	  = -1;
    	}

        StringBuffer msg = new StringBuffer();
        msg.append( "    <Server Name=\"" + bucket.getBucketName() + "\">\n");
        
        msg.append( "        <Status>" + 
				    status + "</Status>\n");
        
        msg.append( "        <StatusMessage>" + 
        		    statusMsg + "</StatusMessage>\n");

        msg.append( "        <NumURLs>" + 
        			bucket.countCrawlRecs() + "</NumURLs>\n");
        
        msg.append( "        <NumCrawledURLs>" + 
        		    bucket.countCrawledRecs() + "</NumCrawledURLs>\n");

        msg.append( "        <NumInsertedURLs>" + 
    		    getNumInsertedRecs(bucket.getHostHash().longValue(),bucket.getLastActiveTime()) + "</NumInsertedURLs>\n");

        msg.append( "        <NumUpdatedURLs>" + 
    		    getNumUpdatedRecs(bucket.getHostHash().longValue(),bucket.getLastActiveTime()) + "</NumUpdatedURLs>\n");
        
        msg.append( "        <NumDeletedURLs>" + 
        		    bucket.countDeletedCrawlRecs() + "</NumDeletedURLs>\n");
        
        ArrayList httpStatusCodeList = getHttpCodeCounts(bucket.getHostHash().longValue(),bucket.getLastActiveTime());
        if (httpStatusCodeList != null) {
        	Iterator it = httpStatusCodeList.iterator();
        	while (it.hasNext()) {
        		Integer[] countAndCodeData = (Integer[]) it.next();
        		// -1 marks the count of URLs without an HTTP code; those counts are left out of
        		// the XML here.
        		if (countAndCodeData[0] >= 0 ) {
        		msg.append("        <HttpStatus value=\"" +
                    countAndCodeData[0] + "\">" + countAndCodeData[1] + "</HttpStatus>\n");
        		}
        	}
        }

        long startTime;
        if(bucket.isSiteCrawlMode()) {
        	startTime = bucket.getFirstActiveTime();
        } else {
        	startTime = bucket.getActiveStartTime();
        }
        
        long endTime;
        if(bucket.isSiteCrawlMode()) {
        	endTime = bucket.getEndTime();
        } else {
        	// The deactivate date is multiplied by 1000 to put it in milliseconds, the same unit
        	// as the active start time.
        	endTime = bucket.getDeactivateDate() * 1000L;
        }
        
        long scheduleTime = 0L;
        
        long totalTime;

        if(bucket.isSiteCrawlMode()) {
        	// A negative end time means the crawl has not ended yet
        	if(endTime < 0L) {
        		totalTime = System.currentTimeMillis() - bucket.getActiveStartTime();
        	} else {
            	totalTime = endTime - bucket.getActiveStartTime();
            }
        	totalTime = Math.abs(totalTime);
        } else {
        	totalTime = bucket.getDeactivateDate() * 1000L - bucket.getActiveStartTime();
        	// A negative active start time means the bucket never started, so its total time is 0.
        	if(bucket.getActiveStartTime() < 0L) { // Never started
        		totalTime = 0L;
        	}
        	totalTime = Math.abs(totalTime);
        }
        
	    String bucketName = bucket.getBucketName();
        // All three target elements report the same crawled record count.
        msg.append( "        <NumberOfTargets>" + 
	    		Ant.instance().getCrawledRec(bucketName) +
		    		"</NumberOfTargets>\n");
	    
        msg.append( "        <NumberOfCompletedTargets>" + 
		    		Ant.instance().getCrawledRec(bucketName) +
		    		"</NumberOfCompletedTargets>\n");
	    
        msg.append( "        <NumberOfCrawledRecords>" + 
	    		Ant.instance().getCrawledRec(bucketName) +
	    		"</NumberOfCrawledRecords>\n");
	    
        msg.append( "        <StartTime>" + 
        		startTime + "</StartTime>\n");
	    
        msg.append( "        <EndTime>" + 
    		endTime + "</EndTime>\n");
        
	    scheduleTime = Ant.instance().getNextSchedule( bucketName );
        // The value 2 means a next schedule exists and 1 means none was found (a schedule time of
        // 0 or less).
        if (scheduleTime > 0L) {
        	msg.append( "        <ScheduleConfigured>" + 
    			"2</ScheduleConfigured>\n");
        } else {
        	msg.append( "        <ScheduleConfigured>" + 
    			"1</ScheduleConfigured>\n");
        }
        
        msg.append( "        <ScheduleTime>" +
        		scheduleTime + "</ScheduleTime>\n");
	    
	    
        msg.append( "        <TotalTime>" + 
			totalTime + "</TotalTime>\n");
        
        msg.append( "    </Server>\n");
        
        return msg.toString();
    }
    
    private ArrayList<Integer[]> getHttpCodeCounts(long hostHash, long lastActiveTime) 
        throws WebCrawlerException {
        final String dbEx = "getHttpCodeCounts: DB error";

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM %s.url ");
        sb.append("WHERE (hosthash = ?) AND (httpcode = ?) ");
        
 	   	// A negative lastActiveTime drops the time filter and counts every URL of the host.
 	   	// Otherwise milliseconds are divided by 1000 to compare with the second-based dates in the
 	   	// table.
 	   	if (lastActiveTime >= 0) {
            sb.append("AND (crawldate >= ? OR creationdate >= ?) ");
 	   	}
             
        sb.append("WITH UR");
    
        // Count the URLs of the bucket for each http status code, then
        // the URLs without one (reported with code -1)
        //
        DBStatement stmt = null;
        ResultSet   rs   = null;
        ArrayList<Integer[]> httpCounts = new ArrayList<Integer[]>();
        
        try {
   		Integer[] httpCodes = getHttpCodes(hostHash, lastActiveTime);
   		stmt = new DBStatement(sb.toString(), _getDBConnection());
   		stmt.setLong(1, hostHash);
   		// One query runs per distinct code, reusing one prepared statement with only the code
   		// parameter changed. For example codes {200, 404} give two rows, then a row for code -1
   		// holding the count of URLs with no code.
   		for(int i = 0; i < httpCodes.length; i++) {
   		   stmt.setShort(2, httpCodes[i].shortValue());
   		   if (lastActiveTime >= 0) {
   	          stmt.setInt(3, (int)(lastActiveTime/1000));
   		      stmt.setInt(4, (int)(lastActiveTime/1000));
   		   }
           rs = stmt.executeQuery();
           if( rs != null && rs.next() ) {
               httpCounts.add(new Integer[] {httpCodes[i], rs.getInt(1)});
           }    		
   		}
 	   	// The first statement is closed before stmt is pointed at a new one, because the finally
 	   	// block only closes the last statement.
 	   	if (rs != null) rs.close();
 	   	if (stmt != null) stmt.close();
   		sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM %s.url ");
        sb.append("WHERE (hosthash = ?) AND (httpcode IS NULL) ");
        if (lastActiveTime >= 0) {
            sb.append("AND (crawldate >= ? OR creationdate >= ?) ");
        }
        sb.append("WITH UR");
   	   	stmt = new DBStatement(sb.toString(), _getDBConnection());
   	   	stmt.setLong(1, hostHash);
   	   	if (lastActiveTime >= 0) {
            stmt.setInt(2, (int)(lastActiveTime/1000));
            stmt.setInt(3, (int)(lastActiveTime/1000));
   	   	}
        rs = stmt.executeQuery();
        if( rs != null && rs.next() ) {
            httpCounts.add(new Integer[] {Integer.valueOf(-1), rs.getInt(1)});
        }    		
        } catch(WebCrawlerException e) {
            logger.error(e.getCrawlerMessage());
            throw e;
        } catch (InterruptedException e) {
        	GenericException wce = new GenericException(0, dbEx, e);
            logger.error(wce.getCrawlerMessage());
            throw wce;
		} catch (SQLException e) {
        	GenericException wce = new GenericException(0, dbEx, e);
            logger.error(wce.getCrawlerMessage());
            throw wce;
		} finally {
            try { if (stmt != null) stmt.close(); } catch (Exception e) {}
            stmt = null;
            try { if (rs != null) rs.close(); } catch (Exception e) {}
            rs = null;
		}
        return (ArrayList<Integer[]>)httpCounts;
   }
   
   private Integer[] getHttpCodes(long hostHash, long lastActiveTime) 
       throws WebCrawlerException {
	   final String dbEx = "getHttpCodes: DB error";
	   
	   StringBuffer sb = new StringBuffer();
	   sb.append("SELECT DISTINCT httpcode FROM %s.url ");
	   // There is no trailing space here, so the optional filter is appended directly after the
	   // closing parenthesis; this works because the filter starts with "AND".
	   sb.append("WHERE (hosthash = ?) AND (httpcode IS NOT NULL)");
	    	   
	   if (lastActiveTime >= 0) {
           sb.append("AND (crawldate >= ? OR creationdate >= ?) ");
	   }
	   sb.append("WITH UR");
	   
	   // Get the available http status codes for the bucket
	   //
	   DBStatement stmt = null;
	   ResultSet   rs   = null;
	   
	   ArrayList<Integer> retObj = new ArrayList<Integer>();
	   try {
		   stmt = new DBStatement(sb.toString(), _getDBConnection());
		   stmt.setLong(1, hostHash);
		   if (lastActiveTime >= 0) {
               stmt.setInt(2, (int)(lastActiveTime/1000));
               stmt.setInt(3, (int)(lastActiveTime/1000));
		   }
		
		   rs = stmt.executeQuery();
		
		   while(rs != null && rs.next()) {
			   retObj.add(Integer.valueOf(rs.getInt(1)));
		   }
	   } catch(WebCrawlerException e) {
		   logger.error(e.getCrawlerMessage());
		   throw e;
	   } catch (InterruptedException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } catch (SQLException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } finally {
           try { if (stmt != null) stmt.close(); } catch (Exception e) {}
           stmt = null;
           try { if (rs != null) rs.close(); } catch (Exception e) {}
           rs = null;
	   }
	   return (Integer[])retObj.toArray(new Integer[retObj.size()]);
   }
   
   private int getNumInsertedRecs(long hostHash, long lastActiveTime) 
       throws WebCrawlerException {
	   final String dbEx = "getNumInsertedRecs: DB error";
	   
	   StringBuffer sb = new StringBuffer();
	   // A crawl date that is NULL or 0 both count as not yet crawled; the optional filter limits
	   // the count to URLs created since the last active time.
	   sb.append("SELECT COUNT(*) FROM %s.url WHERE (hosthash = ?) AND ((crawldate IS NULL) OR (crawldate = 0)) ");
	   if (lastActiveTime >= 0) {
           sb.append("AND (creationdate >= ?) ");
	   }
	   sb.append("WITH UR");
	   
	   // Count the not yet crawled URLs of the bucket
	   //
	   DBStatement stmt = null;
	   ResultSet   rs   = null;
	   int count = 0;
       
	   try {
		   stmt = new DBStatement(sb.toString(), _getDBConnection());
		   stmt.setLong(1, hostHash);
		   if (lastActiveTime >= 0) {
               stmt.setInt(2, (int)(lastActiveTime/1000));
		   }
		
		   rs = stmt.executeQuery();
		
		   if(rs != null && rs.next()) {
			   count = rs.getInt(1);
		   }
	   } catch(WebCrawlerException e) {
		   logger.error(e.getCrawlerMessage());
		   throw e;
	   } catch (InterruptedException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } catch (SQLException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } finally {
           try { if (stmt != null) stmt.close(); } catch (Exception e) {}
           stmt = null;
           try { if (rs != null) rs.close(); } catch (Exception e) {}
           rs = null;
	   }
	   return count;
   }
   
   private int getNumUpdatedRecs(long hostHash, long lastActiveTime) 
       throws WebCrawlerException {
	   final String dbEx = "getNumInsertedRecs: DB error";
	   
	   StringBuffer sb = new StringBuffer();
	   sb.append("SELECT COUNT(*) FROM %s.url WHERE (hosthash = ?) AND (crawldate > 0) ");
	   if (lastActiveTime >= 0) {
           sb.append("AND (crawldate >= ?) ");
	   }
	   sb.append("WITH UR");
	   
	   // Count the crawled URLs of the bucket
	   //
	   DBStatement stmt = null;
	   ResultSet   rs   = null;
	   int count= 0;
       
	   try {
		   stmt = new DBStatement(sb.toString(), _getDBConnection());
		   stmt.setLong(1, hostHash);
		   if (lastActiveTime >= 0) {
               stmt.setInt(2, (int)(lastActiveTime/1000));
		   }
		
		   rs = stmt.executeQuery();
		
		   if(rs != null && rs.next()) {
			   count = rs.getInt(1);
		   }
	   } catch(WebCrawlerException e) {
		   logger.error(e.getCrawlerMessage());
		   throw e;
	   } catch (InterruptedException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } catch (SQLException e) {
		   GenericException wce = new GenericException(0, dbEx, e);
		   logger.error(wce.getCrawlerMessage());
		   throw wce;
	   } finally {
           try { if (stmt != null) stmt.close(); } catch (Exception e) {}
           stmt = null;
           try { if (rs != null) rs.close(); } catch (Exception e) {}
           rs = null;
	   }
	   return count;
   }
	
	/**
	 * Returns the DB connection used for the statistics, creating it on first use
	 * @return DBConnection
	 * @throws InterruptedException 
	 * @throws SQLException 
	 * @throws WebCrawlerException 
	 */
	DBConnection _getDBConnection()
	    throws InterruptedException, SQLException, WebCrawlerException
	{
	    // The connection is created lazily and then kept for every later query. The check is not
	    // synchronized, so two first calls at the same moment can each create one.
	    if (null == m_dbConnection) {
	        m_dbConnection =
	            DBConnectionManager.instance().createConnection("BMA");
	    }
	    
	    return m_dbConnection;
	}

	
}
