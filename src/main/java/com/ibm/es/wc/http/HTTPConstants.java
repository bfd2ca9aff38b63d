/*
 * Collects string and port constants for building HTTP requests and checking responses: line
 * terminators, scheme names with their default ports, version tokens and method names.
 */
package com.ibm.es.wc.http;

/**
 * An interface to hold all of the constants used in HTTP (Fetcher, etc)
 */
public interface HTTPConstants
{
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String CRLF = "\r\n";

    public static final String PROTOCOL_HTTP  = "http";
    public static final String PROTOCOL_HTTPS = "https";

    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;

    public static final String HTTP_VER_10 = "HTTP/1.0";
    public static final String HTTP_VER_11 = "HTTP/1.1";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_CONNECT = "CONNECT";

    /**
     * The trailing space lets the agent value be appended directly after the header name.
     */
    public static final String REQUEST_HEADER_AGENT = "User-Agent: ";

    public static final String RESULT_HTTP10_FOUND = "HTTP/1.0 200";

}
