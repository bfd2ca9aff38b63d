package com.ibm.es.wc.http.cookie;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.ds.NVPair;
import com.ibm.es.wc.err.cookie.BadCookieAgeException;
import com.ibm.es.wc.err.cookie.BadCookieDirectiveException;
import com.ibm.es.wc.err.cookie.BadCookieDomainException;
import com.ibm.es.wc.err.cookie.BadCookieDomainMatchException;
import com.ibm.es.wc.err.cookie.BadCookieHostException;
import com.ibm.es.wc.err.cookie.BadCookieNoNameException;
import com.ibm.es.wc.err.cookie.BadCookieNoValueException;
import com.ibm.es.wc.err.cookie.BadCookiePathException;
import com.ibm.es.wc.err.cookie.BadCookiePortException;
import com.ibm.es.wc.err.cookie.BadCookieVersionException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cookie is a representation of an HTTP "cookie", as defined in Netscape cookie spec,
 *    RFC 2109, and RFC 2965.
 */
public class Cookie {

   private static Logger logger = LogManager.instance().getLogger(Cookie.class);

   /** Cookie date format patterns. */
   private static String[] datePatterns = { "EEE, dd MMM yy HH:mm:ss Z", "EEE, dd-MMM-yy HH:mm:ss Z" };
   /**
    * Twice as many formatters as patterns, because each pattern gets an English-locale instance
    * and a default-locale instance.
    */
   private static SimpleDateFormat[] simpleDateFormat = new SimpleDateFormat[datePatterns.length * 2];;

   static {
   	// The English instance of each pattern comes first, so English day and month names are tried
   	// before the platform locale's names.
   	int j=0;
   	for (int i=0;i<datePatterns.length;i++) {
   		simpleDateFormat[j++] = new SimpleDateFormat(datePatterns[i], Locale.ENGLISH);
   		simpleDateFormat[j++] = new SimpleDateFormat(datePatterns[i]);
   	}
   }

   /**
    ** Versions
    **/
   /** Version 0 (Netscape/Microsoft) */
   public static final int VER_0 = 0;
   /** Version 1 (RFC-2109) */
   public static final int VER_1 = 1;
   /** Version 2 (RFC-2965) */
   public static final int VER_2 = 2;

   /**
    ** Attributes:
    ** These are available to all versions.
    **/
   /** cookie name */
   protected String m_name;
   /** cookie value */
   protected String m_value;
   /** cookie path, either from directive or derived from URL */
   protected String m_path;
   /** <tt>true</tt> if Path directive present in directive */
   protected boolean m_wasExplicitPath;
   /** cookie domain, either from directive or derived from URL */
   protected String m_domain;
   /** <tt>true</tt> if Domain directive present in directive */
   protected boolean m_wasExplicitDomain;
   /** DomainPathName object representation */
   protected DPN m_dpName;
   /** Ports from the Port directive */
   protected int[] m_ports;


   /**
    ** Parse a Set-Cookie or Set-Cookie2 directive into cookies.
    */
   public static Cookie[] parseDirective(String directive, CURL requestURL)
           throws WebCrawlerException
   {
      // Null or empty input yields null rather than an empty array, so callers must check for
      // null.
      if ((directive == null) || (directive.length() == 0)) {
         return(null);
      }
   	// Non-printable characters reject the whole directive with an exception before any version
   	// detection or splitting.
   	_checkCharacter(requestURL, directive);
      int version = VER_0;
      // The patterns run over the whole directive, header name included: a "Set-Cookie2:" header
      // always selects version 2, even if a version attribute is also present.
      if (s_2965Pattern.matcher(directive).find())
         version = VER_2;
      else if (s_2109Pattern.matcher(directive).find())
         version = VER_1;

      // Build Cookie
      String[] split = directive.split( ":", 2);
      if (split == null || split.length != 2) {
      	logger.warn(new BadCookieDirectiveException(1073742901, requestURL, directive).getCrawlerMessage());
      	return null;
      }
      // Version 0 directives are never split on commas, because Expires dates such as "Wed,
      // 09-Jun-21 ..." contain one.
      if (version == VER_0)
      	return new Cookie[] { new Cookie(split[1].trim(), requestURL, 0) };

      // Version 1 and 2 directives may carry several cookies separated by commas that are outside
      // double quotes.
      String[] cookieStrings = _splitCSCookies(split[1]);
   	if (cookieStrings == null || cookieStrings.length == 0) {
      	logger.warn(new BadCookieDirectiveException(1073742901, requestURL, directive).getCrawlerMessage());
      	return null;
      }

   	ArrayList cookies = new ArrayList();

      // A cookie that fails to build is logged and skipped, so the others are still returned; null
      // comes back only when none survive.
      for (int j=0;j<cookieStrings.length;j++) {
      	try {
      		cookies.add(new Cookie(cookieStrings[j].trim(), requestURL, version));
	      } catch (Exception ex) {
		      logger.warn(new BadCookieDirectiveException(1073742901, requestURL, directive, ex).getCrawlerMessage());
	      }
      }
      if (cookies.size() == 0)
      	return null;
      return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
   }

