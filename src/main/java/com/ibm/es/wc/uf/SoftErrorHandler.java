package com.ibm.es.wc.uf;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.adm.FeatureEnabledFromFileNotice;
import com.ibm.es.wc.err.adm.FeatureNotEnabledNotice;
import com.ibm.es.wc.err.cfg.ConfigFileLoadFailedException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.th.WCRunnableImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;

// **********************************************************
// Class: SoftErrorHandler
// **********************************************************
//
public class SoftErrorHandler extends WCRunnableImpl
{
  // **********************************************************
  // Variables
  // **********************************************************

  private static Logger logger = LogManager.instance().getLogger(SoftErrorHandler.class);

  private static final String s_agent = "SoftErr";
  private static final String s_filename = "soft_errors.cnf";

  private static SoftErrorHandler s_instance = null;
  private static Object s_instanceLock = new Object();

  private String m_configDirPath;
  private boolean m_enabled;

  // **********************************************************
  // Constructors
  // **********************************************************

  private SoftErrorHandler()
  throws WebCrawlerException
  {
    super(s_agent);
  }

  // **********************************************************
  // instance()
  // **********************************************************
  //
  public static SoftErrorHandler instance()
  throws WebCrawlerException
  {
    // Creation and the null check share one lock, so concurrent first callers all get the same
    // instance.
    synchronized(s_instanceLock){
      if (s_instance==null) {
        s_instance = new SoftErrorHandler();
      }
    }

    return(s_instance);
  }

  // **********************************************************
  // Public Methods
  // **********************************************************

  // **********************************************************
  // configure()
  // **********************************************************
  //
  public void configure(String configDirPath)
  {
    m_configDirPath = configDirPath;
  }

  // **********************************************************
  // _clientInit()
  // **********************************************************
  //
  public void _clientInit()
  throws Exception
  {
    // A null m_configDirPath makes this resolve against the working directory, not fail.
    File file = new File(m_configDirPath, s_filename);

    // Check file is readable
    if (!file.canRead()) {
      logger.info(new FeatureNotEnabledNotice(1073743751, s_agent, s_filename).getCrawlerMessage());
      return;
    }

    FileReader fileReader = null;
    BufferedReader bufferedReader = null;

    SiteEntry site = null;
    TCCEntry tccEntry = null;
    String line;
    // Counts lines read so far, so the failure message points at the line being processed when
    // parsing stopped.
    int lineCounter = 0;  // reported on load failure

    // Initialize
    try {
      String entry;

      fileReader = new FileReader(file);
      bufferedReader = new BufferedReader(fileReader);

      for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
      {
        entry = line.trim();
        lineCounter++;

        // A blank line closes the current block; the next non-comment line is read as a new site
        // URL. Several blank lines in a row do nothing extra.
        if (entry.length() == 0) {
          if (tccEntry != null) {
            // tccEntry might be invalid (e.g. less content lines)
            site.add(tccEntry);
          }
          tccEntry = null;
        } else if (entry.charAt(0) == '#') {
          // skip comments
        } else {
          // Load
          if (m_siteList == null) {
            // Lists are rebuilt here only after a failed load nulled them; the field initializers
            // create them for a first load.
            m_siteList = new LinkedList<SiteEntry>();
            m_siteMap = new HashMap<String,SiteEntry>();
          }
          if (tccEntry==null) {
            // site line
            site = m_siteMap.get(entry);
            if (site == null) {
              site = new SiteEntry(entry);
              m_siteMap.put(entry, site);
              m_siteList.addLast(site);
            }
            // Create new entry
            tccEntry = new TCCEntry();
          } else {
            // tcc line
            tccEntry.add(entry);
          }
        }
      }

      // process the last entry (if any)
      if (tccEntry != null) {
        site.add(tccEntry);
      }

      m_enabled = true;

      // Notice
      logger.info(new FeatureEnabledFromFileNotice(1073743751, s_agent, file.getPath()).getCrawlerMessage());

    } catch(Exception e) {
      // Any error discards all rules read so far and leaves m_enabled false, so no partial rule
      // set is ever active.
      logger.error(new ConfigFileLoadFailedException(1073743751, file.getPath(), lineCounter, e).getCrawlerMessage());
      m_siteList = null;
      m_siteMap = null;
    } finally {
      // Closing the FileReader first and then the BufferedReader is harmless; a close failure is
      // ignored because the rules are already loaded or already discarded.
      if (fileReader != null) try { fileReader.close(); } catch(Exception ex) {
         // ignore
      }
      if (bufferedReader != null) try { bufferedReader.close(); } catch(Exception ex) {
         // ignore
      }
    }
  }

  // **********************************************************
  // isEnabled()
  // **********************************************************
  //
  public boolean isEnabled()
  {
   return m_enabled;
  }

