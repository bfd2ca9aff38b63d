/*
 * Runs queued status requests on the handler's own thread and writes an XML list of per-site URL
 * counts to the request's results file, then queues a file-ready notice for the request's email
 * address. _processRequest checks the request, opens the file, writes the root element and picks a
 * writer by context. Context 0 counts all URLs per host. Context 1 fills in a fixed list of codes
 * and calls context 2. Context 2 first ranks hosts by the count for the sort attribute, then runs
 * one grouped query per host over the selected codes. A single database connection is opened on
 * first use and reused by every query.
 */
package com.ibm.es.wc.adm;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.smtp.WCMailer;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.util.Hash64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Thread to handle the HTTPStatusPerSite administrative requests.
 */
public class HTTPStatusPerSiteHandler extends WCQRunnableImpl {

  private static Logger logger = LogManager.instance().getLogger(HTTPStatusPerSiteHandler.class);           // The message logger

  /**
   * <p>Request object specifying what to do when processed by the handler.
   */
  public static class StatusRequest extends WCRequest {

    /**
     * Retrieval context; _processRequest accepts only 0, 1 or 2 and rejects anything else before
     * the file is opened.
     */
    private int m_context;
    /**
     * Row limit for the host queries; _processRequest raises any value below 1 to 1 before it is
     * used.
     */
    private int m_maxResults;
    /**
     * HTTP codes to report; the value 0 selects rows whose httpcode is NULL. Context 1 overwrites
     * this array on the request itself.
     */
    private int[] m_selections;
    /**
     * Ranking attribute: 0 ranks hosts by rows with a NULL crawldate, and any other value ranks
     * them by rows with that httpcode.
     */
    private int m_sortBy;
    private File m_resultsFile;
    private String m_email;

    /**
     * <p>Create a new HTTPStatusPerSite request.
     *
     * @param context         Retrieval context
     * @param maxResults      Maximum desired number of results
     * @param selections      HTTP return codes of interest
     * @param sortBy          Site sort attribute
     * @param resultsFile     File to which to write results
     * @param email           Recipient of notification
     */
    public StatusRequest(int context, int maxResults, int[] selections, int sortBy, File resultsFile, String email) {
      m_context = context;
      m_maxResults = maxResults;
      setSelections(selections);
      m_sortBy = sortBy;
      m_resultsFile = resultsFile;
      m_email = email;
    }

    private void setSelections(int[] selections) {
      m_selections = selections;
    }

    /**
     * <p>Get the class of the handler for this request type
     *
     * @return the class of the handler
     */
    public Class getHandlerClass() {
      return HTTPStatusPerSiteHandler.class;
    }
  }

  /**
   * Counts every url row per host, largest count first; WITH UR asks DB2 for uncommitted-read
   * isolation, so counts may include rows from uncommitted work.
   */
  private static final String SQL_CZERO_QUERY = "SELECT hosthash,COUNT(*) AS ct FROM %s.url GROUP BY hosthash ORDER BY ct DESC WITH UR";

  /**
   * Opened lazily by _getDBConnection and then kept for every later request this handler
   * processes.
   */
  private DBConnection m_dbConnection;

  public HTTPStatusPerSiteHandler() throws Exception {
    super("RepSPS");

    _setQueueSizes(new int[]{10});
  }

  public void _clientInit() throws Exception {
    _assignThread("Ant", "RepSPS");
  }