   /**
    ** Constructor
    **
    ** @param directive The RHS of Set-Cookie: directive
    ** @param requestURL The request URL, which is used to derive defaults
    **        for domain and path from if not specified in <tt>directive</tt>
    ** @param version Version of <tt>directive</tt>
    */
   private Cookie(String directive, CURL requestURL, int version)
      throws WebCrawlerException
   {
      // Initialize members
      m_defaultPort = requestURL.getPort();
      m_requestURL = requestURL;
      // The trimmed right-hand side is kept verbatim, because serialize() writes it out and
      // deserialize() parses it again through this constructor.
      m_directiveRHS = directive.trim();
      this.m_version = version;

      // Split directive into NVPairs.
      String[] directives = m_directiveRHS.split(";", 0);
      if (directives != null && directives.length > 0) {
         NVPair[] pairs = new NVPair[directives.length];
         for (int i=0; i<directives.length; i++) {
            pairs[i] = NVPair.parse(directives[i]);
         }
         // Parse this version
         if (this.m_version == VER_0) {
            _parseV0(pairs);
         }
         else if (this.m_version == VER_1) {
            _parseV1(pairs);
         }
         else {
            _parseV2(pairs);
         }
      }

      // Strict checks apply only when the quality-control level is exactly 100; at any other level
      // those checks are skipped.
      boolean strict = (Config.instance().getCookieQualityControl() == 100);

      // Validate NVPair0 elements
      if (Strings.isWSN(m_name)) {
         throw new BadCookieNoNameException(1073742903, requestURL, directive);
      }
      if (m_value == null) {
         throw new BadCookieNoValueException(1073742903, requestURL, directive);
      }

      // Path
      //    RFC-2109 Secion 4.3.1 (p22):
      //      "...the cookie is made available if and only if the path matches
      //      the request URL exactly on a character-by-character basis..."
      if (Strings.isWSN(m_path)) {
         // With no Path attribute, the path is taken from the request URL.
         m_path = requestURL.getCookiePath();
      }
      else {
         // An explicit path must be a prefix of the request's local part, but this is enforced
         // only in strict mode.
         if (!requestURL.getServerLocalPart().startsWith(m_path) && strict) {
            throw new BadCookiePathException(1073742903, requestURL, directive);
         }
      }

      // Domain
      String hostname = requestURL.getHostname();
      if (Strings.isWSN(m_domain)) {
         m_domain = "." + hostname;
      }
      else {
         if (m_domain.charAt(0) != '.') {
            if (this.m_version != VER_0 && strict) {
               throw new BadCookieDomainException(1073742903, requestURL, directive);
            }
            // The leading dot is always added here; only non-version-0 cookies in strict mode are
            // rejected for lacking it.
            m_domain = "." + m_domain;
         }
         // 2nd dot (Must not be at end of domain)
         int dot2 = m_domain.indexOf('.', 1);
         if (dot2 < 0 || (dot2 > m_domain.length() - 2 && strict)) {
            throw new BadCookieDomainException(1073742903, requestURL, directive);
         }

         // Suffix-matches the URL requestHostname
         if (this.m_version == VER_0) {
            //   RFC-2109 Section 4.3.1 (p22):
            //      'Domain="domain" The value of the Domain attribute specifies
            //      the domain for which the cookie is valid. An explicitly
            //      specified domain must always start with a dot.'
            if (!(hostname.endsWith(m_domain) ||
                 hostname.equals(m_domain.substring(1))))
            {
               throw new BadCookieDomainMatchException(1073742903, requestURL,
                                directive, m_domain);
            }
         }
         else {
            // Versions 1 and 2 need a true suffix match, so host "example.com" with domain
            // ".example.com" fails here.
            if (!hostname.endsWith(m_domain)) {
               throw new BadCookieDomainMatchException(1073742903, requestURL,
                                hostname, m_domain);
            }

            //   RFC-2965 Section 3.3.2 (p6):
            //      "The effective host name that derives from
            //      the requesting host MUST NOT domain-match the Domain
            //      attribute."
            String remainder = hostname.substring(0,
                    hostname.length() - m_domain.length());
            if (remainder.indexOf('.') >= 0 && strict) {
               throw new BadCookieHostException(1073742903, requestURL, hostname, m_domain);
            }
         }
      }

      // Create DomainPathName based on discovered domain and path.
      m_dpName = new DPN(getDomain(), getPath());

      // Set "received" time.
      if ( isScopeSession() ) {
    	  setSessionReceivedTime(System.currentTimeMillis());
      }

      // Cookie is complete and viable.
      m_valid = true;
   }

