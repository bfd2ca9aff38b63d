package com.ibm.es.wc.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.wc.err.cfg.InvalidRuleArgCountException;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.net.CURL;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A crawl.rules file read by the web spaces the crawler builds from it (prefix, follow and index
 * spaces as in Ant). In the scan package, because the domain lines are checked on the Buckets
 * that the crawler makes for hosts.
 */
public class WebSpaceRulesTest {

	@ClassRule
	public static TemporaryFolder s_configDir = new TemporaryFolder();

	private static final String[] S_RULES = {
		"# crawl space of the test",
		"forbid domain www.blocked.example",
		"allow domain *.site.example",
		"allow domain [0:0:0:0:0:0:0:1]:8080",
		"forbid domain *",
		"",
		"forbid address 127.0.0.2 255.255.255.255",
		"allow address 127.0.0.0 255.0.0.0",
		"",
		"   forbid prefix http://www.site.example/docs/private/*   ",
		"allow prefix http://www.site.example/docs/*",
		"allow prefix https://shop.site.example/*",
		"forbid prefix *",
		"",
		"forbid follow http://www.site.example/docs/archive/*",
		"allow index http://www.site.example/docs/*.html",
		"forbid index *",
	};

	private static WebSpace s_local;
	private static WebSpace s_follow;
	private static WebSpace s_index;

	@BeforeClass
	public static void loadRules() throws Exception {
		LogManager.instance("Simple", new Object[] { null, Integer.valueOf(0) });
		FileWriter w = new FileWriter(new File(s_configDir.getRoot(), "crawl.rules"));
		for (String line : S_RULES) {
			w.write(line + "\n");
		}
		w.close();
		s_local = _space("WSLocal", 2);
		s_follow = _space("WSFollow", 3);
		s_index = _space("WSIndex", 4);
	}

	private static WebSpace _space(String name, int type) throws Exception {
		WebSpace space = new WebSpace(name, 1, type);
		space.configure(s_configDir.getRoot().getPath(), "crawl.rules");
		space.init();
		return space;
	}

	private static boolean _crawled(String url) {
		return s_local.isAllowed(new CURL(url));
	}

	@Test
	public void firstMatchingPrefixLineDecidesWhichURLsAreCrawled() {
		assertTrue(_crawled("http://www.site.example/docs/guide.html"));
		// the forbid line stands before the broader allow line
		assertFalse(_crawled("http://www.site.example/docs/private/keys.html"));
		assertFalse(_crawled("http://shop.site.example/cart"));
		assertFalse(_crawled("http://www.site.example/"));

		WebSpace.URLStatus st = s_local.isAllowedDetail(new CURL("http://www.site.example/docs/private/a"));
		assertEquals(-1, st.getStatus());
		assertEquals("http://www\\.site\\.example:[0-9]+/docs/private/.*", st.getRule());
		st = s_local.isAllowedDetail(new CURL("http://www.site.example/docs/a"));
		assertEquals(1, st.getStatus());
		assertEquals("http://www\\.site\\.example:[0-9]+/docs/.*", st.getRule());
	}

	@Test
	public void followAndIndexLinesOnlyActInTheirOwnSpaces() {
		CURL archived = new CURL("http://www.site.example/docs/archive/2001.html");
		CURL page = new CURL("http://www.site.example/docs/guide.html");
		CURL pdf = new CURL("http://www.site.example/docs/guide.pdf");

		assertFalse(s_follow.isAllowed(archived));
		assertTrue(s_follow.isAllowed(page));
		// no follow line matches a URL outside the site: the space's default allows it
		assertTrue(s_follow.isAllowed(new CURL("http://elsewhere.example/")));

		assertTrue(s_index.isAllowed(page));
		assertTrue(s_index.isAllowed(archived));
		assertFalse(s_index.isAllowed(pdf));

		// the prefix space keeps none of the follow or index lines
		assertTrue(_crawled(archived.toString()));
		assertTrue(_crawled(pdf.toString()));
	}

	@Test
	public void domainAndAddressLinesDecideHostsAndServers() throws Exception {
		assertTrue(s_local.isAllowed(new Bucket(new CURL("http://www.site.example/docs/"))));
		assertTrue(s_local.isAllowed(new Bucket(new CURL("https://shop.site.example:8443/"))));
		assertFalse(s_local.isAllowed(new Bucket(new CURL("http://www.blocked.example/"))));
		assertFalse(s_local.isAllowed(new Bucket(new CURL("http://elsewhere.example/"))));
		// an IPv6 host with a port
		assertTrue(s_local.isAllowed(new Bucket(new CURL("http://[::1]:8080/"))));
		assertFalse(s_local.isAllowed(new Bucket(new CURL("http://[::1]:8081/"))));

		assertTrue(s_local.isAllowed(InetAddress.getByName("127.0.0.1")));
		assertFalse(s_local.isAllowed(InetAddress.getByName("127.0.0.2")));
		// an IPv6 address meets no IPv4 line: the default of the space applies
		assertTrue(s_local.isAllowed(InetAddress.getByName("::1")));
	}

	@Test
	public void ruleLineWithWrongArgumentCountIsRejected() throws Exception {
		WebSpace space = new WebSpace("test", 1, 2);
		try {
			space.testInit("allow prefix http://www.site.example/ extra", null);
			fail();
		} catch (InvalidRuleArgCountException expected) {
			// the line names one pattern too many
		}
	}
}
