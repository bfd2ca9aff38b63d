/*
 * Runs Config's client initialisation over a temporary crawl.properties, made of a complaint
 * e-mail line plus the property under test, next to a minimal webcrawler.xml. A crawlrate that is
 * not a number must raise WebCrawlerException naming key and value, and which_date=lastmodified
 * must switch on use of the last-modified date.
 */
package com.ibm.es.wc.cfg;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.es.wc.WebCrawlerException;

public class ConfigPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aValueThatIsNotANumberFailsTheConfiguration() throws Exception {
		configure("crawlrate=many\n");
		try {
			Config.instance()._clientInit();
			fail("crawlrate=many was taken");
		} catch (WebCrawlerException e) {
			// the exception carries the bad key and value
			String detail = String.valueOf(e.getCrawlerMessage().getArguments()[0]);
			assertTrue(detail, detail.contains("crawlrate") && detail.contains("many"));
		}
	}

	@Test
	public void whichDateLastModifiedIsTaken() throws Exception {
		configure("which_date=lastmodified\n");
		Config.instance()._clientInit();
		assertTrue(Config.instance().useLastModifiedDate());
	}

	private void configure(String properties) throws Exception {
		// newFolder fails on an existing name, so configure runs once per test; the rule gives
		// each test a fresh root.
		File dir = tmp.newFolder("config");
		Files.write(new File(dir, "crawl.properties").toPath(),
				("complaint_email=admin@localhost\n" + properties).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "webcrawler.xml").toPath(),
				"<Crawler Version=\"1.0\"/>".getBytes(StandardCharsets.UTF_8));
		Config.instance().configure(dir.getPath(), tmp.newFolder("data").getPath());
	}
}