  // **********************************************************
  // getReplacementCode()
  // **********************************************************
  //
  public int getReplacementCode(CURL href, String headTitle, String bodyText)
  {
    // Disabled also covers a missing or failed config file, where m_siteList may be null.
    if (!m_enabled)
      return 0;

    // Sites are tried in file order and the first site that returns 0 or more wins, so a matching
    // URL with no matching block returns 0 without trying later sites.
    for (SiteEntry site : m_siteList) {
      int code = site.getReplacementCode(href, headTitle, bodyText);
      if (code >= 0)
        return code;
    }

    return 0;
  }

  // **********************************************************
  // dump()
  // **********************************************************
  //
  public String dump() {
    StringBuffer out = new StringBuffer();
    out.append("SoftErrorHandler status\n");
    out.append("Active=" + m_enabled + "\n");
    out.append("Number of sites=" + (m_siteList == null ? 0 : m_siteList.size()) + "\n");
    if (m_siteList != null) {
      for (SiteEntry e : m_siteList) {
        out.append(e.dump());
      }
    }
    return out.toString();
  }

  // **********************************************************
  // Object SiteEntry
  // **********************************************************
  //
  private static class SiteEntry {

    private Pat m_url;
    private LinkedList<TCCEntry> m_tccs;

    public SiteEntry(String u) {
      m_url = new Pat(normalizeUrl(u));
      m_tccs = new LinkedList<TCCEntry>();
    }

    public void add(TCCEntry e) {
      m_tccs.addLast(e);
    }

    public int getReplacementCode(CURL href, String headTitle, String bodyText) {

      // optimization: skip if there is no TCC-entries
      if (m_tccs.size() == 0)
        return -1;

      // check url
      if (!m_url.matches(href.toString())) {
        return -1; // check other sites
      }

      // loop all tccs
      for (TCCEntry t : m_tccs) {
        int code = t.getReplacementCode(headTitle, bodyText);
        // Only positive codes count as a hit; a code of 0 or a negative code in the file is passed
        // over.
        if (code > 0)
          return code; // found
      }

      return 0; // not applicable
    }

    public String dump() {
      StringBuffer out = new StringBuffer();
      out.append("Site=" + m_url.original() + "\n");
      for (TCCEntry t : m_tccs) {
        out.append(t.dump());
      }
      return out.toString();
    }

    private String normalizeUrl(String url) {
      // normalize URL to contain a port number
      final String server_prefix[] = new String[] { "http://", "https://" };
      final int default_port[] = new int[] { 80, 443 };

      String lcase = url.toLowerCase();
      String u = null;
      StringBuffer buf = new StringBuffer();

      for (int i = 0; i < server_prefix.length; ++i) {
        if (lcase.startsWith(server_prefix[i])) {
          // Check just after hostname
          int indexHostEnd = server_prefix[i].length();
          if (url.charAt(indexHostEnd) == '[') {
            int closingBracket =
              url.indexOf(']', indexHostEnd + 1);
            if (closingBracket < 0) {
              // invalid URL, return original
              u = url;
              break;
            }
            indexHostEnd = closingBracket;
          }
          // Any ':' after the host counts, including one later in the path, so such URLs get no
          // port added.
          if (url.indexOf(':', indexHostEnd) >= 0) {
            // we have :port -> leave as is
          } else {
            int indexSlash = url.indexOf("/", indexHostEnd);
            if (indexSlash < 0 && !url.endsWith("*")) {
              // if no slash we assume it is a hostname only url
              // append default port
              buf.append(url);
              buf.append(':').append(default_port[i]);
              u = buf.toString();
            } else if (indexSlash > 0) {
              // but it is not the case "*/../../.."
              if ('*' != url.charAt(indexSlash-1)) {
                // port nr missing, port will be default port, insert
                buf.append(url.substring(0, indexSlash));     // URL up to first /
                buf.append(':').append(default_port[i]);
                buf.append(url.substring(indexSlash));        // append /path
                u = buf.toString();
              }
            }
          }
          break;
        }
      }

      return u != null ? u : url;
    }
  }

  // **********************************************************
  // Object TCCEntry
  // **********************************************************
  //
  private static class TCCEntry {

    private Pat m_title;
    private Pat m_content;
    private int m_code;

    // optimization: valid if enough nr of lines (title, content, code)
    private boolean m_valid;

    public TCCEntry() {
    }


    public int getReplacementCode(String headTitle, String bodyText) {

      if (!m_valid) // must have 3 lines atleast
        return -1;

      // check title
      if (!m_title.matches(headTitle)) {
        return -1;
      }

      // check content
      if (!m_content.matches(bodyText))
        return -1;

      return m_code; // match
    }

