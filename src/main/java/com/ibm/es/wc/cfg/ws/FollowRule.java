/*
 * Turns a 'follow' rule's third token into regular-expression text by escaping dots and expanding
 * '*' to '.*'. toString prints it back with an allow or forbid prefix. The text is stored as a
 * string, and this class compiles no pattern.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;

public class FollowRule extends AbstractRule {

	private String m_reText;

	FollowRule(int sense, String[] parsedText, String originalText) throws WebCrawlerException {
		super(sense, parsedText, originalText);
        _parse();
	}

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Any sense other than S_RS_ALLOW prints as forbid.
        if (m_sense == S_RS_ALLOW)
            sb.append("allow follow ");
        else
            sb.append("forbid follow ");

        sb.append(m_reText);

        return sb.toString();
    }

    protected void _parse() throws WebCrawlerException {
        // Three tokens are needed: the sense word, 'follow' and the URL pattern.
        if (m_parsedText == null || m_parsedText.length != 3) {
            String size = m_parsedText == null ? "null" : (m_parsedText.length + "");
            throw new InvalidRuleArgCountException(1073742215, "follow", 3, size, m_originalText);
        }

        m_reText = m_parsedText[2];
        m_reText = m_reText.replaceAll("\\.", "\\\\.");
        m_reText = m_reText.replaceAll("\\*", ".*");
    }

    public static void main(String args[]) {
    	String[] excludes = new String[]{
    			"allow follow http://intra.corp.example/*", 
    			"allow follow http*://*.corp.example/*", 
    			null};
    	for(int i = 0; i < excludes.length; i++) {
    		try {
    		    if (excludes[i] != null)    			  
    		        _test(excludes[i]);    			
    		} catch(Exception e) {
    			System.out.println("String " + excludes[i]);
    			e.printStackTrace();
    		}
    	}
    }

	private static void _test(String exclude) throws Exception {
		String[] _excludes = exclude.split("[ \t]+", -1);
		FollowRule rule = new FollowRule(1, _excludes, exclude);
		System.out.println(rule.toString());
	}
}
