/*
 * SAX handler that reads the Proxies section of the WebCrawlerConfig document into HTTPProxy
 * objects. Entries and exits are checked against the transition tables, from the root to Proxies
 * to each HTTPProxy. All proxy settings come from HTTPProxy attributes, which are captured when
 * the element opens. When the element closes, the handler checks them, works out the auth type and
 * encryption flag, builds the proxy, and adds it to m_results, which returnResults gives to the
 * parser.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.WebCrawlerException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ProxyHandler
				extends AbstractHandler
{
	/**
	 * The only proxy type the handler builds; m_pendingProxyType is set to it on every HTTPProxy
	 * start.
	 */
	private static final int S_PROXYTYPE_HTTP			= 0;

	private static final int S_STATE_PROXIES			= 2;
	private static final int S_STATE_HTTPPROXY			= 3;

	private static final String S_KEYWORD_PROXIES		= "Proxies";
	private static final String S_KEYWORD_HTTPPROXY		= "HTTPProxy";	
	private static final String S_KEYWORD_DOMAIN		= "Domain";
	private static final String S_KEYWORD_SERVER		= "Server";
	private static final String S_KEYWORD_PORT			= "Port";
	private static final String S_KEYWORD_BASICID		= "BasicID";
	private static final String S_KEYWORD_BASICPW		= "BasicPW";
	private static final String S_KEYWORD_BASICENC		= "BasicEnc";
	private static final String S_KEYWORD_AUTHTYPE		= "AuthType";
	private static final String S_KEYWORD_NTDOMAIN		= "NTDomain";

	
	/////////////////////////////////////////////////////////////////////////
	// AbstractHandler methods
	/////////////////////////////////////////////////////////////////////////

	public void returnResults(WCConfigParser parent)
	{
		parent.setProxies(m_results);
	}

	public void startElement(String namespaceURI,
							 String localName,
							 String qName,
							 Attributes att)
			throws SAXException
	{
		_tryEntry(qName, s_validEntries);
		_pushAtts(att);

		switch (_state())
		{
			case S_STATE_HTTPPROXY:
				m_pendingProxyType		= S_PROXYTYPE_HTTP;
				// The attributes are read here because _popAtts in endElement drops them before
				// the proxy is built.
				m_pendingDomain			= _att(S_KEYWORD_DOMAIN);
				m_pendingServer			= _att(S_KEYWORD_SERVER);
				m_pendingPort			= _att(S_KEYWORD_PORT);
				m_pendingBasicID		= _att(S_KEYWORD_BASICID);
				m_pendingBasicPW		= _att(S_KEYWORD_BASICPW);
				m_pendingBasicEnc		= _att(S_KEYWORD_BASICENC);
				m_pendingAuthType		= _att(S_KEYWORD_AUTHTYPE);
				m_pendingNTDomain		= _att(S_KEYWORD_NTDOMAIN);
				break;

			default:				
		}
	}


	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		_tryExit(qName, s_validExits);
		_popAtts();

		switch (_state())
		{
			case S_STATE_PROXIES:

				switch (m_pendingProxyType)
				{
					case S_PROXYTYPE_HTTP:

						// True when any attribute at all was given.
						boolean anyNull =
							!(m_pendingDomain == null &&
							  m_pendingServer == null &&
							  m_pendingPort == null &&
							  m_pendingBasicID == null &&
							  m_pendingBasicPW == null &&
							  m_pendingBasicEnc == null &&
							  m_pendingAuthType == null &&
							  m_pendingNTDomain == null);

						// True when Domain, Server or Port is missing; together with the line
						// above, a partial specification fails.
						boolean noneNull =
							!(m_pendingDomain != null &&
							  m_pendingServer != null &&
							  m_pendingPort != null);

						if (anyNull && noneNull)
						{
							throw new SAXParseException(
									"Incomplete proxy specification",
									m_locator);
						}

						int authType = HTTPProxy.S_AUTH_NONE;
						
						// A BasicID is needed for any authentication: without it AuthType is
						// ignored and no credentials are used. With it, "NTLM" in any case selects
						// NTLM, and any other value selects HTTP Basic.
						if (m_pendingBasicID != null)
							authType = "NTLM".equalsIgnoreCase(m_pendingAuthType) ? 
									HTTPProxy.S_AUTH_NTLM : HTTPProxy.S_AUTH_HTTPBASIC;
						
						// The password counts as encrypted unless BasicEnc is "false" in any
						// letter case; a missing attribute or any other value keeps it true.
						boolean isEnc = true;
						if (m_pendingBasicEnc !=  null && m_pendingBasicEnc.equalsIgnoreCase("false"))
								isEnc = false;

						try
						{
							HTTPProxy proxy = new HTTPProxy(m_pendingDomain,
															m_pendingServer,
															m_pendingPort,
															authType,
															m_pendingBasicID,
															m_pendingBasicPW,
															isEnc,
															m_pendingNTDomain);
							
							m_results.add(proxy);
						}
						catch (WebCrawlerException e)
						{
							// Argument, port or DNS errors from the constructor become a parse
							// error at the current location.
							throw new SAXParseException(
									"Invalid proxy specification: " +
									e.getMessage(), m_locator);
						}
						break;
				}
				break;

			default:
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		String s = new String(ch, start, length).trim();
		if (s.length() == 0)
			return;

		// Each state this handler tracks uses attributes only, so any non-blank text is rejected.
		switch (_state())
		{			
			case 0:
			case 1:
			case S_STATE_PROXIES:
			case S_STATE_HTTPPROXY:
				throw new SAXParseException("Invalid text characters",
						m_locator);

			default:
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Parsing state
	/////////////////////////////////////////////////////////////////////////

	private static StateTransition[] s_validEntries =
	{
		new StateTransition(0,
				"WebCrawlerConfig",
				1),
		new StateTransition(1,
				S_KEYWORD_PROXIES,
				S_STATE_PROXIES),
		new StateTransition(S_STATE_PROXIES,
				S_KEYWORD_HTTPPROXY,
				S_STATE_HTTPPROXY)
	};

	private static StateTransition[] s_validExits =
	{
		new StateTransition(1,
				"WebCrawlerConfig"),
		new StateTransition(S_STATE_PROXIES,
				S_KEYWORD_PROXIES),
		new StateTransition(S_STATE_HTTPPROXY,
				S_KEYWORD_HTTPPROXY),
	};

	private int m_pendingProxyType;
	private String m_pendingDomain;
	private String m_pendingServer;
	private String m_pendingPort;
	private String m_pendingBasicID;
	private String m_pendingBasicPW;
	private String m_pendingBasicEnc;
	private String m_pendingAuthType;
	private String m_pendingNTDomain;

}