   // **************************
   // **** SIMPLE ACCESSORS ****
   // **************************

   /**
    ** Get the cookie domain.
    ** @return cookie domain. Note that this may have been
    **    specified in the Cookie directive, or it may be
    **    a default domain derived from the request URL
    */
   public String getDomain() {
      return(m_domain);
   }

   /**
    ** Get the explicitly specified cookie domain.
    ** @return cookie domain specified in Cookie directive, or <tt>null</tt>
    **   if none.
    */
   public String getDomainExplicit() {
      // Returns the domain only when a Domain attribute was present, never the derived default.
      return(m_wasExplicitDomain ? m_domain : null);
   }

   /**
    ** Get cookie domain, path, or name element at the given level.
    **
    ** @param level level index
    ** @return level element
    */
   public String getLevelName(int level) {
      return(m_dpName.getLevel(level));
   }

   /**
    ** Get DPN cookie domain. The DPN domain may be more specific
    **    than the scope-spec domain.
    */
   public String getDPNDomain() {
      return(m_dpName.getDomain());
   }

   /**
    ** Get cookie DPN path.
    */
   public String getDPNPath() {
      return(m_dpName.getPath());
   }

   /**
    ** Get cookie name.
    ** @return cookie name
    */
   public String getName() {
      return(m_name);
   }

   /**
    ** Get cookie path.
    ** @return cookie path. Note that this may have been
    **  specified in the Cookie directive, or it may be
    **  a default path derived from the request URL.
    */
   public String getPath() {
      return(m_path);
   }

   /**
    ** Get path explicitly specified in cookie.
    ** @return cookie path spelled out in Cookie directive,
    **   or <tt>null</tt> if none.
    */
   public String getPathExplicit() {
      // Returns the path only when a Path attribute was present, never the derived default.
      return(m_wasExplicitPath ? m_path : null);
   }

   /**
    ** Get cookie value.
    */
   public String getValue() {
      return(m_value);
   }

   /**
    ** Get cookie version.
    */
   public int getVersion() {
      return(m_version);
   }

   /**
    ** Is the secure flag set?
    ** @return <tt>true</tt> if the cookie has a "Secure"
    **   flag.
    */
   public boolean isSecure() {
      return(m_secure);
   }

   /**
    ** Is the cookie still viable, or is it perhaps invalid, duplicate
    **    or tossable?
    **
    ** @return <tt>true</tt> if viable
    */
   public boolean isViable() {
      // Session cookies, expired cookies and discarded cookies are all reported as not viable, so
      // only persistent, unexpired cookies pass.
      if (!m_valid) {
         return(false);
      }

      // Session cookies are not viable
      if (isScopeSession()) {
         return(false);
      }

      if (isExpired()) {
         return(false);
      }
      if (isDiscarded()) {
         return(false);
      }

      return(true);
   }