  public void _processRequest(WCRequest request) throws Exception {
    StatusRequest sreq = (StatusRequest) request;

    String textString = "HTTPStatusPerSite" + ':' + sreq;
    Message textMessage = new Message(1073741938,67113757,textString);
    // Write the start message
    logger.info(textMessage);

    PrintWriter pout = null;
    FileOutputStream fout = null;

    try {

      ArgCheck.nonnullArg(1073741938,"HTTP Status request",sreq);
      ArgCheck.inRange(1073741938,"context",sreq.m_context,0,2);
      // A zero or negative limit becomes 1, so the host queries always return at most that many
      // rows, e.g. maxResults -5 yields a single site.
      if (sreq.m_maxResults < 1) sreq.m_maxResults = 1;
      ArgCheck.nonnullArg(1073741938,"selections",sreq.m_selections);
      ArgCheck.nonWSArg(1073741938,"email",sreq.m_email);

      // Passing false truncates any existing results file instead of appending to it.
      fout = new FileOutputStream(sreq.m_resultsFile, false);
      pout = new PrintWriter(fout);

      // Write out XML header

      pout.println("<?xml version=\"1.0\"?>");
      pout.println("<HTTPStatusPerSiteList>");

      if (sreq.m_context == 0) {
        _processContext0(pout, sreq);
      }
      else if (sreq.m_context == 1) {
        _processContext1(pout, sreq);
      }
      else if (sreq.m_context == 2) {
        _processContext2(pout, sreq);
      }

      // Close the list
      pout.println("</HTTPStatusPerSiteList>");

      // Post this file as being done
      Ant.instance().enqueueRequest(new WCMailer.FileReadyNoticeRequest(sreq.m_resultsFile.getPath(), sreq.m_email));
    }
    catch(InterruptedException info) {
      // The notice to the email recipient is queued only at the end of the try block, so an
      // interrupt or any failure leaves the file unannounced.
      logger.error(new Message(1073741938,67113780,"HTTPStatusPerSite interrupted"));
      // Sets the interrupt flag again so the thread's run loop can still see the interrupt after
      // it was caught here.
      _getThread().interrupt();
    }
    catch(Exception exc) {
      // The failure is wrapped and logged but not rethrown, so the queue thread goes on to its
      // next request.
      OperationFailedException wcexc = new OperationFailedException(1073741938,"HTTPStatusPerSite",exc);
      logger.error(wcexc.getCrawlerMessage());
    }
    finally {
      // Closing the writer first flushes its buffered text to the stream; closing the stream
      // afterwards covers the case where the writer was never created.
      if (pout != null) { try { pout.close(); } catch(Exception exc) {} }
      if (fout != null) { try { fout.close(); } catch(Exception exc) {} }
    }

  }

