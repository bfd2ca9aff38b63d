package com.ibm.es.wc.http.commons;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class HttpClientUtil
{
  /**
   * Creates a URL with the Host encoded and path segments encoded URL Encoding. 
   * @param urlStr a URL string to encode.
   * @return URL the new encoded URL. 
   * @exception MalformedURLException  if an error occurs in a URL parameter
   * @exception UnsupportedEncodingException
   */
  public static URL getEncodedURL(String urlStr) throws 
	  MalformedURLException, UnsupportedEncodingException {
    if (urlStr == null || urlStr.length() == 0) {
      return null;
    } 
    return getEncodedURL(new URL(urlStr));
  }

  /**
   * Creates a URL with the Host field and path segments encoded with URLEncoder.encode(String, ENC);
   * @param url a URL to encode.
   * @return URL the new encoded URL. 
   * @exception MalformedURLException  if an error occurs in a URL parameter
   * @exception UnsupportedEncodingException
   */
  public static URL getEncodedURL(URL url) throws 
	  MalformedURLException, UnsupportedEncodingException {
    if (url == null) {
      return null;
    }
    String filePath = url.getFile();
    if (filePath != null) {
      // Splitting on '/', ';' and '?' drops those delimiters and empty segments, so the rebuilt
      // path joins everything with '/'. For example, "/a//b;x?q=1" becomes "/a/b/x/q=1".
      StringTokenizer st = new StringTokenizer(filePath, "/;?");
      StringBuilder sb = new StringBuilder();
      while (st.hasMoreTokens()) {
        String segment = st.nextToken();
        // Only segments with a character above U+0080 are encoded, and then in full. URLEncoder
        // also turns '=' and '&' inside such a segment into escapes.
        if (isEncodingRequired(segment)) {
          segment = URLEncoder.encode(segment, "UTF-8");
        }
        sb.append("/").append(segment);
      }
      filePath = sb.toString();
    }
    // The host is passed through URLEncoder as well.
    String host = URLEncoder.encode(url.getHost(), "UTF-8");
    return new URL(url.getProtocol(), host, url.getPort(), filePath);
  }

  public static boolean isEncodingRequired(String text) {
    for (int i=0; i<text.length(); i++) {
      if (text.charAt(i) > '\u0080') {
        return true;
      }
    }
    return false;
  }

  /**
   * Makes a reversed domain name. Terminates the reversed domain name with '.'. 
   * Trims prefix '.' if exists. Multiple '.' will be considered as a part in the domain name.
   */
  public static String getReverseDomain(String domain) {
    if (domain == null || domain.length() == 0) {
      return "";
    } 
    if (domain.startsWith(".")) {
      domain = domain.substring(1);
    }
    StringBuilder sb = new StringBuilder();
    // The limit -1 keeps empty parts, so doubled or trailing dots appear as empty labels. For
    // example, "a.b.com" gives "com.b.a." and "a..b" gives "b..a.".
    String[] domains = domain.split("\\.", -1);
    for (int i = domains.length-1; i >= 0; i--) {
      sb.append(domains[i]).append('.');
    } 
    return sb.toString();
  }

  /**
   * Trims normal characters '.' at both ends
   * @param str input with no null and the length > 0
   */
  public static String trimDots(String str) {
    int start = 0;
    for (int i=0; i < str.length() && str.charAt(i) == '.'; i++) {
      start++;
    } 
    int end = str.length()-1;
    for (int i=end; i >= start && str.charAt(i) == '.'; i--) {
      end--;
    } 
    return str.substring(start, end+1); 
  } 

  /**
   * Trims normal characters '/' at both ends
   * @param str input with no null and the length > 0
   * @return "/"+path without '/' at its head and tail
   */
  public static String trimSlashes(String str) {
    int start = 0;
    for (int i=0; i < str.length() && str.charAt(i) == '/'; i++) {
      start++;
    } 
    int end = str.length()-1;
    for (int i=end; i >= start && str.charAt(i) == '/'; i--) {
      end--;
    } 
    // For example, "//a/b/" becomes "/a/b".
    return "/" + str.substring(start, end+1); 
  } 

  /**
   * truncate the host name (the foremost) from the domain name, and return the rest.
   * it returns null if the domain name contains no '.'.
   */  
  public static String getDomainPostfix(String domain) {
    int ix = domain.indexOf('.');
    if (ix < 0) {
      return null;  //no postfix left
    }
    return domain.substring(ix+1);
  }

  /**
   * Truncate the trailing file/dir name from a path name, and return the rest. 
   * Return "/" if path is like /xxx, It returns null if path is like "/". 
   * It means we don't need to visit that location any more. 
   */  
  public static String getPathPrefix(String path) {
    // For example, "/a/b" gives "/a", "/a" gives "/", and "a" gives null.
    if ("/".equals(path)) {
      return null;  //the root has no prefix
    }
    int ix = path.lastIndexOf('/');
    if (ix < 0) {
      return null; //probably path is "" or not starting with '/'
    }
    if (ix == 0) {
      return "/";
    }
    return path.substring(0, ix);
  }
}
