/*
 * Parses one robots.txt-style "field: value" line into a rule that answers allow, forbid or no
 * opinion for a URL path. The line is split at its first colon, and "disallow" or "allow" fields
 * in any case set either a wildcard sense covering every path or a path prefix with its sense.
 * test returns the wildcard sense when set, else the rule's sense when the URL path starts with
 * the prefix, else 0; RobotsRules keys these rules by getPathPrefix.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;
import com.ibm.es.wc.err.cfg.InvalidRuleException;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Strings;

public class RobotsRule extends AbstractRule {

    private static final Logger logger = LogUtil.getLogger(RobotsRule.class);

    private String m_pathPrefix;
    /**
     * 1 allows everything, -1 forbids everything, and 0 leaves the decision to m_pathPrefix.
     */
    public int m_wildcardSense;

    RobotsRule(String text) throws WebCrawlerException {
        // The sense starts as S_RS_FORBID until _parse changes it; the split limit of 2 keeps
        // later colons in the value, and a line with no colon gives one part and fails the count
        // check.
        super(WSConstants.S_RS_FORBID, text.split(":",2), text);
        _parse();
    }

    public String getPathPrefix() {
        return m_pathPrefix;
    }

	public int test(CURL url)
	{
		if(m_wildcardSense != 0)
		{
			return m_wildcardSense;
		}

        // A plain string-prefix test: prefix "/foo" matches paths "/foo", "/foo.html" and
        // "/foo/bar".
        if (url.getPath().startsWith(m_pathPrefix))
		{
			return m_sense;
		}

		return 0;
	}

    public String toString() {
        StringBuffer buff = new StringBuffer();
        if (m_wildcardSense == 1) {
            buff.append("allow everything");
        } else
        if (m_wildcardSense == -1) {
            buff.append("forbid everything");
        } else
        {
            if (m_sense == S_RS_ALLOW) {
                buff.append("allow ");
            } else {
                buff.append("forbid ");
            }
            buff.append(m_pathPrefix);
        }

        return buff.toString();
    }

    protected void _parse() throws WebCrawlerException {
        try {
            if (m_parsedText == null || m_parsedText.length != 2) {
                int length = (m_parsedText == null) ? -1 : m_parsedText.length;
                String objLengthStr = ((length == -1) ? "null" : "" + length);
                throw new InvalidRuleArgCountException(1073742232, "robots", 2, objLengthStr, m_originalText);
            }

            String[] robotsFieldName = new String[] {null};
            // When Strings.isWSN reports true the line is rejected; otherwise it has put the field
            // name into the one-element array.
            if (Strings.isWSN(m_parsedText[0], robotsFieldName)) {
                throw new InvalidRuleException(1073742232, "robots", m_originalText);
            } 

            String fieldName = robotsFieldName[0];
            if (fieldName.equalsIgnoreCase("disallow")) 
            {
                String prefix = m_parsedText[1];

                // Wildcard rules keep "/" as their prefix so they still have a key when added to
                // RobotsRules.
                m_pathPrefix = "/";
                if (prefix != null) {
                    prefix = prefix.trim();
                }

                // Trimming first means a value made only of spaces counts as empty.
                if (prefix == null || prefix.length() == 0) {
                    // an empty value for disallow indicates that all URLs
                    // are allowed.
                    m_wildcardSense = 1;
                } else
                if (prefix.equals("/")) {
                      m_wildcardSense = -1;
                  }
                  else
                  {
                    m_sense = -1;
                    m_pathPrefix = prefix;
                }
            } else
            if (fieldName.equalsIgnoreCase("allow"))
            {
                String prefix = m_parsedText[1];

                m_pathPrefix = "/";
                if (prefix != null) {
                    prefix = prefix.trim();
                }

                // Mirrors the disallow branch with the senses reversed: empty forbids all, "/"
                // allows all, and anything else is an allow prefix.
                if (prefix == null || prefix.length() == 0) {
                    // an empty value for allow indicates that all URLs
                    // are forbid.
                    m_wildcardSense = -1;
                } else
                if (prefix.equals("/")) {
                      m_wildcardSense = 1;
                  }
                  else
                  {
                    m_sense = 1;
                    m_pathPrefix = prefix;
                }
            }
            else
            {
                // An unknown field name is not an error; the rule keeps a null prefix and zero
                // wildcard sense, and RobotsRules.addRule skips rules whose prefix is null.
                if (logger.wouldLog(8)) {
                    String[] msgParms = new String[] {"robots", m_originalText};
                    logger.debug(1073742232, new Message(1073742232, 67113762, msgParms).toString());
                }
            }

            return;
        } catch (WebCrawlerException e) {
            throw e;
        }

    }

    /**
     * main method for test
     */
    public static void main(String[] argv)
    {
        // "disallow" has no colon, so its constructor throws and the catch below prints the error.
        String[] lines = new String[] { "Disallow:", "disallow:", "disallow", "disallow:/",
            "allow:*", "allow:   *",
            "disallow: /foo", "disallow : /foo", "disallow : /foo/",
            "disallow : /foo.html", null };

        for (int i = 0; i < lines.length; i++) {
            try {
                if (lines[i] != null) {
					_test(lines[i]);
                }
            } catch (Exception e) {
                System.out.println("Error processing input string [" + lines[i] + "]:");
                e.printStackTrace();
            }
        }
    }

	static private void _test(String line)
		throws Exception
    {
        RobotsRule rule = new RobotsRule(line);

        System.out.println(rule.toString());
    }    	
}