    // add adds a line to the entry (line=title, line=content, line=code)
    public void add (String entry) throws NumberFormatException {
      // Lines are assigned by position: the first is the title, the second the content, the third
      // the code.
      if (m_title == null) {
        m_title = new Pat(entry);
      } else if (m_content == null) {
        m_content = new Pat(entry);
      } else if (m_code != 0) {
        throw new IllegalStateException("too many lines in entry");
      } else {
        m_code = Integer.parseInt(entry);
        m_valid = true;
      }
    }

    // isValid return true if the entry contains
    // the three mandatory fields title, content and code
    public boolean isValid() {
      return m_valid;
    }

    public String dump() {
      StringBuffer out = new StringBuffer();
      out.append("Title=" + m_title.original() + "\n");
      out.append("Content=" + m_content.original() + "\n");
      out.append("Code=" + m_code + "\n");
      out.append("  Title pattern: " + m_title + "\n");
      out.append("  Content pattern: " + m_content + "\n");
      return out.toString();
    }

  }

  /*
   * Pattern matching for rules with "*" wildcards
   */
  private static class Pat {

    private String[] segments;
    private int[] segmentLengths;
    private String m_original;

    public Pat(String pattern) {
      // empty not allowed
      if (pattern == null || pattern.length() == 0)
        throw new IllegalArgumentException("empty string");
      m_original = pattern;

      // do not split of heading or dangling *
      // operator behaves as join (empty+empt+pattern... == pattern)

      pattern = m_original.replaceAll("\\*", "**");
      if (pattern.startsWith("**"))
        pattern = pattern.substring(1);
      if (pattern.endsWith("**"))
        pattern = pattern.substring(0, pattern.length()-1);

      // The -1 limit keeps trailing empty strings, which mark a trailing wildcard.
      segments = pattern.split("\\*", -1);
      if (segments == null || segments.length == 0){
          return;
      }
      segmentLengths = new int[segments.length];

      for (int ns=0; ns < segmentLengths.length; ns++)
        segmentLengths[ns] = segments[ns].length();
    }

    public boolean matches(String text) {
      // A null text only matches the pattern "*" (two empty segments)
      if (text == null) {
        if (segments.length == 2 && "".equals(segments[0]) && "".equals(segments[1]))
          return true;
        return false;
      }

      if (segments == null || segments.length == 0){
          return false;
      }

      int n = 0;
      boolean skipstarsearch = false; // true if we current search string was the first one after a start *
      int nsegments = segments.length;

      for (int ns = 0; ns < nsegments; ns++){
        // Without a star, each segment must start exactly at n; right after a star, indexOf has
        // already placed n on the segment.
        if (!skipstarsearch && !text.startsWith(segments[ns],n)){
          return false;             // no match; non-matching substring behind last position
        }
        skipstarsearch = false; //reset for next loop

    // Whenever the next pattern is a * (empty string before next *) there is no need to continue searching for new matches

        if (segmentLengths[ns]>0) {  // search delimiter before current delimiter
          n = n + segmentLengths[ns];  // start searching after delimiter
          if (ns+1 >= nsegments) { // reached end of test string ?
            // A pattern ending in text must reach the end of the input, so "a*b" does not match
            // "abc".
            if (n < text.length()) // If end of Test String but beyond input string: no match as test string ends outside input string
            return false;
        }
      }
      else{ // current segment is empty string, i.e., previous pattern void, i.e., previous char is star *
        if (ns+1 >= nsegments) // loop reached last segment and last segment is empty string before *
          return true;         // test string ends with * --> match

        // Two empty segments in a row come from "**" and match any remaining text.
        if (segmentLengths[ns+1]==0) { // next segment also empty string before next *
          return true;         //  --> match
        }

        // find next segment after n; a last segment must end the text, so take its last occurrence
        if (ns+2 >= nsegments) {
          int last = text.lastIndexOf(segments[ns+1]);
          n = (last >= n) ? last : -1;
        } else {
          n=text.indexOf(segments[ns+1],n);
        }

        if (n < 0)
          return false;

        skipstarsearch = true; // next loop should skip startsWith test as a random text string between star matches
      }
      }
      return true;
    } // end matches

    public String original() {
      return m_original;
    }

    public String toString() {
      StringBuffer buff = new StringBuffer();
      int numSegments = segments.length;
      for (int i=0; i<numSegments; i++) {
        buff.append("["+segments[i]+"]");
        if (i+1 < numSegments)
          buff.append("*");
      }
      return buff.toString();
    }
  }

  // **********************************************************
  // member data
  // **********************************************************

  private LinkedList<SiteEntry> m_siteList = new LinkedList<SiteEntry>();
  private HashMap<String,SiteEntry> m_siteMap = new HashMap<String,SiteEntry>();
}

//--- EOF ------------------------------------------------------------------------
