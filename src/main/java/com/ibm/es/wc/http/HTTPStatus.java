package com.ibm.es.wc.http;

/**
 * An interface containing values used by the crawler for URL status.
 */
public interface HTTPStatus
{
    /**
     * Null value
     */
    public static final int S_NULL                =   0;

    /**
     * (200) OK -- The request has succeeded
     */
    public static final int S_OKAY                = 200;

    /**
     * (300) Multiple Choices -- The requested resource is available at multiple
     *       locations.
     */
    public static final int S_MULTIPLE_CHOICES    = 300;

    /**
     * (301) MOVED PERMANENTLY -- The requested resource has been assigned a new
     *       permanent URI and any references to this resource should use one of
     *       the returned URIs.  HTTP/1.1 clients should automatically redirect
     *       the request to that address.
     */
    public static final int S_MOVED_PERMANENTLY   = 301;

    /**
     * (302) FOUND -- The requested resource resides temporarily under a different
     *       URI. Since this redirection may be altered on occasion, the client
     *       should continue to use the Request-URI for future requests.
     */
    public static final int S_FOUND               = 302;
    
    /**
     * (400) BAD REQUEST -- The request could not be understood by the server
     *       due to malformed syntax. The client should not repeat the request
     *       without modifications.
     * <BR>
     * (404) NOT FOUND -- The server has not found anything matching the 
     *        Request-URI. No indication is given of whether the condition is
     *        temporary or permanent.
     * <BR>
     * (410) GONE -- The requested resource is no longer available at the server
     *       and no forwarding address is known. This condition should be assumed
     *       to be permanent.
     */
    public static final int S_BAD_REQUEST         = 400;
    public static final int S_NOT_FOUND           = 404;
    /**
     * Lacks the S_ prefix of the other status names.
     */
    public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int S_GONE                = 410;

    /**
     * (500) Internal Server Error -- The server encountered an unexpected
     *       condition which prevented it from fulfilling the request.
     */
    public static final int S_INTERNAL_SERVER_ERROR = 500;

    /** 
     * Read error
     */
    public static final int S_READ_ERROR          = 611;

    /** 
     * Connect failure
     */
    public static final int S_CONNECT_FAILURE     = 612;
    
    /** 
     * Read timeout
     */
    public static final int S_READ_TIMEOUT        = 613;
    
    /**
     * SSL handshake error
     */
    public static final int S_SSL_HANDSHAKE       = 614;

    /** 
     * Other read error
     */
    public static final int S_OTHER_READ_ERROR    = 615;
    
    /** 
     * FBA authentication failure
     */
    public static final int S_FBA_FAILURE         = 616;

    /** 
     * Invalid redirect
     */
    public static final int S_INVALID_REDIRECT    = 618;

      /** 
     * Minimum exclusion code
     */
    public static final int S_MIN_EXCLUSION_CODE  = 700;

    /**
     * End of header not found
     */
    public static final int S_NO_HEADER_END        = 700;
    
    /**
     * Error parsing header
     */
    public static final int S_HEADER_PARSE_ERROR   = 710;
    
    /** 
     * No status line
     */
    public static final int S_NO_STATUS_LINE       = 720;
    
    /** 
     * HTML parsing error
     */
    public static final int S_HTML_PARSE_ERROR     = 730;
    
    /** 
     * Robots exclusion 
     */
    public static final int S_ROBOTS_EXCLUSION     = 740;

    /** 
     * Webspace exception, remote
     */
    public static final int S_WEBSPACE             = 760;

    /** 
     * Webspace exception, local
     */
    public static final int S_WEBSPACE_LOCAL       = 761;
    
    /** 
     * Protocol not allowed
     */
    public static final int S_PROTOCOL             = 770;

    /** 
     * URL is excluded specifically (domain, regex)
     */
    public static final int S_EXCLUDED             = 780;

    /** 
     * URL hashes the same as one already found in RDS 
     */
    public static final int S_DUP_RDS_HASH         = 785;

    /** 
     * Invalid or malformed URL 
     */
    public static final int S_INVALID_URL          = 786;

    /**
     * Maximum exclusion code
     */
    public static final int S_MAX_EXCLUSION_CODE   = 799;

    /**
     * Could not extract content from archive
     */
    public static final int S_ARCHIVE_EXTRACT_FAIL = 800;

    /**
     * We wish to index this url even though it resulted in a non-parsed status
     */
    public static final int S_DONT_INDEX_GOOD_CONTENT = 2004;

    /**
     * The page contents indicate a redirect
     */
    public static final int S_SOFT_REDIRECT = 3020;

    /**
     * Returned status was extreme,  Doesn't relate to single URL specifically
     */
    public static final int S_ROBOTS_EXCLUSION_EXTREME = 4044; 

    /**
     * robots.txt was too long and was truncated.
     */
    public static final int S_ROBOTS_TXT_TRUNCATED = 4045;
    
    /**
     * Status to indicate this URL should be removed from the index
     */
    public static final int S_URL_FOR_REMOVAL     = 9000;
}
