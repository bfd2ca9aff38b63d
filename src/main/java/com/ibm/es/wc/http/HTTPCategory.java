package com.ibm.es.wc.http;

/**
 * A class that characterizes HTTP response status codes
 */
public class HTTPCategory implements HTTPStatus
{
    /**
     * Returns true if the response can be accepted for parsing
     * @param code
     * @return true if accepted
     */
    public static boolean hasContentForParser(int code)
    {
        // Redirects count as parseable, as does a soft redirect, whose page body shows the
        // redirect.
        return ((code >= 200 && code < 400) || (code == S_SOFT_REDIRECT));
    }

    /**
     * Returns true if the response has content
     * @param code
     * @return true if the response has content
     */
    public static boolean hasContent(int code)
    {
    	// Like hasContentForParser, and also accepts S_DONT_INDEX_GOOD_CONTENT (2004).
    	return ((code >= 200 && code < 400) || code == S_DONT_INDEX_GOOD_CONTENT || code == S_SOFT_REDIRECT);
    }
    
    /**
     * Returns true if the site returned an error status
     * @param code
     * @return true if the site returned an error status
     */
    public static boolean accessProblem(int code)
    {
        // Covers HTTP 4xx/5xx and the crawler's own 6xx read and connect errors, but not the 7xx
        // exclusion codes.
        return (code >= 400 && code < 700);
    }
    
    /**
     * Returns true if the status code indicates a redirect or soft redirect
     * @param code
     * @return true if the status code indicates a redirect
     */
    public static boolean redirect(int code)
    {
        return (code == S_MOVED_PERMANENTLY || code == S_FOUND || code == S_SOFT_REDIRECT);
    }
    /**
     * Returns true if the code indicates a successful response
     * @param code
     * @return true if the code indicates a successful response
     */
    public static boolean successful(int code)
    {
        return (code >= 200 && code < 300);
    }
    
    /**
     * Returns true if the site has indicated that it is temporarily unable to serve
     * the request
     * @param code
     * @return true if the site has indicated that it is temporarily unable to serve
     *       the request
     */
    public static boolean tempUnavailable(int code)
    {
        // Inclusive upper bound, so 700 (S_NO_HEADER_END) counts as temporary while accessProblem
        // excludes it; codes below 200, including S_NULL (0), also count.
        return ((code >= 400 && code <= 700) || code < 200);
    }
    
    /**
     * Returns true if the site response indicates that the whole site (all URLs) should be ruled out
     * @param code
     * @return true if the site response indicates that the whole site (all URLs) should be ruled out
     */
    public static boolean ruledOut(int code)
    {
        // The whole 700..799 exclusion range counts, plus S_ROBOTS_EXCLUSION_EXTREME (4044).
        return ((code >= S_MIN_EXCLUSION_CODE && code <= S_MAX_EXCLUSION_CODE)
           || code == S_ROBOTS_EXCLUSION_EXTREME);
    }
    
    /**
     * Returns true if the site responded with a server or connection side problem.
     * @param code
     * @return true if the site responded with a server or connection side problem
     */
    public static boolean serverOrConnectionProblem(int code)
    {
        return (code >= 500 && code < 700);
    }
    
    /**
     * Returns true if the response indicates that no robots rules are in force
     * @param code
     * @return true if the response indicates that no robots rules are in force
     */
    public static boolean robotsNotInForce(int code)
    {
        // A robots.txt that is missing, gone or rejected as a bad request imposes no rules.
        return (code == S_NOT_FOUND || code == S_BAD_REQUEST || code == S_GONE);
    }
    
    /**
     * Returns true of the response code corresponds to a connection to an HTTP server
     * @param code
     * @return true of the response code corresponds to a connection to an HTTP server
     */
    public static boolean talkedToServer(int code)
    {
        // Codes 0..499 mean the server answered; 5xx and the crawler's 6xx/7xx codes do not count,
        // while S_SOFT_REDIRECT (3020) does.
        return ((code >= 0 && code < 500) || code == S_SOFT_REDIRECT);
    }
}
