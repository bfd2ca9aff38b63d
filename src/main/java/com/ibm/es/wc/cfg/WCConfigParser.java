package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.ds.KVPair;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.ConfigurationException;
import com.ibm.es.wc.err.ConfigurationParseFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class WCConfigParser {
  private static Logger logger = LogManager.instance().getLogger(WCConfigParser.class);

  // File names for specific config files
  public static final String S_FBA_FILENAME = "fba.xml"; //$NON-NLS-1$
  public static final String S_PROXY_FILENAME = "proxy.xml"; //$NON-NLS-1$

  /**
     * Creates the parser; isValidating switches on validation.
     */
  public WCConfigParser(boolean isValidating) throws WebCrawlerException {
    // A parser that cannot be built throws here, so m_initOkay is set only when construction
    // succeeds.
    try {
      m_parserFactory = SAXParserFactory.newInstance();
      m_parserFactory.setValidating(isValidating);
      m_parser = m_parserFactory.newSAXParser();
      m_initOkay = true;
    } catch (Exception inpe) {
      // Can't verify config files, better die
      ConfigurationException mce =
        new ConfigurationException(
          1073742181,
          inpe);
      logger.error(mce.getCrawlerMessage());
      throw mce;
    }
  }

  /**
   * Sets the directory location for this <code>WCConfigParser</code>.
   */
  public void setConfigDirPath(String path) throws WebCrawlerException {
    // Verify incoming arg
    ArgCheck.nonWSArg(1073742182, "Config parser directory", path); //$NON-NLS-1$

    m_configDirPath = path;

    // Ensure trailing slash
    if (m_configDirPath.charAt(m_configDirPath.length() - 1) != File.separatorChar) {
      m_configDirPath += "/"; //$NON-NLS-1$
    }

    logger.debug(1073742182, "CFGPAR dir set to " + m_configDirPath); //$NON-NLS-1$
  }

  /**
   * Creates appropriate data structures from the contents of the named file.
   */
  public void parse(File file) throws WebCrawlerException {
    // Fast fail check
    if (!m_initOkay) {
      ConfigurationParseFailedException mce =
        new ConfigurationParseFailedException(
          1073742183,
          "init", //$NON-NLS-1$
          file.getPath());
      logger.error(mce.getCrawlerMessage());
      return;
    }

    InputStreamReader isr = null;
    BufferedReader reader = null;
    try {
      // Register static Handler depending on file name
      DefaultHandler handler = (DefaultHandler) _getHandler(file);
      if (handler == null) {
        ConfigurationParseFailedException mce =
          new ConfigurationParseFailedException(
            1073742183,
            "handler", //$NON-NLS-1$
            file.getPath());
        logger.error(mce.getCrawlerMessage());
        return;
      }
      ((Handler) handler).setConfigDirPath(m_configDirPath);
      // Read file
      isr = new InputStreamReader(new FileInputStream(file), "UTF-8"); //$NON-NLS-1$
      reader = new BufferedReader(isr);
      StringBuffer sb = new StringBuffer();
      // Lines are rejoined with the platform line separator, so the original line endings are not
      // kept.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        sb.append(line).append(S_NL);
      }
      String content = sb.toString();
      // Handle old-formatted file (no DOCTYPE)
      String lowercaseContent = content.toLowerCase();
      // A file with no DOCTYPE gets one inserted just before its root tag, so validation against
      // WebCrawlerConfig.dtd still applies; e.g. "<WebCrawlerConfig>" becomes a DOCTYPE line
      // followed by "<WebCrawlerConfig>".
      if (lowercaseContent.indexOf("<!doctype") < 0) //$NON-NLS-1$
        {
        int index = lowercaseContent.indexOf("<webcrawlerconfig"); //$NON-NLS-1$
        if (index >= 0) {
          StringBuffer newbuf = new StringBuffer();
          newbuf.append(content.substring(0, index));
          newbuf.append("<!DOCTYPE WebCrawlerConfig SYSTEM \"WebCrawlerConfig.dtd\">").append( //$NON-NLS-1$
            S_NL);
          newbuf.append(content.substring(index));
          sb = newbuf;
        }
      }
      // The text is encoded back to UTF-8 so the SAX parser reads the same bytes it would from a
      // UTF-8 file.
      ByteArrayInputStream bis = new ByteArrayInputStream(sb.toString().getBytes("UTF-8")); //$NON-NLS-1$
      m_parser.parse(bis, handler, ""); //$NON-NLS-1$
      ((Handler) handler).returnResults(this);
    } catch (Exception e) {
      throw new ConfigurationParseFailedException(
        1073742183,
        e,
        file.getPath());
    } finally {
      // We need explicit try-catch here, in order not to throw spurious
      //  exception if reader is partially open.  Then swallow exceptions
      //  on close
      try {
        // Closing isr first and then reader closes the same stream twice; any close exception is
        // discarded.
        if (isr != null) {
          isr.close();
        }
        if (reader != null) {
          reader.close();
        }
      } catch (Exception f) {
        isr = null;
        reader = null;
      }
    }
  }

  /**
   * @return Returns the fba.
   */
  public ArrayList getFBA() {
    return m_fba;
  }

  /**
   * @param fba The fba to set.
   */
  public void setFBA(ArrayList fba) {
    m_fba = fba;
  }

  /**
   * @return Returns the pluginConfigurations.
   */
  public ArrayList getPluginConfigurations() {
    return m_pluginConfigurations;
  }

  /**
   * @param pluginConfigurations The pluginConfigurations to set.
   */
  public void setPluginConfigurations(ArrayList pluginConfigurations) {
    m_pluginConfigurations = pluginConfigurations;
  }

  /**
   * @return Returns the proxies.
   */
  public ArrayList getProxies() {
    return m_proxies;
  }

  /**
   * @param proxies The proxies to set.
   */
  public void setProxies(ArrayList proxies) {
    m_proxies = proxies;
  }

  /**
   * Given input file, return corresponding handler
   */
  private DefaultHandler _getHandler(File file) {
    String classname = null;

    // Strips the directory so the name can be compared against the table keys.
    File myFile = new File(file.getName());
    Exception e = null;
    for (int i = 0; i < s_handlersByFilename.length; i++) {
      if (myFile.compareTo((File) ((s_handlersByFilename[i]).getKey())) == 0) {
        try {
          classname = String.valueOf((s_handlersByFilename[i]).getValue());
          String packagename = this.getClass().getPackage().getName() + "." + classname; //$NON-NLS-1$
          // The handler class is looked up by simple name in this package and must have a public
          // no-arg constructor.
          return (DefaultHandler) Class.forName(packagename).newInstance();
        } catch (ClassCastException cce) {
          e = cce;
        } catch (InstantiationException ie) {
          e = ie;
        } catch (IllegalAccessException iae) {
          e = iae;
        } catch (ClassNotFoundException cnfe) {
          e = cnfe;
        } finally {
          // Stops the search at the first failure; the exception it holds is logged below.
          if (e != null) {
            break; // out of this for-loop
          }
        }
      }
    }
    // Reached when no name matches or loading fails; returns null after logging, and parse turns
    // that into an early return.
    ConfigurationParseFailedException mce;
    if (e == null) {
      mce = new ConfigurationParseFailedException(1073742190, "No handler", file.getPath()); //$NON-NLS-1$
    } else {
      mce = new ConfigurationParseFailedException(1073742190, e, file.getPath());
    }
    logger.error(mce.getCrawlerMessage());
    return null;

  }

  /**
   * Public interface for all handlers to facilitate retrieving results
   */
  public interface Handler {
    /**
     * Give config dir to handler for relative file access
     */
    public void setConfigDirPath(String path);

    /**
     * Returns results of the parse to the <code>WCConfigParser</code> object.
     */
    public void returnResults(WCConfigParser c);
  }

  // used by _getHandler()
  private static final KVPair[] s_handlersByFilename =
    {
      new KVPair(new File(S_FBA_FILENAME), "FBAHandler"), //$NON-NLS-1$
      new KVPair(new File(S_PROXY_FILENAME), "ProxyHandler"), //$NON-NLS-1$
      new KVPair(
        new File("webCrawlerPlugin.xml"), //$NON-NLS-1$
        "PluginHandler"), //$NON-NLS-1$
    new KVPair(new File("nosuchfile.xml"), "nosuchhandler"), //$NON-NLS-1$ //$NON-NLS-2$
    new KVPair(new File("NoSuchFile.xml"), "NoSuchHandler")}; //$NON-NLS-1$ //$NON-NLS-2$

  private static final String S_NL = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
  private boolean m_initOkay = false;
  private SAXParser m_parser;
  private SAXParserFactory m_parserFactory;
  private ArrayList m_fba;
  private ArrayList m_pluginConfigurations;
  private ArrayList m_proxies;
  private String m_configDirPath;

  private static final String s_agent = "Config parser"; //$NON-NLS-1$

  /**
   * Simple impl of main method for testing and example purposes
   */
  public static void main(String[] args) {
      try {
    // check for "validate" argument
    boolean validate = false;
    if ((0 < args.length) && (args[0].equals("validate"))) //$NON-NLS-1$
      {
      validate = true;
    }
    // check for dir path argument
    String dirPath = (args.length > 1) ? args[1] : "."; //$NON-NLS-1$

    // Register handler
    WCConfigParser cfgpar = new WCConfigParser(false);

    if (validate)
      {
      cfgpar.setConfigDirPath(dirPath);
    }

    // Parse example FBA file
    File file = new File("test/fba.xml"); //$NON-NLS-1$

    try {
        cfgpar.parse(file);
        cfgpar._dumpFBA();
    } catch (WebCrawlerException e) {
        System.err.println("WCException in WCConfigParser.parse()"); //$NON-NLS-1$
        System.err.println(e.getLocalizedMessage());
    }

    // Parse example proxy file
    file = new File("test/proxy.xml"); //$NON-NLS-1$

    try {
    cfgpar.parse(file);
    cfgpar._dumpProxies();
    } catch (WebCrawlerException e) {
        System.err.println("WCException in WCConfigParser.parse()"); //$NON-NLS-1$
        System.err.println(e.getMessage());
    }

    // Ask for non-existant file
    file = new File("test/NoSuchFile.xml");//$NON-NLS-1$
    try {
    cfgpar.parse(file);
    } catch (WebCrawlerException e) {
        System.err.println("WCException in WCConfigParser.parse()"); //$NON-NLS-1$
        System.err.println(e.getMessage());
    }
      } catch (Exception e) {
          System.err.println("Exception in main: " + e); //$NON-NLS-1$
      }
  }

  // Method dumps the content of the FBA class.
  private void _dumpFBA() {
    System.out.println("DUMP FBA:"); //$NON-NLS-1$

    int fbaSize = (m_fba == null ? 0 : m_fba.size());
    for (int i = 0; i < fbaSize; i++) {
      FBA tmpFBA = (FBA) m_fba.get(i);
      System.out.println(tmpFBA.toString());
    }

    System.out.println("DUMP FBA ends"); //$NON-NLS-1$
  }

  private void _dumpProxies() {
    System.out.println("DUMP Proxies:"); //$NON-NLS-1$

    int proxySize = (m_proxies == null ? 0 : m_proxies.size());
    for (int i = 0; i < proxySize; i++) {
      HTTPProxy tmpProxy = (HTTPProxy) m_proxies.get(i);
      System.out.println(tmpProxy.toString());
    }

    System.out.println("DUMP Proxies ends"); //$NON-NLS-1$
  }
}