  /**
   * <p>Write the number of discovered URLs per site.
   *
   * @param pout            Output
   * @param sreq            Raw request data
   */
  private void _processContext0(PrintWriter pout, StatusRequest sreq) throws InterruptedException, SQLException, Exception {
    DBStatement stmt = null;

    try {

      stmt = new DBStatement(SQL_CZERO_QUERY, _getDBConnection());
      // Because the query orders by count descending, the row limit keeps the hosts with the most
      // URLs.
      if (sreq.m_maxResults > 0) stmt.setMaxRows(sreq.m_maxResults);

      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        Hash64 hosthash = new Hash64(rs.getLong(1));
        int ct = rs.getInt(2);
        // A NULL count is written as 0.
        if (rs.wasNull())
          ct = 0;

        Bucket b = BucketManager.instance().bucketForHostHash(hosthash);
        // A host can have URL rows but no bucket any more; such hosts are skipped, so fewer lines
        // than the limit may be written.
        if (b == null) continue;                                            // Removed since lookup

        // Context 0 writes host and port, e.g. URL="example.org:80" Discovered="42"; context 2
        // writes b.siteURL("/") instead.
        String url = b.getHostname() + ":" + b.getPort();

        StringBuffer buff = new StringBuffer();
        buff.append("  <HTTPStatusPerSite URL=\"").append(url).append("\"");
        buff.append(" Discovered=\"").append(ct).append("\"");
        buff.append(" />");

        pout.println(buff.toString());
      }
    }
    finally { try { if (stmt != null) stmt.close(); } catch(Exception exc) {} }

  }

  /**
   * <p>Write all status for all sites
   *
   * @param pout            Output
   * @param sreq            Raw request data
   */
  private void _processContext1(PrintWriter pout, StatusRequest sreq) throws Exception {
    // Replaces the caller's selections with a fixed list that includes 0, so rows with a NULL
    // httpcode are reported as Uncrawled too.
    sreq.m_selections = new int[]{0, 100,101, 200,201,202,203,204,205,206, 300,301,302,303,304,305,306,307, 400,401,402,403,404,405,406,407,408,409,410,411,412,413,414,415,416,417, 500,501,502,503,504,505, 611,612,613,614,615,680,690,691,692,693,694,695,699, 700,710,720,730,740,741,760,770,780, 2004,4044,9999};
    // Any nonzero code works here, but the ranking query then keeps only hosts having at least one
    // row with httpcode 200.
    sreq.m_sortBy = 200;              // Any one to get all the data

    _processContext2(pout, sreq);
  }

  /**
   * <p>Write user specified status for all sites with such status.
   *
   * @param pout            Output
   * @param sreq            Raw request data
   */
  private void _processContext2(PrintWriter pout, StatusRequest sreq) throws Exception {

    // Only a capacity hint for the map and list; with the clamp in _processRequest the limit is
    // always used.
    int expectedSize = (sreq.m_maxResults > 0) ? sreq.m_maxResults : 100;
    HashMap siteCounts = new HashMap(expectedSize);             // Host counts
    ArrayList siteList = new ArrayList(expectedSize);           // Snapshot of hosts

// Get all of the hosts
    boolean haveZero = false;
    // Records whether 0 was selected, so NULL httpcode rows can be added to the code predicate
    // below.
    for (int i=0; i < sreq.m_selections.length; ++i) {
      if (sreq.m_selections[i] == 0) { haveZero = true; break; }
    }

    logger.debug(1073741941, "HTTPStatusPerSite: getting hosts");

    try {
      StringBuffer buff = new StringBuffer();
      buff.append("SELECT hosthash, count(*) AS ct");
      buff.append(" FROM %s.url");
      // Sort attribute 0 ranks by uncrawled rows; otherwise the httpcode is bound to the
      // placeholder.
      if (sreq.m_sortBy == 0)
        buff.append(" WHERE crawldate IS NULL");
      else
        buff.append(" WHERE httpcode = ?");
      buff.append(" GROUP BY hosthash ORDER BY ct DESC");
      buff.append(" WITH UR");
      logger.debug(1073741941, "HTTPStatusPerSite: getting hosts SQL is " + buff.toString());

      DBStatement stmt = null;
      try {
        stmt = new DBStatement(buff.toString(), _getDBConnection());
        if (sreq.m_maxResults > 0)
          stmt.setMaxRows(sreq.m_maxResults);

        // The placeholder exists only in the httpcode branch, so binding is skipped for sort
        // attribute 0.
        if (sreq.m_sortBy != 0)
          stmt.setInt(1, sreq.m_sortBy);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
          Hash64 hosthash = new Hash64(rs.getLong(1));
          siteCounts.put(hosthash, rs.getInt(2));       // Count for the sort attribute
          // The list keeps the descending-count order for output, while the map gives each host's
          // ranking count.
          siteList.add(hosthash);
        }

        logger.debug(1073741941, "HTTPStatusPerSite: got " + siteCounts.size() + " hosts");
      }
      finally { try { if (stmt != null) stmt.close(); } catch(Exception exc) {} }
    }
    catch(Exception exc) {
      logger.error(new OperationFailedException(1073741941,"HTTPStatusPerSite(1)",exc).getCrawlerMessage());
      // Rethrown so _processRequest logs the failure again and stops writing this request.
      throw exc;
    }
    finally {
    }

// Get status info per host
    logger.debug(1073741941, "HTTPStatusPerSite: building select");

