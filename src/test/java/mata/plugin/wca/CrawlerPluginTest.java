package mata.plugin.wca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mata.SampleNewsSite;
import mata.common.util.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.pi.PrefetchPlugin;
import com.ibm.es.wc.pi.PrefetchPluginArg;
import com.ibm.es.wc.pi.PrefetchPluginArg1Impl;
import com.sun.net.httpserver.HttpServer;

/**
 * The plug-in named in a config's webCrawlerPlugin.xml, loaded by the crawler's PluginManager and
 * called as the crawler's fetcher calls a prefetch plug-in, on pages of the sample news site served
 * on loopback. Its folder is the folder of the classes it is loaded from (the crawler's classpath
 * is asked first); its files there are named "<folder>\name" and are removed afterwards.
 */
public class CrawlerPluginTest {

	private static final File SAMPLE = SampleNewsSite.SAMPLE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final List<String> pushed = new ArrayList<String>();
	private String site;
	private File folder;
	private Set<String> before;

	@Before
	public void setUp() throws Exception {
		server = SampleNewsSite.start(pushed);
		site = SampleNewsSite.root(server);

		// The plug-in's folder is where its classes load from, so the files written there outlive
		// the test unless tearDown removes them.
		folder = new File(new FileManager().getExecuteFileLoc());
		// These are the parent's names before the test, so tearDown deletes only the files the
		// test added.
		before = new HashSet<String>(Arrays.asList(folder.getParentFile().list()));
		// The folder persists across runs, so earlier copies are replaced.
		Files.copy(new File(SAMPLE, "newsconfig.xml").toPath(), new File(folder + "\\newsconfig.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(SAMPLE, "model.dat").toPath(), new File(folder + "\\model.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
		write(new File(folder + "\\configrun.cfg"), "solrurl=" + site + "/solr/news/update\n");

		File config = tmp.newFolder("config");
		Files.copy(new File("samples/crawler-plugin/config/WebCrawlerConfig.dtd").toPath(), new File(config, "WebCrawlerConfig.dtd").toPath());
		write(new File(config, "crawl.properties"), "complaint_email=admin@localhost\n");
		write(new File(config, "webcrawler.xml"), "<Crawler Version=\"1.0\"/>");
		write(new File(config, "webCrawlerPlugin.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WebCrawlerConfig><Plugin>"
				+ "<Classname>mata.plugin.wca.CrawlerPlugin</Classname><Classpath>" + folder + "</Classpath>"
				+ "</Plugin></WebCrawlerConfig>\n");
		Config.instance().configure(config.getPath(), tmp.newFolder("data").getPath());
		Config.instance()._clientInit();
	}

	@After
	public void tearDown() {
		// Released so the plug-in loaded here is not left loaded for the next test.
		PluginManager.instance().release();
		server.stop(0);
		for (String name : folder.getParentFile().list()) {
			// Where a backslash is no separator, the files sit in the parent and are named
			// "<folder>\name"; only the new ones are removed.
			if (name.startsWith(folder.getName() + "\\") && !before.contains(name)) {
				new File(folder.getParentFile(), name).delete();
			}
		}
	}

	@Test
	public void articleGivesARecordInThePluginsFolder() throws Exception {
		PluginManager.instance().init();
		assertTrue(PluginManager.instance().isAvailable());
		PrefetchPlugin plugin = PluginManager.instance().getPrefetchPlugin();

		String url = site + "/berita/1.html";
		// The request as the fetcher would send it: the URL and its request line.
		PrefetchPluginArg1Impl arg = new PrefetchPluginArg1Impl(new CURL(url), "GET /berita/1.html HTTP/1.1\r\n");
		// the crawler then fetches the page unchanged
		assertFalse(plugin.processDocument(new PrefetchPluginArg[] {arg}));
		assertFalse(arg.modified());

		// one record, in the plug-in's folder under the host and named after the URL; the URL is listed as crawled
		int records = 0;
		for (String name : folder.getParentFile().list()) {
			if (name.startsWith(folder.getName() + "\\outputcrawler\\News\\127.0.0.1\\")
					&& name.endsWith("\\" + url.replace("/", "-").replace(":", "") + ".txt")) {
				records++;
			}
		}
		assertEquals(1, records);
		String crawled = new String(Files.readAllBytes(new File(folder + "\\urlcrawled.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(crawled, crawled.contains(url));

		// a change in the plug-in's folder loads the plug-in again
		long modified = folder.lastModified();
		try {
			// One second ahead, so the time differs from the one seen at init even on a file
			// system with coarse timestamps.
			folder.setLastModified(System.currentTimeMillis() + 1000);
			PluginManager.instance().otfReconfig();
			assertTrue(PluginManager.instance().getPrefetchPlugin() != null);
		} finally {
			// The real folder's time is put back.
			folder.setLastModified(modified);
		}
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
