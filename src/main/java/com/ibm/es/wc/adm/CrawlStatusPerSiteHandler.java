package com.ibm.es.wc.adm;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.XMLTagger;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.smtp.WCMailer;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.UnixTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * class to handle the CrawlStatusPerSite request
 * <p>
 * 
 */

public class CrawlStatusPerSiteHandler extends WCQRunnableImpl
{
  // logger reference
  private static Logger logger = LogManager.instance().getLogger(CrawlStatusPerSiteHandler.class);

  /**
   * allocate resources for CrawlStatusPerSiteHandler
   *
   * @throws Exception 
   */
  public CrawlStatusPerSiteHandler() throws Exception
  {
    super("RepCSPS");
    
    // A single queue holding up to 10 pending status requests.
    _setQueueSizes(new int[] { 10 });
  }
  
  /**
   * do CrawlStatusPerSiteHandler initialization
   * 
   * @throws Exception
   */
  @Override
  public void _clientInit() throws Exception
  {
    _assignThread("Ant", "RepCSPS");
  }

  /**
   * process a crawl status request
   * 
   * @param req crawl status request
   * 
   * @throws Exception on error
   */
  @Override  
  public void _processRequest(WCRequest req) throws Exception
  {
    StatusRequest sReq = (StatusRequest)req;
    String directive = "CrawlStatusPerSite:" + sReq;
    Message message;
    
    // log a debugging message
    message = new Message(1073741933, 67113757, directive);
    logger.info(message);
    
    // catch all exceptions
    FileOutputStream fOut = null;
    PrintWriter writer = null;
    // Indexed by count type: 0 discovered, 1 overdue, 2 crawled, 3 uncrawled; marks which queries
    // have already filled hostHashCounts.
    boolean[] nrsDone = { false, false, false, false };
 	  
    try
    {
      // check arguments
      ArgCheck.nonnullArg(1073741933, "Crawl Status request",sReq);
      
      // allocate output file and writer
      fOut = null;
      // The file is truncated, not appended to, so each request produces a fresh report.
      writer = new PrintWriter(fOut = new FileOutputStream(sReq.m_resultsFile,false)); 
      writer.println("<?xml version=\"1.0\"?>");
      
      // do a GROUP BY query based on the sort criteria, sorted by the DB, then fill in
      // the remaining counts for the hosts found
      LinkedList hostHashes = new LinkedList();
      // hostKeys keeps the database sort order; the maps alone would lose it.
      LinkedList hostKeys = new LinkedList();
      HashMap hostHashCounts = new HashMap();
      HashMap hostKeyCounts = new HashMap();

      // Type must match sortBy; if sortBy is not 1, 2, 4 or 8, sql stays null and the built
      // statement text has no valid query.
      int type = 0;
      
      // execute the query (and close the stmt and rs)
      {
        DBStatement dbStmt = null;
  	    try
  	    {
  	      String sql = null, sortedSQL = null;
  	    
  	      // generate the sorted SQL
  	      if (sReq.m_sortBy == 1)
        { sql = GET_DISCOVERED_COUNTS_SQLSTR; type = 0; }
  	      else if (sReq.m_sortBy == 2)
        { 
  	      if(Config.instance().getCrawlOrder() == true)
  	      {
  	        sql = GET_OVERDUE_COUNTS_SQLSTR_WITH_CRAWLORDER; type = 1;
  	      }
  	      else
  	      {
  	        sql = GET_OVERDUE_COUNTS_SQLSTR; type = 1;
  	      }
        }
  	      
  	      else if (sReq.m_sortBy == 4)
        { sql = GET_CRAWLED_COUNTS_SQLSTR; type = 2; }
  	      else if (sReq.m_sortBy == 8)
        { sql = GET_UNCRAWLED_COUNTS_SQLSTR; type = 3; }

  	      // Only the first query is sorted and limited; it alone decides which hosts appear and in
  	      // what order.
  	      sortedSQL = sql + " ORDER BY ct DESC ";
  	      sortedSQL += " WITH UR ";
  	      
  	      dbStmt = new DBStatement(sortedSQL,_getDBConnection());
  	      
  	      // see if we need to pass in the current time (this is to calculate overduedate)
  	      if (type == 1)
  	      { dbStmt.setInt(1,UnixTime.now()); }
  	      
  	      // if user specified a maximum urls, then use it.
  			  if (sReq.m_maxResults > 0)
  			  { dbStmt.setMaxRows(sReq.m_maxResults); }
  			  
  	      ResultSet rs = dbStmt.executeQuery();
  	      
  	      // move the counts into our results array
  	      while (rs.next())
  	      {
  	        Hash64 hostHash = new Hash64(rs.getLong(1));
  	        int[] counts = new int[] { 0, 0, 0, 0 };
  	        
  	        // get the count
  	        counts[type] = rs.getInt(2);
  	        // A null count is reported as 0.
  	        if (rs.wasNull())
  	        { counts[type] = 0; }
  	        
  	        // and record the counts
  	        hostHashes.add(hostHash);
  	        hostHashCounts.put(hostHash,counts);
  	      }
  	      
  	      // and remember we did this one
  	      nrsDone[type] = true;
  	    }
  	    finally
  	    {
  	      try {
  	        if (dbStmt != null)
  	        	dbStmt.close();
  	      } catch(Exception ign) { }
  	    }  
      }

      // get results for the remaining queries; uncrawled counts are skipped
      // when they can be derived from the discovered and crawled counts
      for (type = 0; type < 4; type++)
      {
        // If uncrawled was not queried but discovered and crawled were, it is derived later as
        // discovered minus crawled.
        if (nrsDone[type])
        { continue; }
        else if (type == 3 && nrsDone[0] && nrsDone[2])
        { continue; }
        
        // execute the query (and close the stmt and rs)
        {
          DBStatement dbStmt = null;
    	    try
    	    {
    	      String sql = null, sortedSQL = null;
    	    
    	      // generate the SQL
    	      if (type == 0)
            { sql = GET_DISCOVERED_COUNTS_SQLSTR; }
    	      else if (type == 1)
            {
                if(Config.instance().getCrawlOrder() == true)
                {
                  sql = GET_OVERDUE_COUNTS_SQLSTR_WITH_CRAWLORDER; type = 1;
                }
                else
                {
                  sql = GET_OVERDUE_COUNTS_SQLSTR; type = 1;
                }
            }
    	      
    	      else if (type == 2)
            { sql = GET_CRAWLED_COUNTS_SQLSTR; }
    	      else if (type == 3)
            { sql = GET_UNCRAWLED_COUNTS_SQLSTR; }

            // we don't sort; we will cycle through the host hashes instead
    	      sortedSQL = sql + "WITH UR";
    	      
    	      // No ORDER BY or row limit here; rows are matched to hosts already chosen by the
    	      // first query.
    	      dbStmt = new DBStatement(sortedSQL, _getDBConnection());
    	      
    	      // see if we need to pass in the current time (this is to calculate overduedate)
    	      if (type == 1)
    	      { dbStmt.setInt(1,UnixTime.now()); }
    	      
    	      ResultSet rs = dbStmt.executeQuery();
    	      
    	      // move the counts into our results array
    	      while (rs.next())
    	      {
    	        Hash64 hostHash = new Hash64(rs.getLong(1));
    	        
    	        // get existing counts
    	        int[] counts = (int[])hostHashCounts.get(hostHash);
    	        // Hosts not returned by the first query are ignored, so the row limit also limits
    	        // these counts.
    	        if (counts != null)
    	        {
      	        counts[type] = rs.getInt(2);
      	        if (rs.wasNull())
      	        { counts[type] = 0; }
    	        }
    	      }
    	      
    	      // and remember we did this one
    	      nrsDone[type] = true;
    	    }
    	    finally
    	    {
    	      try {
      	        if (dbStmt != null)
      	        	dbStmt.close();
    	      } catch(Exception ign) { }
    	    }  
        }
      }
      
      // map hashes to host keys
      ListIterator iter = hostHashes.listIterator();
      while (iter != null && iter.hasNext())
      {
        Hash64 hostHash = (Hash64)iter.next();
        Bucket bucket = BucketManager.instance().bucketForHostHash(hostHash);
        
        // Hosts without a bucket are logged and left out of the report and of its Count attribute.
        if (bucket == null)
        { 
          message = new Message(1073741933, 67113780,
              "CrawlStatusPerSite unknown host " + hostHash);
          logger.warn(message);
          
          continue; 
        }
          
        // Two hashes mapping to the same host and port would collapse into one map entry but
        // appear twice in hostKeys.
        String hostKey = bucket.getHostname() + ":" + bucket.getPort();
        hostKeys.add(hostKey);

        hostKeyCounts.put(hostKey,hostHashCounts.get(hostHash));
      }
      
      hostHashes.clear();
      hostHashCounts.clear();
      
      // print out the host key counts (in prev. computed order)
      StringBuffer counts = new StringBuffer();
      // Count is the number of hosts actually written, after unknown hosts were dropped.
      writer.println("<CrawlStatusPerSiteList Count=\"" + hostKeys.size() + "\">");
      iter = hostKeys.listIterator();
      while (iter != null && iter.hasNext())
      {
        String hostKey = (String)iter.next();
        int[] hostCounts = (int[])hostKeyCounts.get(hostKey);

        // reset the string buffer
        counts.delete(0,counts.length());
        
        // add the entire set of info for this host
        counts.append(" <CrawlStatusPerSite URL=\"" + XMLTagger.escapeXMLValue(hostKey) + "\"");
        
        // and add requested info
        if ((sReq.m_selections & 1) != 0)
        { counts.append(" DiscoveredURLs=\"" + hostCounts[0] + "\""); }
        // Selections is a bit mask: 1 discovered, 2 overdue, 4 crawled, 8 uncrawled, independent
        // of the sort choice.
        if ((sReq.m_selections & 2) != 0)
        { counts.append(" OverdueURLs=\"" + hostCounts[1] + "\""); }
        if ((sReq.m_selections & 4) != 0)
        { counts.append(" CrawledURLs=\"" + hostCounts[2] + "\""); }
        if ((sReq.m_selections & 8) != 0)
        {
          // Derived only when the uncrawled query did not run, e.g. 120 discovered and 80 crawled
          // give 40 uncrawled.
          if (!nrsDone[3])
          { hostCounts[3] = hostCounts[0] - hostCounts[2]; }

          counts.append(" UncrawledURLs=\"" + hostCounts[3] + "\"");
        }
        
        // close out the counts
        counts.append("/>");

        // write the line out to the file
        writer.println(counts.toString());
      }
      
      // cleanup
      hostKeys.clear();
      hostKeyCounts.clear();

      // close out the list
      writer.println("</CrawlStatusPerSiteList>");
      
      // now, enqueue the file ready notice request
      Ant.instance().enqueueRequest(new WCMailer.FileReadyNoticeRequest(
          sReq.m_resultsFile.getPath(),sReq.m_email));
    }
    catch (TimeoutException ste)
    {
      // print error message
      message = new Message(1073741933, 67113780,
          "CrawlStatusPerSite timed out: system busy, try again later");
      logger.error(message);
      // The partial file, ending in this marker, is still announced so the requester gets
      // notified.
      writer.println("Timed out");

      // now, enqueue the file ready notice request
      Ant.instance().enqueueRequest(new WCMailer.FileReadyNoticeRequest(
          sReq.m_resultsFile.getPath(),sReq.m_email));
    }
    catch (InterruptedException ie)
    {
      logger.error(
        new OperationFailedException(1073741933,
            "CrawlStatusPerSite interrupted").getCrawlerMessage());
      
      // Restores the interrupt flag so the owning thread can notice it and stop; no file ready
      // notice is sent here.
      _getThread().interrupt();
    }
    catch (Exception x)
    {
      logger.error(
        new OperationFailedException(1073741933,
            "CrawlStatusPerSite",
            x).getCrawlerMessage());
    }
    finally
    {
      // Closing the writer also closes fOut; the second close is a fallback in case the writer was
      // never created.
      if (writer != null)
      {
        try { writer.close(); }
        catch (Exception ign) { }
      }
      if (fOut != null)
      {
        try { fOut.close(); }
        catch (Exception ign) { }
      }
    }
  }