// Build sql statement

    String codePredicate = null;
    // Only 0 selected means only NULL codes are wanted, which an IN list cannot express.
    if ((sreq.m_selections.length == 1) && (sreq.m_selections[0] == 0)) {
      codePredicate = " httpcode IS NULL ";
    }
    else {
      StringBuffer buff = new StringBuffer(" httpcode IN ( ");
      boolean comma = false;
      // Example: selections {0,200,404} with sort 200 give " httpcode IN ( 200,404) OR httpcode IS
      // NULL "; with sort 0 the IS NULL part is left out, since the Uncrawled count is already
      // written.
      for (int i=0; i < sreq.m_selections.length; ++i) {
        if (sreq.m_selections[i] == 0) continue;                // Skip, 0 stands for no HTTP code

        if (!comma) comma = true;
        else buff.append(",");
        buff.append(sreq.m_selections[i]);
      }
      buff.append(")");
      if (haveZero && (sreq.m_sortBy != 0))
        buff.append(" OR httpcode IS NULL ");
      codePredicate = buff.toString();
    }

    StringBuffer sqlBuff = new StringBuffer();
    // The parentheses keep an appended OR inside the code test, so every row still has to match
    // the host hash.
    sqlBuff.append("SELECT httpcode,count(*) AS ct FROM %s.url WHERE hosthash = ? AND ( ");
    sqlBuff.append(codePredicate);
    sqlBuff.append(" ) GROUP BY httpcode WITH UR");
    String sql = sqlBuff.toString();
    logger.debug(1073741941, "HTTPStatusPerSite: select is " + sql);

    logger.debug(1073741941, "HTTPStatusPerSite: getting nsb return codes");
    DBStatement stmt = null;
    try {
      // One statement is prepared once and rerun for each host with a new bound hash.
      stmt = new DBStatement(sql, _getDBConnection());
      for (int i=0; i < siteList.size(); ++i) {
        Hash64 hosthash = (Hash64) siteList.get(i);
        // Count for the sort attribute from the ranking query, written as the first attribute.
        int nuncrawled = ((Integer) siteCounts.get(hosthash)).intValue();

        Bucket b = BucketManager.instance().bucketForHostHash(hosthash);
        // Same race as in context 0: a host whose bucket has gone is skipped.
        if (b == null) continue;                            // Just removed

        String url = b.getHostname() + ":" + b.getPort();

        logger.debug(1073741941, "HTTPStatusPerSite: processing " + url);

        StringBuffer buff = new StringBuffer();
        buff.append("  <HTTPStatusPerSite URL=\"" + b.siteURL("/") + "\"");
        if (sreq.m_sortBy == 0)
          buff.append(" Uncrawled=\"" + nuncrawled + "\"");
        else
          buff.append(" RC" + sreq.m_sortBy + "=\"" + nuncrawled + "\"");

        stmt.setLong(1, hosthash.longValue());
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
          int hcode = rs.getInt(1);
          boolean nullHCode = rs.wasNull();
          int count = rs.getInt(2);
    
          // A NULL httpcode group becomes Uncrawled, unless sort 0 already wrote that attribute
          // from the ranking count.
          if (nullHCode) {                          // IS NULL
            if (sreq.m_sortBy != 0)                 // If not already output it
              buff.append(" Uncrawled=\"" + count + "\"");
            continue;
          }

          // The sort code was already written as the first attribute, so repeating it would
          // duplicate the attribute, e.g. RC200 twice.
          if (sreq.m_sortBy == hcode)               // Already output it
            continue;

          buff.append(" RC" + hcode + "=\"" + count + "\"");
        }
  
        // Example line: URL="..." RC200="15" RC404="3" Uncrawled="2" />.
        buff.append(" />");
  
        pout.println(buff.toString());
      }
    }
    catch(Exception exc) {
      logger.error(new OperationFailedException(1073741941,"HTTPStatusPerSite(2)",exc).getCrawlerMessage());
      throw exc;
    }
    finally {
      try { if (stmt != null) stmt.close(); } catch(Exception exc) {}
    }
    
  }

  /**
   * Creates the connection on the first call and returns the same one afterwards, so every
   * statement in a request shares it.
   */
  private DBConnection _getDBConnection() throws InterruptedException, SQLException, Exception {
    if (m_dbConnection == null)
      m_dbConnection = DBConnectionManager.instance().createConnection("HTTPStatusPerSiteHandler");
    return m_dbConnection;
  }

}
