package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.FBA;
import com.ibm.es.wc.dns.DNSResolveUtil;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.http.commons.HttpClientWrapper;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pars.doc.HTMLParsedDocument;
import com.ibm.es.wc.pars.html.HTMLParser;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.util.FormDetector;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class FBAProcessor {
  private static Logger logger = LogManager.instance().getLogger(FBAProcessor.class);

  private static HTTPTracer tracer = HTTPTracer.instance();

  private HTMLParserPool parserPool;

  public FBAProcessor() {
    super();
    parserPool = new HTMLParserPool();
  }
  
  public FBAProcessor(HTMLParserPool htmlParserPool){
    parserPool = htmlParserPool;
  }
  
  /**
   * Handle the FBA login. Depending on the type of the FBA it takes this event to take different
   * action.
   * 
   * @param rec
   */
  public void handleFBA(CrawlRec rec) {
    // Locking on the bucket keeps two threads from running the login for the same bucket at once;
    // if getBucket() is null the synchronized statement itself throws NullPointerException first.
    synchronized (rec.getBucket()) {
      if (rec.getBucket() == null) {
        throw new RuntimeException("A Bucket object in CrawlRec in null.");
      }

      FBA fba = Config.instance().getFBAFor(rec.getURL());
      if (fba == null) {
        // no fba config
        return;
      }

      // The login runs once per bucket and definition id; setFBARecord marks it done only after
      // the form is submitted.
      if (rec.getBucket().isFBADone(fba.getDefID())) {
        return; //the fba has been done
      }

      // Clears parameters gathered by an earlier interactive run so they are not sent with this
      // one.
      fba.cleanTentativeParameter();

      if (fba.isDirectType()) {
        // direct login
        _handleFBAwithDirectMode(rec, fba);
      } else {
        // go to the interactive
        _handleFBAInInteractiveMode(rec, fba);
      }
    }
  }

  /**
   * In this mode, the crawler will send the associated keywords into the defined action automatically. It just
   * submits the request with the fields' values.
   * 
   * @param rec
   */
  private void _handleFBAwithDirectMode(CrawlRec rec, FBA fba) {
    String module = "FBA_DIRECT:" + rec.getURL();
    CrawlRec tmpRec = null;
    CrawlRec rec2 = null;
    try {
      // download the start url aka root url
      CURL startURL = rec.getURL().getRootURL();
      logger.debug(0, "FBADEBUG: trying root page " + startURL);

      // The root page is fetched first so the server can set its session state before the form is
      // posted.
      tmpRec = getCrawlRec(rec.getBucket(), startURL);
      HttpClientWrapper client = new HttpClientWrapper(tmpRec); // do not use the fba job as this is going to the root page
      client.download();
      traceContent(client, "Direct FBA");
      parseDownloadedContent(client, tmpRec);

      logger.debug(0, "FBADEBUG: root content is ["  + client.getContentString() + "]");
      
      // submit the form that has been idenfied the definition
      logger.debug(0, "FBADEBUG: submitting FBA form " + fba);

      CURL actionURL = getValidFormActionURL(fba, rec);
      
      // If the action URL maps to a bucket other than the caller's, a new bucket is used, so the
      // crawl's own bucket is not touched.
      Bucket b = getBucket(actionURL, rec);
      
      if (b == null) {
        Object[] param = new Object[] {actionURL, "[F4 no bucket error]"};
        throw new WebCrawlerException(new Message(0, 67113779, param));
      }

      rec2 = getCrawlRec(b, actionURL);
      client = new HttpClientWrapper(rec2);
      client.setFBAJob(fba);
      client.download();
      traceContent(client, "Direct FBA");
      parseDownloadedContent(client, rec2);
      
      //set the finished record
      rec.getBucket().setFBARecord(fba.getDefID());

      logger.info(new OpCompletedNotice(0, module).getCrawlerMessage());

    } catch (WebCrawlerException e) {
      // A failed login is only logged; the bucket is not marked done, so the next call tries
      // again.
      logger.warn(e.getCrawlerMessage());
    } finally {
      //deregister this temporal rec
      if (tmpRec != null)
        tmpRec.deregister();
      if (rec2 != null)
        rec2.deregister();
    }
  }
  
  private CURL getValidFormActionURL(FBA fba, CrawlRec rec) throws WebCrawlerException{
    CURL actionURL = fba.getFormActionURL(rec.getURL());
      
      if (!actionURL.isValid()) {
        Object[] params = new Object[] {"form action", actionURL, "submitting a FBA form [F3]"};
        throw new WebCrawlerException(new Message(0,
            67113775, params));
      }
      
      return actionURL;
  }
  
  /**
   * Returns null when no bucket exists for the URL. A different bucket is replaced by a new one
   * that carries the caller's active start time.
   */
  private Bucket getBucket(CURL actionURL, CrawlRec rec) {
    Bucket bkt = BucketManager.instance().bucketForURL(actionURL);
    if (bkt == null)
      return null;
    if (bkt != rec.getBucket()) {
      bkt = new Bucket(actionURL);
      bkt.setActiveStartTime(rec.getBucket().getActiveStartTime());
    }
    
    return bkt;
  }
  
  private CrawlRec getCrawlRec(Bucket b, CURL url) throws WebCrawlerException{
    
    CrawlRec rec2 = new CrawlRec();
    
    rec2.setBucket(b);
    rec2.setURL(url);
    
    if (b.needsDNSUpdate()) {
        DNSResolveUtil.resolve(b);
    }
    // The first call's result is discarded; only the second iterator is used.
    b.isaIterator(0);
    Bucket.ISAIterator isaIt = b.isaIterator(0);
    
    // With no resolved socket address the host cannot be reached, so this fails before any
    // download.
    if (!isaIt.hasNext()) {
        Object params[] = new Object[2];
        params[0] = "FBA Processor";
        params[1] = b.getHostname();
        throw new WebCrawlerException(new Message(0,
                67113692, params));
    }

    rec2.setInetSocketAddress((InetSocketAddress) isaIt.next());
    
    return rec2;
  }
  
  private void traceContent(HttpClientWrapper client, String module) {
    try {
      if (tracer.wouldContentTrace()) {
        tracer.traceContents("for " + module);
        tracer.traceBinaryContent(client.getContent());
      }
    } catch (Throwable t) {
      tracer.traceContents(t.getMessage());
      _auditlog(t.getMessage(), 0);
    }
  }
  
  /**
   * The parser is always returned in finally, even when parsing throws, so the pool does not lose
   * it.
   */
  private void parseDownloadedContent(HttpClientWrapper client, CrawlRec rec) throws WebCrawlerException{
    rec.setContentTypeLC(client.getContentMediaType());
    rec.setEncoding(client.getContentCharset());
        

    HTMLParser parser = null;
      try {
          
          parser = parserPool.borrowParser();
                  
          HTMLParsedDocument htmlParsed = new HTMLParsedDocument(client
                  .getContent(), client.getContentLength(),
                  rec.getURL().toString(), rec.getEncoding(), parser, null);
          
          //after parsing we must take the encoding from the document 
          //as the charset would be overwritten which is found out in the parsing.
          rec.setEncoding(htmlParsed.getEncoding());
          logger.debug(0, "FBADEBUG: FBA header is [" + client.getHTTPHeaderString() + "]");
          logger.debug(0, "FBADEBUG: FBA content is [" + client.getContentString() + "]");
          UserAgent._handleBaseNRedirectURL(rec, htmlParsed);
          UserAgent._handleHTMLDocumentOutLinks(rec, htmlParsed);
          UserAgent._handleMetaTags(rec, htmlParsed);

      } finally {
          parserPool.returnParser(parser);
      }
  }

  /**
   * In this mode, the crawler will send the associated keywords into the defined action. It
   * downloads the page FormAction page, parse this and extracts the fields with the site specific
   * values.
   * 
   * @param rec
   */
  private void _handleFBAInInteractiveMode(CrawlRec rec, FBA fba) {
    String module = "FBA_INTERACTIVE:" + rec.getURL();

    CrawlRec crRec = null;

    ArrayList<CrawlRec> recList = null;

    try {
      Bucket b = null;

      CURL startURL = new CURL(fba.getStartURL());

      //right way, we should start from the start url
      boolean startFormFlow = false;

      recList = new ArrayList<CrawlRec>();
      recList.clear();

      CURL url = startURL;
      // follow the pages up to a fixed maximum of 20
      while (recList.size() < 20) {
        b = getBucket(url, rec);

        // Unlike the direct mode, a URL with no bucket gets a new one here instead of failing.
        if (b == null) {
          b = new Bucket(url);
        }

        CrawlRec pageRec = getCrawlRec(b, url);

        //for clean later
        recList.add(pageRec);

        logger.debug(0, "FBA_INTERACTIVE_DEBUG: trying starturl page " + pageRec);

        HttpClientWrapper client = new HttpClientWrapper(pageRec); // do not use the fba here because after this is where we want to just download the start url
        client.download();
        traceContent(client, "FBAINT");

        int status = client.getHTTPReturnCode();
        logger.debug(0, module + ": status code=" + status);

        if (!HTTPCategory.talkedToServer(status)) {
          Object[] param = new Object[] {"Error while accessing URL " + url.toString()
              + " (HTTP Return code " + status + ")"};
          Message m = new Message(0, 402653901,
              param);

          logger.audit(m);
          break;
        } else {
          logger.debug(0, module + ": Connected to server");
        }

        // On a redirect without a Location header the same URL is fetched again, which uses up one
        // of the 20 passes.
        if (!HTTPCategory.successful(status)) { //deal with the redirected header
          if (HTTPCategory.redirect(status)) {
            String relocatedURL = client.getHTTPHeaderProperties().getProperty("location");
            if (relocatedURL != null) {
              url = new CURL(relocatedURL);//try the relocation
            }
          }
          continue;
        }

        logger.debug(0, module + ": start.. parsing...");

        // After the first page, the next page that returns success is parsed and ends the loop.
        if (startFormFlow) { //if the form flow started, every page is for the parser and content detection.
          FBAProcessor.this.parseDownloadedContent(client, pageRec);
          break;
        }

        //first pattern
        FormDetector detector = new FormDetector();

        String formName = fba.getFormName();
        detector.parseDocument(client.getContentString(), formName);
        if (detector.containsForm()) { //when form exists within page
          Map nvPair = detector.getNVPair();

          // Hidden and default fields from the detected form are added as tentative parameters,
          // which are sent along with the configured values.
          for (String fieldName : (Set<String>) nvPair.keySet()) {
            fba.addTentativeParameter(fieldName, (String) nvPair.get(fieldName));
          }

          CURL actionURL = getValidFormActionURL(fba, rec);
          b = getBucket(actionURL, rec);
          
          if (b == null) {
            Object[] param = new Object[] {actionURL, "[F4 no bucket error]"};
            throw new WebCrawlerException(new Message(0, 67113779, param));
          }

          crRec = getCrawlRec(b, actionURL);
          
          client = new HttpClientWrapper(crRec);
          client.setFBAJob(fba);
          client.download();
          traceContent(client, "Interactive FBA");
          parseDownloadedContent(client, crRec);
          
          //reset the finished record
          rec.getBucket().setFBARecord(fba.getDefID());

          //the FBA has not finished yet, so go again for the next page.
          int statuscode = client.getHTTPReturnCode();
          boolean needToResume = false;
          if (HTTPCategory.redirect(statuscode)) {
            String relocatedURL = client.getHTTPHeaderProperties().getProperty("location");
            if (relocatedURL != null) {
              needToResume = true;
              url = new CURL(relocatedURL);//try the relocation if it exists
            }
          }

          // A redirect after submission means the login flow continues, so the loop follows the
          // Location URL.
          if (!needToResume) { //no more redirect ready...stop the loop
            break;
          }
        } else {
          if (!startFormFlow) {
            Object[] param = new Object[] {fba.getFormName(), pageRec.toString()};
            Message m = new Message(0, 67113797, param);
            logger.warn(m);
          }
        }

        // This is set after the first page even when no form was found, so later pages are parsed
        // instead of searched for the form.
        startFormFlow = true;
      } //the while loop

      // Reaching 20 records means the flow never ended normally, which is reported as an error.
      if (recList.size() >= 20) {
        Object[] param = new Object[] {String.valueOf(20),
            rec.toString()};
        Message m = new Message(0, 67113799,
            param);
        logger.error(m);
        WebCrawlerException e = new WebCrawlerException(m);
        Ant.instance().getAntStatus().addMessageStatus(e);
      }

    } catch (WebCrawlerException e) {
      logger.error(e.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(e);
    } catch (Throwable t) {
      Message m = new Message(0, 67113798, rec
          .toString(), t);
      logger.error(m);
      WebCrawlerException e = new WebCrawlerException(m);
      Ant.instance().getAntStatus().addMessageStatus(e);
    } finally {
      //clean up all the crawlrec, just for http client methods
      if (crRec != null) {
        // crRec is not in recList, so it is deregistered on its own.
        crRec.deregister();
      }

      if (recList != null) {
        for (int i = 0; i < recList.size(); i++) {
          recList.get(i).deregister();
        }
      }
    }

    return;

  }

  private static void _auditlog(String auditmsg, int statusCode) {
    Message m = new Message(statusCode, 402654392, auditmsg);
    logger.audit(m);
  }
}
