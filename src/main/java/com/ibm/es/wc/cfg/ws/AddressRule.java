package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;
import com.ibm.es.wc.err.cfg.InvalidRuleException;

import java.net.InetAddress;

public class AddressRule extends AbstractRule {

	byte[] m_address;
    byte[] m_mask;

    /*
     * allow address <address> <mask>
     *  
	 */
	public AddressRule(int sense, String[] parsedText, String originalText) throws WebCrawlerException {
		super(sense, parsedText, originalText);
        _parse();
	}

    /**
     * With mask bytes {255,0,0,0} only the first byte must agree: equal bytes XOR to 0, and the
     * zero mask bytes hide every other difference. Any set mask bit where the bytes differ returns
     * 0.
     */
    public int test(byte[] cur) {
        if (cur == null)
            return 0;

        int len = cur.length;
        // A 4-byte IPv4 candidate never matches a 16-byte IPv6 rule, and the reverse also fails.
        if (len != m_address.length)
            return 0;

        byte v;
        for(int i = 0; i < len; i++) {
            v = (byte)(m_address[i] ^ cur[i]);
            if ((v & m_mask[i]) != 0) 
                return 0;
        }

        return m_sense;
    }

    /*
     * @see com.ibm.es.wc.cfg.ws.AbstractRule#_parse()
     */
    protected void _parse() throws WebCrawlerException {
        try {
            // Four tokens are needed: the sense word, 'address', the address and the mask.
            if (m_parsedText == null || m_parsedText.length != 4) {
                String size = m_parsedText == null ? "null" : (m_parsedText.length + "");
                throw new InvalidRuleArgCountException(1073742200, "address", 4, size, m_originalText);
            }

            // A host name given instead of a literal is resolved through name lookup; any failure
            // is wrapped below as an invalid rule.
            m_address = InetAddress.getByName(m_parsedText[2]).getAddress();
            m_mask = InetAddress.getByName(m_parsedText[3]).getAddress();
        }
        catch(Exception e) {
            throw new InvalidRuleException(1073742200, "address", m_originalText, e);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[");
        for(int i = 0; i < m_address.length; i++) {
            if (i > 0)
                sb.append(".");
            // print bytes as unsigned values
            int curByte = (m_address[i] >= 0) ? m_address[i] : (m_address[i] + 256);
            sb.append(curByte);
        }
        sb.append("] ");
        sb.append("[");
        for(int i = 0; i < m_mask.length; i++) {
            if (i > 0)
                sb.append(".");
            int curByte = (m_mask[i] >= 0) ? m_mask[i] : (m_mask[i] + 256);
            sb.append(curByte);
        }
        sb.append("] ");
        sb.append(m_originalText);

        return sb.toString();
    }

    public byte[] getBytes() {
        return m_address;
    }

    public static void main(String args[]) {
    	String[] excludes = new String[]{
    	        "allow address 203.0.113.0 255.0.0.0",
		        "allow address 203.0.113.0 255.0.0.0 3",
		        "allow address 203.0.113.0",
		    	"allow address 203.0.113.0.0 255.0.0.0",
		    	"allow address 9:0:0:0:0:0:0:0 FF:0:0:0:0:0:0:0",
		    	"allow address 9::0 FF::0",
		    	null
		};
    	for(int i = 0; i < excludes.length; i++) {
    		try {
    			if (excludes[i] != null) _test(excludes[i]);
    		} catch(Exception e) {
    			System.out.println("String " + excludes[i]);
    			e.printStackTrace();
    		}
    	}
    }

	private static void _test(String exclude) throws Exception {
		// Limit -1 keeps trailing empty tokens, so a trailing space adds a token and fails the
		// count check.
		String[] _excludes = exclude.split("[ \t]+", -1);
		AddressRule rule = new AddressRule(1, _excludes, exclude);
		System.out.println(rule.toString());
	}

	
}
