/*
 * Reads a key=value configuration file once, in the constructor, and sorts each entry by its key
 * prefix into typed HttpClient parameters, Commons Logging properties, log4j properties or
 * protocol socket-factory settings. getValue converts each parameter value according to its key,
 * and some values name further files (per-host connection limits, date patterns, default headers).
 * Those files are looked up as given first, then relative to the configuration file's directory.
 * Callers apply the parsed state later through setHttpParamsTo and setLoggingProperties, but
 * protocol registration happens during construction, in the process-wide Protocol registry, once a
 * ProtocolSpec has gathered enough settings.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.params.HttpParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * A HTTP library configuration parameter holder.
 */
public class HttpClientConfig {
  /**
   * Shared by all instances and by the nested ProtocolSpec, which logs malformed classpath entries
   * through it.
   */
  private static Logger logger = LogUtil.getLogger(HttpClientConfig.class);
  /**
   * Values are the typed objects from getValue (Boolean, Integer, Long, Class, String,
   * HttpVersion, Map or Collection); a conversion that yields null is never stored.
   */
  private Map<String, Object> httpParams;       //<parameter-name, value object>
  private Map<String, String> commonsLogProps;  //<property-name, string value>
  private Map<String, String> log4jProps;       //<property-name, string value>
  /**
   * Keyed by the protocol designator, the key segment after "register.protocol.", so
   * "register.protocol.VPN2.port" and "register.protocol.VPN2.class" both update the spec under
   * "VPN2".
   */
  private Map<String, ProtocolSpec> protocolProps;  //<property-name, ProtocolSpec>
  /**
   * Base directory for the file-valued parameters; getParentFile gives null for a bare file name,
   * and new File(null, name) then resolves the name just as given.
   */
  private File configDir;

