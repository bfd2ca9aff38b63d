package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.MessageList;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.ds.CSL;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.filt.ByteArrayCompressorData;
import com.ibm.es.wc.filt.ZipByteArrayCompressor;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.http.commons.HttpClientWrapper;
import com.ibm.es.wc.js.JS0;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.mdm.CCC;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pars.doc.Field;
import com.ibm.es.wc.pars.doc.HTMLParsedDocument;
import com.ibm.es.wc.pars.html.HTMLParser;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.uf.SoftErrorHandler;
import com.ibm.es.wc.util.UnixTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

public class UserAgent extends WCRunnableImpl
{
  //
  // Static constants 
  //   
  private static Logger logger = LogManager.instance().getLogger(UserAgent.class);

  private static int s_serial = 0;

  public static final String s_agent    = "UA";

  private static WebSpace s_indexWS = null;
  private static WebSpace s_followWS = null;
  private boolean exitJob;
  private static HTTPTracer tracer = HTTPTracer.instance();

  private RDSWriter rdsWriter;
  private HTMLParserPool m_parserPool;
  private FBAProcessor fbaHandler;

  //
  // Constructor and property setter
  //
  public UserAgent() throws WebCrawlerException
  {
    // The name is "UA" followed by a static counter that is not synchronized, so constructing
    // agents from several threads at once can give two agents the same name.
    super(s_agent+s_serial++);
    _setSubRunLevel("WAITING");
  }

  public UserAgent(String serial) throws WebCrawlerException
  {
    super(s_agent+serial);
    _setSubRunLevel("WAITING");
  }
  
  public void setActive(boolean active)
  {
    m_active = active;
  }

  //
  // Internal call back implementation
  //
  private boolean  m_active = true;
  private boolean  m_nonHTMLDocument; // File type known from the URL extension,
                                      // Does not recognize URLs like "a.asp%24asd"
  private boolean  m_pureTextDocument;
  private CURL     m_url;
  private JS0      m_js0;

  public void configure()
  {
    // Do nothing here
  }
  
  @Override
  public void _clientInit() throws WebCrawlerException
  {
    _assignThread("Ant", getName());
    
    // The web spaces are static and loaded once from Glob by the first agent; a null result is
    // looked up again by the next agent that initializes.
    if (s_indexWS == null)
      s_indexWS     = (WebSpace) Glob.get("WSIndex");

    if (s_followWS == null)
      s_followWS    = (WebSpace) Glob.get("WSFollow");
         
    // One RDS writer for each UserAgent
    rdsWriter = new RDSWriter();
    
    // Parser pool as resource sharing pool
    m_parserPool = new HTMLParserPool();
    fbaHandler = new FBAProcessor(m_parserPool);
    setExitJob(true);
  }
  
  @Override
  protected void _clientStop() throws Exception
  {
    if (m_thread != null)
      m_thread.setStopTime();
  }
  // pause client thread
  @Override
  public void _clientPause()
  {
  }

  // resume client thread
  @Override
  public void _clientResume()
  {
  }
  
