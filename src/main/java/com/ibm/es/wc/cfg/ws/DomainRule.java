package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;
import com.ibm.es.wc.err.cfg.InvalidRuleBadHostnameException;
import com.ibm.es.wc.err.cfg.InvalidRuleBadProtoException;
import com.ibm.es.wc.err.cfg.InvalidRuleException;
import com.ibm.es.wc.net.IPProto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainRule extends AbstractRule { 

	/**
	 * The boxed fields only record whether the rule named a protocol or a port; the matching int
	 * fields hold the values that testWithNoWildcard compares.
	 */
	Integer m_protocolNumber;  // null means all protocolNumber are accepted when test(URL)
	int m_protocolNumberNative;
	private String m_hostname;
	private boolean isWildcardUsed;
	Integer m_port;	// null means all ports are accepted when test(URL)
	int m_portNative;
	/**
	 * Compiled only for wildcard rules; exact rules leave it null.
	 */
	Pattern m_pattern;

	DomainRule(int sense, String[] parsedText, String originalText) throws WebCrawlerException {
		super(sense, parsedText, originalText);
        _parse();
	}

	/**
	 * Host-only check, so an exact rule that names a protocol or a port returns 0 here.
	 */
	public int test(String hostname) {
        return test(null, hostname, null);
	}

	public int test(Integer protocolNumber, String hostname, Integer port) {
		if (hostname == null)
			return 0;
		
		// A null protocolNumber or port (as test(String) passes) leaves that part of the text
		// empty, so a wildcard rule that names one doesn't match, as without wildcards.
		if (isWildcardUsed()) {
			// Using Regular-Expression
			return testWithWildcard(protocolNumber, hostname, port);
		}
		else {
			return testWithNoWildcard(protocolNumber, hostname, port);
		}
	}

	/**
	 * Test with Regular-Ex if the rule matches the url specified by parameters
	 * @param protocolNumber
	 * @param hostname
	 * @param port
	 * @return the rule's sense if matched, otherwise 0
	 */
	public int testWithWildcard(Integer protocolNumber, String hostname, Integer port) {
		// Rebuilds the text the pattern was compiled for: with a protocol, host a.b and port 80 it
		// is '<protocol name>://a.b:80', and with both null it is '://a.b:'.
		StringBuffer sb = new StringBuffer(64);
		if (protocolNumber != null)
			sb.append(IPProto.getProtocolName(protocolNumber.intValue()));
		sb.append("://");
		sb.append(hostname);
		sb.append(":");
		if (port != null)
			sb.append(port.intValue());
		String hostURL = sb.toString();
		Matcher m = m_pattern.matcher(hostURL);		
		// matches() needs the entire text to fit, which is why _parseWithWildcard pads a missing
		// protocol or port with .*.
		if (m.matches()) {
			return getSense();	// matched				
		}
        return 0;
	}

	/**
	 * Test with NonRegular-Ex if the rule matches the url specified by parameters
	 * @param protocolNumber
	 * @param hostname
	 * @param port
	 * @return the rule's sense if matched, otherwise 0
	 */
	
	public int testWithNoWildcard(Integer protocolNumber, String hostname, Integer port) {
		// A rule without a protocol accepts any protocol; a rule that names one rejects a URL with
		// none or with a different one.
		if (protocolNumber == null) {
			// This URL does not have protocol-number --> specified with protocol
			if (m_protocolNumber != null)
				return 0;
		}
		else {
			if (m_protocolNumber != null && protocolNumber.intValue() != m_protocolNumberNative)
				return 0;
		}

		// Ports follow the same rule: if the rule names a port, the URL must carry that same port.
		if (port == null) {
			// This URL does not have port-number --> specified with port
			if (m_port != null)
				return 0;
		}
		else {
			// if port specified in URL, if the rule also has port-number
			if (m_port != null && port.intValue() != m_portNative)
				return 0;
		}

		// m_hostname was lowercased during parsing and equals is case-sensitive, so only a
		// lowercase hostname can match.
		if ( ! hostname.equals(m_hostname))
			return 0;

		return getSense();
	}

    protected void _parse() throws WebCrawlerException {
        // Three tokens are needed: the sense word, 'domain' and the host form.
        if (m_parsedText == null || m_parsedText.length != 3) {
            String size = m_parsedText == null ? "null" : (m_parsedText.length + "");
            throw new InvalidRuleArgCountException(1073742209, "prefix", 3, size, m_originalText);
        }
        // Check if using Regular-Expression by searching wild-card charter	
		if(m_parsedText[2].indexOf('*') == -1){
        	// No '*' anywhere in the host form means exact matching; even a single '*' selects the
        	// regex path.
        	setWildcardUsed(false);
        	_parseWithNoWildcard();
        }
        else {
        	setWildcardUsed(true);
        	_parseWithWildcard();
        }
    }

    protected void _parseWithNoWildcard() throws WebCrawlerException {
        try {
        	
            String text = m_parsedText[2];

			// A '[' anywhere sends the text to the IPv6 parser, because the ':' inside IPv6 hosts
			// would otherwise be read as the port separator.
			if (text.indexOf("[") > -1) {
				// maybe it is IPv6 address
				parseIPv6WithNoWildcard();
				return;
			}
			
			int iProtoFile = text.indexOf("://");
			int iPort = text.indexOf(':', iProtoFile + 1);
			
			// iProtoFile must be positive, so a text that starts with '://' is treated as having
			// no protocol.
			if (iProtoFile > 0) {
                String proto = text.substring(0, iProtoFile);
                // A negative number means the protocol name is not recognized.
                int protocolNumber = IPProto.getProtocolNumber(proto);
                if (protocolNumber  < 0) {                    
                    throw new InvalidRuleBadProtoException(1073744555, "domain", proto, m_originalText);
                }
                m_protocolNumber = protocolNumber;
                m_protocolNumberNative = protocolNumber;
                if (iPort > 0) {                    
                    // proto://hostname:port
                    _parseHostname(text, iProtoFile + 3, iPort);
                    // A non-numeric or empty port throws NumberFormatException, which the catch
                    // below wraps as InvalidRuleException.
                    m_port = new Integer(text.substring(iPort + 1));
                    m_portNative = m_port.intValue();
                }
                else {                    
                    // proto://hostname
                    _parseHostname(text, iProtoFile + 3, text.length());
                }
            }
			else {
				if (iPort > 0) {
					// hostname:port
			        _parseHostname(text, 0, iPort);
			        m_port = new Integer(text.substring(iPort + 1));
			        m_portNative = m_port.intValue();
				}
				else {
			        _parseHostname(text, 0, text.length());
				}
			}
        }
        catch(WebCrawlerException e) {
            // WebCrawlerException subtypes pass through unchanged so their specific messages are
            // kept; any other failure is wrapped.
            throw e;
        }
        catch(Exception e) {
            throw new InvalidRuleException(1073744555, "domain", m_originalText, e);
        }
    }

    /**
     * All accepted patterns:
     *     .*
     *     .*:.*    
     *     .*:80
     *     http://.*
     *     http://.*:80
     *     http://intra.*.corp.example:80
     */
	protected void _parseWithWildcard() throws WebCrawlerException {
       // Dots are escaped first so they match literally, and only then is '*' expanded; the
       // reverse order would escape the dot that '.*' adds. For 'a.*.c' this yields a\..*\.c.
       String text = m_parsedText[2].replaceAll("\\.", "\\\\.");
       text = text.replaceAll("\\*", ".*");

       int iProtoFile = text.indexOf("://");
       // lastIndexOf finds the port colon; when '://' is present and no port is given, it lands on
       // the colon of '://' itself, which the iProtoFile < iPort test below relies on.
       int iPort = text.lastIndexOf(':');
       
       // For example, a\..*\.c has neither part and becomes .*://a\..*\.c:.*, which matches any
       // protocol and port.
       if (iProtoFile == -1 && iPort == -1) {    	   
    	   // *
    	   // becomes .*://.*:.*
    	   text = ".*://" + text + ":.*";
       }
       else if (iProtoFile == -1 && iPort > -1) {
    	   // .*:80
    	   text = ".*://" + text;
       }
       else if (iProtoFile > -1 && iPort > -1) {
    	   // Once '://' is present iPort can never be -1, so this branch covers every rule that
    	   // names a protocol; only http and https are accepted, compared without regard to case.
    	   String proto = text.substring(0, iProtoFile);
    	   if (iProtoFile < iPort) {
    		   // .*://intra.corp.example:80
    		   if (proto.equalsIgnoreCase("http")
    				   || proto.equalsIgnoreCase("https")) {
    			   // Right
    		   }
    		   else {    		
    			   throw new InvalidRuleBadProtoException(1073744556, "domain", proto, m_originalText);
    		   }
    	   }
    	   else {
    		   // Here iPort equals iProtoFile, meaning no port was given, so appending :.* lets
    		   // any port through.
    		   if (proto.equalsIgnoreCase("http")
    				   || proto.equalsIgnoreCase("https")) {
    			   // Right
	    		   text = text + ":.*";
    		   }
    		   else {    		
                   throw new InvalidRuleBadProtoException(1073744556, "domain", proto, m_originalText);
    		   }
    	   }
       }

       // Case-insensitive, so rule text written in capitals matches lowercase hosts.
       m_pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
	}

    @Override
    public String toString() {
    	// Wildcard rules keep no parsed host, so the original line is shown instead.
    	if (isWildcardUsed()) {
    		return m_originalText;
    	}
    	
        StringBuffer sb = new StringBuffer();

        // Sense 1 prints as allow; every other value prints as forbid.
        if (getSense() == 1)
            sb.append("allow domain ");
        else
            sb.append("forbid domain ");

        if (m_protocolNumber != null) {
            sb.append("[")
              .append(IPProto.getProtocolName(m_protocolNumberNative))
              .append("]");
        }

        if (m_hostname != null) {
            sb.append(m_hostname);
        }
        
        if (m_port != null) {
            sb.append("[")
              .append(m_port)
              .append("]");
        }

        return sb.toString();
    }

    private void _parseHostname(String text, int start, int end) throws WebCrawlerException {
        if (start >= end) {
            throw new InvalidRuleBadHostnameException(1073742210, "domain", "", m_originalText);
        }
        m_hostname = text.substring(start, end);
        m_hostname = m_hostname.toLowerCase();
    }

	private boolean isWildcardUsed() {
		return isWildcardUsed;
	}

	private void setWildcardUsed(boolean useWildcard) {
		this.isWildcardUsed = useWildcard;
	}

	/**
	 * This is for IPv6 IP parsing.
	 * @throws WebCrawlerException
	 */
	protected void parseIPv6WithNoWildcard() throws WebCrawlerException {
        // Follows the same layout as the exact parser but keys on '://[' and ']:', so colons
        // inside the brackets are not taken as the port separator. For '[h]:8080' with no
        // protocol, iPort is 2, the host is '[h]' and the port is 8080. The stored host keeps its
        // brackets, so the hostname passed to test must include them as well.
        try {        	
            String text = m_parsedText[2];

			int iProtoFile = text.indexOf("://[");
			int iPort = text.indexOf("]:", iProtoFile + 1);
			
			if (iProtoFile > 0) {
                String proto = text.substring(0, iProtoFile);
                int protocolNumber = IPProto.getProtocolNumber(proto);
                if (protocolNumber  < 0) {                    
                    throw new InvalidRuleBadProtoException(1073744650, "domain", proto, m_originalText);
                }
                m_protocolNumber = protocolNumber;
                m_protocolNumberNative = protocolNumber;
                if (iPort > 0) {                    
                    // proto://[hostname]:port
                    _parseHostname(text, iProtoFile + 3, iPort + 1);
                    // +2 skips "]:"; the host ends just after the ']' so it keeps its
                    // closing bracket.
                    m_port = new Integer(text.substring(iPort + 2));
                    m_portNative = m_port.intValue();
                }
                else {                    
                    // proto://[hostname]
                    _parseHostname(text, iProtoFile + 3, text.length());
                }
            }
			else {
				if (iPort > 0) {
					// [hostname]:port
			        _parseHostname(text, 0, iPort + 1);
			        m_port = new Integer(text.substring(iPort + 2));
			        m_portNative = m_port.intValue();
				}
				else {
			        _parseHostname(text, 0, text.length());
				}
			}
        }
        catch(WebCrawlerException e) {
            throw e;
        }
        catch(Exception e) {
            throw new InvalidRuleException(1073744650, "domain", m_originalText, e);
        }
	}    

    /**
     * Runs each sample rule against a fixed host with protocol number 0 and port 80, and prints
     * allowed when the result is 1.
     */
    public static void main(String args[]) {
    	Integer protocolNumber = new Integer(0);
    	String hostname = "intra.corp.example";
    	int port = 80;
    	String[] excludes = new String[]{
		        "allow domain intra2.CORP.EXAMPLE",
		        "allow domain intra.CORP.EXAMPLE:443",
		        "allow domain *",
		        "allow domain intra.*.example",
		        "allow domain intra.*",
		        "allow domain intra*",
		        "allow domain *.corp.example",
		        "allow domain *.example",
		        "allow domain *example",
		        "allow domain intra.CORP.EXAMPLE",
		        "allow domain search.corp.example",
		        "allow domain search.*.corp.example",
		        "allow domain intra.CoRp.ExAmPlE 3",
		        "allow domain",
		        "allow domain intra.CORP.example:8080",
		    	"allow domain http://intra.*.example",
		    	"allow domain http://intra.*.example:80",
		    	"allow domain HTTPS://intra.corp.example",
		    	"allow domain HTTps://intra.corp.EXAMPLE:444",
		    	"allow domain HTTpss://intra.corp.EXAMPLE:444",
		    	"allow domain http://search.*.corp.EXAMPLE:80",
		    	"allow domain httpS://search.*.corp.EXAMPLE:80",
		    	"allow domain *.corp.EXAMPLE:80",
		    	"allow domain *.corp.EXAMPLE:*",
		    	"allow domain ftp://*.corp.EXAMPLE:*",
		    	"allow domain ftp://*.corp.EXAMPLE",
		    	null
		};
    	System.out.println("TestURL "
    			+ IPProto.getProtocolName(protocolNumber.intValue()) + "://"
    			+ hostname + ":" + port);
    	
    	for(int i = 0; i < excludes.length; i++) {
    		try {
    			if (excludes[i] != null) {
	    			System.out.println("\ttarget[" + i + "]:" + excludes[i]);
	    			DomainRule rule = _test(excludes[i]);
	    			int matchResult = rule.test(protocolNumber, hostname, new Integer(80));
	    			System.out.println("\tResutl:"+ (matchResult == 1 ? "allowed" : "forbidden"));
    			}
    		} catch(Exception e) {
    			System.out.println("String " + excludes[i]);
    			e.printStackTrace();
    		}
    	}
    }

	private static DomainRule _test(String exclude) throws Exception {
		// Splitting on runs of spaces or tabs yields the sense word, 'domain' and the host form;
		// the sense passed is 1 whatever the first word says.
		String[] _excludes = exclude.split("[ \t]+", -1);
		DomainRule rule = new DomainRule(1, _excludes, exclude);
		return rule;
	}
}