  /**
   * Constructor 
   *
   * @param	file a file to contain configuration parameters for various options for the HttpClient. 
   */
  public HttpClientConfig(File file) {
    // A missing or non-regular file returns with every map empty, and configDir stays null for
    // this instance.
    httpParams = new HashMap<String, Object>();
    commonsLogProps = new HashMap<String, String>();
    log4jProps = new HashMap<String, String>();
    protocolProps = new HashMap<String, ProtocolSpec>();
    if (file.exists() && file.isFile()) {
      logger.audit("load file="+file);
    } else {
      logger.audit("not found file="+file);
      return;
    }
    // Set before any line is read because getValue's file loaders resolve relative names against
    // it while parsing is still under way.
    configDir = file.getParentFile();
    BufferedReader reader = null;
 
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        // Only lines whose first non-blank character is '#' are comments; blank lines and lines
        // without '=' fall through to the index check and are ignored.
        if (line.trim().startsWith("#")) {
          continue; //comment line
        }
        // Splits at the first '=', so a value may itself contain '=': "http.useragent=a=b" gives
        // key "http.useragent" and value "a=b".
        int index = line.indexOf('=');
        if (index >= 0) {
          String key = line.substring(0, index).trim();
          String value = line.substring(index+1).trim();
          // The four prefixes are disjoint, so order does not matter here; keys that match none of
          // them are dropped without a log entry.
          if (key.startsWith("http.")) { //httpParams
             // getValue returns null when a number fails to parse, a class is missing or a
             // referenced file cannot be read, and then no entry is stored for that name.
             Object obj = getValue(key, value);
             if (obj != null) {
               // A key that appears twice keeps the value from its last line.
               httpParams.put(key, obj);
             }
          } else if (key.startsWith("org.apache.commons.logging.")) { 
             commonsLogProps.put(key, value);
          } else if (key.startsWith("log4j.")) {
             log4jProps.put(key, value);
          } else if (key.startsWith("register.protocol.")) {
             // Protocol lines are handled as they are read, so a protocol is registered as soon as
             // its scheme, class and port have all been seen and its class can be loaded. A
             // classpath line that comes after that point leads to a new registration using it.
             registerProtocol(key, value);
          }
        }
      }
      // Nulled after closing so the finally block does not close the reader a second time.
      reader.close();
      reader = null;
    } catch (IOException ioex) {
      // Entries read before the failure stay in the maps; the constructor itself never throws.
      logger.audit(new Message(0, 67113780, ioex.toString()+", file="+file,
                   ioex));
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {}
      }
    }    
  }

  /**
   * Sets parameters to HttpClient.
   *
   * @param	client a instance of the org.apache.commons.httpclient.HttpClient to set parameters. 
   */
  public void setHttpParamsTo(HttpClient client) {
    // Copies every stored parameter by reference, so several clients configured from one instance
    // share the same Map, Collection and HttpVersion objects.
    HttpParams params = client.getParams();
    for (String name : httpParams.keySet()) {
      params.setParameter(name, httpParams.get(name));
    } 
  }

  /**
   * Retrieves an Object of the specified parameter.
   *
   * @param	name a parameter name. 
   * @return the parameter Object or null if not found. 
   */
  public Object getHttpParam(String name) {
    return httpParams.get(name);
  }

  /**
   * Retrieves the Apache Commons Logging property.
   *
   * @param	name a property name. 
   * @return the parameter Object or null if not found. 
   */
  public String getLoggingProperty(String name) {
    return commonsLogProps.get(name);
  }

  /**
   * Retrieves the log4j property.
   *
   * @param	name a property name. 
   * @return the parameter Object or null if not found. 
   */
  public Object getLog4jProperty(String name) {
    // Returns the stored String, typed as Object.
    return log4jProps.get(name);
  }

  /**
   * Sets the Apache Commons Logging properties to the system properties
   * and configures log4j with the log4j properties.
   */
  public void setLoggingProperties() { 
    // These system properties are process-wide and are set before log4j is configured.
    for (String key : commonsLogProps.keySet()) {
      System.setProperty(key, commonsLogProps.get(key));
    } 
    Properties props = new Properties();
    for (String key : log4jProps.keySet()) {
      props.setProperty(key, log4jProps.get(key));
    } 
    // Called even when no log4j lines were read, in which case log4j is configured from an empty
    // property set.
    PropertyConfigurator.configure(props);
  }

  /**
   * Registers protocol settings, 
   * register.protocol.<protocol-name>.scheme = https
   * register.protocol.<protocol-name>.port = 443
   * register.protocol.<protocol-name>.class = org.mortbay.util.ssl.SslProtocolSocketFactory
   * register.protocol.<protocol-name>.classpath = /opt/lucene/IBMSecureSocketFactory.jar
   */
  private void registerProtocol(String key, String value) {
    // Creates and stores an empty spec the first time a designator is seen, so the settings may
    // arrive in any order across lines.
    ProtocolSpec spec = getProtocolSpec(key); 
    String protocolname = spec.getDesignator();

    // Matches on the key suffix only; a key with any other suffix changes nothing but still
    // reaches the readiness check below.
    if (key.endsWith(".scheme")) {
      spec.setScheme(value);
      logger.audit(key+": "+value+" as the protocol of "+protocolname);
    } else if (key.endsWith(".port")) {
      spec.setPort(integerValue(key, value));
      logger.audit(key+": "+value+" as the default port of "+protocolname);
    } else if (key.endsWith(".class")) {
      spec.setClassName(value);
      logger.audit(key+": "+value+" as the ProtocolSocketFactory class of "+protocolname);
    } else if (key.endsWith(".classpath")) {
      spec.setClassPath(value);
      logger.audit(key+": "+value+" as the classpath for "+protocolname);
    }
    // The classpath is optional for readiness; once ready, every later line for this designator
    // builds and registers a fresh Protocol that replaces the earlier one.
    if (spec.isReady()) {
      Protocol protocol = spec.getProtocol();
      if (protocol != null) {
        // Registered under the designator, not the scheme, so "VPN2" can carry scheme "https"
        // without replacing the "https" entry.
        Protocol.registerProtocol(protocolname, protocol); 
        logger.audit(key+": "+protocolname+ " was registered");
      }
    }
  }

  /**
   * Example: "register.protocol.VPN2.scheme" leaves "VPN2.scheme" after the prefix, and the text
   * up to the first '.' gives the designator "VPN2".
   */
  private ProtocolSpec getProtocolSpec(String key) {
    // key is register.protocol.<protocol-name>.scheme etc.
    String str = key.substring("register.protocol.".length());
    String protocolname = str.substring(0, str.indexOf('.'));
    ProtocolSpec protocolSpec = protocolProps.get(protocolname);
    if (protocolSpec == null) {
      protocolSpec = new ProtocolSpec(protocolname);
      protocolProps.put(protocolname, protocolSpec);
    }
    return protocolSpec;
  }

  /**
   * Dispatches on the exact key to pick a converter; the comments on each branch name the type
   * that branch stores.
   */
  private Object getValue(String key, String value) {
    if (key == null || value == null) {
      return value; //will never come here...
    }
    if ("http.authentication.preemptive".equals(key)) { //Boolean
       return booleanValue(key, value); 
    } else if ("http.connection-manager.class".equals(key)) { //class name
       // Stores the Class object itself, not an instance of it.
       return classForName(key, value);
    } else if ("http.connection-manager.max-per-host".equals(key)) { //a file
       // The value is a file name, and the stored value is the map built from that file.
       return loadHostToMaxConnections(key, value);
    } else if ("http.connection-manager.max-total".equals(key)) { //Integer
        return integerValue(key, value);
    } else if ("http.connection-manager.timeout".equals(key)) { //Long
       return longValue(key, value);
    } else if ("http.connection.stalecheck".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.connection.timeout".equals(key)) {  //Integers
       return integerValue(key, value);
    } else if ("http.dateparser.patterns".equals(key)) { //a file
       return loadDatePatterns(key, value);
    } else if ("http.default-headers".equals(key)) {  //a file
       return loadDefaultHeaders(key, value);
    } else if ("http.method.multipart.boundary".equals(key)) { //a String
       return stringValue(key, value);
    } else if ("http.method.response.buffer.warnlimit".equals(key)) { //Integers
       return integerValue(key, value);
    } else if ("http.method.retry-handler".equals(key)) { //class name
       return classForName(key, value);
    } else if ("http.protocol.allow-circular-redirects".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.content-charset".equals(key)) { //String
       return stringValue(key, value);
    } else if ("http.protocol.cookie-policy".equals(key)) { //String
       return stringValue(key, value);
    } else if ("http.protocol.credential-charset".equals(key)) { //String
       return stringValue(key, value);
    } else if ("http.protocol.element-charset".equals(key)) { //String
       return stringValue(key, value);
    } else if ("http.protocol.expect-continue".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.head-body-timeout".equals(key)) { //Integers
       return integerValue(key, value);
    } else if ("http.protocol.max-redirects".equals(key)) { //Integers
       return integerValue(key, value);
    } else if ("http.protocol.reject-head-body".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.reject-relative-redirect".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.single-cookie-header".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.status-line-garbage-limit".equals(key)) { //Integers
       return integerValue(key, value);
    } else if ("http.protocol.strict-transfer-encoding".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.unambiguous-statusline".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.protocol.version".equals(key)) { //String as org.apache.commons.httpclient.HttpVersion
       return httpVersion(key, value);
    } else if ("http.protocol.warn-extra-input".equals(key)) { //Boolean
       return booleanValue(key, value);
    } else if ("http.socket.linger".equals(key)) { //Integer
       return integerValue(key, value);
    } else if ("http.socket.receivebuffer".equals(key)) {  //Integer
       return integerValue(key, value);
    } else if ("http.socket.sendbuffer".equals(key)) {  //Integer
       return integerValue(key, value);
    } else if ("http.socket.timeout".equals(key)) {  //Integer
       return integerValue(key, value);
    } else if ("http.tcp.nodelay".equals(key)) {  //Boolean
       return booleanValue(key, value);
    } else if ("http.useragent".equals(key)) {  //String
       return stringValue(key, value);
    }
    // Any other http.* key is kept as its raw trimmed String, so new library parameters can be
    // passed through without changing this method.
    logger.audit(key+": "+value+" as String, undefined parameter");
    return value; //String
  }

  private String stringValue(String key, String value) {
      logger.audit(key+": "+value+" as String");
      return value;
  }

  private Boolean booleanValue(String key, String value) {
      logger.audit(key+": "+value+" as Boolean");
      // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" become false
      // rather than failing.
      return Boolean.valueOf(value);
  }

  private Integer integerValue(String key, String value) {
    try { 
      logger.audit(key+": "+value+" as Integer");
      // The audit line is written before parsing, so a bad value such as "30s" logs both the
      // attempt and the failure message, and the method returns null.
      return Integer.valueOf(value);
    } catch (NumberFormatException numex) {
      logger.audit(new Message(0, 67113669, new Object[] {value, key}, numex));
      return null;
    }
  }

  private Long longValue(String key, String value) {
    try { 
      logger.audit(key+": "+value+" as Long");
      // Same contract as integerValue, but with a Long for the parameter that needs one.
      return Long.valueOf(value);
    } catch (NumberFormatException numex) {
      logger.audit(new Message(0, 67113669, new Object[] {value, key}, numex));
      return null;
    }
  }

  private Class<?> classForName(String key, String value) {
    try {
      logger.audit(key+": "+value+" as Class");
      // Class.forName resolves through the class loader that loaded this class, not through any
      // protocol classpath.
      return Class.forName(value);
    } catch (ClassNotFoundException cnfex) {
      logger.audit(new Message(0, 67113780,
                   cnfex.toString()+", "+key+"="+value,cnfex));
      return null;
    }
  }

  private HttpVersion httpVersion(String key, String value) {
    // The common versions map to the shared HttpVersion constants; anything else is parsed as
    // major.minor.
    if ("0.9".equals(value)) {
      logger.audit(key+": HttpVersion.HTTP_0_9");
      return HttpVersion.HTTP_0_9;
    } else if ("1.0".equals(value)) {
      logger.audit(key+": HttpVersion.HTTP_1_0");
      return HttpVersion.HTTP_1_0;
    } else if ("1.1".equals(value)) {
      logger.audit(key+": HttpVersion.HTTP_1_1");
      return HttpVersion.HTTP_1_1;
    }
    int ix = value.indexOf('.');
    // ix > 0 rejects ".5" and values with no dot; "2.0" becomes new HttpVersion(2, 0), while "1."
    // yields an empty minor string, a NumberFormatException and null.
    if (ix > 0) {
      String majorStr = value.substring(0, ix).trim();
      String minorStr = value.substring(ix+1).trim();
      try {
        int major = Integer.parseInt(majorStr);
        int minor = Integer.parseInt(minorStr);
        logger.audit(key+" : major="+major+", minor="+minor);
        return new HttpVersion(major, minor);
      } catch (NumberFormatException ex) {
        logger.audit(new Message(0, 67113669, new Object[] {value, key}, ex));
        return null;
      }
    }
    logger.audit(key+": illigal http version "+value);
    return null;
  }

  /**
   * Each data line is a URL, a comma, then a maximum connection count; the result maps each host
   * to its limit.
   */
  private Map<HostConfiguration, Integer> loadHostToMaxConnections(String key, String fileName) {
    File file = new File(fileName);
    // A name that is not an existing regular file as given is retried relative to the
    // configuration file's directory.
    if (!file.exists() || !file.isFile()) {
      file = new File(configDir, fileName); //Relative to the config-file
    }
    if (file.exists() && file.isFile()) { } else {
      logger.audit(key+": file not found " + file);
      return null;
    }
    logger.audit(key+": load file="+file);
    Map<HostConfiguration, Integer> hostmap = new HashMap<HostConfiguration, Integer>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("#")) {
          continue; //comment line
        }
        // Splits at the first comma; lines without a comma, or with an empty side, are skipped.
        int index = line.indexOf(',');
        if (index >= 0) {
          String url = line.substring(0, index).trim();
          String str = line.substring(index+1).trim();
          if (url.length() > 0 && str.length() > 0) {
            HostConfiguration host = getHostConf(key, url);
            // The URL is appended to the key only so the audit messages show which line carried a
            // bad number.
            Integer maxconnPerhost = integerValue(key+", "+url, str);
            if (host != null && maxconnPerhost != null) {
              // A line is stored only if both the URL and the number parsed, and a later line for
              // an equal host replaces the earlier limit.
              hostmap.put(host, maxconnPerhost);
            }
          }
        }
      }
      reader.close();
      reader = null;
    } catch (IOException ioex) {
      logger.audit(new Message(0, 67113780,
                   ioex.toString()+", "+key+"="+fileName,ioex));
      // A read failure discards the lines gathered so far, and the parameter is then not set at
      // all.
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {}
      }
    }
    return hostmap;
  }

  private HostConfiguration getHostConf(String key, String url) {
    try {
        // HttpURL parses the string and HttpHost takes the host, port and protocol from it; a
        // URIException is logged and gives null.
        HttpURL httpurl = new HttpURL(url);
        org.apache.commons.httpclient.HttpHost host = new org.apache.commons.httpclient.HttpHost(httpurl);
        HostConfiguration hostconf = new HostConfiguration();
        hostconf.setHost(host);
        return hostconf;
    }  catch (URIException uriex) {
      logger.audit(new Message(0, 67113780,
                   uriex.toString()+", "+key+", url="+url,uriex));
    }
    return null;
  }

  /**
   * Returns the patterns in file order, one per non-blank, non-comment line, trimmed.
   */
  private Collection<String> loadDatePatterns(String key, String fileName) {
    File file = new File(fileName);
    if (!file.exists() || !file.isFile()) {
      file = new File(configDir, fileName); //Relative to the config-file
    }
    if (file.exists() && file.isFile()) { } else {
      logger.audit(key+": not found file="+file);
      return null;
    }
    logger.audit(key+": load file="+file);
    Collection<String> datepatterns = new ArrayList<String>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("#")) {
          continue; //comment line
        }
        // Skips lines that are empty after trimming.
        if (line.length() > 0) {
          datepatterns.add(line);
          logger.audit(key+": "+line);
        }
      }
      reader.close();
      reader = null;
    } catch (IOException ioex) {
      logger.audit(new Message(0, 67113780,
                   ioex.toString()+", "+key+"="+fileName,ioex));
      // As with the other loaders, a read error discards the partial list and returns null.
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {}
      }
    }
    return datepatterns;
  }

  private Collection<Header> loadDefaultHeaders(String key, String fileName) {
    File file = new File(fileName);
    if (!file.exists() || !file.isFile()) {
      file = new File(configDir, fileName); //Relative to the config-file
    }
    if (file.exists() && file.isFile()) { } else {
      logger.audit(key+": not found file="+file);
      return null;
    }
    logger.audit(key+": load file="+file);
    Collection<Header> defaultHeaders = new ArrayList<Header>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("#")) {
          continue; //comment line
        }
        // Each header line is "Name: value", split at the first ':'; index > 0 skips lines with no
        // name, and the value may contain further colons or be empty.
        int index = line.indexOf(':');
        if (index > 0) {
          String name = line.substring(0, index).trim();
          String value = line.substring(index+1).trim();
          // Headers are kept in file order and duplicate names are all kept.
          defaultHeaders.add(new Header(name, value));
          logger.audit(key+": name="+name+", value="+value);
        }
      }
      reader.close();
      reader = null;
    } catch (IOException ioex) {
      logger.audit(new Message(0, 67113780,
                   ioex.toString()+", "+key+"="+fileName,ioex));
      // A read error discards the headers gathered so far and returns null.
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {}
      }
    }
    return defaultHeaders;
  }

  /**
    * Protocol or Protocol registration specification
    */
  private static class ProtocolSpec {
    private String designator; //protocol designator such as HTTP, HTTPS and VPN2
    private String scheme;  //http, https, etc.
    private String classname; //the name of the protocol factory class, 
    private String classpath; //the path(s) to the protocol factory class, 
    /**
     * Stays -1 until a port line is seen; isReady treats any value below 1 as unset.
     */
    private int port; //the port to register
  
    ProtocolSpec(String designator) {
      if (designator == null) {
        // getProtocolSpec always passes a substring of the key, so the check only guards other
        // callers.
        throw new NullPointerException("designator cannot be null");
      }
      this.designator = designator; //ex. HTTP or VPN2 to register a protocol
      this.scheme = null;  //http, https, etc.
      this.classname = null;  //VpnProtocolSocketFactory or SslProtocolSocketFactory
      this.classpath = null;  //classpath, such as /opt/lucene/crawler.jar
      this.port = -1;   //not set yet
    }

    String getDesignator() {
      return designator;
    }

    void setScheme(String scheme) {
      this.scheme = scheme;
    }

    void setClassName(String classname) {
      this.classname = classname;
    }

    void setClassPath(String classpath) {
      this.classpath = classpath;
    }

    void setPort(int port) {
      this.port = port;
    }

    boolean isReady() {
      // Readiness needs a scheme, a class name and a positive port, so a port line of "0" keeps
      // the spec from registering.
      return (scheme != null && classname != null && port > 0);
    }

    Protocol getProtocol() {
      // Rechecked here so the method returns null when called on an incomplete spec.
      if (!isReady()) {
        return null;
      }
      Protocol protocol = null;
      try {
        // Without a classpath setting, the factory class must be visible to the system class
        // loader.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (classpath != null) {
          // A new URLClassLoader is made on each call; its parent is the system class loader,
          // which is asked for the class first.
          loader = new URLClassLoader(getPathList(classpath));
        }
        Class<?> clz = loader.loadClass(classname);
        // The factory class needs an accessible no-argument constructor; the failures caught below
        // print a stack trace and leave protocol null.
        ProtocolSocketFactory factory = (ProtocolSocketFactory)clz.newInstance();
        protocol = new Protocol(scheme, factory, port);
      } catch (ClassNotFoundException cnfe) {
        cnfe.printStackTrace();
      } catch (IllegalAccessException ility) {
        ility.printStackTrace();
      } catch (InstantiationException ine) {
        ine.printStackTrace();
      }
      // Returns null if loading or instantiation failed; the caller then skips the registration.
      return protocol;
    }

    private URL[] getPathList(String pathlist) {
      List<URL> urlList = new ArrayList<URL>();
      // Entries are split on the platform path separator (":" if the property is unset), for
      // example "a.jar:lib/b.jar" on Unix.
      String separator = System.getProperty("path.separator", ":");
      for (StringTokenizer st = new StringTokenizer(pathlist, separator); st.hasMoreTokens();) {
        String entry = st.nextToken().trim();
        try {
          if (entry.length() > 0) {
            File file = new File(entry);
            // Entries naming no existing file or directory are dropped without a log entry, so a
            // bad path shows up only when the class later fails to load.
            if (file.exists()) {
              // File.toURI adds a trailing slash for an existing directory, which URLClassLoader
              // needs in order to treat it as a directory rather than a jar.
              urlList.add(file.toURI().toURL());
            }
          }
        } catch (MalformedURLException ex) {
          logger.audit(LogUtil.getMessage(0, "Malformed URL ["+entry+"]", ex));
        } 
      }
      // May be empty, and the loader then finds classes only through its parent.
      return urlList.toArray(new URL[urlList.size()]);
    }
  }

  /**
   * Loads a fixed relative path from the working directory and prints each parsed HTTP parameter;
   * this reaches the private map directly because main is in the same class.
   */
  public static void main(String[] args) {
    File file = new File("com/ibm/es/wc/http/commons/httpclient.properties");
    System.out.println("file: " + file);
    HttpClientConfig config = new HttpClientConfig(file);
    for (String name : config.httpParams.keySet()) {
      System.out.println(name+"="+config.httpParams.get(name));
    }
  }
}
