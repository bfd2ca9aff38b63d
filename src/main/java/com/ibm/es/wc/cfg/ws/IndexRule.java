/*
 * Turns an "allow index" or "forbid index" rule line, already split into tokens, into a
 * regular-expression string for URLs. The constructor passes the tokens to the superclass and then
 * parses the third token, so a rule needs exactly three tokens.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;

public class IndexRule extends AbstractRule {

    // regular expression for URL to be indexed
    private String m_reText = null;

    IndexRule(int sense, String[] data, String originalText)
            throws WebCrawlerException {
        super(sense, data, originalText);
        _parse();
    }

    /**
     * Any sense other than S_RS_ALLOW prints as "forbid index".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        if (m_sense == S_RS_ALLOW) {
            buff.append("allow index ");
        } else {
            buff.append("forbid index ");

        }
        buff.append(m_reText);

        return buff.toString();
    }

    /**
     * parse an index rule and store as a regular expression string
     */
    protected void _parse() throws WebCrawlerException {
        // A null token array or any count other than three is rejected, and the reported count is
        // "null" when the array is missing.
        if (m_parsedText == null || m_parsedText.length != 3) {
            int length = (m_parsedText == null) ? -1 : m_parsedText.length;
            String objLengthStr = ((length == -1) ? "null" : "" + length);
            throw new InvalidRuleArgCountException(1073742220, "index", 3, objLengthStr, m_originalText);
        }
        m_reText = m_parsedText[2];
        // replace '.' with '\\.' in the regular expression string
        m_reText = m_reText.replaceAll("\\.", "\\\\.");
        // replace '*' with '.*' in the regular expression string
        m_reText = m_reText.replaceAll("\\*", ".*");
        return;
    }

    /**
     * main method for test
     */
    public static void main(String[] argv) {
        String[] str = { "allow index http://intra.vendor.example/*",
            "allow index http*://*.vendor.example/*", null };

        for (int i = 0; i < str.length; i++) {
            try {
                if (str[i] != null) {
                	_test(str[i]);
                }
            } catch (Exception e) {
                System.out.println("String " + str[i]);
                e.printStackTrace();
            }
        }
    }
    
    private static void _test(String argv)
    	throws Exception {
        // The -1 limit keeps trailing empty tokens, so a line ending in a space splits into four
        // tokens and fails the count check.
        String[] sa = argv.split("[ \t]+", -1);
        IndexRule rule = new IndexRule(1, sa, argv);
        System.out.println(rule.toString());
    }
}
