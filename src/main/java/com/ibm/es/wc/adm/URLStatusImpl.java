package com.ibm.es.wc.adm;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.AuditLogger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.XMLTagger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.ws.RobotsRules;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.http.commons.HttpClientWrapper;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.sql.CrawlRec;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** implementation of interface for checking crawlability of URLs
 */
public class URLStatusImpl implements URLStatus
{
  /** get instance of URLStatus class
   *  @return instance of URLStatus class
   */
  public static URLStatus instance()
  {
    // Lazy creation happens under a dedicated lock, so concurrent first calls always share a
    // single instance and a single logger.
    synchronized(s_instanceLock)
    {
      if(s_instance==null)
      {
        s_instance = new URLStatusImpl();
      }
    }
    return s_instance;
  }

  // ===  private part ===
  // logger
  private static Logger logger = null;

  // maximum number of URLs accepted for one call ( check crawlability )
  private static final int S_MAX_URLS=200;

  // robots.txt file path
  private static final String ROBOTS_PATH="/robots.txt";

  // ===  instance part ===
  static private URLStatus s_instance = null;
  static private Object s_instanceLock = new Object();
  private WebSpace m_ws;

  // name of the user agent on behalf of whom URLs are tested
  private String m_userAgent;

  private URLStatusImpl()
  {
    // The logger is static but is only set here, so the audit and debug calls fail until
    // instance() has been called once.
    logger = LogManager.instance("OSS").getLogger(URLStatusImpl.class);
  }

  /***
   * check wether one or more URLs can be crawled or would not be
   * @param urlList  list of URL strings checked
   * @param systemId first argument passed to the WebSpace test initialization
   * @param tenantId second argument passed to the WebSpace test initialization
   * @param userAgent name of the user agent
   * @return XMLstring with decission for each URL
   */
  public synchronized String checkCrawlability( String[] urlList
                                              , String systemId
                                              , String tenantId
                                              , String userAgent
                                              ) throws BaseException
  {
    try {

      // count number of URLs
      if( urlList==null || urlList.length<1 || urlList.length>S_MAX_URLS )
      {
        Message msg = new Message( 1073741956
                                 , 67113780
                                 , "URL list is null, empty or longer than permitted ("+S_MAX_URLS+")");
        throw new WebCrawlerException(msg);
      }

      // check user Agent
      if( userAgent!=null )
      {
        // Trimming first means a user agent of only whitespace is rejected as empty.
        userAgent = userAgent.trim();
      }
      if( userAgent==null || userAgent.length()==0 )
      {
        Message msg = new Message( 1073741956
                                 , 67113780
                                 , "userAgent name is null or empty");
        throw new WebCrawlerException(msg);
      }
      // The user agent is kept in a field for the robots.txt parsing in _check. The synchronized
      // method keeps concurrent calls from overwriting it midway.
      m_userAgent = userAgent;

      // initialize WebSpace class
      _prepareInfrastructure( systemId, tenantId);

      // do the check with the infrastructure initialized
      String xmlResponse = _check( urlList );

      return xmlResponse;

    } catch(BaseException be ) {

      // BaseExceptions are passed on unchanged. Everything else, including Errors, is wrapped with
      // its stack trace as the message text.
      throw be;

    } catch(Throwable t) {

      StringWriter sw = new StringWriter();
      t.printStackTrace( new PrintWriter(sw) );
      String stackTrace = sw.toString();

      Message msg = new Message( 1073741956
                               , 67113780
                               , stackTrace
                               , t );
      WebCrawlerException wce=new WebCrawlerException(msg,t);
      throw wce;

    }
  }

  /** prepare infrastructure like WebSpace
   *
   */
  private void _prepareInfrastructure( String systemId, String tenantId) throws BaseException
  {

    try {

      // Each call builds a new WebSpace, so the rules in force for one call never carry over to
      // the next.
      m_ws = new WebSpace( "testURL", WebSpace.S_RS_ALLOW, WebSpace.S_RT_PREFIX );

      m_ws.testInit( systemId, tenantId );

    } catch( Exception e ) {

      // The cause is not attached to this exception, so the reason the test setup failed is lost
      // to the caller.
      Message msg = new Message( 1073741957
                               , 67113780
                               , "Exception preparing to test URLs:");
      throw new WebCrawlerException(msg);

    }
  }