   // ***********************
   // ****    UTILITIES  ****
   // ***********************
   /*
    ** @return string description
    */
   public String toString() {
      StringBuffer buffer= new StringBuffer();
      buffer.append("Cookie" +
              m_version + "(" + m_name);
      if (m_value != null) {
         buffer.append("=" + _mayQuote(m_value));
      }
      if (m_wasExplicitDomain) {
         buffer.append("; " +
              _mayDollar("domain")   + "=" +
              m_domain);
      }
      if (m_wasExplicitPath) {
         buffer.append("; " +
              _mayDollar("path")     + "=" +
              m_path);
      }
      if (m_secure) {
         buffer.append("; secure");
      }
      // For session cookies this prints -1, the value the parsers start with.
      buffer.append("; expires="  + getExpiration());
      buffer.append("; valid="    + m_valid);
      buffer.append(")");
      return(buffer.toString());
   }

   /**
    ** @param name Name to return
    ** @return name, prefixed with '$' sign if appropriate
    */
   protected String _mayDollar(String name) {
      // Version 0 attribute names are plain; later versions use the "$" prefix.
      return(m_version == VER_0 ? name : ("$" + name));
   }

   /**
    ** @param value String to possibly quote
    ** @return value, in quotes if appropriate
    */
   protected String _mayQuote(String value) {
      // Only version 1 and 2 values are wrapped in double quotes.
      return(m_version == VER_0 ? value : ('"' + value + '"'));
   }

   /**
    ** Serialize cookie to a string that can be later recreated
    **   by deserialize(). This method is used by cookie persistence
    **   services. It is imperative that future versions of this file
    **   guarantee that the cookies can be deserialized. (Do not change
    **   the serialization without checking in the tools to provide
    **   backward and forward compatibility)
    **
    ** @return serialized string representation of Cookie
    */
   public String serialize() {
      StringBuffer buffer= new StringBuffer();
      String url = m_requestURL.toString();
      buffer.append("Cookie" +
           m_version + "(" +
           m_directiveRHS.length() + "," +
           url.length() +
           ")");
      buffer.append(m_directiveRHS);
      buffer.append(",");
      buffer.append(url);
      return(buffer.toString());
   }

   /**
    ** This is the factory method to construct a Cookie from a string
    **   that is the result of serialization using serialize().
    **   No new revisions of Cookie.java should disturb the capability
    **   of deserialization. (Do not change the serialization without
    **   checking in the tools to provide backward and forward compatibility)
    **
    ** @param string serialized representation
    ** @return derialized Cookie object
    */
   public static Cookie deserialize(String string)
      throws WebCrawlerException, Exception
   {
      IllegalArgumentException badFormat = new IllegalArgumentException("Invalid cookie string:" + string);
      int version = 0;
      // The unversioned "Cookie(" prefix is accepted as version 0 with a 7-character prefix; the
      // versioned forms use 8 characters.
      int prefix = 7;
      if (!string.startsWith("Cookie(")) {
         if (string.startsWith("Cookie0(")) {
            version = 0;
            prefix = 8;
         }
         else if (string.startsWith("Cookie1(")) {
            version = 1;
            prefix = 8;
         }
         else if (string.startsWith("Cookie2(")) {
            version = 2;
            prefix = 8;
         }
         else {
            throw badFormat;
         }
      }
      // Only the directive length is read. The URL is taken as everything after the directive and
      // one separator, so the URL length is never used.
      int comma = string.indexOf(',', prefix);
      if (comma < 0) {
         throw badFormat;
      }
      // The closing parenthesis is searched for after the comma; the directive text starts right
      // after it.
      int right = string.indexOf(')', comma);
      if (right < 0) {
         throw badFormat;
      }
      try {
         int len1 = Integer.parseInt(string.substring(prefix, comma).trim());
         // Slicing by length keeps any ')' or ',' inside the directive intact.
         String directive = string.substring(right + 1, right + 1 + len1);
         String url = string.substring(right + 1 + len1 + 1);
         return(new Cookie(directive, new CURL(url), version));
      }
      catch (Exception exc) {
         throw exc;
      }
   }

