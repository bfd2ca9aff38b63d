package mata.news.crawl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mata.main.crawl.MainCrawler;

import org.junit.After;
import org.junit.Test;

import edu.uci.ics.crawler4j.url.WebURL;

public class BasicCrawlerTest {

	@After
	public void tearDown() {
		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "";
	}

	private static boolean visits(String url) {
		WebURL u = new WebURL();
		u.setURL(url);
		return new BasicCrawler().shouldVisit(null, u);
	}

	@Test
	public void followAndForbidRules() {
		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "";
		assertTrue(visits("http://news.example.com/iklan/promo.html"));
		assertFalse(visits("http://news.example.com/img/logo.PNG"));

		MainCrawler.linktofollow = "/berita/";
		assertTrue(visits("http://news.example.com/Berita/1.html"));
		assertFalse(visits("http://news.example.com/iklan/promo.html"));
		assertFalse(visits("http://news.example.com/berita/foto.jpg"));

		MainCrawler.linktofollow = "";
		MainCrawler.linktoforbid = "/iklan/";
		assertTrue(visits("http://news.example.com/berita/1.html"));
		assertFalse(visits("http://news.example.com/iklan/promo.html"));

		// with both set nothing is followed
		MainCrawler.linktofollow = "/berita/";
		assertFalse(visits("http://news.example.com/berita/1.html"));
	}
}
