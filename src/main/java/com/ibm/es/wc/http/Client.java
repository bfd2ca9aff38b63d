/*
 * Downloads one crawl record's URL and exposes the response through a SimpleFetcher. Construction
 * copies each static prefetch filter into a per-client table through instance(). download() then
 * opens a plain, direct SSL or proxy-tunneled SSL socket, picks a fetcher, lets each filter add
 * request header lines and ACL text, fetches, records Set-Cookie headers and closes the socket in
 * a finally block. s_init must run before clients are built for its filters to be copied. The
 * accessors read the fetcher, so they are meant to be used after download(); only getHTTPHeader
 * and getContentString check for a missing fetcher.
 */
package com.ibm.es.wc.http;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.FBA;
import com.ibm.es.wc.err.EncodingException;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.http.DownloadFailedException;
import com.ibm.es.wc.err.uf.ExtractCookiesException;
import com.ibm.es.wc.err.uf.PrefetchException;
import com.ibm.es.wc.http.cookie.CookieManager;
import com.ibm.es.wc.http.util.ProxyTunneling;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.WCSSLSocketFactory;
import com.ibm.es.wc.sql.CrawlRec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.X509Certificate;

/**
 * Provides HTTP downloading service.
 */

public class Client
{
	private static Logger logger = LogManager.instance().getLogger(Client.class);	

	/**
	 * Prefetch filter that can add stuff to the HTTP header before downloading
	 */
	public abstract static class PrefetchFilter {

		/**
		 * Create an instance for this particular client. This is called when
		 * the client is constructed
		 * @return A PrefetchFilter instance that maybe the same or different than
		 * the one that calls this method
		 */
		public abstract PrefetchFilter instance(Client client);

		/**
		 * @return Content of http header
		 */
		public String httpHeaderContent(CrawlRec crawlRec)
		{
			// A null result is skipped by _addToRequestHeader, so the default adds nothing to the
			// request.
			return null;
		}
		
		/**
		 * @return The ACL strings for the work item
		 */
		public String acls(CrawlRec crawlRec)
		{
			// A null result is skipped by _addToACLString, leaving the ACL string unchanged.
			return null;
		}
		
	}
	
	/**
	 * Add an additional filter for downloading. This filter will be
	 * called before downloading.
	 * @param filter
	 * @return true on success; throws when the filter table is full
	 */
	public boolean instAddPrefetchFilter(PrefetchFilter filter)
	{
		boolean bReturn = false;
		// Locking the table makes the bounds check and the slot claim one step, so two concurrent
		// adds cannot take the same slot.
		synchronized (m_prefetchFilters)
		{
			if (m_nPrefetchFilters >= S_MAX_PREFETCH_FILTERS)
			{
				throw new RuntimeException("The number of the PrefetchFileters is over 3");
			}
			// The post-increment stores at the current count and then bumps it, e.g. with one
			// filter present the new one lands in slot 1 and the count becomes 2.
			m_prefetchFilters[m_nPrefetchFilters++] = filter;
			bReturn = true;
		}
		return bReturn;		
	}

	/**
	 * Max number of prefetch filters that the client can handle.  Set
	 * this to a big enough number to accomodate the prefetch filters
	 * plus a few spare for miscellaneous use
	 */
	public static final int S_MAX_PREFETCH_FILTERS = 3;

	/**
	 * Slot order matters: download() casts slot 0 to AuthCheck when basic auth was used, and
	 * s_init puts AuthCheck first whenever it adds it.
	 */
	private PrefetchFilter[] m_prefetchFilters = new PrefetchFilter[S_MAX_PREFETCH_FILTERS];

	private int m_nPrefetchFilters = 0;