   // *******************************
   // ****** PROTECTED METHODS ******
   // *******************************
   // ***********************
   // ***** PARSING RFCs ****
   // ***********************
   /**
    ** This method contains the "parsing" protocol specification.
    **   There is no real spec; the Microsoft and Netscape
    **   implementations are different, but they both agree on
    **   the fundamentals, and we follow those.
    **
    ** @param pairs NVPair array of cookie directive split up
    **    on the ';' character
    */
   protected void _parseV0(NVPair[] pairs) {
      // Every parse starts as a session cookie with expiration -1; only a parsable Expires or
      // Max-Age turns it into a persistent cookie.
      setExpiration(-1);
      setScopeSession(true);
      for (int i=0; i<pairs.length; i++) {
         if (pairs[i] == null) {
            continue;
         }
         String name = pairs[i].getName();
         if (name == null || name.length() == 0) {
            continue;
         }
         String value = (String)(pairs[i].getValue());
         // The first pair with a non-empty name is always taken as name and value; later attribute
         // names are matched case-insensitively, and a repeated attribute overwrites the earlier
         // one.
         if (m_name == null) {
            m_name = name;   // Name-value pair must be first
            m_value = value;
         }
         else if (name.equalsIgnoreCase("Domain")) {
            m_domain = value; m_wasExplicitDomain = true;
         }
         else if (name.equalsIgnoreCase("Path")) {
            m_path = value; m_wasExplicitPath = true;
         }
         else if (name.equalsIgnoreCase("Secure")) {
            m_secure = true;
         }
         else if (name.equalsIgnoreCase("expires")) {
            // An Expires date that no formatter can parse is ignored, so the cookie stays
            // session-scoped.
            Date expDate = parseDate(value);
            if (expDate != null) {
               setExpiration( expDate.getTime() );
               setScopeSession(false);
            }
         }
      }
   }

   /**
    ** This method contains the Original RFC-2109 parsing protocol specification.
    **
    ** @param pairs NVPair array of cookie directive
    */
   protected void _parseV1(NVPair[] pairs) throws WebCrawlerException {

		boolean strict = (Config.instance().getCookieQualityControl() == 100);

      setExpiration(-1);
      setScopeSession(true);
      for (int i=0; i<pairs.length; i++) {
          if (pairs[i] == null) {
              continue;
          }
          String name = pairs[i].getName();
          if (name == null || name.length() == 0) {
              continue;
          }
          String value = (String)(pairs[i].getValue());
          if (m_name == null) {
              // As in version 0, the first named pair is the cookie itself, even if its name
              // matches an attribute name.
              m_name = name;   // Name-value pair must be first
              m_value = value;
          }
          // Comment
          //   RFC-2109 Section 4.3.1 (p22):
          //      'In Version 0, these fields are Domain, Path, and Secure; in
          //      Version 1, they are Comment, CommentURL, Discard, Domain,
          //      Max-Age, Path, Port, Version, and Secure.'
          else if (name.equalsIgnoreCase("Comment")) {
            // Just do nothing
          }
          // Domain
          else if (name.equalsIgnoreCase("Domain")) {
              m_domain = value;
              m_wasExplicitDomain = true;
          }
          // Max-Age
          else if (name.equalsIgnoreCase("Max-Age")) {
              try {
                long maxAge = Long.parseLong(value);
                // <0 -> Use our 1hr deafult
                if (maxAge < 0) {
                  if (strict)
                     throw new BadCookieAgeException(1073742923, m_requestURL, m_directiveRHS);
                  maxAge = 3600;  // 1 hour
                }

                // Max-Age 0 marks the cookie discarded, so isViable() returns false even though an
                // expiration is set.
                if (maxAge == 0 )
							    m_discard = true;

                // Example: Max-Age 60 gives the current time plus 60000 ms.
                setExpiration(System.currentTimeMillis() + (1000 * maxAge) );
                setScopeSession(false);
              }
              catch (NumberFormatException exc) {
                 throw new BadCookieAgeException(1073742923, m_requestURL, m_directiveRHS);
              }
          }
          // Path
          else if (name.equalsIgnoreCase("Path")) {
              m_path = value;
              m_wasExplicitPath = true;
          }
          // Secure
          else if (name.equalsIgnoreCase("Secure")) {
              m_secure = true;
          }
          // Version
          else if (name.equalsIgnoreCase("Version")) {
              try {
                  if (value != null) {
                      value = value.trim();
                  }
                  int version = Integer.parseInt(value);
                  // Versions above 1 are only logged; parsing continues. A non-numeric version
                  // throws.
                  if (version > 1) {
                     logger.warn(new BadCookieVersionException(1073742923, m_requestURL,
                                  m_directiveRHS).getCrawlerMessage());
                  }

              }
              catch (NumberFormatException exc) {
                  throw new BadCookieVersionException(1073742923, m_requestURL, m_directiveRHS);
              }
          }
      }
   }

