/*
 * Builds an embedded Derby crawl database from the crawler's web_cs.sql, adds two buckets and
 * three URLs, and runs the cmd tools on it. BucketReader and both URL readers write reports to
 * files, URLWriter runs an update script and prints the row count, and a reader given a missing
 * path must fail and create nothing. Dates go in as seconds and come out in the reports as
 * milliseconds. Every later step that opens the database registers the embedded driver again,
 * because each tool shuts the engine down.
 */
package com.ibm.es.wc.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import com.ibm.es.wc.db.DBTableOperator;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.derby.tools.ij;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The readers and the writer of the cmd package on a crawl database made from the crawler's own
 * schema script.
 */
public class CrawlDatabaseToolsTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Path of this test's database, fresh under each test's temporary root.
	 */
	private String m_db;

	@Before
	public void createCrawlDatabase() throws Exception {
		// Each tool shuts the embedded engine down when it is done, which deregisters the driver.
		new EmbeddedDriver();
		m_db = new File(m_tmp.getRoot(), "crawldb").getPath();
		try (Connection conn = DriverManager.getConnection("jdbc:derby:" + m_db + ";create=true");
				InputStream in = DBTableOperator.class.getResourceAsStream("web_cs.sql")) {
			// the crawler's schema script, with the schema name put in line by line as the crawler does
			StringBuilder script = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				// Lines whose trimmed text starts with -- are skipped and never reach
				// MessageFormat.
				if (!line.trim().startsWith("--")) {
					script.append(MessageFormat.format(line, "ESADMIN")).append('\n');
				}
			}
			int errors = ij.runScript(conn, new ByteArrayInputStream(script.toString().getBytes(StandardCharsets.UTF_8)),
					"UTF-8", new ByteArrayOutputStream(), "UTF-8");
			// Any failed statement in the schema script fails setup.
			assertEquals(0, errors);
			insertBucket(conn, 1001L, "localhost", 8080, 1200000000);
			// This bucket's dates are all 0, next to localhost's non-zero ones.
			insertBucket(conn, 1002L, "127.0.0.1", 80, 0);
			// Two rows answer 200 and one 404; bucket 1001 gets the first two URLs, bucket 1002
			// the third.
			insertURL(conn, 1L, 1001L, 200, "http://localhost:8080/", 1200000100);
			insertURL(conn, 2L, 1001L, 404, "http://localhost:8080/missing.html", 1200000200);
			insertURL(conn, 3L, 1002L, 200, "http://127.0.0.1:80/news/a.html", 1200000300);
		}
	}

	@Test
	public void bucketReaderWritesEveryHost() throws Throwable {
		File out = m_tmp.newFile("buckets.txt");
		new BucketReader().doJob(m_db, out.getPath());

		String text = read(out);
		assertTrue(text.contains("hostname:localhost"));
		assertTrue(text.contains("hostname:127.0.0.1"));
		assertTrue(text.contains("\tPort:8080"));
		// seconds in the table, milliseconds in the report
		assertTrue(text.contains("(1200000000000)"));
		assertTrue(text.contains("Number of documents: 2"));
		assertTrue(text.trim().endsWith("======= End of Data ==========================================================="));
	}

	@Test
	public void urlReadersReportRowsAndHttpCodes() throws Throwable {
		File all = m_tmp.newFile("all.txt");
		new URLReader2().doJob(m_db, all.getPath(), -1);
		String text = read(all);
		assertEquals(3, count(text, " : http://"));
		assertTrue(text.contains("404 : http://localhost:8080/missing.html"));
		// The summary gives each code's count on its own line, 200:2 then 404:1.
		assertTrue(text.contains("200:2\n404:1\n"));
		assertTrue(text.contains("total: 3"));

		// URLReader runs the first line of its file that is not a comment
		new EmbeddedDriver();
		File sql = m_tmp.newFile("missing.sql");
		// The "#" line and the blank line are skipped, so the SELECT is the statement that runs.
		Files.write(sql.toPath(), ("# pages not found\n\nSELECT httpcode, httpcodecount, hosthash, discoverer, creationdate, "
				+ "crawldate, recrawldate, serverdate, expiredate, modifieddate, fingerprint, flags1, urlstr "
				+ "FROM ESADMIN.URL WHERE httpcode = 404\n").getBytes(StandardCharsets.UTF_8));
		File found = m_tmp.newFile("found.txt");
		new URLReader().doJob(m_db, sql.getPath(), found.getPath(), 0);
		text = read(found);
		assertEquals(1, count(text, " : http://"));
		assertTrue(text.contains("404 : http://localhost:8080/missing.html"));
		// The 404 row was crawled at 1200000200 seconds, shown as 1200000200000.
		assertTrue(text.contains("\tCrawl Date:") && text.contains("(1200000200000)"));
		// insertURL gives a recrawl date only to code 200, so this 404 row shows 0(0).
		assertTrue(text.contains("\tRecrawl Date:       0(0)"));
	}

	@Test
	public void urlWriterRunsTheUpdateAndSaysHowManyRows() throws Throwable {
		File sql = m_tmp.newFile("recrawl.sql");
		Files.write(sql.toPath(), "UPDATE ESADMIN.URL SET recrawldate = 0, httpcode = 410 WHERE hosthash = 1001 AND httpcode <> 410\n"
				.getBytes(StandardCharsets.UTF_8));
		// hosthash 1001 matches the two localhost rows; the count is printed with no space before
		// "records".
		assertTrue(runWriter(sql).startsWith("2records were updated successfully."));

		new EmbeddedDriver();
		try (Connection conn = DriverManager.getConnection("jdbc:derby:" + m_db);
				ResultSet rs = conn.createStatement().executeQuery(
						"SELECT COUNT(*) FROM ESADMIN.URL WHERE httpcode = 410 AND recrawldate = 0")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}

		// nothing left to match
		new EmbeddedDriver();
		// The first run set both matching rows to 410, so "httpcode <> 410" now matches none.
		assertTrue(runWriter(sql).startsWith("No record was updated successfully."));
	}

	@Test
	public void aMissingDatabaseIsReportedAndNotCreated() throws Throwable {
		String missing = new File(m_tmp.getRoot(), "nodb").getPath();
		try {
			new URLReader2().doJob(missing, m_tmp.newFile("none.txt").getPath(), -1);
			fail("a database that does not exist must not be read");
		} catch (SQLException e) {
			// Without create=true Derby answers XJ004 for a database it cannot find, and the path
			// must still not exist afterwards.
			assertEquals("XJ004", e.getSQLState());
		}
		assertFalse(new File(missing).exists());
	}

	private String runWriter(File sql) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both the stream and toString let the message be read back
		// exactly.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			new URLWriter().doJob(m_db, sql.getPath());
		} finally {
			// Restored in finally so a failing tool does not leave System.out redirected for later
			// tests.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	private static void insertBucket(Connection conn, long hash, String host, int port, int date) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ESADMIN.BUCKET (hosthash, protonum, hostname, port, "
				+ "dnsdate, dnsfailcount, robotsdate, robotsfailcount, servertype, volatile, activatedate, scandate, "
				+ "scancount, crawldate, uncrawledcount, deactivatedate) VALUES (?, 0, ?, ?, ?, 0, ?, 0, ?, 0, ?, ?, 1, ?, 2, 0)")) {
			ps.setLong(1, hash);
			ps.setString(2, host);
			ps.setInt(3, port);
			// Parameters 4 and 5 are dnsdate and robotsdate, 7 to 9 activatedate, scandate and
			// crawldate; all take the same date.
			for (int i = 4; i <= 5; i++) {
				ps.setInt(i, date);
			}
			ps.setString(6, "test");
			for (int i = 7; i <= 9; i++) {
				ps.setInt(i, date);
			}
			ps.executeUpdate();
		}
	}

	private static void insertURL(Connection conn, long hash, long host, int code, String url, int crawled) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ESADMIN.URL (httpcode, httpcodecount, hosthash, urlhash, "
				+ "discoverer, creationdate, crawldate, recrawldate, serverdate, expiredate, modifieddate, fingerprint, "
				+ "flags1, urlstr) VALUES (?, 1, ?, ?, 0, ?, ?, ?, 0, 0, 0, 0, 0, ?)")) {
			ps.setInt(1, code);
			ps.setLong(2, host);
			ps.setLong(3, hash);
			// Creation is 100 seconds before the crawl, and only code 200 gets a recrawl one day
			// (86400 s) later; crawled 1200000100 gives creation 1200000000 and recrawl
			// 1200086500.
			ps.setInt(4, crawled - 100);
			ps.setInt(5, crawled);
			ps.setInt(6, code == 200 ? crawled + 86400 : 0);
			ps.setString(7, url);
			ps.executeUpdate();
		}
	}

	private static String read(File f) throws Exception {
		// Line separators become "\n" so the checks that include "\n" hold on every platform.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
	}

	private static int count(String text, String part) {
		int n = 0;
		// Each search restarts one character past the last match, so overlapping matches are
		// counted as well.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