	/**
	 * Add an additional static filter for downloading. This filter will be
	 * called before downloading.
	 * @param filter
	 * @return true on success; throws when the filter table is full
	 */
	public static boolean addPrefetchFilter(PrefetchFilter filter)
	{
		boolean bReturn = false;
		synchronized (s_prefetchFilters)
		{
			// The static table is sized by S_MAX_STATIC_PREFETCH_FILTERS but checked against
			// S_MAX_PREFETCH_FILTERS; both are 3, so a fourth add throws.
			if (s_nPrefetchFilters >= S_MAX_PREFETCH_FILTERS)
			{
				throw new RuntimeException("The number of the static PrefetchFileters is over 3");
			}
			s_prefetchFilters[s_nPrefetchFilters++] = filter;
			bReturn = true;
			// The logged index is the slot just filled, e.g. the third filter reports index 2.
			Message msg = new Message(1073742832,
					402653901,
					"Added prefetch filter " + filter.getClass().getName()
							+ " at index " + (s_nPrefetchFilters-1));
			logger.info(msg);
		}
		return bReturn;		
	}

	/**
	 * Max number of static prefetch filters that the client can handle.  Set
	 * this to a big enough number to accomodate the static prefetch filters
	 * plus a few spare for miscellaneous use
	 */
	public static final int S_MAX_STATIC_PREFETCH_FILTERS = 3;

	private static PrefetchFilter[] s_prefetchFilters = new PrefetchFilter[S_MAX_STATIC_PREFETCH_FILTERS];

	private static int s_nPrefetchFilters = 0;

	/**
	 * Set to true only by AuthCheck during the prefetch step and reset before each fetch;
	 * download() uses it to decide whether a 401 is reported.
	 */
	private boolean m_isBAUsed;
	/**
	 * Concatenation of every filter's ACL text for the current fetch, or null if none returned
	 * any.
	 */
	private String m_aclString;	

	/**
	 * Registers up to three filters in this order: AuthCheck when client authentication is
	 * enabled, then cookies, then proxy basic auth. A second call throws a RuntimeException once
	 * the static table holds three entries.
	 */
	public static void s_init() throws WebCrawlerException
	{
		if (BasicAuth.isClientAuthenticationEnabled())
		{
			addPrefetchFilter(new AuthCheck());
		}
		addPrefetchFilter(s_cookieCheckInstance);
		addPrefetchFilter(s_proxyBasicAuthCheckInstance);
	}

	private CrawlRec m_cr;
	
	/** Create client based on data in CrawlRec.  Connection used
	 * for fetching is determined from the InetSocketAddress
	*/
	public Client(CrawlRec cr)
	{
		m_cr = cr;
		m_url = cr.getURL();
		
		// create per-client instances of the static filters
		for (int i=0; i<s_nPrefetchFilters; i++)
		{
			try
			{
				instAddPrefetchFilter(s_prefetchFilters[i].instance(this));
			}
			catch (Throwable e)
			{
				logger.error(new PrefetchException(1073742800,
						"instance()", i).getCrawlerMessage());
			}
		}
	}
	

	/**
	 * The steps must run in this order: the fetcher has to exist before filters add headers, and
	 * cookies can only be read after the fetch.
	 */
	public void download()
		throws WebCrawlerException
	{
		try
		{
			m_cr.setFetching(true);
			_connectToServer();
			_callPrefetchFilters();
			m_fetcher.fetch();
			gleanCookies();
			// A 401 after sending basic auth credentials is logged and added to the crawler status
			// but does not throw; the caller still sees the 401 through getHTTPReturnCode.
			if (_isBAUsed() && getHTTPReturnCode() == 401)
			{
				AuthCheck ac = (AuthCheck)m_prefetchFilters[0];
				String username = ac.getUsername();
				Message msg = new Message(1073742801,
						67113792,
						new Object[] {m_cr.toString(), username});
				WebCrawlerException e = new WebCrawlerException(msg);
				Ant.instance().getAntStatus().addMessageStatus(e);
				logger.error(msg);
			}
		}
		catch (WebCrawlerException e)
		{
			// Rethrown unchanged so crawler exceptions, including those from the handshake, are
			// not wrapped a second time.
			throw e;
		}
		catch (SocketTimeoutException e)
		{
			throw new DownloadFailedException(1073742801, 
				m_url, e);
		}
		catch (Exception e)
		{
			throw new DownloadFailedException(1073742801, 
					m_url, e);
		}
		finally
		{
			// Runs on success and failure alike; m_socket may still be null if socket creation
			// threw, which _ensureSocketClosed accepts.
			WCSSLSocketFactory.unregisterSocket(m_socket);
			_ensureSocketClosed();
			m_cr.setFetching(false);
		}
	}


