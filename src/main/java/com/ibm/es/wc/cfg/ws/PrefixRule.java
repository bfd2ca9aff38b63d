/*
 * Turns an "allow prefix" or "forbid prefix" rule line into a regular-expression string that a
 * whole URL must match, adding a port part to the host when the rule names none. _parse runs the
 * third token through Strings.getURLStringWithWildcard and then edits the host-and-port segment
 * between "//" and the next '/', and getREText exposes the result. main runs a table of rule, URL
 * and expected-result triples through _check and _test, which compile the expression and match it
 * against the URL's CURL string.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrefixRule extends AbstractRule {

    // regular expression for URL to be crawled
    String m_reText = null;

    /**
     * _parse runs right after the superclass constructor has taken the sense, tokens and original
     * text, so a malformed rule fails at construction.
     */
    PrefixRule(int sense, String[] data, String originalText)
            throws WebCrawlerException {
        super(sense, data, originalText);
        _parse();
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        if (m_sense == S_RS_ALLOW) {
            buff.append("allow prefix ");
        } else {
            buff.append("forbid prefix ");

        }
        buff.append(m_reText);

        return buff.toString();
    }

    /**
     * Returns the expression after port handling, which _test compiles with Pattern.
     */
    String getREText() {
        return m_reText;
    }

    protected void _parse() throws WebCrawlerException {
        // Exactly three tokens are required: the sense word, "prefix" and the URL pattern.
        if (m_parsedText == null || m_parsedText.length != 3) {
            int length = (m_parsedText == null) ? -1 : m_parsedText.length;
            String objLengthStr = ((length == -1) ? "null" : "" + length);
            throw new InvalidRuleArgCountException(1073742226, "prefix", 3, objLengthStr, m_originalText);
        }
        m_reText = Strings.getURLStringWithWildcard(m_parsedText[2]);
        // Without "//" there is no host segment to edit, so patterns such as "http*" or "*" are
        // kept as returned.
        int schemeEnd = m_reText.indexOf("//");
        if (schemeEnd < 0)
        {
            return;
        }

        // The host segment ends at the first '/' after "//", or at the end of the string when
        // there is no path.
        int pathBegin = m_reText.indexOf('/', schemeEnd + 2);
        if (pathBegin < 0)
        {
            pathBegin = m_reText.length();
        }

        String hostport = m_reText.substring(schemeEnd + 2, pathBegin);
        // A host segment ending in '*' already matches any port text, so no port part is added.
        if (hostport.charAt(hostport.length()-1) == '*')
        {
            return;
        }

        // lastIndexOf finds the colon of a port written after a bracketed address, as in
        // "[::1]:8080"; a position of 0 or less goes to the else branch as if no port were given.
        int portbegin = hostport.lastIndexOf(':');

        if (portbegin > 0)
        {
            int bracketIndex = hostport.lastIndexOf(']');
            if (bracketIndex > portbegin)
            {
                StringBuffer buff = new StringBuffer();
                String dayamedRegexPort = ":[0-9]+";
                // In this clause, the original RE does not specify port explicitly.
                // dynamically add port RE to original RE
                buff.append(m_reText.substring(0, pathBegin));
                buff.append(dayamedRegexPort);
                if (pathBegin < m_reText.length())
                {
                    buff.append(m_reText.substring(pathBegin));
                }
                m_reText = new String(buff);
                return;
            }
        }
        else // no port specified, add default port
        {
            StringBuffer buff = new StringBuffer(64);

            if (pathBegin < m_reText.length())
            {
                buff.append(m_reText.substring(0, pathBegin));
                buff.append(":[0-9]+");
                buff.append(m_reText.substring(pathBegin));
            }
            else if (pathBegin == m_reText.length()) // no path part at all!
            {
                buff.append(m_reText.substring(0, pathBegin));
                if (m_reText.startsWith("http:"))
                {
                    buff.append(":80");
                }
                else if (m_reText.startsWith("https:"))
                {
                    buff.append(":443");
                }
                else // protocol unknown, o.k.? still we really don't know default port
                {
                    // Any other scheme has no default port here, so any digits are accepted.
                    buff.append(":[0-9]+");
                }
            }
            else // no port specified, add default port
            {
                buff.append(m_reText.substring(0, pathBegin));
                buff.append(":[0-9]+");
            }
            m_reText = new String(buff);
        }
        return;
    }

    /**
     * main method for test
     */
    public static void main(String[] argv) {
        // Each group of three entries is a rule line, a URL and the expected result of _test.
        String[] str = { "allow prefix http*", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "allow prefix *", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "forbid prefix http*", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "forbid prefix *", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http://*.vendor.example/*", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "allow prefix http://*.vendor.example:*/*", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "allow prefix http*://*.vendor.example/*", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "allow prefix http://*.vendor.example", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http://*.vendor.example:80", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http*://*.vendor.example", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http://*.vendor.example:81", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix HTTP://*.vendor.example", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http://alpha.vendor.example/hoge", "http://alpha.vendor.example:80/hoge?A=7", "false",
            "allow prefix http://alpha.vendor.example/hoge?A=7", "http://alpha.vendor.example:80/hoge?A=7", "true",
            "allow prefix http*", "http://alpha.vendor.example:80/hoge\\?A=7", "true",
            "allow prefix *", "http://alpha.vendor.example:80/hoge\\?A=7", "true",
            "forbid prefix http*", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "forbid prefix *", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://*.vendor.example/*", "http://alpha.vendor.example:80/hoge\\?A=7", "true",
            "allow prefix http://*.vendor.example:*/*", "http://alpha.vendor.example:80/hoge\\?A=7", "true",
            "allow prefix http*://*.vendor.example/*", "http://alpha.vendor.example:80/hoge\\?A=7", "true",
            "allow prefix http://*.vendor.example", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://*.vendor.example:80", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http*://*.vendor.example", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://*.vendor.example:81", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix HTTP://*.vendor.example", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://alpha.vendor.example/hoge", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://alpha.vendor.example/hoge?A=7", "http://alpha.vendor.example:80/hoge\\?A=7", "false",
            "allow prefix http://intranet-host.example/*", "http://intranet-host.example/urlpath", "true",
            "allow prefix http://intranet-host.example/*", "http://intranet-host.example/urlpath/", "true",
            "fobid prefix http://intranet-host.example/*", "http://intranet-host.example/urlpath", "false",
            "fobid prefix http://intranet-host.example/*", "http://intranet-host.example/urlpath/", "false",
            "allow prefix http://intranet-host.example/", "http://intranet-host.example/urlpath", "false",
            "allow prefix http://intranet-host.example/", "http://intranet-host.example/urlpath/", "false",
            "allow prefix http://tildehost.example/%7Eurlpath/*", "http://tildehost.example/~urlpath/urlpath1", "false",
            "allow prefix http://tildehost.example/~urlpath/*", "http://tildehost.example/~urlpath/urlpath2", "true"
        };

        try {
            // Steps by three so that str[i], str[i+1] and str[i+2] form one case, which needs the
            // table length to stay a multiple of three.
            for(int i = 0; i < str.length; i+=3)
            {
            	System.out.println("testcase[" + i/3 + "]");
            	_check(new String[] {str[i]}, str[i+1], new boolean[] {Boolean.parseBoolean(str[i+2])});
            }
            System.out.println("");
            System.out.println("All testcases were completed successfully.");
        } catch (Throwable e) {
        	e.printStackTrace();
        	System.out.flush();
        	System.err.flush();
        	System.err.println("");
            System.err.println("A testcase was failed.");
        }        
    }
    
    /**
     * rule and expected are parallel arrays; a null rule is skipped, and the first mismatch prints
     * its details and throws RuntimeException.
     */
    private static void _check(String rule[], String url, boolean expected[])
    	throws Exception {
        for (int i = 0; i < rule.length; i++) {
            if (rule[i] != null) {
                boolean actual = _test(rule[i], url);
                if(actual != expected[i])
                {
                	System.out.println("");
                	System.out.println("\t" + "number of rule:" + i);
                	System.out.println("\t" + "prefix rule:" + rule[i]);
                    System.out.println("\t" + "url:" + url);
                    System.out.println("\t" + "actual:" + actual);
                    System.out.println("\t" + "expected:" + expected[i]);
                    throw new RuntimeException("Invalid results");
                }
            }
        }
    }

    private static boolean _test(String argv, String url)
    	throws Exception {

        String[] sa = argv.split("[ \t]+", -1);
        PrefixRule rule;
        int sense;
        // Any first word other than "allow", including a misspelling, gives forbid sense.
        if(sa[0].equals("allow"))
        {
        	sense = WSConstants.S_RS_ALLOW;
            rule = new PrefixRule(WSConstants.S_RS_ALLOW, sa, argv);
        }
        else
        {
        	sense = WSConstants.S_RS_FORBID;
        	rule = new PrefixRule(WSConstants.S_RS_FORBID, sa, argv);
        }
        System.out.println("\t"+rule.toString());

        System.out.println("\t"+rule.getREText());

        Pattern p = Pattern.compile(rule.getREText());

        // The pattern is matched against CURL's string form of the URL rather than the raw input,
        // and matches() requires the whole string to match.
        String url_string = new CURL(url).toString();
        System.out.println("\t"+url_string);
        
        Matcher m = p.matcher(url_string);
        if(m.matches() == true)
        {
        	// A match returns true for an allow rule and false for a forbid rule, and no match
        	// returns the opposite, so true means this one rule permits the URL.
        	return (sense == WSConstants.S_RS_ALLOW) ? true : false;
        }
		return (sense == WSConstants.S_RS_ALLOW) ? false : true;
    }
}