    /**
     ** This method contains the RFC-2965 protocol specification.
     **   Fro RFC-2965 Section 3.2 (p2):
     **      "The syntax for the header is:
     **              set-cookie        =       "Set-Cookie2" ":" cookies
     **              cookies           =       1#cookie
     **              cookie            =       NAME "=" VALUE *(";" set-cookie-av)
     **              NAME              =       attr
     **              VALUE             =       value
     **              set-cookie-av     =       "Comment" "=" value
     **                               |       "CommentURL" "=" <"> http_URL <">
     **                               |       "Discard"
     **                               |       "Domain" "=" value
     **                               |       "Max-Age" "=" value
     **                               |       "Path" "=" value
     **                               |       "Port" [ "=" <"> portlist <"> ]
     **                               |       "Secure"
     **                               |       "Version" "=" 1*DIGIT
     **
     **      ...
     **
     **      value            =       word
     **      portlist         =       1#portnum
     **      portnum          =       1*DIGIT
     **      word             =       attr | quoted-string
     **
     ** @param pairs NVPair array of cookie directives
     */
      protected void _parseV2(NVPair[] pairs) throws WebCrawlerException {

		boolean strict = (Config.instance().getCookieQualityControl() == 100);

      setExpiration(-1);
      setScopeSession(true);
      for (int i=0; i<pairs.length; i++) {
          if (pairs[i] == null) {
              continue;
          }
          String name = pairs[i].getName();
          if (name == null || name.length() == 0) {
              continue;
          }
          String value = (String)(pairs[i].getValue());
          if (m_name == null) {
              m_name = name;   // Name-value pair must be first
              m_value = value;
          }

          // Comment
          //   RFC-2109 Section 4.3.1 (p22):
          //      'In Version 0, these fields are Domain, Path, and Secure; in
          //      Version 1, they are Comment, CommentURL, Discard, Domain,
          //      Max-Age, Path, Port, Version, and Secure.'
          else if (name.equalsIgnoreCase("Comment")) {
           // just do nothing
          }
          // CommentURL
          else if (name.equalsIgnoreCase("CommentURL")) {
              // just do nothing
          }
          // Discard
          else if (name.equalsIgnoreCase("Discard")) {
              m_discard = true;
          }
          // Domain
          else if (name.equalsIgnoreCase("Domain")) {
              m_domain = value;
              m_wasExplicitDomain = true;
          }
          // Max-Age
          else if (name.equalsIgnoreCase("Max-Age")) {
              try {
                long maxAge = Long.parseLong(value);
                // <0 -> Use our 1hr deafult
                if (maxAge < 0) {
                  if (strict)
                     throw new BadCookieAgeException(1073742924, m_requestURL,
                                         m_directiveRHS);
                  maxAge = 3600;  // 1 hour
                }
                if (maxAge == 0 )
							    m_discard = true;
                setExpiration(System.currentTimeMillis() + (1000 * maxAge));
                setScopeSession(false);
              }
              catch (NumberFormatException exc) {
                 throw new BadCookieAgeException(1073742924, m_requestURL,
                                         m_directiveRHS);
              }
          }
          // Path
          else if (name.equalsIgnoreCase("Path")) {
              m_path = value;
              m_wasExplicitPath = true;
          }
          // Port
          else if (name.equalsIgnoreCase("Port")) {
              // "Port" with no value means the port of the request URL.
              if (value == null) {
                  m_ports = new int[] { m_defaultPort };
              }
              else {
                  // Items are not trimmed, so " 81" fails to parse. A failing item throws in
                  // strict mode and is skipped otherwise; if no item parses, m_ports keeps its
                  // earlier value.
                  String[] items = value.split( ",", 0);
                  ArrayList list = new ArrayList();
                  for (int j = 0; j < items.length; j++) {
                      try {
                          list.add(Integer.valueOf(items[j]));
                      }
                      catch (Exception exc) {
                          if (strict)
                             throw new BadCookiePortException(1073742924, m_requestURL,
                                                     m_directiveRHS);
                      }
                  }
                  if (list.size() != 0) {
                      m_ports = new int[list.size()];
                      for (int j = 0; j < list.size(); j++) {
                          m_ports[j] = ((Integer)(list.get(j))).intValue();
                      }
                  }
              }
          }
          // Secure
          else if (name.equalsIgnoreCase("Secure")) {
              m_secure = true;
          }
          // Version
          else if (name.equalsIgnoreCase("Version")) {
              try {
                  if (value != null) {
                      value = value.trim();
                  }
                  int version = Integer.parseInt(value);
                  if (version > 1) {
                     logger.warn(new BadCookieVersionException(1073742924, m_requestURL,
                                      m_directiveRHS).getCrawlerMessage());
                  }

              }
              catch (NumberFormatException exc) {
                  throw new BadCookieVersionException(1073742924, m_requestURL,
                                     m_directiveRHS);
              }
          }
      }
   }