	public CrawlRec getCrawlRec()
	{
		return m_cr;
	}

	private void _connectToServer()
		throws IOException, WebCrawlerException
	{
		// The socket is assigned first because _chooseFetcher hands m_socket to the new fetcher.
		m_socket = _createSocket();
		m_fetcher = _chooseFetcher();
			// set proxy flag on fetcher
		m_fetcher.setHTTPProxied(m_cr.isProxied());
		m_fetcher.setExpirationTime(Config.instance().getSocketTimeout());
	}

	/**
	 * For each filter, its header content is requested before its ACL text, so AuthCheck does its
	 * lookup in httpHeaderContent. Each call has its own catch so one failing filter does not stop
	 * the rest.
	 */
	private void _callPrefetchFilters()
	{
		// init tracker variables
		setBAUsed(false);
		_setAclString(null);
		for (int i=0; i<m_nPrefetchFilters; i++)
		{
			try
			{
				_addToRequestHeader(m_prefetchFilters[i].httpHeaderContent(m_cr));
			}
			catch (Throwable e)
			{
				// These flags are static, so each kind of filter error is logged once for the
				// whole process, not once per client.
				if (!s_pf1ErrorLogged)
				{
					logger.error(new PrefetchException(1073742804,
							"httpHeaderContent1",i).getCrawlerMessage());
					logger.error(new GenericException(1073742804,
							"httpHeaderContent1 error: ", e).getCrawlerMessage());
					s_pf1ErrorLogged = true;
				}
			}
			try
			{
				_addToACLString(m_prefetchFilters[i].acls(m_cr));
			}
			catch (Throwable e)
			{
				if (!s_pf2ErrorLogged)
				{
					logger.error(new PrefetchException(1073742804,
							"httpHeaderContent2",i).getCrawlerMessage());
					logger.error(new GenericException(1073742804,
							"httpHeaderContent2 error: ", e).getCrawlerMessage());
					s_pf2ErrorLogged = true;
				}
			}
		}
	}
	
		// flags used above so that the same errors are logged only once
	private static boolean s_pf1ErrorLogged = false;
	private static boolean s_pf2ErrorLogged = false;
	
