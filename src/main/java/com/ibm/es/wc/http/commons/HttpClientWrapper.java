/*
 * Fetches one crawl record's page over HTTP or HTTPS with Apache Commons HttpClient and keeps the
 * status, headers and a size-capped body for later reads. Static state is shared by every
 * instance: an authentication manager and a cookie manager that s_init loads from the config and
 * data directories, optional HttpClient settings from a properties file, and log4j wire tracing.
 * Each instance gets or creates the HttpClient shared by its record's bucket and queues the
 * configured From and Accept headers. download then applies credentials, cookies and proxy, lets a
 * prefetch plugin rewrite the URL or headers or cancel the fetch, builds a GET or form POST, runs
 * it, reads the body up to the page limit and merges the response cookies back. The getters return
 * what the last download stored, and s_release writes the cookies back to the data directory.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.FBA;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.cfg.WCSessionInfo;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.pi.PrefetchPlugin;
import com.ibm.es.wc.pi.PrefetchPluginArg;
import com.ibm.es.wc.pi.PrefetchPluginArg1Impl;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.util.Hash64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.CircularRedirectException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.InvalidRedirectLocationException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.RedirectException;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.log4j.PropertyConfigurator;

public class HttpClientWrapper {
	//	For Logging
	private static Logger logger = LogUtil.getLogger(HttpClientWrapper.class);

	/**
	 * Used only by getTraceFile, giving fourteen digits from year down to seconds in the trace
	 * file name.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * One instance for the whole process, created on first use by getAuthManager and loaded by
	 * s_init; download asks it for the credentials of each URL.
	 */
	private static HttpAuthManager authManager = null;

	/**
	 * Returns the same manager on every call and creates it on the first call.
	 */
	public static HttpAuthManager getAuthManager() {
		if (authManager == null)
			authManager = new HttpAuthManager();
		return authManager;
	}
	
	/**
	 * One cookie store for all fetches: setCookies reads from it before a request, updateCookies
	 * merges into it afterwards, and s_release saves it.
	 */
	private static HttpCookieManager cookieManager = null;
	public static HttpCookieManager getCookieManager() {
		if (cookieManager == null)
			cookieManager = new HttpCookieManager();
		
		return cookieManager;
		
	}
	/**
	 * Looked up inside the config directory by s_init.
	 */
	private static final String HTTP_CLIENT_CONFIG_FILE = "httpclient.properties";
	/**
	 * Stays null when the properties file is absent, and the constructor then applies no extra
	 * HttpClient parameters.
	 */
	private static HttpClientConfig httpClientConfig = null;

	/**
	 * May return null; see httpClientConfig.
	 */
	public static HttpClientConfig getHttpClientConfig() {
		return HttpClientWrapper.httpClientConfig;
	}  

	/**
	 * Set only by s_init; the auth manager loads from it and the HttpClient properties file is
	 * read from it.
	 */
	private static File configDir = null;
	private static void setConfigDir(File configDir) {
		HttpClientWrapper.configDir = configDir;
	}
	public static File getConfigDir() {
		return HttpClientWrapper.configDir;
	}
	
	/**
	 * Set only by s_init; the cookie manager loads from it and s_release saves to it and logs its
	 * path.
	 */
	private static File dataDir = null;
	private static void setDataDir(File dataDir) {
		HttpClientWrapper.dataDir = dataDir;
	}
	public static File getDataDir() {
		return HttpClientWrapper.dataDir;
	}
	
	/**
	 * The directories are set first because the two manager loads and the config file lookup read
	 * them through the getters.
	 */
	public static void s_init(String configDirPath, String dataDirPath) throws WebCrawlerException {
		setConfigDir(new File(configDirPath));
		setDataDir(new File(dataDirPath));
	
		HttpClientWrapper.getAuthManager().load(HttpClientWrapper.getConfigDir());
		HttpClientWrapper.getCookieManager().load(HttpClientWrapper.getDataDir());
		
		//	set logging
		if (HTTPTracer.instance().wouldHeaderTrace()) {
			Properties props = new Properties();
			props.setProperty("log4j.appender.tracer",
					"org.apache.log4j.RollingFileAppender");
			props.setProperty("log4j.appender.tracer.file", getTraceFile());
			props.setProperty("log4j.appender.tracer.append", "true");
			props.setProperty("log4j.appender.tracer.maxFileSize", "1024KB");
			props.setProperty("log4j.appender.tracer.maxBackupIndex", "5");
			props.setProperty("log4j.appender.tracer.layout",
					"org.apache.log4j.PatternLayout");
			props.setProperty("log4j.appender.tracer.layout.ConversionPattern",
					"[%d] %c{1}: %m%n");
			props.setProperty("log4j.logger.httpclient.wire.header",
					"DEBUG, tracer");
			if (HTTPTracer.instance().wouldContentTrace())
				props.setProperty("log4j.logger.httpclient.wire.content",
						"DEBUG, tracer");
			PropertyConfigurator.configure(props);
		} 
	
		// A missing file or a path that is a directory leaves httpClientConfig null instead of
		// failing.
		File configFile = new File(getConfigDir(),HTTP_CLIENT_CONFIG_FILE);
		if (configFile.exists() && configFile.isFile()) {
			//	set configuration for HttpClient
			HttpClientWrapper.httpClientConfig = new HttpClientConfig(configFile);
			httpClientConfig.setLoggingProperties();
		} else
			HttpClientWrapper.httpClientConfig = null;
		System.out.println("HttpClientWrapper initialized");
	} 
	
	/**
	 * A failed cookie save is logged, not thrown, and the info message is written only after a
	 * successful save.
	 */
	public static void s_release() {
		try {
			//	save cookie
			HttpClientWrapper.getCookieManager().save(HttpClientWrapper.getDataDir());
			logger.info(new Message(0, 67113727, new String[] {HttpClientWrapper.dataDir.getPath()}));
		} catch (WebCrawlerException e) {
			logger.error(e.getCrawlerMessage());
		}
	}
	
	/**
	 * Builds <log directory>/wcl/httpclient_<timestamp>_<thread name>_<crawler ID>.log, so the
	 * thread name is that of the thread calling s_init; a BaseException from the log directory
	 * lookup is rethrown as a WebCrawlerException.
	 */
	private static String getTraceFile() throws WebCrawlerException {
		//	output file name
		try {
			StringBuilder outf = new StringBuilder();
			outf.append( ProductInfo.getLogDirectory()).append(File.separator) .append("wcl") .append(
					File.separator) .append("httpclient_") .append( DATE_FORMAT.format(new Date()))
					.append("_") .append( Thread.currentThread().getName())
					.append("_") .append( WCSessionInfo.instance().getCrawlerID()) .append(".log");
			return outf.toString();
		} catch (BaseException e) {
			throw LogUtil.getException(0, "log directory not found", e);
		}
	}
	
	private static final String HTTPS_SCHEME = "https";
	/**
	 * Default port for the HTTPS Protocol built in setSSLSocketFacotry; the port actually used
	 * comes from the record's URL.
	 */
	private static final int HTTPS_PORT = 443;

	//	returned headers, values
	private int returnCode = 0;
	/**
	 * Created by the first setRequestHeader call; holds From and Accept from the constructor, then
	 * any caller or prefetch-plugin headers, in the order they were added.
	 */
	private java.util.List<Header> requestHeaderList = null;
	/**
	 * Null until download reaches retrieveContent, so the header getters return null or empty
	 * before that.
	 */
	private org.apache.commons.httpclient.Header[] responseHeaders = null;
	private byte[] bodyBytes = null;
	private String bodyString = null;
	/**
	 * Number of body bytes kept after the size cap, not the Content-Length header value.
	 */
	private int contentLength = 0;
	private String mediaType = null;
	private String charSet = null;
	/**
	 * Raw Content-Encoding value; the body bytes are stored as read from the stream and nothing
	 * here decodes them.
	 */
	private String contentEncoding = null;
	/**
	 * Raw Location value from any response, kept whatever the status code is.
	 */
	private String redirectURL = null;
	
	/**
	 * When set, getMethod may build a form POST and checkAuthFailed reports access problems.
	 */
	private FBA fbaJob;
	private boolean isTimeout;
	private boolean isTruncated;
	/**
	 * Set false only when the prefetch plugin asks to skip the fetch.
	 */
	private boolean doFetch;
	/**
	 * Replaced by setCredentials on each download, possibly with null; it supplies the ACL string
	 * and the user name in 401 reports.
	 */
	private HttpClientAuth auth;
	/**
	 * A nonzero value replaces the real status in getHTTPReturnCode, and so in checkAuthFailed as
	 * well.
	 */
	private int forcedReturnCode = 0;

	/**
	 * Byte limit on the body read, chosen by setMaxPageSize.
	 */
	private int maxPageSize;
	private CrawlRec crawlRec;
	/**
	 * Encoded URL of the record; callPrefetchPlugins may replace it, and getMethod builds the
	 * request from this field.
	 */
	private URL url;
	/**
	 * Usually the client shared by every record of the same bucket, so download clears its state
	 * after a completed fetch.
	 */
	private HttpClient httpClient;
	
	/**
	 * Constructor method
	 * 
	 * @param crawlRec
	 *            The page being fetched
	 */
	public HttpClientWrapper(CrawlRec crawlRec) throws WebCrawlerException {
		this.crawlRec = crawlRec;
		returnCode = 0;
		requestHeaderList = null;
		responseHeaders = null;
		bodyBytes = null;
		bodyString = null;
		contentLength = 0;
		mediaType = null;
		charSet = null;
		contentEncoding = null;
		redirectURL = null;
		isTimeout = false;
		isTruncated = false;
		doFetch = true;
		auth = null;
		forcedReturnCode = 0;

		// Encoded once here; every later request step uses this URL, not the record's CURL.
		url = this.crawlRec.getURL().getEncodedURL();
		
		//	Get HttpClient from Bucket
		Bucket bucket = crawlRec.getBucket();
		// Double-checked creation: the outer check skips the lock once the bucket has a client,
		// and the inner check stops a second thread that waited on the lock from replacing the
		// client made by the first. Timeout, user agent, redirect limit and file parameters are
		// applied only when the client is created, so later Config changes do not reach an
		// existing bucket client.
		if (bucket != null) {
			if (bucket.getHttpClient() == null) {
				// Syncronized by bucket to avoid double creation
				synchronized(bucket) {
					if (bucket.getHttpClient() == null) {
						HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
						setTimeout(httpClient);
						setUserAgent(httpClient);
						setMaxRedirects(httpClient);
						if (httpClientConfig != null)
							httpClientConfig.setHttpParamsTo(httpClient);
						bucket.setHttpClient(httpClient);
						logger.audit("a HttpClient created for the bucket of " + bucket.getHostname());
					}
				}
			}
			this.httpClient = bucket.getHttpClient();
		} else {
			// Without a bucket the client is a plain one, and the timeout, user agent and redirect
			// settings above are not applied to it.
			this.httpClient = new HttpClient();
		}

		//	conf of max request/response size
		setMaxPageSize(url);
		//	Setting for CURL's standard headers
		setFromHeader();
		setAcceptHeader();
	} //	HttpClientWrapper
	
	/**
	 * set maxPageSize after normalization of URL
	 * @param url
	 */
	private void setMaxPageSize(URL url) {
		// Any path ending in /robots.txt gets the robots limit, for example /a/robots.txt as well,
		// while the fetch-skip check in download exempts only the exact path /robots.txt.
		if (url.getPath().endsWith("/robots.txt")) //	robots.txt
			maxPageSize = Config.instance().getRobotsMaxPageSize();
		else
			maxPageSize = Config.instance().getMaxPageSize();
	}

	/**
	 * @throws WebCrawlerException
	 */
	public void download() throws WebCrawlerException {
		// The fetching flag is cleared in the finally block on every exit path, the early return
		// included.
		crawlRec.setFetching(true);
		HttpMethod httpmethod = null;
		// Start time, used only for the elapsed milliseconds in the timeout message.
		long start = System.currentTimeMillis();
		isTimeout = false;
		try {
			//	Authentication
			setCredentials(httpClient, url);

			//	Cookie
			setCookies(httpClient, url);
			
			//	setting proxy information
			setProxy(httpClient, crawlRec.getProxy());
			
			//	prefetch plugin... change headers and url
			callPrefetchPlugins();

			//	Skip the fetch if the prefetch plugin dropped it (robots.txt is always fetched)
			if (!"/robots.txt".equals(url.getPath())
					&& (!doFetch)) {
				// The skip leaves httpmethod null, so no connection is released and no response
				// fields are filled.
				returnCode = HTTPStatus.S_EXCLUDED;
				return;
			}

			//	create form method
			httpmethod = getMethod(url,"UTF-8");
			//	Setting for CURL's non-standard headers
			setAdditionalRequestHeader(httpmethod);
			//	Tracing request

			logger.trace(0, new Message(0, 67113757, new String[] { "download "+url}).toString());

			try {
				// CircularRedirectException and InvalidRedirectLocationException extend
				// RedirectException, so they are caught first and rethrown to the HttpException
				// handler below; any other RedirectException is swallowed and the last response is
				// processed as usual.
				httpClient.executeMethod(httpmethod);
			}
			catch (CircularRedirectException e) {
				throw (e);
			}
			catch (InvalidRedirectLocationException e1) {
				throw (e1);
			}
			catch (RedirectException e) {
				//	too many redirects: the status of the last response is used
			}
			// Read after the redirect handling, so after too many redirects this is the status of
			// the last response received.
			returnCode = httpmethod.getStatusCode();
			retrieveContent(httpmethod);
			//	cookie
			updateCookies(httpClient);
			//	report authentication failures
			checkAuthFailed();
			
			//	close connection if truncated
			if (isTruncated) {
				// Aborting closes the connection instead of draining the unread part of the body
				// back into the pool.
				httpmethod.abort();
			}
			// Clears credentials and cookies from the shared client so the next record of the same
			// bucket does not inherit them.
			httpClient.getState().clear();
		}
		catch (SocketTimeoutException e) {
			// A timeout is not thrown; the caller must check isTimeOut. returnCode keeps any value
			// already set, 0 if the timeout hit during executeMethod.
			isTimeout = true;
			Message msg = new Message(0, 67113677, new String[] { "starting download "+url+" spending "+String.valueOf(System.currentTimeMillis() - start) ,String.valueOf(Config.instance().getSocketTimeout())+"s"});
			logger.audit(msg); 
			return;
		} 
		catch (HttpException e) {
			Message message = new Message(0, 67113749, new String[] { url.toString() },e);
			logger.audit(message);
			throw new WebCrawlerException(message, e);
		} 
		catch (IOException e3) {
			Message message = new Message(0, 67113749, new String[] { url.toString() },e3);
			throw new WebCrawlerException(message, e3);
		}
		catch (WebCrawlerException _wce) {
			// Rethrown as is so the generic handler below does not wrap it a second time.
			throw _wce;
		}
		catch (Exception e4) {
			Message message = new Message(0, 67113680, new String[] { "downloading "+url.toString()},e4);
			throw new WebCrawlerException(message, e4);
		} 
		finally {
			if (httpmethod != null) {
				// Returns the connection to the client's connection manager on every path.
				httpmethod.releaseConnection();
				httpmethod = null;
			}
			crawlRec.setFetching(false);
		}
	}
	
	/**
	 * need to be called before download
	 * @param header
	 */
	public void setRequestHeader(Header header) {
		// Null headers are ignored.
		if (header != null) {
			if (requestHeaderList == null)
				requestHeaderList = new ArrayList<Header>();
			requestHeaderList.add(header);
		}
	}
	
	/**
	 * @return response headers
	 */
	public Header[] getHTTPHeaders()	{
		return responseHeaders;
	}
	
	/**
	 * Names are lower-cased, and when a name repeats, for example two Set-Cookie headers, only the
	 * last value is kept; returns null before any response.
	 */
	public Properties getHTTPHeaderProperties()	{
		Header[] headerList = getHTTPHeaders();
		if (headerList == null) return null;
		
		Properties prop = new Properties();
		for (Header header : headerList) {
			prop.setProperty(header.getName().toLowerCase(), header.getValue());
		}
		return prop;
	}
	
	/**
	 * Returns an empty string when there are no response headers.
	 */
	public String getHTTPHeaderString()	{
		StringBuilder sb = new StringBuilder();
	
		Header[] headerList = getHTTPHeaders();
		if (headerList != null)
			for (Header header : headerList)
				sb.append(header).append('\n');
		return sb.toString();
	}

	/**
	 * @return Document bytes
	 */
	public byte[] getContent()	{
		return bodyBytes;
	}
	
	/**
	 * Decoded with the charset chosen in retrieveContent: the Content-Type charset, or the
	 * configured default code page.
	 */
	public String getContentString() {
		return bodyString;
	}
	/**
	 * @return Document contentLength
	 */
	public int getContentLength()	{
		return contentLength;
	}
	
	/**
	 * @return content type (e.g. text/html)
	 */
	public String getContentMediaType()	{
		return mediaType;
	}
	
	/**
	 * @return Document charset (e.g. iso-8859-1)
	 */
	public String getContentCharset()	{
		return charSet;
	}

	/**
	 * @return Document content encoding (e.g. Content-Encoding)
	 */
	public String getContentEncoding()	{
		return contentEncoding;
	}
	
	/**
	 * @return the crawl record
	 */
	public CrawlRec getCrawlRec()	{
		return crawlRec;
	}
	
	/**
	 * Returns HTTP return code
	 * 
	 * @return HTTP return code
	 */
	public int getHTTPReturnCode()	{
		// A forced code, when nonzero, wins over the received status.
		if (forcedReturnCode != 0) return forcedReturnCode;
		return returnCode;
	}
	
	/**
	 * Returns redirect url if specified in header
	 * 
	 * @return redirect URL, or null
	 */
	public CURL getRedirectURL()	{
		// Wraps the raw Location value in a new CURL on each call; the value is not resolved
		// against the page URL here.
		if (redirectURL == null) return null;
		return new CURL(redirectURL);
	}

	/**
	 * Returns the authentication acl
	 * 
	 * @return acl string, or null
	 */
	public String getHTTPAuthACLString() {
		if (auth != null)
			return auth.getACLString();
		return null;
	}
	
	/**
	 * Returns URL
	 * 
	 * @return URL of document
	 */
	public CURL getURL()	{
		// This is the record's URL, which a prefetch plugin rewrite does not change.
		if (crawlRec==null) return null;
		else return crawlRec.getURL();
	}
	
	public boolean isTimeOut() {
		return isTimeout;
	}
	
	public boolean isTruncated() {
		return isTruncated;
	}

	/**
	 * @param fba_job
	 */
	public void setFBAJob(FBA fba_job) {
		fbaJob = fba_job;
	}
	
	/**
	 * Passing 0 removes the override.
	 */
	public void setForcedHTTPReturnCode(int rc) {
		this.forcedReturnCode = rc;
	}

	//	Following are just utility methods called from other methods in this class
	/**
	 * @param httpClient
	 */
	private void setTimeout(HttpClient httpClient) {
		if (httpClient == null) return;
		// Config gives seconds, so 30 becomes 30000 ms, used as the client's socket read and
		// pool-wait timeouts and as the connection manager's read and connect timeouts.
		int timeout = Config.instance().getSocketTimeout()*1000;
		//	For multithreaded HttpConnectionManager
		HttpClientParams connectionParams = httpClient.getParams();
		connectionParams.setSoTimeout(timeout);
		connectionParams.setConnectionManagerTimeout(timeout);
		HttpConnectionParams httpParams = httpClient.getHttpConnectionManager().getParams();
		httpParams.setSoTimeout(timeout);
		httpParams.setConnectionTimeout(timeout);
	}
	
	/**
	 * @param httpClient
	 */
	private void setMaxRedirects(HttpClient httpClient) {
		if (httpClient == null) return;
		int maxredirects = Config.instance().getMaxAutoRedirects();
		// Exceeding this limit raises a RedirectException, which download treats as a finished
		// response.
		httpClient.getParams().setParameter("http.protocol.max-redirects", new Integer(maxredirects));
	}
	
	/**
	 * @param httpClient
	 * @param url
	 */
	private void setCredentials(HttpClient httpClient, URL url) {
		if (httpClient == null) return;
		if (url == null) return;

		// Looked up for each URL, and the result, null included, replaces the previous auth.
		this.auth = HttpClientWrapper.getAuthManager().getAuth(url);
		if (auth != null) {
			Credentials credentials = auth.getCredentials();
			AuthScope authscope = auth.getAuthScope();
			httpClient.getState().setCredentials(authscope, credentials);
		}
	}
	
	/**
	 * @param httpClient
	 * @param url
	 */
	private void setCookies(HttpClient httpClient, URL url) {
		if (httpClient == null) return;
		if (url == null) return;
		
		String hostname = url.getHost();
		String path = url.getPath();
		// Paths not ending in '/' go through getPathPrefix before the lookup; empty or
		// slash-terminated paths are used as they are.
		if (path != null && path.length() > 0 && !path.endsWith("/"))
			path = HttpClientUtil.getPathPrefix(path);
		Cookie[] cookies = HttpClientWrapper.getCookieManager().getCookies(hostname,path);
		if (cookies != null && cookies.length > 0) {
			// Added to the shared client's state, which download clears after a completed fetch.
			httpClient.getState().addCookies(cookies);
			logger.debug(0,"cookie found for url: " + url.toString());
		} else {
			logger.debug(0,"cookie not found for url:" + url.toString());
		}
	}
	
	private void updateCookies(HttpClient httpClient) {
		if( httpClient == null )
			return;
		
		Cookie[] cookies = httpClient.getState().getCookies();
		getCookieManager().addCookies(cookies);
	}
	
	/**
	 * For setting factory for SSL sockets
	 * @param crawlRec
	 * @throws WebCrawlerException
	 */
	private void setSSLSocketFacotry(CrawlRec crawlRec) throws WebCrawlerException {
		ProtocolSocketFactory factory = null;
		Bucket bucket = crawlRec.getBucket();
		// Uses the bucket's factory when there is a bucket, otherwise a new
		// HttpSecureSocketFactory with a null argument.
		factory = (bucket != null) ? bucket.getSocketFactory() : new HttpSecureSocketFactory(null);
		
		String host = crawlRec.getURL().getHostname();
		int port = crawlRec.getURL().getPort();
		Protocol protocol = new Protocol(HTTPS_SCHEME,factory, HTTPS_PORT );
		// Host, port and protocol live in the client's host configuration, which is why getMethod
		// passes only path and query for HTTPS.
		httpClient.getHostConfiguration().setHost(host, port, protocol);
	}
	
	/**
	 * get method object with UTF-8 charsets
	 * @param baseAnchorUrl
	 * @param URIEncoding not used; UTF-8 is always set
	 * @return
	 * @throws WebCrawlerException
	 */
	private HttpMethod getMethod(URL baseAnchorUrl, String URIEncoding)  throws WebCrawlerException {
		// Delegates, then sets UTF-8 for the body, the credentials and the URI.
		HttpMethod httpMethod = getMethod(url);
		HttpMethodParams httpMethodParams = httpMethod.getParams();
		String charSet = "UTF-8";
		httpMethodParams.setContentCharset(charSet);
		httpMethodParams.setCredentialCharset(charSet);
		httpMethodParams.setUriCharset(charSet);
		return httpMethod;
	}
	
	/**
	 * @param baseAnchorUrl
	 * @return GET method, or POST method for a form-based authentication job
	 */
	private HttpMethod getMethod(URL baseAnchorUrl)  throws WebCrawlerException {
		HttpMethod retMethod = null;
		String requestUrl=null;
		// For HTTPS the request target is path plus query, since setSSLSocketFacotry has just put
		// host, port and protocol on the client; for other schemes it is the full URL.
		if (HTTPS_SCHEME.equals(url.getProtocol())) {
			setSSLSocketFacotry(crawlRec);
			requestUrl = url.getFile();
		} else {
			requestUrl = url.toString();
		}
		// Without a form job the method is always GET; with one, form method 0 means GET and any
		// other value means POST.
		if (fbaJob == null)
			retMethod = new GetMethod(requestUrl);
		else
			retMethod = (fbaJob.getFormMethodInt() == 0) ? new GetMethod(requestUrl)
					: new PostMethod(requestUrl);
		
		// Every entry of the form job's map becomes a POST parameter, with null values sent as
		// empty strings, in the map's iteration order.
		if (retMethod instanceof PostMethod) {
			PostMethod postMethod = (PostMethod) retMethod;
			Map map = fbaJob.getMap();
			//	iterate through key-set...
			for (Iterator it = map.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String param = (String) map.get(key);
				if (param == null) param = "";
				postMethod.addParameter(key,param);
			}
		}
		
		return retMethod;
	}

	/**
	 * @param httpMethod
	 */
	private void setAdditionalRequestHeader(HttpMethod httpMethod)  {
		if (httpMethod == null || requestHeaderList == null) return;
		for (Header header : requestHeaderList) {
			// Cookie headers are added so that several can be sent together, while other names
			// replace an earlier header of the same name; two queued Accept headers send only the
			// last one.
			if( "cookie".equalsIgnoreCase( header.getName()))
				httpMethod.addRequestHeader(header);
			else
				httpMethod.setRequestHeader(header);
		}
	}
	
	/**
	 * @param httpClient
	 */
	private void setUserAgent(HttpClient httpClient) {
		if (httpClient == null) return;
		String userAgent = Config.instance().getUserAgent();
		// Stored as the client-wide user agent parameter, so it covers every request on this
		// client.
		httpClient.getParams().setParameter("http.useragent", userAgent);
	}
	
	/**
	 * Supply HTTP From header in the HTTP request through Config
	 */
	private void setFromHeader() {
		String fromAddress = Config.instance().getFrom();
		// A null From setting means no From header is sent.
		if (fromAddress != null)
			setRequestHeader(new Header("From", fromAddress));
	}
	
	/**
	 * Supply HTTP Accept header in the HTTP request through Config
	 * 
	 */
	private void setAcceptHeader() {
		String acceptHeader = Config.instance().getAccept();
		// A null Accept setting means no Accept header is sent.
		if (acceptHeader != null) 
			setRequestHeader(new Header("Accept", acceptHeader));
	}

	/**
	 * @param httpClient
	 * @param proxy
	 */
	private void setProxy(HttpClient httpClient, HTTPProxy proxy) {
		if (crawlRec == null) return;
		// With no proxy the client's host configuration is not touched.
		if (proxy == null) return;
		
		String host = proxy.getHost();
		int port = proxy.getPort();
		httpClient.getHostConfiguration().setProxy(host, port);

		// Proxy credentials are set only when the proxy is marked secure.
		if (proxy.isSecure()) {
			AuthScope authScope = proxy.getAuthScope();
			Credentials cred = proxy.getCredentials();
			httpClient.getState().setProxyCredentials(authScope, cred);
		}
	}
	
	/*
	 * Prefetch plug-in
	 * */
	private void callPrefetchPlugins() {
		// Turns the current request into text for the plugin and applies what it returns in a
		// fixed order: a cancel stops at once, then a new URL is checked and applied, then
		// replacement headers are parsed and queued. When the plugin returns false or reports no
		// change, nothing is altered. Any Throwable is logged and the fetch goes on with whatever
		// was already applied.
		PrefetchPlugin prefetchPlugin = PluginManager.instance().getPrefetchPlugin();
		if (prefetchPlugin == null) return;
		HttpRequestGenerator httpRequestGenerator = new HttpRequestGenerator(httpClient,crawlRec);
		//	Create arguments
		httpRequestGenerator.setHttpClinetAuth(auth);
		httpRequestGenerator.setRequestHeaderList(requestHeaderList);
		// Generated from the client, the record, auth and the header list as they stand after
		// setCredentials and the constructor's headers.
		String requestString = httpRequestGenerator.generateHttpGetRequest();
		CURL baseURL = crawlRec.getURL();
		PrefetchPluginArg1Impl arg1 = new PrefetchPluginArg1Impl(baseURL,requestString);
		
		int options = 0;
		
		try {
			boolean result = prefetchPlugin.processDocument(new PrefetchPluginArg[] {arg1});
			if (!result || !arg1.modified()) return;

			//	getNewFetch
			Boolean doFetchBoolean = arg1.getNewFetch();
			if (doFetchBoolean != null) {
				doFetch = doFetchBoolean.booleanValue();
				// A cancel returns before the URL and header steps, so these are ignored.
				if (!doFetch) {
					Message message = new Message(0, 67113759, new String[] {"downloading "+url});
					logger.audit(message);
					return;
				}
			}
			//	new url
			String newURL = arg1.getNewURL();
			if (newURL != null) {
				CURL newURLOjb = new CURL(newURL);
				// An invalid URL is logged and ignored, and the rest of the plugin result, the
				// headers included, is skipped.
				if (!newURLOjb.isValid()) {
					Message message = new Message(0, 67113775, new String[] { "user specified",
									newURL, "prefetch plugin" });
					logger.audit(message);
					return;
				}
				//	can't set new url with the difference hostname
				Hash64 newHostHashID = newURLOjb.getHostHash();
				// A missing host hash counts as a different host, and the original URL is kept.
				if (newHostHashID == null || !newHostHashID.equals(baseURL.getHostHash())) {
					logger.audit(LogUtil.getMessage(0, "setting different host does not allowed in prefetch-plugin"));
					return;
				}
				//	reset URL
				try {
					// Only the url field changes; getURL and the record keep the original URL.
					url = newURLOjb.getEncodedURL();
					Message message = new Message(0, 67113772, new String[] { "rewrite retrieval URL", url.toString()});
					logger.audit(message);
				} 
				catch (WebCrawlerException e) {
					logger.audit(e.getCrawlerMessage());
				}
			}
			// rewrite headers
			String reqMessage = arg1.getNewHTTPHeader();
			if (reqMessage != null) {
				HttpHeaderTokenizer tokenizedHeader = new HttpHeaderTokenizer( reqMessage);
				boolean headerIsFilled = false;
				// A first line such as "GET /page HTTP/1.0" is consumed as the request line; any
				// other first line is put back and parsed as a header.
				if( tokenizedHeader.hasMoreTokens()) {
					String firstLine = tokenizedHeader.nextToken();
					if( !firstLine.startsWith( "GET "))
						tokenizedHeader.reset();
				}
				while (tokenizedHeader.hasMoreHeaders()) {
					try {
						Header header = tokenizedHeader.nextHeader();
						this.setRequestHeader(header);
						headerIsFilled = true;
					} catch (WebCrawlerException e) {
						logger.audit(e.getCrawlerMessage());
					}
				}
				// Once the plugin supplies any header, the cookies loaded from the cookie manager
				// are dropped from the client, so only the plugin's request headers carry cookies.
				if( headerIsFilled)
					httpClient.getState().clearCookies();
				Message message = new Message(0, 67113772, new String[] { "rewrite request header", "\n"+reqMessage});
				logger.audit(message);
			}
		} catch (Throwable e) {
			logger.error(LogUtil.getMessage(0, "Throwable thrown during prefetch plug-in processing"));
		}
	}
	
	/**
	 * @param httpMethod
	 * @throws WebCrawlerException
	 */
	private void retrieveContent(HttpMethod httpMethod) throws WebCrawlerException {
		//	get Headers
		responseHeaders = httpMethod.getResponseHeaders();
		//	get Content-Type
		charSet = Config.instance().getDefaultCodePage(); 
		// The whole value is lower-cased first, so "text/html; charset=UTF-8; q=1" gives media
		// type "text/html" and charset "utf-8"; an empty charset value keeps the default code
		// page.
		Header headerContentType = httpMethod.getResponseHeader("Content-Type");
		if (headerContentType != null) {
			String headerContentTypeValue = headerContentType.getValue().toLowerCase();
			int index_semicolon = headerContentTypeValue.indexOf(';');
			if (index_semicolon >=0)
				mediaType = headerContentTypeValue.substring(0,index_semicolon).trim();
			else
				mediaType = headerContentTypeValue.trim();
			int indexOfCharset = headerContentTypeValue.toLowerCase().indexOf("charset=");
			if (indexOfCharset >= 0) {
				String charSetTmp = headerContentTypeValue.substring(indexOfCharset + "charset=".length()).trim();
				index_semicolon = charSetTmp.indexOf(';');
				if (index_semicolon >= 0)
					charSetTmp = charSetTmp.substring(0, index_semicolon);
				if (charSetTmp.length() > 0)
					charSet = charSetTmp;
			}
		}
		//	Get Content-Encoding
		Header headerContentEncoding = httpMethod.getResponseHeader("Content-Encoding");
		if (headerContentEncoding != null) {
			contentEncoding = headerContentEncoding.getValue();
		}
		//	Get redirect location
		Header headerRedirectURL = httpMethod.getResponseHeader("Location");
		if (headerRedirectURL != null) {
			redirectURL = headerRedirectURL.getValue();
		}

		//	Do streaming read
		int contentLengthValue = Integer.MAX_VALUE;
		int readMoreValue = maxPageSize;
		Header contentLengthHeader = httpMethod.getResponseHeader("Content-Length");
		if (contentLengthHeader != null) {
			String lengthStttr = contentLengthHeader.getValue();
			try {
				contentLengthValue = Integer.parseInt(lengthStttr);
				if (contentLengthValue < readMoreValue)
					readMoreValue = contentLengthValue;
			}
			catch (NumberFormatException numExc) {
				logger.audit(new Message(0, 67113669, new String[] { lengthStttr,
								"Content-Length" }, numExc));
			}
		}
		try {
			int numberOfRead = 0;
			boolean cutShort = false;
			byte[] partialBuffer = new byte[HTTP_RESPONSE_BODY_BUFFER_SIZE];
			InputStream responseBodyAsStream = httpMethod.getResponseBodyAsStream();
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

			// With an allowance of 1500 and reads of 1024 bytes, the first read keeps 1024 and
			// leaves 476; the second exceeds 476, keeps 476 and stops with cutShort set, 1500
			// bytes in all. A body that ends exactly at the allowance ends on -1 and is not cut
			// short.
			while ((numberOfRead = responseBodyAsStream.read(partialBuffer)) != -1) {
				if (numberOfRead > readMoreValue) {
					outSteam.write(partialBuffer,0,readMoreValue);
					cutShort = true;
					break;
				}
				outSteam.write(partialBuffer,0,numberOfRead);
				readMoreValue -= numberOfRead;
			}
			bodyBytes = outSteam.toByteArray();
			// An unsupported charset name makes this throw an IOException, which the catch below
			// turns into a WebCrawlerException after bodyBytes is already set.
			bodyString = outSteam.toString(charSet);
			contentLength = outSteam.size();
			// The body counts as truncated when the read allowance cut it short, or when a
			// Content-Length was parsed and fewer bytes were kept than it declared.
			isTruncated = cutShort || ((contentLengthValue == Integer.MAX_VALUE) ? false : outSteam.size() < contentLengthValue);

		}
		catch (IOException ioExc) {
			throw new WebCrawlerException(new Message(0, 67113749, new String[] { url.toString() },ioExc));
		}
	}

	/**
	 * Reports failed basic authentication and form-based authentication attempts
	 */
	private void checkAuthFailed() {
		// Both reports can fire for the same response, and each is added to the Ant status as well
		// as logged.
		final int failReturnCode = getHTTPReturnCode();
		if (this.auth != null) {
			if (failReturnCode == 401) {
				String username = this.auth.getUserName();
			
				Message message = new Message(0, 67113792, new String[] { url.toString(),username});
				Ant.instance().getAntStatus().addMessageStatus(new WebCrawlerException(message));
				logger.error(message);
			}
		}
		// indicate access problems for form-based authentication analysis
		if( this.fbaJob != null ) {
			// HTTPCategory decides which codes count as access problems.
			if( HTTPCategory.accessProblem( failReturnCode )) {
				Message message = new Message(0, 67113779,
		   new String[] { url.toString(), Integer.toString(failReturnCode) });
				Ant.instance().getAntStatus().addMessageStatus(new WebCrawlerException(message));
				logger.error(message);
			}
		}
	}
	
	/**
	 * Size of each read from the body stream; retrieveContent allocates one such buffer per call.
	 */
	private static final int HTTP_RESPONSE_BODY_BUFFER_SIZE = 1024;

}
