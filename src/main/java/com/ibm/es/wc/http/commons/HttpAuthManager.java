/*
 * Keeps the credentials for crawled URLs in a map from URL to HttpClientAuth, filled from
 * httpauth.ini and then ntlmauth.ini in a configuration directory. Both loaders parse one entry
 * per line and hand it to addAuth, which keys it by its URL. A later entry for the same URL
 * therefore replaces the earlier one, so an NTLM entry wins over an HTTP entry. getAuth looks up a
 * URL and, failing that, each parent path in turn. A read-write lock lets lookups run together
 * while additions are exclusive.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.control.config.SystemConfigSave;
import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.util.Hash64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpAuthManager {
	private static Logger logger = LogUtil.getLogger(HttpAuthManager.class);

	public static String HTTP_AUTH_FILE = "httpauth.ini";

	public static String NTLM_AUTH_FILE = "ntlmauth.ini";

	/**
	 * Keys compare by java.net.URL equality, so a direct lookup succeeds only for the stored
	 * entry's exact path and query; getAuth widens this by walking parent paths.
	 */
	private Map<URL, HttpClientAuth> authMap = new HashMap<URL, HttpClientAuth>();

	private ReadWriteLock lock = new ReentrantReadWriteLock();

	public HttpAuthManager() {

	}

	public void load(File configHome) throws WebCrawlerException {
		loadHTTPAuthFile(configHome);
		loadNTLMAuthFile(configHome);		
	}

	public void loadHTTPAuthFile(File configHome) throws WebCrawlerException {
		File httpAuthFile = new File(configHome, HTTP_AUTH_FILE);

		// A missing file, or a directory of that name, means there are no entries of this kind and
		// is not an error.
		if (!httpAuthFile.exists() || !httpAuthFile.isFile())
			return;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					httpAuthFile), "UTF-8"));

			String strLine = null;
			int lineNumber = 0;

			while ((strLine = br.readLine()) != null) {
				try {
					strLine = strLine.trim();
					// The counter rises before blank and # comment lines are skipped, so the
					// logged number is the line's position in the file.
					lineNumber++;

					if (strLine.length() == 0 || strLine.startsWith("#"))
						continue;

					HttpClientAuth auth = new HttpClientAuth(strLine);
					addAuth(auth);
				} catch (WebCrawlerException e) {
					// A line that fails to parse is logged with the file and its line and then
					// skipped, so one bad entry does not stop the rest from loading.
					logger.error(new Message(0, 67113738,
							new Object[] { httpAuthFile,
									lineNumber + ": " + strLine }, e));
				}
			}

			// Closing here and setting br to null means the finally block closes the reader only
			// when an IOException cut the read short.
			br.close();
			br = null;
		} catch (IOException ioe) {
			throw new WebCrawlerException(new Message(0, 0), ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	public void loadNTLMAuthFile(File configHome) throws WebCrawlerException {
		File ntlmAuthFile = new File(configHome, NTLM_AUTH_FILE);

		if (!ntlmAuthFile.exists() || !ntlmAuthFile.isFile())
			return;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					ntlmAuthFile), "UTF-8"));

			String strLine = null;
			int lineNumber = 0;

			while ((strLine = br.readLine()) != null) {
				try {
					strLine = strLine.trim();
					lineNumber++;

					if (strLine.length() == 0 || strLine.startsWith("#"))
						continue;

					// Parsed like the HTTP file, except that each entry is built with the NTLM
					// type.
					HttpClientAuth auth = new HttpClientAuth(strLine,
							HttpClientAuth.AuthType.NTLM);
					addAuth(auth);
				} catch (WebCrawlerException e) {
					logger.error(new Message(0, 67113738,
							new Object[] { ntlmAuthFile,
									lineNumber + ": " + strLine }, e));
				}
			}

			br.close();
			br = null;
		} catch (IOException ioe) {
			throw new WebCrawlerException(new Message(0, 0), ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Drops the query if there is one, otherwise the last path segment, keeping protocol, host and
	 * port (-1 stays absent); e.g. /a/b/c.html gives /a/b, then /a, then an empty path, while
	 * /a/b?x=1 gives /a/b. Returns null if the URL cannot be built.
	 */
	private URL getParentPathURL(URL url) {
		URL parentPathURL = null;

		try {
			String filePath = "/";

			String file = url.getFile();
			int qmLoc = file.indexOf('?');

			if (qmLoc > 0) {
				filePath = file.substring(0, qmLoc);
			} else {
				int lastSlash = file.lastIndexOf('/');
				if (lastSlash >= 0)
					filePath = file.substring(0, lastSlash);
			}

			parentPathURL = new URL(url.getProtocol(), url.getHost(), url
					.getPort(), filePath);
		} catch (MalformedURLException mue) {
			logger
					.audit("Failed to create the parent URL from the URL: "
							+ url);
		}

		return parentPathURL;
	}

	public HttpClientAuth getAuth(URL url) {
		if (url == null)
			return null;

		HttpClientAuth auth = null;

		lock.readLock().lock();

		try {
			System.out.println(url.toString());
			auth = authMap.get(url);

			while (auth == null && !"".equals(url.getPath())) {
				url = getParentPathURL(url);
				if (url == null)
					break;
				System.out.println(url.toString());
				auth = authMap.get(url);
			}
		} finally {
			lock.readLock().unlock();
		}

		return auth;
	}

	public void addAuth(HttpClientAuth auth) {
		if (auth == null)
			return;

		lock.writeLock().lock();

		try {
			authMap.put(auth.getURL(), auth);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public static String getURLString(URL url) {
		StringBuilder sb = new StringBuilder();

		sb.append(url.getProtocol()).append("://");
		sb.append(url.getHost()).append(":");

		int port = url.getPort();

		sb.append((port < 0) ? url.getDefaultPort() : port).append("/");
		sb.append(url.getPath());

		return sb.toString();
	}

	public static Hash64 getHostHash(URL url) {
		if (url == null)
			return null;

		StringBuilder sb = new StringBuilder();

		sb.append(url.getProtocol()).append("://");
		sb.append(url.getHost()).append(":");

		int port = url.getPort();

		sb.append((port < 0) ? url.getDefaultPort() : port).append("/");

		return new Hash64(sb.toString());
	}

	/**
	 * for test
	 */
	public static void main(String[] args) throws Exception {
		String configPath = "C:\\Program Files\\IBM\\es\\nodeinfo\\es.cfg";
		String cdir = "w.WEB_98801";
		ProductInfo.init(configPath);

		File configRootDir = new File(ProductInfo.getConfigDirectory());
		System.out.println("config dir: " + configRootDir);

		File dataRootDir = new File(ProductInfo.getDataDirectory());
		System.out.println("data dir: " + dataRootDir);

		SystemConfigSave systemconfigsave = new SystemConfigSave();
		systemconfigsave.init(configRootDir.getAbsolutePath());

		LogManager.instance("Simple", new Object[] { null, Integer.valueOf(0) });

		File configHome = new File(configRootDir, cdir);
		File dataHome = new File(dataRootDir, cdir);

		HttpClientWrapper.s_init(configHome.getPath(), dataHome.getPath());

		System.out.println("HttpAuthManager: auth list");

		HttpAuthManager httpAuthManager = HttpClientWrapper.getAuthManager();

		for (HttpClientAuth auth : httpAuthManager.authMap.values()) {
			String authType = auth.getAuthType().toString();
			String authURLStr = auth.getURL().toString();
			String username = auth.getUserName();
			String password = auth.getPassword();
			String domain = auth.getDomain();
			domain = (domain == null) ? "" : domain;
			String realm = auth.getRealm();
			realm = (realm == null) ? "" : realm;
			String acl = auth.getACLString();

			System.out.println(authType + "," 
								+ authURLStr + "," 
								+ username + ","
								+ password + "," 
								+ domain + "," 
								+ realm + "," 
								+ acl);
		}

		// For this URL, getAuth tries the path "/" and then the empty path.
		URL testURL = new URL("http://testhost.example:8021/");

		System.out.println("path=" + testURL.getPath());
		System.out.println("auth=" + httpAuthManager.getAuth(testURL));
		System.out.println("HttpAuthManager: done");
	}
}