  //
  // The scanning method
  //
  @Override
  public void _clientRun() throws WebCrawlerException
  {
    while(!_shouldStopLooping())
    {
      CrawlRec rec = null;

      try
      {
        // When inactive, no record is taken and rec stays null, so the thread only sleeps one
        // second per pass until setActive(true).
        if(m_active == true)
        {
          _setSubRunLevel("WAITING");
          // Get the next URL to be crawled
          rec = BucketManager.instance().getCrawlRec(0);
        }
        
        // If no url, then thread sleeps
        if (rec == null) {
          _setSubRunLevel("SLEEPING");
          _getThread().sleepSec(1);
          continue;
        }

        // Set up values for the FBA processor.        
        _setSubRunLevel("FETCHING");
        fbaHandler.handleFBA(rec);
        // exitJob is cleared only around _downloadAndParse, so forceStop interrupts the thread
        // only during the download and parse. If that step throws, exitJob stays false until the
        // next record reaches this line or the loop ends.
        setExitJob(false);
        _downloadAndParse(rec);
        setExitJob(true);
      }
      // Save result and loop again
      catch (TimeoutException e) {}
      // Log, save result and loop again
      catch(WebCrawlerException e)
      {     
        // rec cannot be null here, because the WebCrawlerException can only come from the code
        // that runs after the null check above.
        Object [] args = {"Download "+rec.getURL()};
        logger.error(new Message(1073743395, 
                67113680, args, e));
      }
      // Interrupted: mark the thread as completed; the loop condition decides whether to go on
      catch(InterruptedException e)
      {
        // The interrupt flag is set again on the thread so that _shouldStopLooping and later
        // sleeps can still see it after this catch has cleared it.
        e.printStackTrace();
        _getThread().interrupt();
        _setSubRunLevel("COMPLETED");
      }
      // Runtime errors etc. are rethrown after the record has been saved
      finally
      {
        // Just return in case of a user stop
        if (_shouldStopLooping())
          break;

        if(rec != null)
        {
          _setSubRunLevel("SAVING");

          if(rec.doWriteRDS())
          {
            try 
            {
              rdsWriter.writeRDS(rec);
            }
            catch (WebCrawlerException e)
            {
              // Saving failed: set status 9000 and keep the record out of the index
              logger.warn(new GenericException(1073743395, 
                      "processing crawl results for "+rec).getCrawlerMessage());
              // A failed RDS write is recorded as HTTP status 9000 and the record is marked
              // no-index, but it is still passed to URLSorter below.
              rec.setNewHTTPStatus(HTTPStatus.S_URL_FOR_REMOVAL);
              rec.setNoIndex(true);
            }
          } 
          // Every record that was taken and not interrupted by a stop reaches URLSorter, whether
          // the download succeeded, timed out or failed.
          URLSorter.instance().processCrawlResults(rec); 
        }
      }
    }// while iteration
    setExitJob(true);
  }
  

  //
  // Collects content, decides if truncated binary, compress the data
  // if necessary
  //
  private void _collectDocumentContent(CrawlRec rec, HttpClientWrapper htuser)
  {
    // Truncated content is kept only for pure-text types. For truncated binary content the method
    // returns before setContent, so the content is never set here.
    if (rec.isTruncated())
    { 
      boolean isPureTextDocument = _pureTextFileType(rec);

      if (!isPureTextDocument)
      {
        logger.audit("Document content was truncated binary, it will be discarded. To prevent truncation, please increase page_max_size.");
        return;
      }
    }
    
    byte[] rawContent = htuser.getContent();
    
    // Check whether data compression is needed
    if(Config.instance().compressData() && rawContent != null && 
       rawContent.length > 1000 /* no point compressing small content */)
    {
      String errContext = "Compress content for "+rec.getURL();
      try
      {
        ZipByteArrayCompressor compressor = new ZipByteArrayCompressor("data");
        ByteArrayCompressorData input = new ByteArrayCompressorData(rawContent);
        rawContent = compressor.compress(input).toByteArray();
        rec.setCompressed(true);
      }
      // Most probably I/O Errors
      catch(Exception e)
      {
        // Do not throw. If there is a problem compressing, just write
        // uncompressed data.
        logger.error(new OperationFailedException(
                1073743396, 
                errContext, e).getCrawlerMessage());
      }
    }

    rec.setContent(rawContent);
  }
  
  //
  // Read some HTTP header properties from the Utility object
  //
  private void _collectHTTPHeaderProperties(
    CrawlRec     rec,
    HttpClientWrapper  user)
  {
    Properties p = user.getHTTPHeaderProperties();
    
    if(p == null)
      return;
    
    String v = null;

    //
    // Get Content-Language
    //
    if((v = p.getProperty("content-language")) != null)
    {
      rec.setContentLanguage(v);
    }

    //
    // Get HTTP date stamp
    //
    if((v = p.getProperty("date")) != null)
    {
      rec.setServerDate(v);
    }

    //
    // Get HTTP expiration date stamp
    //
    if((v = p.getProperty("expires")) != null)
    {
      rec.setExpirationDate(v);
    }

    //
    // Get the last-modified date if any
    //
    if((v = p.getProperty("last-modified")) != null)
    {
      rec.setLastModifiedDate(v);
    }

    //
    // Get the server name
    //
    if((v = p.getProperty("server")) != null)
    {
      rec.setServerID(v);
    }

    //
    // Update the Redirection URL.
    //
    if ((v = p.getProperty("location")) != null)
    {
      String vt = v.trim();

      // vt can never be null after trim; only the length test matters, so a header that is all
      // blanks is ignored.
      if ((vt != null) && (vt.length() > 0))
      {
        CURL rurl = new CURL(vt);

        //
        // if the URL is not valid and may be relative, resolve it
        // against the record URL
        //
        if (!rurl.isValid() && rurl.mayBeRelative())
        {
          rurl = new CURL(rec.getURL(), vt);
        }

        if (rurl.isValid())
        {
          rec.setRedirectURL(rurl);
        }
      }
    }
  }