  /**
   * get the DB connection, creating it if need be
   * 
   * @return DBConnection
   * 
   * @throws InterruptedException
   * @throws SQLException
   * @throws Exception
   */
  private synchronized DBConnection _getDBConnection() throws InterruptedException, SQLException, Exception
  {
    // The connection is created lazily once and reused for all later requests by this handler.
    if (m_dbConnection == null)
    { m_dbConnection = DBConnectionManager.instance().createConnection(CrawlStatusPerSiteHandler.class.getSimpleName()); }

    return(m_dbConnection);
  }
  
  // SQL get counts for discovered urls grouped by site without sorting the results from DB2
  private static final String GET_DISCOVERED_COUNTS_SQLSTR =
    "SELECT hosthash,count(*) AS ct FROM %s.url GROUP BY hosthash ";
  // SQL get counts for overdue urls
  private static final String GET_OVERDUE_COUNTS_SQLSTR =
    "SELECT hosthash,count(*) AS ct FROM %s.url WHERE recrawldate < ? GROUP BY hosthash ";
  // SQL with crawl order: get counts for overdue urls with a recrawl date over 0
  private static final String GET_OVERDUE_COUNTS_SQLSTR_WITH_CRAWLORDER =
    "SELECT hosthash,count(*) AS ct FROM %s.url WHERE (recrawldate > 0 AND recrawldate < ?) GROUP BY hosthash ";
  // SQL get counts for crawled urls 
  private static final String GET_CRAWLED_COUNTS_SQLSTR =
    "SELECT hosthash,count(*) AS ct FROM %s.url WHERE crawldate IS NOT NULL GROUP BY hosthash ";
  // SQL get counts for uncrawled urls
  private static final String GET_UNCRAWLED_COUNTS_SQLSTR =
    "SELECT hosthash,count(*) AS ct FROM %s.url WHERE crawldate IS NULL GROUP BY hosthash ";
  
  // class variables
  private DBConnection  m_dbConnection;                               // DB connection
  
  //
  //-------------------------------------------------------------------------
  //
  
  /**
   * class for a CrawlStatusPerSite request
   * 
   */
  static public class StatusRequest extends WCRequest
  {
    // class variables
    private int m_maxResults;                                         // max # results
    private int m_selections;                                         // selections
    private int m_sortBy;                                             // sort by selection
    
    private File m_resultsFile;                                       // results file
    private String m_email;                                           // email address
    
    /**
     * allocate a status request
     * 
     * @param maxRes max # of URL's to retrieve
     * @param selections info to retrieve
     * @param sortBy how to sort the results
     * @param rsf results file for results
     * @param email where to send email 
     */
    public StatusRequest(int maxRes,int selections,int sortBy,File rsf,String email)
    {
      super();
      
      // do local initialization
      m_maxResults = maxRes;
      m_selections = selections;
      m_sortBy = sortBy;
      
      m_resultsFile = rsf;
      m_email = email;
    }
    
    /**
     * get the handler class
     * 
     * @return handler class
     */
    @Override
    public Class getHandlerClass()
    { return(CrawlStatusPerSiteHandler.class); }
  }
}