   /**
    ** A quoted string is described as follows:
    **
    **      vchar          =  <any US-ASCII character (octets 0 - 127)>
    **      quoted-pair    =  "\" CHAR
    **      qdtext         =  LWS | any vchar, obs-text
    **      quoted-string  =  ( <"> *(qdtext | quoted-pair) <"> )
    **
    ** @return ArrayList[2] where element 0 are beginnings of quoted
    **    strings; element 1 are ends of quoted strings
    */
   protected static ArrayList[] _findDQuotedStrings(String string) {
      // Lazy matching pairs quotes left to right, with each match running from one quote to the
      // next. Returns null, not empty lists, when there are no quoted strings.
      Matcher matcher = s_dqsPat.matcher(string);
      ArrayList starts = null;
      ArrayList ends = null;
      while (matcher.find()) {
         if (starts == null) {
            starts = new ArrayList();
            ends = new ArrayList();
         }
         starts.add(Integer.valueOf(matcher.start()));
         ends.add(Integer.valueOf(matcher.end()));
      }
      return(starts == null ? null : (new ArrayList[] { starts, ends }));
   }

   /**
    ** Split a comma-separated list of cookies, ignoring commas
    **    inside double-quoted strings.
    */
   protected static String[] _splitCSCookies(String string) {
      // A comma inside a quoted span is not a separator. Example: 'a="x,y", b=1' splits into
      // 'a="x,y"' and ' b=1'. A trailing comma yields an empty last element.
      int[] starts = null;
      int[] ends = null;
      ArrayList[] setData = _findDQuotedStrings(string);
      if (setData != null) {
         starts = new int[setData[0].size()];
         ends = new int[setData[1].size()];
         for (int i=0; i<setData[0].size(); i++) {
            starts[i] = ((Integer)(setData[0].get(i))).intValue();
         }
         for (int i=0; i<setData[1].size(); i++) {
            ends[i] = ((Integer)(setData[1].get(i))).intValue();
         }
      }
      ArrayList list = new ArrayList();
      int start = 0;
      for (int ix=-1;;) {
         ix = string.indexOf(',', ix + 1);
         if (ix < 0) {
            list.add(string.substring(start));
            return((String[])(list.toArray(new String[list.size()])));
         }
         boolean skip = false;
         if (starts != null) {
            for (int i=0; i<starts.length; i++) {
               // The end offsets are exclusive, matching Matcher.end().
               if (ix < ends[i] && ix >= starts[i]) {
                  skip = true;
                  break;
               }
            }
         }

         if (!skip) {
            list.add(string.substring(start, ix));
            start = ix + 1;
         }
      }
   }


   // *********************
   // **** MEMBERS ****
   // *********************
   /** Default port, taken from the request URL */
   protected int m_defaultPort = -1;

   /** <tt>true</tt> if the secure flag has been set */
   protected boolean m_secure;
   /** Version of cookie */
   protected int m_version = VER_0;
   /** Flag that indicates that the cookie is complete, viable and valid */
   protected boolean m_valid;
   /** RHS of Set-Cookie directive */
   protected String m_directiveRHS;
   /** Request URL */
   protected CURL m_requestURL;
   /** Rough storage size */
   protected int m_roughSize;

   // ******************
   // ****  PATTERNS  **
   // ******************

   /** Pattern to match a quoted string */
   protected static final Pattern s_dqsPat;