  //
  // Checks for non HTML specific file type extensions
  // There is a missing subtlety: URLs like "a.asp%24asd" are not recognized
  //
  private void _classifyURL(CrawlRec rec)
  {
    // If file has content type else use the suffix
    if (rec.getContentTypeLC() != null &&
       (rec.getContentTypeLC().startsWith("text/html") || 
        rec.getContentTypeLC().startsWith("application/xhtml+xml")))
    {
      m_nonHTMLDocument  = false;
      m_pureTextDocument = true; // XHTML is handled as HTML
      return;
    }
    
    String u = rec.getURL().getPath();

    if (u == null)
    {
      m_nonHTMLDocument  = false;
      m_pureTextDocument = true;
      return;
    }

    int idx = u.lastIndexOf('.');

    // The suffix is the text after the last dot, and it must not be empty. For example, "/a/b.PDF"
    // gives "pdf", while "/a/b." and "/a/b" count as HTML text. A dot in a directory, as in
    // "/v1.2/page", also yields a suffix ("2/page").
    if ((idx != -1) && (idx != (u.length()-1))) // There is suff after '.' 
    {
      String suffix = u.substring(idx+1).toLowerCase();

      m_nonHTMLDocument  = Config.instance().isNonHTMLExtension(suffix);
      m_pureTextDocument = Config.instance().isPureTextExtension(suffix);
    }
    else
    {
      // No extensions like "page.asp/adddlsf"
      m_nonHTMLDocument  = false;
      m_pureTextDocument = true;
    }
  }

  //============================
  // Decides if to parse document
  //============================
  private boolean _doHTMLParse()
  {
    return !m_nonHTMLDocument;
  }