  /** do the actual test
   *
   */
  private String _check( String[] urlList )
  {
    // prepare stringbuffer for response
    StringBuffer xmlResponseSB = new StringBuffer();
    xmlResponseSB.append( "<URLStatus>\n" );

    // loop through urls
    for( int i=0; i<urlList.length; i++ )
    {

      // do CURL canonicalization
      CURL url = new CURL( urlList[i] );

      StringBuffer cfgStrSB = new StringBuffer( "<URLCrawlability"
                                              + " OriginalURL=\""+ XMLTagger.escapeXMLValue(urlList[i]) +"\""
                                              + " CanonicalURL=\""+ XMLTagger.escapeXMLValue(url.toString()) +"\"" );

      // result string
      String res="";
      String decision="";

      // return result if URL is invalid
      if( ! url.isValid() )
      {
        cfgStrSB.append( " Valid=\"NO\">\n" );
        cfgStrSB.append( "</URLCrawlability>\n" );
        xmlResponseSB.append( cfgStrSB.toString() );
        continue;
      }else
      {
        cfgStrSB.append( ">\n" );
      }

      // do DNS lookup
      Bucket bucket = BucketManager.instance().tmpBucket(url);
      // The domain decision is taken from the bucket built for this URL. Status 1 means allow, and
      // any other value is reported as "forbid".
      WebSpace.URLStatus state=m_ws.isAllowedDetail( bucket );

      // characterize result of the domain check ( status 1 means allowed )
      decision = (state.getStatus()==1 ? "allow"
                                       : "forbid" );
      // Rule text comes from the configuration and is escaped before it goes into element content.
      // A null rule shows as "default".
      res = (state.getRule()==null ? "default"
                                   : XMLTagger.escapeXMLValue(state.getRule()) );
      cfgStrSB.append( "<DomainCheck Decision=\"" + decision + "\">\n" );
      cfgStrSB.append( res + "\n" );
      cfgStrSB.append( "</DomainCheck>\n" );

      // get first InetAddress from DNS lookup
      InetAddress iaddr=bucket.getInetAddress(0);

      String nodnsErrMsg = "no DNS";

      // resolve the hostname directly if the bucket has no address
      try {

        // The DNS fallback runs only when the bucket has no first address. A failed lookup leaves
        // iaddr null instead of throwing, so the remaining checks for this URL still run.
        if( iaddr==null )
        {
          iaddr = InetAddress.getByName( url.getHostname() );
        }

      } catch( Exception e ) {

        // if no DNS for hostname found do not crash
        String msgFull = e.toString();
        // With no ": " in the text, indexOf gives -1 and cuto is 1, so only the first character is
        // kept before the hostname, e.g. "U" + "host". With "java.net.UnknownHostException: x",
        // cuto is 31 and the message becomes "java.net.UnknownHostException: " + hostname.
        int rests = msgFull.indexOf( ": " );
        int cuto = rests+2;
        nodnsErrMsg = msgFull.substring( 0, cuto ) + url.getHostname();

      }

      // check IP address
      WebSpace.URLStatus ipState;
      if( iaddr!=null )
      {
        ipState=m_ws.isAllowedDetail( iaddr );
      }else
      {
        // Status -1 is never 1, so an unresolved host always reports "forbid", with the DNS error
        // text as its rule.
        ipState = new WebSpace.URLStatus(null,-1,nodnsErrMsg);
      }

      decision = (ipState.getStatus()==1 ? "allow"
                                         : "forbid" );
      res = (ipState.getRule()==null ? "default"
                                     : XMLTagger.escapeXMLValue(ipState.getRule()) );
      cfgStrSB.append( "<AddressCheck Decision=\"" + decision + "\">\n" );
      cfgStrSB.append( res + "\n" );
      cfgStrSB.append( "</AddressCheck>\n" );

      // check prefix
      WebSpace.URLStatus prefixstate=m_ws.isAllowedDetail( url );
      decision = (prefixstate.getStatus()==1 ? "allow"
                                             : "forbid" );
      res = (prefixstate.getRule()==null ? "default"
                                         : XMLTagger.escapeXMLValue(prefixstate.getRule()) );
      cfgStrSB.append( "<PrefixCheck Decision=\"" + decision + "\">\n" );
      cfgStrSB.append( res + "\n" );
      cfgStrSB.append( "</PrefixCheck>\n" );

      // check for excluded objects ( like for example mail: )
      boolean assigned = m_ws.isExcluded( url );
      decision = (assigned?"forbid":"allow");
      cfgStrSB.append( "<ExclusionCheck Decision=\""+decision+"\"/>\n" );

      // The robots.txt check is skipped entirely when no address could be found, because the
      // download connects to that address.
      if( iaddr!=null )
      {
        // check robots.txt
        try {
          // Any failure in the download or parse is only written to the audit trace, so the URL's
          // element then has no RobotsCheck child rather than a failed response.
          String contentString = _downloadRobots( url, iaddr, 1073741958 );

          // A 404 adds an allow element here, and if content is also returned the block below adds
          // a second RobotsCheck element for the same URL.
          if( getHttpReturnCode() == 404 )
          {
            cfgStrSB.append( "<RobotsCheck Decision=\"allow\"/>\n" );
          }

          if( contentString != null ){

            RobotsRules rr = m_ws.parseRobotsTxt(contentString, m_userAgent );

            boolean excluded = false;

            if( rr != null )
            {
              excluded = rr.excludes( url );
            }

            decision = (excluded?"forbid":"allow");
            cfgStrSB.append( "<RobotsCheck Decision=\""+decision+"\"/>\n" );

          }

        } catch( Throwable t ) {

          _auditlogTrace( t );

        }
      }

      cfgStrSB.append( "</URLCrawlability>\n" );

      xmlResponseSB.append( cfgStrSB.toString() );
    }

    // wrap result in closing tag
    xmlResponseSB.append( "</URLStatus>\n" );

    return xmlResponseSB.toString();
  }


