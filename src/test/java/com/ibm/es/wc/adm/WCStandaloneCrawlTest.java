package com.ibm.es.wc.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.derby.tools.ij;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The console start as the README gives it: WCStandalone -c/-d with the sample config on the
 * sample site served on loopback, and a fresh add-URL database holding one row; ends on "q". The
 * crawler runs in its own JVM, as its singletons start once per JVM and another test starts them
 * in this one.
 */
public class WCStandaloneCrawlTest {

	private static final File SAMPLE = new File("samples/crawler");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, Integer> m_hits = new ConcurrentHashMap<String, Integer>();

	@Test(timeout = 150000)
	public void crawlsTheSampleSiteIntoDerbyAndTheIndex() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			m_hits.merge(path, 1, Integer::sum);
			File page = new File(SAMPLE, "site" + path + (path.endsWith("/") ? "index.html" : ""));
			byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : null;
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".txt") ? "text/plain" : "text/html");
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		site.start();
		String hostPort = "localhost:" + site.getAddress().getPort();
		String root = "http://" + hostPort + "/";
		File config = tmp.newFolder("config");
		File data = tmp.newFolder("data");
		File crawlDb = new File(tmp.getRoot(), "crawldb");
		File addDb = new File(tmp.getRoot(), "addurl");
		try {
			for (File f : new File(SAMPLE, "config").listFiles()) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				Files.write(new File(config, f.getName()).toPath(),
						text.replace("localhost:8081", hostPort).getBytes(StandardCharsets.UTF_8));
			}
			File cfg = new File(tmp.getRoot(), "es.cfg");
			Files.write(cfg.toPath(), ("logDirectory=" + tmp.newFolder("logs") + "\ndataDirectory=" + data
					+ "\nconfigDirectory=" + config + "\nuserName=esadmin\n"
					+ "userPassword=m5Pv6RYhgbwF69EmVp9eTzinjaOQ0XSvlyJarHV/S0hMi7Ud2hWlT+B1zQ==\n").getBytes(StandardCharsets.UTF_8));

			// the add-URL table, as the README makes it, with a page no page links to, that links to
			// itself and to a page nothing else names
			try (Connection c = DriverManager.getConnection("jdbc:derby:" + addDb + ";create=true");
					InputStream sql = new FileInputStream("stubs/sql/addurl.sql");
					Statement st = c.createStatement()) {
				assertEquals(0, ij.runScript(c, sql, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
				st.executeUpdate("INSERT INTO COL1.ADDURL (URLS) VALUES ('" + root + "added.html')");
			}
			_shutdown(addDb);

			File console = new File(tmp.getRoot(), "console.txt");
			Process crawler = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), "-Des.cfg=" + cfg,
					"-DES_DERBY_DIRNAME=" + crawlDb, "-DES_ADDURL_DBURL=jdbc:derby:" + addDb,
					"-Dderby.stream.error.file=" + new File(tmp.getRoot(), "derby.log"),
					"com.ibm.es.wc.adm.WCStandalone", "-c", config.getPath(), "-d", data.getPath())
					.redirectErrorStream(true).redirectOutput(console).start();
			Set<String> pages = Set.of(root, root + "about.html", root + "news/1.html", root + "news/2.html");
			Set<String> indexed;
			boolean ended = false;
			try {
				File index = new File(data, "index/col1");
				for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(500)) {
					indexed = _indexed(index);
					if (indexed.containsAll(pages) && m_hits.containsKey("/unlinked.html")
							|| System.currentTimeMillis() > end || !crawler.isAlive()) {
						break;
					}
				}
				// r5 until the URL table has the page's result (the updater writes them in batches)
				for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
						&& !_crawled(console, root + "news/2.html"); Thread.sleep(1000)) {
					_type(crawler, "r5\n" + root + "news/2.html\n");
				}
				_type(crawler, "q\n");
				ended = crawler.waitFor(30, TimeUnit.SECONDS);
			} finally {
				crawler.destroyForcibly();
			}
			String out = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
			assertTrue(out, ended && out.contains("The Standalone process terminated."));
			// the notice for the missing webCrawlerPlugin.xml has another code than that of a file read
			int read = out.indexOf(" [Seed URLs, start_urls]");
			assertTrue(out, out.contains(" [Plug-ins, webCrawlerPlugin.xml]"));
			assertFalse(out, out.contains(out.substring(read - 8, read) + " [Plug-ins, webCrawlerPlugin.xml]"));

			// the pages are in the index, each fetched once; robots.txt kept the crawler out of private/
			assertTrue(indexed.toString(), indexed.containsAll(pages));
			assertNull(m_hits.get("/private/hidden.html"));
			assertEquals(Integer.valueOf(1), m_hits.get("/news/1.html"));

			try (Connection c = DriverManager.getConnection("jdbc:derby:" + crawlDb);
					Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT urlstr, httpcode, hops FROM ESADMIN.URL")) {
				Map<String, Integer> codes = new HashMap<String, Integer>();
				while (rs.next()) {
					codes.put(rs.getString(1), rs.getInt(2));
				}
				assertEquals(Integer.valueOf(200), codes.get(root + "news/2.html"));
				assertEquals(Integer.valueOf(740), codes.get(root + "private/hidden.html"));
			} finally {
				_shutdown(crawlDb);
			}
			// the crawler fetched the added URL and the page it names, and deleted the row it took
			assertEquals(Integer.valueOf(1), m_hits.get("/added.html"));
			assertTrue(out, m_hits.containsKey("/unlinked.html"));
			try (Connection c = DriverManager.getConnection("jdbc:derby:" + addDb);
					Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM COL1.ADDURL")) {
				assertTrue(rs.next());
				assertEquals(0, rs.getInt(1));
			} finally {
				_shutdown(addDb);
			}
		} finally {
			site.stop(0);
		}
	}

	/** The URIs of the documents in the index folder. */
	private static Set<String> _indexed(File index) throws Exception {
		Set<String> uris = new HashSet<String>();
		File[] files = index.listFiles((d, n) -> n.endsWith(".properties"));
		for (File f : (files == null) ? new File[0] : files) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			if (p.getProperty("uri") != null) {
				uris.add(p.getProperty("uri"));
			}
		}
		return uris;
	}

	/** Whether the console's last r5 answer for the URL gives HTTP code 200. */
	private static boolean _crawled(File console, String url) throws Exception {
		String out = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
		int at = out.lastIndexOf("<URL Value=\"" + url + "\"");
		int code = out.indexOf("<LastHTTPCode Value=\"200\"/>", at);
		return at >= 0 && code > at && code < out.indexOf("</URLStatus>", at);
	}

	private static void _type(Process p, String lines) throws Exception {
		p.getOutputStream().write(lines.getBytes(StandardCharsets.US_ASCII));
		p.getOutputStream().flush();
	}

	private static void _shutdown(File db) {
		try {
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException expected) {
			assertFalse(expected.getMessage(), "XJ004".equals(expected.getSQLState()));
		}
	}
}