  //
  // Downloads the document and parses it. Runtime exceptions are
  // handled by the main loop above.
  //
  private void _downloadAndParse(CrawlRec rec) throws WebCrawlerException
  {
    try
    {
      HttpClientWrapper htuser = new HttpClientWrapper(rec);

      htuser.download();
      
      try{
        if (tracer.wouldContentTrace()){
          tracer.traceBinaryContent(htuser.getContent());
        }
      }catch(Throwable t){
        tracer.traceContents(t.getMessage());
        _auditlog(t.getMessage(), 1073743399);
      }
  
      m_url = rec.getURL();
  
      rec.setCrawlDate(UnixTime.now());
  
      // Set the Content type in lower case
      rec.setContentTypeLC(htuser.getContentMediaType());
      // Get the default encoding (as described in section 3.7 of HTTP/1.1)
      String httpCharset = htuser.getContentCharset();
      // Set the encoding for HTTP header and the final encoding value for rec.
      rec.setEncoding(httpCharset);
      rec.setCharsetOfHTTPHeader(httpCharset);
      // An URL may be switched to a non-HTML file based on its extension
      _classifyURL(rec);
      // Set HTTP headers
      rec.setHTTPHeaders(htuser.getHTTPHeaders());
  
      // A null header set or a negative return code is treated as a connect failure and forced to
      // 615 before the status is copied into the record.
      if((htuser.getHTTPHeaders() == null) || (htuser.getHTTPReturnCode() < 0))
      {
        // No HTTP headers and no return code stands for a server-connect problem,
        // perhaps the host does not exist.
        htuser.setForcedHTTPReturnCode(HTTPStatus.S_OTHER_READ_ERROR);
      }
  
      // Set the final HTTP return code
      rec.setNewHTTPStatus(htuser.getHTTPReturnCode());
  
      // Truncated file type
      rec.setTruncated(htuser.isTruncated());
       
      // Collect and set common HTTP header properties
      _collectHTTPHeaderProperties(rec, htuser);
           
      // Collect and set the content
      _collectDocumentContent(rec, htuser);
      
      _setSubRunLevel("PARSING");
  
      HTMLParser parser = null;
  
      // The document is parsed only if content was received and the URL was not classified as
      // non-HTML. The borrowed parser is returned in finally even if parsing throws.
      if ( ( (htuser.getContentLength() > 0)            
             ) && _doHTMLParse() )    
      {
        try{
          logger.debug(1073743399, "HTML parsing: "+ m_url);
          HTMLParsedDocument doc;
          doc = new HTMLParsedDocument(
                 htuser.getContent(), htuser.getContentLength(), m_url.toString(), 
                        rec.getEncoding(), parser = m_parserPool.borrowParser(), (MessageList) null);
          
          //
          // Set the parse results info in the record
          //
  
          //
          // The parser resolves the charset; it overwrites the HTTP charset set above.
          rec.setEncoding(doc.getEncoding()); //documentCharset
          
          rec.setCharsetOfMetaHeader(doc.getEncoding()); //documentCharset
          
          // The feed version determines whether it is a feed or not.
          double feedVersion = doc.getFeedVersion();
          rec.setRssVersion(feedVersion);
          if(rec.isFeed()){
            // A feed is kept out of the index whenever indexing RSS/Atom is turned off in the
            // config.
            boolean isNoIndexRSSPage =  !Config.instance().isIndexRSSAtom();
            int updateBase = doc.getBaseUpdate();
            int recrawlInterval = doc.getRecrawlInterval();
            String s_SkipDays = doc.getSkipDays();
            String s_SkipHours = doc.getSkipHours();
            if(logger.wouldLog(8)){
              logger.debug(1073743399, "=========================================");
              logger.debug(1073743399, "Rss Version = "+feedVersion);
              logger.debug(1073743399, "Is no index rss page = "+isNoIndexRSSPage);
              // The base update is in seconds and is widened to long before multiplying; for
              // example, 1000000000 gives 1000000000000 milliseconds with no int overflow.
              logger.debug(1073743399, "rss base update = "+ new Date(updateBase*1000L));
              logger.debug(1073743399, "skipdays = "+s_SkipDays);
              logger.debug(1073743399, "skiphours = "+s_SkipHours);
              logger.debug(1073743399, "=========================================");
            }
            rec.setNoIndex(isNoIndexRSSPage);
            rec.setUpdateBase(updateBase);
            rec.setRecrawlInterval(recrawlInterval);
            rec.setS_SkipDays(s_SkipDays);
            rec.setS_SkipHours(s_SkipHours);
          } 
          _handleBaseNRedirectURL(rec, doc);
          _handleHTMLDocumentOutLinks(rec, doc);
          _handleMetaTags(rec, doc);
          _handleSoftErrorPage(rec, htuser, doc);
        }finally{
          m_parserPool.returnParser(parser);
        }
      }
      else {
        logger.debug(1073743399, "Not HTML parsed: "+ m_url);
      }
  
      _runJS0Scan(rec, htuser);
      
      // Write attribute values to the index metadata buffer (in rec)
      rec.metadataProcessing();
    }
    catch(WebCrawlerException e)
    {
      // The record is told about the failure before the exception goes up to _clientRun, which
      // logs it and still saves the record.
      rec.handleDownloadException(e);
      throw e;
    }
    catch (Exception e)
    {
      throw new OperationFailedException(
              1073743399, 
              "DP "+m_url, e);
    }
    finally
    {
      // m_url is cleared on every exit path to mark the thread as idle.
      m_url         = null; // mark the thread as idle by returning null
      m_js0         = null;
    }
  }
 
  /**
   * Sets base URL and redirect URL.
   * 
   * @param doc 
   * 				The HTML parsed document.
   */
  public static void _handleBaseNRedirectURL(CrawlRec rec, HTMLParsedDocument doc)
  {
    // Set the 'base URL', if any
    if (doc.getBase() != null)
    {
      CURL docToBaseURL = new CURL(doc.getBase().trim());

      if (docToBaseURL.isValid())
      {
        rec.setBaseURL(docToBaseURL);
      }
      else
      {
        Object[] args = new Object[] { "base", docToBaseURL, rec.getURL().toString() }; 
        Message l_msg = new Message(
                        1073743400,
                        67113775, args);
        logger.warn(l_msg);
      }   
    }

    // Redirection from a meta tag
    String redirect = doc.getRedirectURL();

    if (redirect != null)
    {
      redirect = redirect.trim();
    }

    if (redirect != null)
    {
      CURL rurl = new CURL(redirect);

      if (!rurl.isValid() && rurl.mayBeRelative())
      {
        // Redirection URL does not verify, see if it is relative
        CURL rou = new CURL(rec.getURL(), redirect);

        if (rou.isValid())
        {
          rurl = rou;
        }
        else
        {
          // Still it does not verify??? Ignore in this case
          Object[] args = new Object[] { "redirect", rurl, rec.getURL().toString() };
          Message l_msg = new Message(
                           1073743400,
                           67113775, args);
          logger.warn(l_msg);
          rurl = null;
        }
      }

      if ((rurl != null) && rurl.isValid())
      {
        rec.setRedirectURL(rurl);
      }
    }
  }
  