	/**
	 * Three cases: plain HTTP connects directly and returns at once; HTTPS without a proxy lets
	 * the SSL factory connect to the address; HTTPS through a proxy first connects a plain socket,
	 * opens a tunnel and layers SSL over it. SSL setup is tried twice, and the factory receives
	 * true on the retry.
	 */
	private Socket _createSocket()
		throws IOException, WebCrawlerException
	{
		Socket socket = null;
		InetSocketAddress isa = m_cr.getInetSocketAddress();
		
		if (!m_url.isSecure() || m_cr.isProxied())
		{
			socket = new Socket();
			// The configured timeout is multiplied by 1000 for connect(), which takes
			// milliseconds, e.g. 30 becomes 30000.
			socket.connect(isa,
					Config.instance().getSocketTimeout() * 1000);
			if (!m_url.isSecure())
			{
				// Only the plain HTTP path sets this flag.
				m_didConnect = true;
				return socket;
			}
		}
		
		// a non-null proxySocket means the SSL connection is tunneled through a proxy
		Socket proxySocket = socket;
		for (int tries = 0; tries < 2; tries++)
		{
		    try
		    {
				if (proxySocket == null)
				{
					socket = WCSSLSocketFactory.createSocket(
							isa.getAddress(),
							isa.getPort(), 
							tries > 0);
				}
				else
				{
					try
					{
						// Opens the tunnel through the proxy to the URL's host and port; on
						// failure the proxy socket is closed before the exception propagates.
						new ProxyTunneling(proxySocket, m_url.getHostname(), 
								m_url.getPort(),
								Config.instance().getUserAgent(), Config.instance().getSocketTimeout()).doConnect();
					}
					catch (WebCrawlerException e)
					{
						try
						{
							if (proxySocket != null) proxySocket.close();
						}
						catch(IOException ie)
						{}
						throw e;
					}
					socket = WCSSLSocketFactory.createSocket(proxySocket, 
							m_url.getHostname(), 
							m_url.getPort(), 
							tries > 0);
				}
				// The cipher suites must be set before startHandshake for them to take effect.
				m_cr.getBucket().setCipherSuites((SSLSocket)socket);
			    ((SSLSocket)socket).startHandshake();
		        break; // successful
		    }
		    catch (IOException e)
		    {
		    	// this should be all we need to get the socket removed
		    	// from the factory client cache
		    	WCSSLSocketFactory.unregisterSocket(socket);
				_auditlog("startHandshake(): " + e, 1073742805);
				// Walks the cause chain and audits each exception that has a further cause.
				for (Throwable ex = e; ex.getCause() != null; ex = ex.getCause())
				{
					_auditlog("startHandshake() cause: " + ex, 
							1073742805);
				}
				if (socket != null)
				{
					// After a failed handshake the peer chain may be unavailable; both exceptions
					// are swallowed, a null chain counts as zero entries and no expiry dates are
					// logged.
					SSLSession sess = ((SSLSocket)socket).getSession();
					if (sess != null)
					{
						X509Certificate[] chain = null;
						try
						{
							chain = sess.getPeerCertificateChain();
						}
						catch (SSLPeerUnverifiedException pe)
						{}
						catch (UnsupportedOperationException ue)
						{}
						int nchain = ((chain == null) ? 0 : chain.length);
						for (int i=0; i<nchain; i++)
						{
							Message msg = new Message(1073742805, 402654392, "Peer cert notafter: " +
									chain[i].getNotAfter());
							logger.info(msg);
						}
					}
				}
				try
				{
					if (socket != null) socket.close();
					if (proxySocket != null) proxySocket.close();
				}
				catch (IOException ie)
				{}
					// On the second try give out if it doesn't work
				if (tries > 0)
					throw e;
				// The tunnel socket was closed above, so the retry needs a fresh connection to the
				// same address before a new tunnel can be opened.
				if (proxySocket != null)
				{
					proxySocket = new Socket();
					proxySocket.connect(isa,
							Config.instance().getSocketTimeout() * 1000);
				}
		    }
		}
		// Returned only after a successful handshake; every failing path throws instead.
		return socket;
	}

	private SimpleFetcher _chooseFetcher()
		throws WebCrawlerException
	{
		// Robots requests take precedence, so a robots URL is fetched plainly even when an FBA job
		// is set.
		if (m_url.isRobots())
		{
			return new RobotsFetcher(m_socket, m_url);
		}
		else if (m_fba != null)
		{
			return new FBAReauthFetcher(m_socket, m_url, m_fba);
		}
		return new SimpleFetcher(m_socket, m_url);
	}


	/** Add additional header content to the prefetch filter
	*  and append to the existing headercontent.  
	*/
	private void _addToRequestHeader(String addStr)
	{
		if (addStr!=null && addStr.length()>0)
			m_fetcher.addToRequestHeader(addStr);
	}
	
	private void _addToACLString(String acl)
	{
		if (acl != null && acl.length() > 0)
		{
			// Pieces are joined with no separator, e.g. "a" then "b" gives "ab".
			if (m_aclString == null)
				m_aclString = acl;
			else
				m_aclString += acl;
		}
	}

	public String[] getContentTypeAndEncoding()
	{
		return m_fetcher.getContentTypeAndEncoding();
	}

	/**
	 * Passes each Set-Cookie line of the response header to the cookie manager for this URL. A
	 * failure on one cookie is logged and the scan moves on to the next.
	 */
	public void gleanCookies()
	{
		byte[] httpHeader = getHTTPHeader();
		if (httpHeader == null) return;

		try
		{
			// ISO-8859-1 maps every byte to one char, so any header bytes decode without loss.
			String s = new String(httpHeader, "ISO-8859-1");
			Matcher m = s_setCookie.matcher(s);
			int start = 0;
			while (m.find(start))
			{
				try
				{
					logger.debug(1073742810,
							"found header cookie:" + m.group());
					CookieManager.instance().updateCookie(m.group(), m_url);
				}
				catch (Throwable e)
				{
					logger.warn(new OperationFailedException(
							1073742810,
							"Record cookie:"
							+ m.group()
							+ " for "
							+ m_url,
							e).getCrawlerMessage());
				}
				// Resuming at the match end keeps a header line from being matched twice.
				start = m.end();
			}
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error(new ExtractCookiesException(1073742810, m_url, e).getCrawlerMessage());
		}
	}

