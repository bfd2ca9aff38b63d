package com.ibm.es.wc.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.derby.tools.ij;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The console start: WCStandalone -c/-d, on a config directory and fresh databases written here,
 * crawls a loopback site, takes a URL from the add-URL table and ends on "q". The crawler runs in
 * its own JVM, as its singletons start once per JVM and another test starts them in this one.
 */
public class WCStandaloneCrawlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, Integer> m_hits = new ConcurrentHashMap<String, Integer>();

	@Test(timeout = 150000)
	public void crawlsTheSiteAndTheAddedURLIntoDerbyAndTheIndex() throws Exception {
		Map<String, String> pages = new HashMap<String, String>();
		pages.put("/robots.txt", "User-agent: *\nDisallow: /private/\n");
		pages.put("/", "<html><head><title>Home</title></head><body><a href=\"a.html\">A</a> <a href=\"private/p.html\">P</a></body></html>");
		pages.put("/a.html", "<html><head><title>A</title></head><body><a href=\"b.html\">B</a></body></html>");
		pages.put("/b.html", "<html><head><title>B</title></head><body>b</body></html>");
		pages.put("/private/p.html", "<html><head><title>P</title></head><body>p</body></html>");
		pages.put("/added.html", "<html><head><title>Added</title></head><body>added</body></html>");
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			m_hits.merge(path, 1, Integer::sum);
			String body = pages.get(path);
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".txt") ? "text/plain" : "text/html");
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
			if (body != null) {
				ex.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			}
			ex.close();
		});
		site.start();
		String root = "http://localhost:" + site.getAddress().getPort() + "/";
		File config = tmp.newFolder("config");
		File data = tmp.newFolder("data");
		File crawlDb = new File(tmp.getRoot(), "crawldb");
		File addDb = new File(tmp.getRoot(), "addurl");
		try {
			_write(new File(config, "crawl.properties"), "complaint_email=admin@localhost\ncrawler_name=e2e\n"
					+ "user_agent=e2ecrawler\ncrawlrate=2\npoliteness=0\nurl_scan_interval=1\n"
					+ "exclude_patterns=\\\\.gif|\\\\.jpg\n");
			_write(new File(config, "crawl.rules"), "allow domain " + root.substring(7, root.length() - 1)
					+ "\nforbid domain *\nallow address 127.0.0.1 255.255.255.255\nforbid address 0.0.0.0 0.0.0.0\n"
					+ "forbid address :: ::\nallow prefix " + root + "*\nforbid prefix *\n");
			_write(new File(config, "start_urls"), root + "\n");
			_write(new File(config, "webcrawler.xml"), "<?xml version=\"1.0\"?>\n<Crawler Version=\"1.0\"/>\n");
			File cfg = new File(tmp.getRoot(), "es.cfg");
			_write(cfg, "logDirectory=" + tmp.newFolder("logs") + "\ndataDirectory=" + data + "\nconfigDirectory=" + config
					+ "\nuserName=esadmin\nuserPassword=m5Pv6RYhgbwF69EmVp9eTzinjaOQ0XSvlyJarHV/S0hMi7Ud2hWlT+B1zQ==\n");

			// the add-URL table with one row, as the README makes it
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
			Map<String, Properties> docs;
			boolean ended = false;
			try {
				File index = new File(data, "index/col1");
				for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(500)) {
					docs = _docs(index);
					if (docs.keySet().containsAll(Set.of(root, root + "a.html", root + "b.html", root + "added.html"))
							|| System.currentTimeMillis() > end || !crawler.isAlive()) {
						break;
					}
				}
				// r5 until the URL table has the last results (the updater writes them in batches)
				for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
						&& !(_crawled(console, root + "b.html") && _crawled(console, root + "added.html")); Thread.sleep(1000)) {
					_type(crawler, "r5\n" + root + "b.html\nr5\n" + root + "added.html\n");
				}
				_type(crawler, "q\n");
				ended = crawler.waitFor(30, TimeUnit.SECONDS);
			} finally {
				crawler.destroyForcibly();
			}
			String out = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
			assertTrue(out, ended && out.contains("The Standalone process terminated."));

			// the index stand-in holds the pages with their fields; robots.txt kept the crawler out of private/
			assertEquals(out, new TreeSet<String>(Set.of(root, root + "a.html", root + "b.html", root + "added.html")),
					new TreeSet<String>(docs.keySet()));
			Properties a = docs.get(root + "a.html");
			assertEquals("e2e", a.getProperty("crawler"));
			assertEquals("200", a.getProperty("property.StatusCode"));
			assertEquals("text/html", a.getProperty("property.ContentType"));
			assertEquals(pages.get("/a.html"), new String(Files.readAllBytes(new File(data, "index/col1/"
					+ a.getProperty("content.file")).toPath()), StandardCharsets.UTF_8));
			assertEquals(String.valueOf(pages.get("/a.html").length()), _field(a, "FileSize"));
			assertNull(m_hits.get("/private/p.html"));
			assertEquals(Integer.valueOf(1), m_hits.get("/a.html"));

			try (Connection c = DriverManager.getConnection("jdbc:derby:" + crawlDb);
					Statement st = c.createStatement()) {
				// checkTables made the schema on the empty database, HOPS included
				Set<String> tables = new TreeSet<String>();
				try (ResultSet rs = c.getMetaData().getTables(null, "ESADMIN", "%", new String[] { "TABLE" })) {
					while (rs.next()) {
						tables.add(rs.getString("TABLE_NAME"));
					}
				}
				assertTrue(tables.toString(), tables.containsAll(Set.of("BUCKET", "ROBOTS", "IPV4", "IPV6", "URL", "RSSURL", "ARCHIVEDATA")));
				Map<String, Integer> codes = new HashMap<String, Integer>();
				try (ResultSet rs = st.executeQuery("SELECT urlstr, httpcode, hops FROM ESADMIN.URL")) {
					while (rs.next()) {
						codes.put(rs.getString(1), rs.getInt(2));
					}
				}
				assertEquals(Integer.valueOf(200), codes.get(root + "b.html"));
				assertEquals(Integer.valueOf(200), codes.get(root + "added.html"));
				assertEquals(Integer.valueOf(740), codes.get(root + "private/p.html"));
				try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ESADMIN.BUCKET")) {
					assertTrue(rs.next());
					assertEquals(1, rs.getInt(1));
				}
			} finally {
				_shutdown(crawlDb);
			}
			// the crawler deleted the add-URL row it took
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

	/** The documents in the index folder, by URI. */
	private static Map<String, Properties> _docs(File index) throws Exception {
		Map<String, Properties> docs = new HashMap<String, Properties>();
		File[] files = index.listFiles((d, n) -> n.endsWith(".properties"));
		for (File f : (files == null) ? new File[0] : files) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			if (p.getProperty("uri") != null) {
				docs.put(p.getProperty("uri"), p);
			}
		}
		return docs;
	}

	private static String _field(Properties doc, String name) {
		for (int i = 0; doc.getProperty("field." + i + ".name") != null; i++) {
			if (name.equals(doc.getProperty("field." + i + ".name"))) {
				return doc.getProperty("field." + i + ".value");
			}
		}
		fail("no field " + name);
		return null;
	}

	/** Whether the console's last r5 answer for the URL gives HTTP code 200. */
	private static boolean _crawled(File console, String url) throws Exception {
		String out = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
		int at = out.lastIndexOf("<URL Value=\"" + url + "\"");
		return at >= 0 && out.indexOf("<LastHTTPCode Value=\"200\"/>", at) > at
				&& out.indexOf("<LastHTTPCode Value=\"200\"/>", at) < out.indexOf("</URLStatus>", at);
	}

	private static void _type(Process p, String lines) throws Exception {
		p.getOutputStream().write(lines.getBytes(StandardCharsets.US_ASCII));
		p.getOutputStream().flush();
	}

	private static void _write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void _shutdown(File db) {
		try {
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException expected) {
			assertFalse(expected.getMessage(), "XJ004".equals(expected.getSQLState()));
		}
	}
}