   /** RFC-2109 cookie (Philosophically, ';' is always preceeded
    ** with another character at
    **    the beginning of a buffer; so we do not need to worry about
    **    beginning-of-buffer cases) */
   protected static final String RE_2109_COOKIE = ";\\s*version\\s*=\\s*\"?[1-9]";
   protected static final Pattern s_2109Pattern;

   /** RFC-2965 cookie response: a Set-Cookie2 header followed by ':' */
   protected static final String RE_2965_COOKIE = "Set-Cookie2\\s*:";
   protected static final Pattern s_2965Pattern;

   static {
      s_dqsPat = Pattern.compile("\".*?\"");
      s_2109Pattern = Pattern.compile(
              RE_2109_COOKIE, Pattern.CASE_INSENSITIVE);
      s_2965Pattern = Pattern.compile(
              RE_2965_COOKIE, Pattern.CASE_INSENSITIVE);
   }

   /** End date & time of session */
   private long m_expiration;

   /** <code>true</code> if this is a session-scoped cookie */
   private boolean m_isScopeSession;
   /** Time that this cookie was received */
   private long sessionReceivedTime;

	/** Return size of this cookie when the name, value, path and domain elements
	 ** are used, but only a rough size. The "rough size" is derived by adding
	 ** lengths of the actual strings, plus the lengths of prefix and separators "name=", "domain=", etc.
	 */
	public int getRoughSize() {
		if (m_roughSize == 0) {
		    // Example: name "id", value "42", domain ".h.com" and path "/" give 2+2+4 + 6+4 + 1+4
		    // + 15 = 38. The result is cached, with 0 meaning not yet computed; name and value are
		    // non-null after the constructor succeeds.
		    m_roughSize = m_name.length() + m_value.length() + 4;
			if (m_domain != null)
				m_roughSize += m_domain.length() + 4;
			if (m_path != null)
				m_roughSize += m_path.length() + 4;

			m_roughSize += 15;
		}
		return m_roughSize;
	}

	private static void _checkCharacter(CURL curl, String directive) throws BadCookieDirectiveException {
		if (! Strings.isPrintableCharacter( directive))
			  throw new BadCookieDirectiveException(1073744471, curl, directive);
	}

   /**
    * Tries each formatter in array order and returns the first successful parse, or null when none
    * matches the trimmed text.
    */
   private Date parseDate(String date) {
   	Date parseDate = null;
   	if (date == null) {
   		return null;
   	}
   	String dateTrimmed = date.trim();
      for (int i=0;i<simpleDateFormat.length; i++) {
	      try {
	     	parseDate = null;
		     // SimpleDateFormat keeps mutable state while parsing, so every parse locks the shared
		     // array; the lock must cover every use of these instances.
		     synchronized (simpleDateFormat) {
		        parseDate = simpleDateFormat[i].parse(dateTrimmed);
		     }
		     if (parseDate != null) {
		        break;
		     }
		  }
		  catch (ParseException e) {
		   	parseDate = null;
		  }
      }
      return parseDate;
   }




   /** Is the cookie's expiration date in the past?
    ** @return <tt>true</tt> if the cookie is expired
    */

   public boolean isExpired() {


      // An expiration equal to the current time counts as expired, and the -1 of a session cookie
      // is always expired.
      if (getExpiration() > System.currentTimeMillis()) {
         return(false);
      }

      return(true);

}

   /** Get the expiration date & time for this data element. After this
    **   time, the element may no longer be returned to callers.
    ** @return expiration time
    */
   protected long getExpiration() {
      return(m_expiration);
   }

   /** Set the expiration date & time for this data element.
    ** @param stamp expiration time
    */
   protected void setExpiration(long stamp) {
      m_expiration = stamp;
   }

   protected boolean isScopeSession() {
      return m_isScopeSession;
   }
   protected void setScopeSession(boolean isScopeSession) {
      m_isScopeSession = isScopeSession;
   }

   protected boolean m_discard = false;

   public boolean isDiscarded() {
       return m_discard;
   }
	public long getSessionReceivedTime() {
		return sessionReceivedTime;
	}
	private void setSessionReceivedTime(long sessionReceivedTime) {
		this.sessionReceivedTime = sessionReceivedTime;
	}
}