	/**
	 * Because '.' stops at line terminators, each match covers a single header line from
	 * "set-cookie" through its CRLF, in any letter case.
	 */
	private static Pattern s_setCookie = Pattern.compile("set-cookie\\s*:.*\r\n", Pattern.CASE_INSENSITIVE);


	private Socket m_socket;
	private CURL m_url;
	private SimpleFetcher m_fetcher;
	private boolean m_didConnect;
	/**
	 * Zero means no override; any other value replaces the fetcher's status code.
	 */
	private int m_forcedHTTPReturnCode;
	private FBA m_fba;


	public boolean didConnect()
	{
		return m_didConnect;
	}


	public boolean isTimedOut()
	{
		return m_fetcher.isTimedOut();
	}


	public void setFBAJob(FBA fba)
	{
		m_fba = fba;
	}

	
	/**
	 * Output and input are shut down before close, and failures there are only logged at debug.
	 * Nulling m_socket makes a second call return at once.
	 */
	private void _ensureSocketClosed()
	{
		if (m_socket == null) return;
		
		if (m_socket.isConnected())
		{
			try
			{
				m_socket.shutdownOutput();
			}
			catch(Exception e)
			{
				logger.debug(1073742814, e.getMessage());
			}
			try
			{
				m_socket.shutdownInput();
			}
			catch(Exception e)
			{
				logger.debug(1073742814, e.getMessage());
			}
		}
		
		try
		{
			m_socket.close();
		}
		catch (Exception e)
		{
			logger.warn(new OperationFailedException(
					1073742814,
					"close socket to:" + m_url , e).getCrawlerMessage());
		}
		m_socket = null;
	}
	

	/**
	 * For example, after setForcedHTTPReturnCode(404) this returns 404 even if the server answered
	 * 200.
	 */
	public int getHTTPReturnCode()
	{
		if (m_forcedHTTPReturnCode != 0)
		{
			return m_forcedHTTPReturnCode;
		}
		else
		{
			return m_fetcher.getHTTPReturnCode();
		}
	}
	
	public CURL getRedirectURL()
	{
		final Properties header = getHTTPHeaderProperties();
		if (header == null) 
		{
			return null;
		}
		else
		{
			CURL url = new CURL(header.getProperty("location"));
			// An invalid Location value yields null, the same result as having no header
			// properties.
			return (url.isValid() ? url : null);
		}
	}

	public void setForcedHTTPReturnCode(int code)
	{
		m_forcedHTTPReturnCode = code;
	}
	
	
	public boolean isTruncated()
	{
		return m_fetcher.isTruncated();
	}


	public Properties getHTTPHeaderProperties()
	{
		return m_fetcher.getHTTPHeaderProperties();
	}


	public byte[] getHTTPHeader()
	{
		if (m_fetcher != null)
		{
			return m_fetcher.getHTTPHeader();
		}
		return null;
	}


	public byte[] getContent()
	{
		return m_fetcher.getContent();
	}
	
	
	public int getContentLength()
	{
		if (m_fetcher.getContent() == null)
			return 0;
		else
			return m_fetcher.getContent().length;
	}
	
	public String getContentString() throws WebCrawlerException
	{
		return getContentString(null);
	}
	
	/**
	 * The code page is the argument if given, otherwise the second element of the fetcher's
	 * content type and encoding, otherwise the configured default. For example, a null argument
	 * and a UTF-8 charset decode as UTF-8. Unknown or malformed names become an EncodingException.
	 */
	public String getContentString(String codePage)
		throws WebCrawlerException
	{
		try
		{
			if (m_fetcher == null || m_fetcher.getContent() == null)
			{
				return null;
			}
			if (codePage == null)
			{
				codePage = m_fetcher.getContentTypeAndEncoding()[1];
			}
			if (codePage == null)
			{
				codePage = Config.instance().getDefaultCodePage();
			}
			return new String(m_fetcher.getContent(), codePage);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new EncodingException(1073742823, "getContentString", codePage, e);
		}
		catch (IllegalCharsetNameException e)
		{
			throw new EncodingException(1073742823, "getContentString", codePage, e);
		}
	}
	
