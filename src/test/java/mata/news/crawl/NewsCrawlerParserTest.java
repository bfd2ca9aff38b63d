/*
 * Starts the sample site for each test and points MainCrawler's static settings at it: run folder,
 * Solr URL, keyword and JavaScript off. Each test then drives NewsCrawlerParser directly. One
 * article gives a record with every field checked and pushed. A page without the keyword, or dated
 * before the limit day, gives no record. A parser keeps its own config's field names after another
 * config is read.
 */
package mata.news.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import mata.SampleNewsSite;
import mata.main.crawl.MainCrawler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

/** The sample site config read against the sample site's pages served on loopback. */
public class NewsCrawlerParserTest {

	private static final File SAMPLE = SampleNewsSite.SAMPLE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * A fresh list per test; the first test expects exactly one body.
	 */
	private final List<String> pushed = new ArrayList<String>();
	private String site;
	private File out;

	@Before
	public void setUp() throws Exception {
		server = SampleNewsSite.start(pushed);
		site = SampleNewsSite.root(server);

		MainCrawler.currentFolder = new File(tmp.getRoot(), "run").getPath();
		Files.copy(new File(SAMPLE, "model.dat").toPath(), new File(MainCrawler.currentFolder + "\\model.dat").toPath());
		Files.write(new File(MainCrawler.currentFolder + "\\configrun.cfg").toPath(),
				("solrurl=" + site + "/solr/news/update\n").getBytes(StandardCharsets.UTF_8));
		MainCrawler.existFile = new ArrayList<File>();
		MainCrawler.jsEnable = "false";
		MainCrawler.keyword = "jakarta";
		// The per-test folder that processContent writes records under.
		out = tmp.newFolder("out");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Returns the record path from processContent. The tests expect a path even when the page is
	 * skipped, and then check that no file exists there.
	 */
	private String crawl(String path, String id) {
		NewsCrawlerParser p = new NewsCrawlerParser(site + path, new File(SAMPLE, "newsconfig.xml").getPath());
		return p.processContent(site + path, "example.com", out.getPath(), id);
	}

	@Test
	public void pageGivesItsRecordAndPushesIt() throws Exception {
		MainCrawler.limitDate = "2024-01-01";
		File record = new File(crawl("/berita/1.html", "one"));

		assertTrue(record.isFile());
		Map<String, String> f = fields(record);
		assertEquals("siti rahma", f.get("user"));
		assertEquals("example.com", f.get("source"));
		assertEquals(site + "/berita/1.html", f.get("id"));
		assertEquals("Harga beras naik di Jakarta", f.get("header"));
		assertEquals("female", f.get("gender"));
		assertEquals("2024-05-17T10:30:00Z", f.get("date"));
		assertEquals("Harga beras di pasar Jakarta naik sepuluh persen pekan ini.", f.get("body"));
		assertEquals("Ekonomi", f.get("category"));
		// The crawl time changes on every run, so only its UTC timestamp format is checked.
		assertTrue(f.get("datecrawler").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		assertEquals(1, pushed.size());
		assertTrue(pushed.get(0).contains("<field name=\"id\">" + site + "/berita/1.html</field>"));

		// the keyword must be in the body
		assertFalse(new File(crawl("/berita/4.html", "four")).exists());
	}

	@Test
	public void eachParserNamesFieldsByItsOwnConfig() throws Exception {
		MainCrawler.limitDate = "2024-01-01";
		NewsCrawlerParser p = new NewsCrawlerParser(site + "/berita/1.html", new File(SAMPLE, "newsconfig.xml").getPath());
		// another host's config, read after this parser's, names its custom field otherwise
		File other = tmp.newFile("other.xml");
		String config = new String(Files.readAllBytes(new File(SAMPLE, "newsconfig.xml").toPath()), StandardCharsets.UTF_8);
		// Replacing "category>" renames both the opening and closing tags, so the other config
		// calls the field kategori.
		Files.write(other.toPath(), config.replace("category>", "kategori>").getBytes(StandardCharsets.UTF_8));
		new NewsCrawlerParser(site + "/berita/2.html", other.getPath());

		File record = new File(p.processContent(site + "/berita/1.html", "example.com", out.getPath(), "one"));
		// Still category, because p read its own config before the other parser was built.
		assertEquals("Ekonomi", fields(record).get("category"));
	}

	@Test
	public void postNotAfterTheLimitDateIsSkipped() throws Exception {
		MainCrawler.limitDate = "2024-01-01";
		// Page 3 is dated 2023-12-20T14:00:00Z, before the 2024-01-01 limit, so no record is
		// expected.
		assertFalse(new File(crawl("/berita/3.html", "three")).exists());
		// the limit is the start of its day
		MainCrawler.limitDate = "2023-12-20";
		// With the limit at 2023-12-20, a post at 14:00 that day passes. A new id keeps this
		// record apart from the earlier attempt.
		File record = new File(crawl("/berita/3.html", "three-b"));
		assertTrue(record.isFile());
		assertEquals("2023-12-20T14:00:00Z", fields(record).get("date"));
	}

	/**
	 * Maps each field name to its text; if a name repeats, the last one wins.
	 */
	private static Map<String, String> fields(File record) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(record).getElementsByTagName("field");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			map.put(e.getAttribute("name"), e.getTextContent());
		}
		return map;
	}
}
