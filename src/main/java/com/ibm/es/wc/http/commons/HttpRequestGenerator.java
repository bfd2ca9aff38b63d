/*
 * Builds the text of an HTTP GET request for one crawl record; nothing is sent here. The request
 * line carries the full URL when the record is proxied and only the server-local part otherwise,
 * plus the protocol version read from the HttpClient parameters. User-Agent and Host come next,
 * then optional basic authorization, the proxy credential, a Cookie line built from the client's
 * cookie state, and any extra headers collected through the setters. A blank line closes the
 * header block.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.util.Base64;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.IPProto;
import com.ibm.es.wc.sql.CrawlRec;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpVersion;

public class HttpRequestGenerator {

    private static final String CRLF = "\r\n";
    
    HttpClient httpClient;
    HttpClientAuth auth;
    CrawlRec crawlRec;
    
    List<Header> requestHeaderList;
    public HttpRequestGenerator(HttpClient httpClient, CrawlRec crawlRec) {
        this.httpClient = httpClient;
        this.crawlRec = crawlRec;
        auth = null;
        // Both start empty: a null auth omits the Authorization line and a null list adds no extra
        // headers.
        requestHeaderList = null;
    }
    public void setHttpClinetAuth(HttpClientAuth auth) {
        this.auth = auth;
    }
    /**
     * Adds to headers set earlier instead of replacing them; the list is created on first use.
     */
    public void setRequestHeaderList(List<Header> headerList) {
        if (requestHeaderList == null) {
            requestHeaderList = new ArrayList<Header>();
        }
        requestHeaderList.addAll(headerList);
    }
    public void setRequestHeader(Header header) {
        if (requestHeaderList == null) {
            requestHeaderList = new ArrayList<Header>();
        }
        requestHeaderList.add(header);
    }
    public String generateHttpGetRequest() {
        StringBuilder get = new StringBuilder();
        
        CURL curl = crawlRec.getURL();
        HttpVersion protoVersion = (HttpVersion)httpClient.getParams().getParameter("http.protocol.version");
           
        get.append("GET ").append(
            (crawlRec.isProxied())?curl.toString():curl.getServerLocalPart()).append(" ").append(protoVersion).append(CRLF);
        get.append("User-Agent: ").append(Config.instance().getUserAgent()).append(CRLF);
        get.append("Host: ").append(curl.getHostname());
        // The port is written only when it differs from the standard port of the URL's protocol,
        // so HTTP on port 8080 gives "Host: name:8080" while port 80 gives "Host: name".
        if (curl.getPort() != IPProto.getStandardPort(curl.getProtocolNumber()))
            get.append(":").append(curl.getPort());
        get.append(CRLF);
        
        appendBasicAuth(get);
        appendProxyBasicAuth(get);
        appendCookies(get);
        
        if (requestHeaderList != null) {
            // No CRLF is appended here, so each header's string form must end its own line.
            for (Header header : requestHeaderList)
                get.append(header);
        }
        
        // The empty line marks the end of the headers; the request has no body.
        get.append(CRLF);
        return get.toString();
    }
    
    private void appendBasicAuth(StringBuilder get) {
        if (auth != null) {
            String authb64 =
                (auth.getUserName()+ ":" +auth.getPassword());
            // Basic scheme: "user:password" is Base64-encoded, using the platform default charset
            // for the bytes.
            String authStr = Base64.encode(authb64.getBytes());
            get.append("Authorization: Basic ").append(authStr).append(CRLF);
        }
    }
    
    private void appendProxyBasicAuth(StringBuilder get) {
        HTTPProxy proxy = crawlRec.getProxy();
        if (proxy != null) {
            // The proxy's credential string is written as a complete header line; only the CRLF is
            // added here.
            get.append(proxy.getHTTPBasicCredential()).append(CRLF);
        }
    }
    
    private void appendCookies(StringBuilder get) {
        
        Cookie cookies[] = httpClient.getState().getCookies();
        if (cookies == null || cookies.length == 0)
            return;
        
        get.append("Cookie: ");
        // The version of the first cookie governs the whole line. Version 0 writes only
        // name="value" pairs, while a higher version adds $Version once and $Path and $Domain for
        // each cookie that has them.
        int version =  cookies[0].getVersion();
        if (version > 0) get.append("$Version=\"").append(version).append("\"; ");
        
        for (Cookie cookie : cookies) {
            // Example: version-0 cookies a=1 and b=2 produce Cookie: a="1"; b="2" once the
            // trailing separator is removed below.
            get.append(cookie.getName()).append("=\"").append(cookie.getValue()).append("\"; ");
            if (version > 0) {
                if (cookie.getPath() != null)
                    get.append("$Path=\"").append(cookie.getPath()).append("\"; ");
                if (cookie.getDomain() != null)
                    get.append("$Domain=\"").append(cookie.getDomain()).append("\"; ");
            }
        }
        
        // drop the trailing "; " separator
        get.delete(get.length()-2,get.length()).append(CRLF);
        
    }
    
}
