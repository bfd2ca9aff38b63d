/*
 * Checks BasicCrawler's URL filter against MainCrawler's static follow and forbid patterns. It
 * also runs a two-thread crawler4j crawl of the sample site, expecting each article to give one
 * record whose fields come in a fixed order, plus one push per record. MainCrawler's settings are
 * static and shared by every test in the JVM, so tearDown clears the patterns.
 */
package mata.news.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import mata.SampleNewsSite;
import mata.main.crawl.MainCrawler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;
import edu.uci.ics.crawler4j.crawler.CrawlController;
import edu.uci.ics.crawler4j.fetcher.PageFetcher;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtConfig;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtServer;
import edu.uci.ics.crawler4j.url.WebURL;

public class BasicCrawlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "";
	}

	/**
	 * Passes a null page to shouldVisit, so the filter is expected to decide from the URL alone.
	 */
	private static boolean visits(String url) {
		WebURL u = new WebURL();
		u.setURL(url);
		return new BasicCrawler().shouldVisit(null, u);
	}

	@Test
	public void followAndForbidRules() {
		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "";
		// With no patterns any page is followed, but an image is refused even with an upper-case
		// extension.
		assertTrue(visits("http://news.example.com/iklan/promo.html"));
		assertFalse(visits("http://news.example.com/img/logo.PNG"));

		MainCrawler.linktofollow = "/berita/";
		// The follow pattern is expected to match a path whose case differs from it.
		assertTrue(visits("http://news.example.com/Berita/1.html"));
		assertFalse(visits("http://news.example.com/iklan/promo.html"));
		// The image rule still applies inside a followed path.
		assertFalse(visits("http://news.example.com/berita/foto.jpg"));

		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "/iklan/";
		assertTrue(visits("http://news.example.com/berita/1.html"));
		assertFalse(visits("http://news.example.com/iklan/promo.html"));

		// with both set nothing is followed
		MainCrawler.linktofollow = "/berita/";
		assertFalse(visits("http://news.example.com/berita/1.html"));
	}

	@Test
	public void twoThreadCrawlWritesEachRecordOnceWithEveryField() throws Exception {
		// crawler4j hands the seed's links to the other thread while the first still visits the
		// seed. Each parser fetches its page again (not as the crawler): the seed's and page 1's
		// fetches are let through together, and the site config's DTD comes slowly, so the two
		// threads are in their constructors between starting the field list and filling it at once.
		CyclicBarrier pair = new CyclicBarrier(2);
		// Delays the DTD by 200 ms and sends it with no body. It holds the non-crawler fetches of
		// the seed and of page 1 at a two-party barrier so both parsers continue at the same
		// moment. A 5-second timeout makes the waiting request fail instead of hanging the test.
		Filter together = new Filter() {
			@Override
			public void doFilter(HttpExchange ex, Chain chain) throws IOException {
				String path = ex.getRequestURI().getPath();
				try {
					if (path.equals("/news.dtd")) {
						Thread.sleep(200);
						ex.sendResponseHeaders(200, -1);
						ex.close();
						return;
					}
					if ((path.equals("/") || path.equals("/berita/1.html"))
							&& !"crawler".equals(ex.getRequestHeaders().getFirst("User-Agent"))) {
						pair.await(5, TimeUnit.SECONDS);
					}
				} catch (Exception e) {
					// doFilter may only throw IOException, so barrier timeouts and interrupts are
					// wrapped.
					throw new IOException(e);
				}
				chain.doFilter(ex);
			}

			@Override
			public String description() {
				return "pairs two parsers";
			}
		};
		// Synchronized because the update handler adds bodies on the server's pool threads.
		List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = SampleNewsSite.start(pushed, together);
		try {
			String site = SampleNewsSite.root(server);
			MainCrawler.currentFolder = new File(tmp.getRoot(), "run").getPath();
			Files.copy(new File(SampleNewsSite.SAMPLE, "model.dat").toPath(), new File(MainCrawler.currentFolder + "\\model.dat").toPath());
			Files.write(new File(MainCrawler.currentFolder + "\\configrun.cfg").toPath(),
					("solrurl=" + site + "/solr/news/update\n").getBytes(StandardCharsets.UTF_8));
			MainCrawler.out = MainCrawler.currentFolder + "\\outputcrawler";
			String cfg = new String(Files.readAllBytes(new File(SampleNewsSite.SAMPLE, "newsconfig.xml").toPath()), StandardCharsets.UTF_8);
			MainCrawler.newsconfigloc = tmp.newFile("newsconfig.xml").getPath();
			// Adds a DOCTYPE that points at the slow DTD on the local server, so each parser's
			// config read is stretched by the filter's delay.
			Files.write(new File(MainCrawler.newsconfigloc).toPath(),
					cfg.replace("<news>", "<!DOCTYPE news SYSTEM \"" + site + "/news.dtd\">\n<news>").getBytes(StandardCharsets.UTF_8));
			MainCrawler.existFile = new ArrayList<File>();
			// Only /berita/ pages are followed, and the keyword and limit date must pass. The
			// expected records are pages 1 and 2, and the seed page is not among them.
			MainCrawler.linktofollow = "/berita/";
			MainCrawler.keyword = "jakarta";
			MainCrawler.jsEnable = "false";
			MainCrawler.limitDate = "2024-01-01";

			// as MainCrawler sets up the crawl, with short delays
			CrawlConfig config = new CrawlConfig();
			config.setCrawlStorageFolder(MainCrawler.out);
			config.setUserAgentString("crawler");
			// Zero politeness and one-second monitor and shutdown delays keep the crawl short.
			// Depth 2 reaches the articles linked from the seed.
			config.setPolitenessDelay(0);
			config.setMaxDepthOfCrawling(2);
			config.setResumableCrawling(false);
			config.setThreadMonitoringDelaySeconds(1);
			config.setThreadShutdownDelaySeconds(1);
			config.setCleanupDelaySeconds(0);
			PageFetcher pageFetcher = new PageFetcher(config);
			RobotstxtConfig robotstxtConfig = new RobotstxtConfig();
			robotstxtConfig.setEnabled(false);
			CrawlController controller = new CrawlController(config, pageFetcher, new RobotstxtServer(robotstxtConfig, pageFetcher));
			controller.addSeed(site + "/");
			// crawler4j's start blocks until the crawl has finished, so the records can be read
			// straight after it.
			controller.start(BasicCrawler.class, 2);

			List<Path> records;
			// The whole temporary root is walked, and sorting the paths puts page 1's record
			// first, matching index i below.
			try (Stream<Path> files = Files.walk(tmp.getRoot().toPath())) {
				records = files.filter(p -> p.toString().endsWith(".html.txt")).sorted().collect(Collectors.toList());
			}
			assertEquals(records.toString(), 2, records.size());
			for (int i = 0; i < 2; i++) {
				NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(records.get(i).toFile()).getElementsByTagName("field");
				List<String> names = new ArrayList<String>();
				for (int f = 0; f < fields.getLength(); f++) {
					names.add(((Element) fields.item(f)).getAttribute("name"));
				}
				// An exact, ordered list of names: a missing or repeated field from the racing
				// constructors would make it differ.
				assertEquals("[user, source, id, header, gender, datecrawler, date, body, category]", names.toString());
				// Item 2 is the id field, which holds the article's URL.
				assertEquals(site + "/berita/" + (i + 1) + ".html", fields.item(2).getTextContent());
			}
			assertEquals(2, pushed.size());
		} finally {
			server.stop(0);
		}
	}
}
