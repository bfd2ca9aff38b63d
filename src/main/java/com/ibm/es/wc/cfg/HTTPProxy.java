/*
 * Holds one HTTP proxy setting from the crawler configuration and decides which seed domains it
 * serves. The constructor checks the domain, address and port, resolves the address into a socket
 * address, optionally decrypts the password, and compiles a regular expression when the domain
 * contains '*'. matches then tests a seed domain against that pattern or, without one, by exact
 * lower-case equality. getCredentials and getHTTPBasicCredential turn the stored user, password
 * and auth type into commons-httpclient credentials or a ready Proxy-Authorization header line.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.util.Base64;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.DNSLookupFailureException;
import com.ibm.es.wc.err.NotANumberException;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

public class HTTPProxy
{
	private static Logger logger 
		= LogManager.instance().getLogger(HTTPProxy.class);

	/**
	 * Values for m_authType; getCredentials switches on them, and any other value yields no
	 * credentials.
	 */
	public static final int S_AUTH_NONE = 0;

	public static final int S_AUTH_HTTPBASIC = 1;

	public static final int S_AUTH_NTLM = 2;
	
    private static final String END_CODING = "UTF-8";
	
	String proxyHostname = null;
	
	String proxyPort = null;

	/**
	 * Built on the first getHTTPBasicCredential call and reused afterwards; stays null while
	 * building fails.
	 */
	private String m_httpBasicCredential;

	private String m_domain;

	private InetSocketAddress m_socketAddress;

	/**
	 * Set only when the domain contains '*'; while null, matches compares domains for exact
	 * equality.
	 */
	private Pattern m_pattern;

	private int m_authType;

	private String m_id;

	private String m_pw;

	private String m_ntdomain;
	
	private static final String s_agent = "HTTP Proxy";
	
	public HTTPProxy(String domain,
			String ip,
			String port,
			int authType,
			String id,
			String pw,
			boolean isEncrypted,
			String ntdomain) throws WebCrawlerException
{
		ArgCheck.nonWSArg(1073742157, "HTTP Proxy domain name", domain);
		ArgCheck.nonWSArg(1073742157, "HTTP Proxy IP address", ip);
		ArgCheck.nonWSArg(1073742157, "HTTP Proxy port number", port);

		m_domain = domain.trim().toLowerCase();
		if (m_domain.indexOf('*') >= 0)
		{
			// Wildcard domain: escape dots and turn '*' into ".*"
			String re = m_domain.replaceAll("\\.","\\\\.").replaceAll("\\*", ".*");
			m_pattern = Pattern.compile(re);
			logger.debug(1073742157, "HPRX domain " + m_domain +
					" using RE " + re);
		}

		try
		{

			// getByName takes a literal address or a host name, so a name causes a lookup here; an
			// unresolvable one becomes DNSLookupFailureException.
			InetAddress address = InetAddress.getByName(ip);
			int portNumber = Integer.parseInt(port.trim());
			// A port that parses but lies outside 0 to 65535 makes InetSocketAddress throw
			// IllegalArgumentException, which is not converted to a WebCrawlerException here.
			m_socketAddress = new InetSocketAddress(address, portNumber);
		}
		catch (NumberFormatException e)
		{

			throw new NotANumberException(1073742157,
					"HTTP Proxy port", port);
		}
		catch (UnknownHostException e)
		{

			throw new DNSLookupFailureException(1073742157,
					"HTTP Proxy", ip);
		}
		
		m_authType = authType;
		
		setProxyHostname(ip);
		// The trimmed text is kept and getPort parses it again on each call; the parse above has
		// already shown it is a number.
		setProxyPort(port.trim());
		setUserID(id);

		// Decryption runs only for a non-null password flagged as encrypted; otherwise the value
		// is stored as given.
		if (pw == null || !isEncrypted)
		{
			m_pw = pw;
		}
		else
		{
			try
			{				
				m_pw = Cryption.decrypt(pw);
			}
			catch (BaseException e)
			{				
				Message msg = new Message(1073742157, 67111975, e);
				throw new WebCrawlerException(msg);
			}
		}
		
		m_ntdomain = ntdomain;
		
	}
	
	public String getHost()
	{
		return getProxyHostname();
	}
	
	public int getPort()
	{
		return Integer.parseInt(getProxyPort());
		
	}

	public boolean isSecure()
	{
		// True whenever a user ID was supplied, whatever the auth type.
		return m_id != null;
	}

	public String getUsername()
	{
		return m_id;
	}

	public String getPassword()
	{
		return m_pw;
	}

	
	public String getNTDomain()
	{
		return m_ntdomain;
	}
	
	public AuthScope getAuthScope()
	{	
		return new AuthScope(getHost(), getPort());
	}

	public Credentials getCredentials()
	{
		Credentials c = null;
		
		switch (m_authType)
		{
			case S_AUTH_NONE:
				
				break;

			case S_AUTH_HTTPBASIC:
					
				c = new UsernamePasswordCredentials(getUsername(), getPassword());
				break;
				
			case S_AUTH_NTLM:
				// The proxy host fills the host argument of NTCredentials, alongside the
				// configured NT domain.
				c = new NTCredentials(getUsername(), getPassword(), getHost(), getNTDomain());
				break;				
				
			default:				
				break;
		}
		
		return c;
	}

	public String getHTTPBasicCredential()
	{
		if (m_authType != S_AUTH_HTTPBASIC)
			return null;
		
		// If UTF-8 encoding fails, the error is only logged, null is returned, and the next call
		// tries again.
		if (m_httpBasicCredential == null)
		{
			String auth = getUserID() + ":" + m_pw ;
			try
			{
				m_httpBasicCredential = "Proxy-Authorization: Basic "
						+ Base64.encode(auth.getBytes(END_CODING)).toString();
			} catch (UnsupportedEncodingException e)
			{
				logger.audit(e.getMessage());
			}
		}

		return m_httpBasicCredential;
	}
	
	public String getDomain()
	{
		return m_domain;
	}

	public InetSocketAddress getSocketAddress()
	{
		return m_socketAddress;
	}

	public boolean matches(String seedDomain)
	{

		// Null or blank input never matches; the rest is trimmed and lower-cased to compare with
		// the lower-cased configured domain.
		if (seedDomain == null)
			return false;
		seedDomain = seedDomain.trim();
		if (seedDomain.length() == 0)
			return false;

		seedDomain = seedDomain.toLowerCase();

		boolean success;
		if (m_pattern == null)
		{
			success = seedDomain.equals(m_domain);
		}
		else
		{
			// matches() requires the whole seed domain to fit the pattern, not just a substring.
			success = m_pattern.matcher(seedDomain).matches();
		}

		if (success)
		{
			logger.debug(1073742161,
					"" + m_domain + " matched " + seedDomain);
		}

		return success;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_domain + ", " + m_socketAddress);
		return sb.toString();
	}

	 
	public synchronized String getUserID()
	{
		return m_id;
	}
	 
	private synchronized void setUserID(String userid)
	{
		this.m_id = userid;
	}
	 
	public synchronized String getProxyHostname()
	{
		return this.proxyHostname;
	}
	 
	private synchronized void setProxyHostname(String proxyHostname)
	{
		this.proxyHostname = proxyHostname;
	}
	 
	public synchronized String getProxyPort()
	{

		return this.proxyPort;
	}
	 
	private synchronized void setProxyPort(String proxyPort)
	{

		this.proxyPort = proxyPort;
	}
	 
}