  //
  // helper method
  //

  /** download robots.txt file
   * @param url the URL to ckeck
   * @param iaddr address of the host to download from
   * @param auditCode message code for the audit log entry
   * @return content of the robots.txt file
   */
  private String _downloadRobots(CURL url, InetAddress iaddr, int auditCode) throws Exception
  {
    String result=null;

    // make an url for the robots.txt file
    CURL rurl = CURL.createURL( url.getProtocolNumber(), url.getHostname(), url.getPort(), ROBOTS_PATH );

    // create work record for HTTPClient
    CrawlRec crawlRec = new CrawlRec( );
    crawlRec.setURL( rurl );
    // The socket address uses the port of the checked URL, so robots.txt is fetched from the same
    // host and port as that URL.
    crawlRec.setInetSocketAddress( new InetSocketAddress( iaddr, url.getPort() ) );

    // download the document
    HttpClientWrapper client = new HttpClientWrapper( crawlRec );

    client.download();

    // The code is stored in a field so that _check can read it after this call returns. This
    // relies on checkCrawlability being synchronized, since the instance is shared.
    setHttpReturnCode(client.getHTTPReturnCode());

    StringBuffer sb = new StringBuffer(256);
    sb.append("url: ").append(rurl.toString()).append(" httpcode:").append(getHttpReturnCode());

    _auditlog(sb.toString(), auditCode );

    result = client.getContentString();

    return result;
  }

  /** auditlogger for test urls
   * @param msg the string for the message
   * @param code the messagecode
   */
  private static void _auditlog( String msg, int code )
  {
    Message message = new Message( code, 402654392, msg );
    logger.audit( message );
  }

  /** auditlogger for stack trace of an exception
   * @param t a Throwable
   */
  private static void _auditlogTrace( Throwable t )
  {
    AuditLogger.logStackTrace( t );
  }

  public static void main( String[] args )
  {
    try {

      String[] urls = { "http://host1.example/path"
                      , "http://host2.example/path"
                      , "http://host3.example."
                      };

      // Empty system and tenant ids are passed to the WebSpace test initialization as they are.
      String response = URLStatusImpl.instance().checkCrawlability( urls, "", "", "testagent" );

      System.out.println( response );

    } catch( BaseException be ) {

      final String msg = "DEBUG: base exception in main: "+ be.getErrorMessage().getFormattedMessage();
      System.out.println( msg );
      System.out.flush();
      be.printStackTrace();

      logger.debug( 1073741960, msg );

    } catch( Exception e ) {

      Throwable t = e;
      // The loop walks the cause chain so that wrapped exceptions are printed as well.
      while( t!=null )
      {
        System.out.println( "Exception in main: "+ t.toString() );
        t.printStackTrace();
        t = t.getCause();
      }
    }
  }

  /**
   * Holds value of property httpReturnCode.
   */
  private int httpReturnCode;

  /**
   * Getter for property httpReturnCode.
   * @return Value of property httpReturnCode.
   */
  private int getHttpReturnCode() {

    return httpReturnCode;
  }

  /**
   * Setter for property httpReturnCode.
   * @param httpReturnCode New value of property httpReturnCode.
   */
  private void setHttpReturnCode(int httpReturnCode) {

    this.httpReturnCode = httpReturnCode;
  }

}
