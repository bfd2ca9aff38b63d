package com.ibm.es.wc.js;

import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.Strings;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans script text for quoted URLs: absolute http or https ones, and root-relative paths that
 * follow "(" or "=". All work is done in the constructor.
 */
public class JS0 
{

    /**
     * Constructor.
     *
     * @param       url	the URL to be parsed, also used as base url.
     * @param       js java script code.
     */
    public JS0(CURL url, String js)
    throws MalformedURLException
    {
    	this(url,null,js);    
    } // end JS0
    /**
     * Another constructor.
     *
     * @param		url	the URL to be parsed.
     * @param       baseURL base url for resolving relative links; the url is used if null
     * @param       js java script code.
     */
    public JS0(CURL url, CURL baseURL, String js)
    throws MalformedURLException
    {
        m_url = url;
        // Relative links resolve against baseURL when it is given, otherwise against the script's
        // own URL.
        m_baseURL = (baseURL != null) ? baseURL : url; // default base url
        m_documentContent = js;
        _findLinks();
    } // end JS0

    /**
     * return absolute links array list
     * @return ArrayList of Absolute links.
     */
    public ArrayList<CURL> getAbsoluteLinks()
    {
        // The live list is returned, not a copy, so changes made by the caller show up in this
        // object.
        return m_abs;
    }

    /**
     * @return the absolute links, one per line
     */
    public String getAbsString()
    {
        StringBuffer sb = new StringBuffer();
        for ( int i=0; i<m_abs.size(); i++ )
            sb.append(m_abs.get(i).toString()).append("\n");
        return sb.toString();
    }

    /**
     * return relative links array list
     * @return ArrayList of relative links
     */
    public ArrayList<CURL> getRelativeLinks()
    {
        return m_rel;
    }

    /**
     * @return the relative links, one per line
     */
    public String getRelString()
    {
        StringBuffer sb = new StringBuffer();
        for ( int i=0; i<m_rel.size(); i++ )
            sb.append(m_rel.get(i).toString()).append("\n");
        return sb.toString();
    }
    
    /**
     * Lists the absolute and then the relative links, one per line.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for ( int i=0; i<m_abs.size(); i++ )
        {
            sb.append(m_abs.get(i).toString()).append("\n");
        }
        for ( int i=0; i<m_rel.size(); i++ )
        {
            sb.append(m_rel.get(i).toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Find all links in the script content, and put the URLs in the appropriate lists. 
     */
    protected void _findLinks() {

        String content = m_documentContent;
        // Null or empty script content leaves both lists empty.
        if ( content == null || content.length() == 0 )
            return;

        Matcher matcher = s_p0.matcher(content);
        // Each search starts where the last match ended, so matches never overlap. The lazy ".*?"
        // stops at the first quote of either kind.
        for (int prev=0; matcher.find(prev); prev=matcher.end())
        {
            String captured = matcher.group();
            if (captured == null)
                continue;
            int length = captured.length();
            // A match always begins and ends with a quote. Fewer than 3 characters means nothing
            // lies between them.
            if ( length < 3 )
                continue; // need to start and end with a quote, and have some stuff in between. 

            captured = captured.substring(1,length-1); // cut the quotes off
            captured = captured.trim();
            if ( captured.length() == 0 )
                continue;

            CURL absURL = new CURL(captured);
            if ( !absURL.isValid() )
                continue;

            if ( !Strings.isURLPathCharacter(absURL.toString()) )
            {
                //
                // This is rather bad practice here because the offending
                // url gets trashed. The urls format should be valid if junked,
                // but if the valid/invalid path characters have not been determined,
                // then the following case can happen.
                //

                continue;
            }

            // now, we check to see if the link has been encountered before.
            if ( m_hashes.add(absURL.getURLHash()) == true )
                m_abs.add(absURL);
        }


        matcher = s_p2.matcher(content);

        for (int prev=0; matcher.find(prev); prev=matcher.end())
        {
            String captured = matcher.group();
            if ( captured == null )
                continue;
            int length = captured.length();
            // The shortest useful match is "(" or "=", then a quote, a slash and a closing quote.
            if ( length < 4 )
                continue; // must start with an open parentheses or equal sign, and have at least two quotes, and have some stuff in between.

            // find the quote the url is wrapped in
            //
            int quote1 = captured.indexOf('"');
            int quote2 = captured.indexOf('\'');
            int quote = quote1;
            // Whichever quote character comes first in the match is taken as the opening quote.
            if ( quote < 0 || ( quote2 >= 0 && quote2 < quote1 ) )
                quote = quote2;

            if ( quote < 0 || quote+1 >= length )
                continue;

            int quote_end = captured.indexOf(quote==quote1?'"':'\'', quote+1);
            // The gap quote_end-quote must be between 2 and 1025, so the path holds 1 to 1024
            // characters. A missing closing quote gives -1 and fails the first test.
            if ( quote_end-quote < 2 || quote_end-quote > 1025 )
                continue;

            captured = captured.substring(quote+1,quote_end);

            captured = captured.trim();

            CURL relURL = new CURL(m_baseURL, captured);

            if ( !relURL.isValid() )
                continue;

            if ( !Strings.isURLPathCharacter(relURL.toString()) )
            {
                //
                // This is rather bad practice here because the offending
                // url gets trashed. The urls format should be valid if junked,
                // but if the valid/invalid path characters have not been determined,
                // then the following case can happen.
                //

                continue;
            }
            // check to see if this has been encountered before
            if ( m_hashes.add(relURL.getURLHash() ) == true )
                m_rel.add(relURL);
        }
    } // end _findLinks



    protected CURL m_url; 
    protected String m_documentContent;

    protected CURL m_baseURL; 

    protected ArrayList<CURL> m_abs = new ArrayList<CURL>(); // absolute URLs by value
    protected ArrayList<CURL> m_rel = new ArrayList<CURL>(); // relative URLs by value
    protected HashSet<Hash64> m_hashes = new HashSet<Hash64>(100); // URl hashes 

    protected static final Pattern s_p0 = Pattern.compile("[\"']\\s*https?://.*?[\"']",Pattern.CASE_INSENSITIVE);  // pattern for absolute urls

    /**
     * The "/[^/]" part requires a single leading slash. This rules out protocol-relative "//host"
     * links and leaves only root-relative paths.
     */
    protected static final Pattern s_p2 = Pattern.compile("[\\(=]\\s*[\"']\\s*/[^/].*?[\"']",Pattern.CASE_INSENSITIVE); // pattern for relative url



} // end class JS0