  public static void _handleMetaTags(CrawlRec rec, HTMLParsedDocument doc) throws WebCrawlerException
  {  
    boolean cccPlugEnabled = CCC.instance().isEnabled();
    Object[] geoData = cccPlugEnabled ? CCC.instance().getURLData(rec.getURL()) : null;

    // With CCC enabled but no URL data, page tags are always read. With URL data, the third
    // element decides whether they are read.
    boolean cccPageFlag = (geoData == null) ? cccPlugEnabled : (true & ((Boolean)geoData[2]).booleanValue());
    String baseCountry = (geoData == null) ? null : (String)geoData[0];
    String baseRegion = (geoData == null) ? null : (String)geoData[1];
    String pageCountry = null;  
    String pageRegion = null; 

    for (Iterator it = doc.fields(); it.hasNext(); )
    {
      Field f = (Field)it.next();
      String name = f.getName();
      String [] values = f.getValues();

      StringBuffer buf = new StringBuffer(256);

      boolean cookie = name.equalsIgnoreCase("set-cookie");

      buf.append(name).append(cookie ? ":" : "=");

      if (values != null)
      {
        for (int i = 0; i < values.length; i++)
        {
          // The values are joined with commas and no trailing comma; for example, {"a","b"} gives
          // "name=a,b".
          buf.append(values[i]).append(((i < values.length-1) ? "," : ""));
        }
      }

      // It is possible to have HTML documents with many Set-Cookie headers
      //
      if (cookie)
      {
        try
        {
          HttpClientWrapper.getCookieManager().addCookies(rec.getURL().getEncodedURL(), values);
        }
        catch (WebCrawlerException e)
        {
          // Just log cookie error not throw
          logger.warn(new OperationFailedException(1073743402, 
                  "Record cookie:"+buf+" for "+rec.getURL(), e).getCrawlerMessage());
        }
      }
      // check if the HTML meta tag is in a predefined list 
      // of security related fields
      else
      if (Config.instance().isASecurityMetaTag(name))
      {
        // values is used here without a null check, unlike the cookie branch above.
        for (int i = 0; i < values.length; i++)
          rec.addSecurityACLs(values[i]);
      }
      
      if (name.equalsIgnoreCase("robots"))
      {
      	String robots = buf.toString().toLowerCase();      	
      	// The match needs an index above 0. The buffer starts with "robots=", so any directive
      	// found in the value qualifies.
      	if (robots.indexOf("noindex")>0)
      		rec.setNoIndex(true);
      	if(robots.indexOf("nofollow")>0)
      		rec.setNoFollow(true);
      }
      
      if (cccPageFlag)
      {
        if (name.equalsIgnoreCase("IBM.Country"))
        {     
          pageCountry = (new CSL(values)).toString();
          pageRegion = CCC.instance().getRegion(values); 
        }
      }
    }
    
    if (cccPlugEnabled)
    {
      String finalCountry = "ZZ";
      String finalRegion = "ZZ";
      
      if ((baseCountry != null) || (pageCountry != null))	
      {
      	// The page country overrides the URL-derived country; if neither exists, the country stays
      	// "ZZ".
      	finalCountry = (pageCountry != null) ? pageCountry : baseCountry;
      }
      
      if ((baseRegion != null) || (pageRegion != null))	
      {
        if ((baseRegion != null) && (pageRegion != null))
        {
          // The regions are merged unless the page region already contains the base region as a
          // substring. For example, base "EU" and page "AP" give "EU,AP", while base "EU" and page
          // "EU,AP" give "EU,AP".
          if (pageRegion.indexOf(baseRegion) < 0)
            finalRegion = baseRegion + "," + pageRegion;
          else
            finalRegion = pageRegion;
        }
        else
        {
          finalRegion = (baseRegion != null) ? baseRegion : pageRegion;
        }
      }
      
      rec.setCCCCountry(finalCountry);
      rec.setCCCRegion(finalRegion);
    }      
  }
  