	public CURL getURL()
	{
		return m_fetcher.getURL();
	}
	
	public String getHTTPBasicAuthACLString()
	{
		return m_aclString;
	}
	
	
	/**
	 * Stateless, so one shared instance serves every client; it adds the record's proxy credential
	 * header and keeps the default null ACL text.
	 */
	private static class ProxyBasicAuthCheck extends PrefetchFilter
	{
		
		public ProxyBasicAuthCheck()
		{
		}


		public String httpHeaderContent(CrawlRec crawlRec)
		{
			return crawlRec.getHTTPBasicProxyAuthorizationCredential();
		}


		public PrefetchFilter instance(Client client)
		{
			return this;
		}
		
	}
	
	private static ProxyBasicAuthCheck s_proxyBasicAuthCheckInstance =
					new ProxyBasicAuthCheck();
	
	/**
	 * One instance per client, because it caches the BasicAuth lookup for its record.
	 * m_authChecked keeps a lookup that found nothing from being repeated. Whichever of
	 * httpHeaderContent or acls runs first does the lookup, and the other reuses it.
	 */
	private static class AuthCheck extends PrefetchFilter
	{
		private Client m_parent;
		private BasicAuth m_auth;
		private boolean m_authChecked;
		
		public AuthCheck(){}
		
		public String httpHeaderContent(CrawlRec crawlRec)
		{
			if (m_auth == null)
			{
				if (m_authChecked) return null;
				m_auth = BasicAuth.getAuthFor(crawlRec.getURL());
				m_authChecked = true;
			}
			if (m_auth == null) return null;
			
			// Tells the owning client that credentials went out, so download() can report a later
			// 401.
			m_parent.setBAUsed(true);
			return m_auth.getHTTPBasicAuthorization();
		}

		
		public String acls(CrawlRec crawlRec)
		{
			if (m_auth == null)
			{
				if (m_authChecked) return null;
				m_auth = BasicAuth.getAuthFor(crawlRec.getURL());
				m_authChecked = true;
			}
			if (m_auth == null) return null;
			
			return m_auth.getACLString();
		}
		
		public String getUsername()
		{
			if (m_auth == null) return null;
			return m_auth.getUsername();
		}

		
		public PrefetchFilter instance(Client parent)
		{
			AuthCheck instance = new AuthCheck();
			instance.m_parent = parent;
			return instance;
		}
	}
	
	private static class CookieCheck extends PrefetchFilter
	{
		public CookieCheck(){}
		
		public String httpHeaderContent(CrawlRec crawlRec)
		{
			// Returns the stored cookies that apply to this URL, given the bucket's active start
			// time; a null result adds no header.
			return CookieManager.instance().getCookiesFor(
					crawlRec.getURL(), crawlRec.getBucket().getActiveStartTime());
		}

		
		public PrefetchFilter instance(Client parent)
		{
			return this;
		}
	}
	private static CookieCheck s_cookieCheckInstance = new CookieCheck();
	
	
	/**
	 * When true, this client has used an http basic auth during its communication with
	 * the server.  Otherwise if a 401 unauth occurs, we won't worry about it.
	 * Indicates that the current fetch contained BA credentials/
	 */
	private synchronized boolean _isBAUsed()
	{
		return m_isBAUsed;
	}
	public synchronized void setBAUsed(boolean isBAUsed)
	{
		m_isBAUsed = isBAUsed;
	}
	
	private synchronized void _setAclString(String aclStr)
	{
		m_aclString = aclStr;
	}
	
	// write to output on audit category
	private static void _auditlog(String msg, int msgcode)
	{
		// Builds the message with the given code and writes it to the audit category, not the
		// regular log levels.
		Message msgObj = new Message(msgcode, 402654392, msg);
		logger.audit(msgObj);
	}
	
}