	/**
	 * Sets out links of documents which is HTML parseable, which include HTML
	 * page, XHTML page, RSS page, PHTML page, etc.
	 * 
	 * @param rec
	 *            The CrawL record.
	 * @param doc
	 *            The HTML parsed document.
	 */
  public static void _handleHTMLDocumentOutLinks(CrawlRec rec, HTMLParsedDocument doc)
  {
    //
    // Set and handle list of outlinks
    //
    rec.setOutLinks(doc.rssItems(), false);
    rec.setOutLinks(doc.links(), false);
    rec.setOutLinks(doc.frames(), false);
    rec.setOutLinks(doc.rssItems(), false);
  }
  
  private void _handleSoftErrorPage(CrawlRec rec, HttpClientWrapper htuser,
      HTMLParsedDocument doc) throws WebCrawlerException
  {
    //
    // Soft error handling scan
    //
    if (!SoftErrorHandler.instance().isEnabled())
      return;

    String pageTitle = doc == null ? null : doc.getTitle();

    // A null encoding means the document was not parsed, so no soft-error scan is run on it.
    if (rec.getEncoding() == null) // Unparseable document
      return;

    String errContext = "Soft-error scan:"+rec.getURL();

    try
    {
      int replaceCode = 
        SoftErrorHandler.instance().getReplacementCode(
          rec.getURL(), pageTitle, htuser.getContentString());

      // A positive replacement code overwrites the HTTP status and clears the stored content.
      if (replaceCode > 0)
      {
        // Overwrite the original return code
        rec.setNewHTTPStatus(replaceCode);
        // Purge the content
        rec.setContent(null);
      }
    }
    // Exception can happen. Just log it.
    catch(Exception e)
    {
      Object[] args = new Object[] { errContext };
      Message l_msg = new Message(
                      1073743404,
                      67113680, args, e);
      logger.warn(l_msg);
    }
  } 
  
  /**
   * Checks if the document is a non-binary type, having a pure text format
   * that can be read by a simple text reader
   *
   * @param rec Associated crawler record info
   * @return True for pure text document
   */     
  private boolean _pureTextFileType(CrawlRec rec)
  {
    return m_pureTextDocument;
  }
  
  private void _runJS0Scan(CrawlRec rec, HttpClientWrapper htuser)
  {
    //
    // Check to run js0 scan
    //
    m_js0 = null;

    if (!Config.instance().isJS0ScanEnabled())
      return;

    // Like the soft-error scan, the JavaScript link scan runs only on documents that have an
    // encoding.
    if (rec.getEncoding() == null) // Unparseable document
      return;

    String errContext = "JS0 scan:"+m_url;

    try
    {
      // Scan for available links in the content.
      String content = htuser.getContentString();      
      //
      // The js0 class is interested in absolute and relative links only
      //
      m_js0 = new JS0(m_url, rec.getBaseURL(), content);
    }
    // Exception can happen. Just log it.
    catch(Exception e)
    {
      m_js0 = null;

      Object[] args = new Object[] { errContext };
      Message l_msg = new Message(1073743406,
                      67113680, args, e);
      logger.error(l_msg);
    }

    if (m_js0 == null)
      return;

    ArrayList alist;

    if ((alist = m_js0.getAbsoluteLinks()) != null)
      rec.setOutLinks(alist.iterator(), false);

    if ((alist = m_js0.getRelativeLinks()) != null)
      rec.setOutLinks(alist.iterator(), false);
  }
  
  public void forceStop(){
  	if (m_thread != null && m_thread.isAlive())
    {
      m_thread.setStopTime();
      // exitJob is false only while _downloadAndParse runs, so the interrupt is sent only to a
      // thread that is inside a download or parse, not to one that is sleeping, fetching the next
      // record or saving.
      if(!isExitJob())
      {
        m_thread.interrupt();  // Just in case the thread is stuck
      }
    }
  }
  
  /**
   * @return Returns the exitJob.
   */
  public synchronized boolean isExitJob() {
    return exitJob;
  }
  
  /**
   * @param exitJob The exitJob to set.
   */
  private synchronized void setExitJob(boolean exitJob) {
    this.exitJob = exitJob;
  }
  
  private static void _auditlog(String message, int code)
  {
    Message l_msg = new Message(
                    code,
                    402654392, message);
    logger.audit(l_msg);
  }
  
}
