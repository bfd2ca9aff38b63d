package com.ibm.es.wc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.util.Hash64;

import org.junit.Test;

public class CURLTest {

	private static void assertCanonical(String input, String expected) {
		CURL url = new CURL(input);
		assertTrue(input, url.isValid());
		assertEquals(input, expected, url.toString());
		// the stored form parses back to the same URL and hashes
		CURL again = new CURL(url.toString());
		assertEquals(expected, again.toString());
		assertEquals(url.getURLHash(), again.getURLHash());
		assertEquals(url.getHostHash(), again.getHostHash());
	}

	@Test
	public void canonicalFormHasLowerCaseSchemeAndHostExplicitPortAndNoFragment() {
		assertCanonical("HTTP://WWW.Site.Example/Docs/A.html#top", "http://www.site.example:80/Docs/A.html");
		assertCanonical("https://www.site.example", "https://www.site.example:443/");
		assertCanonical("http://www.site.example:8080?q=1", "http://www.site.example:8080/?q=1");
		assertCanonical("http://www.site.example:/x", "http://www.site.example:80/x");
		assertCanonical("  http://user:secret@www.site.example/x\n", "http://www.site.example:80/x");
		// dot segments, backslashes, escapes and characters that must be escaped
		assertCanonical("http://h.example/a/./b/../../../c/", "http://h.example:80/c/");
		assertCanonical("http://h.example\\a\\b.html", "http://h.example:80/a/b.html");
		assertCanonical("http://h.example/%7euser/%2f%zz/a b/\u00fc?x=\u00e4 &y=|",
				"http://h.example:80/~user/%2F%25zz/a%20b/%C3%BC?x=%C3%A4%20&y=%7C");
		// numeric hosts as the web space rules write them
		assertCanonical("http://010.001.002.003/", "http://10.1.2.3:80/");
		assertCanonical("http://[2001:DB8::0001]:8443/x", "http://[2001:db8:0:0:0:0:0:1]:8443/x");
		assertCanonical("http://b\u00fccher.example/", "http://xn--bcher-kva.example:80/");
	}

	@Test
	public void partsAndDerivedFormsFollowTheCanonicalForm() throws WebCrawlerException {
		CURL url = new CURL("https://Shop.Site.Example/cart/items.html?id=7#x");
		assertEquals(IPProto.S_PN_HTTPS, url.getProtocolNumber());
		assertTrue(url.isSecure());
		assertEquals("shop.site.example", url.getHostname());
		assertEquals(443, url.getPort());
		assertEquals("/cart/items.html", url.getPath());
		assertEquals("/cart/items.html?id=7", url.getServerLocalPart());
		assertEquals("/cart", url.getCookiePath());
		assertEquals("https://shop.site.example:443/", url.getRootURLString());
		assertEquals("https://shop.site.example/cart/items.html?id=7", url.downstreamString());
		assertEquals("https://shop.site.example:443/cart/items.html?id=7", url.getEncodedURL().toString());
		// one host hash per scheme, host and port
		assertEquals(new Hash64("https://shop.site.example:443/"), url.getHostHash());
		assertEquals(url.getHostHash(), new CURL("https://shop.site.example:443/other").getHostHash());
		assertFalse(url.getHostHash().equals(new CURL("http://shop.site.example/cart/items.html?id=7").getHostHash()));
		assertFalse(url.getHostHash().equals(new CURL("https://shop.site.example:8443/").getHostHash()));

		CURL robots = CURL.createURL(IPProto.S_PN_HTTP, "h.example", 8080, "/robots.txt");
		assertEquals("http://h.example:8080/robots.txt", robots.toString());
		assertTrue(robots.isRobots());
		assertFalse(new CURL("http://h.example/robots.txt.bak").isRobots());
		assertEquals(new CURL("http://h.example:80/a"), new CURL("HTTP://h.example/a#b"));
	}

	@Test
	public void invalidInputIsReportedNotThrown() {
		String[][] cases = {
			// input, may be relative
			{ "www.site.example", "true" },
			{ "//www.site.example/x", "true" },
			{ "docs/a.html", "true" },
			{ "", "true" },
			{ "ftp://www.site.example/x", "false" },
			{ "mailto:someone@site.example", "false" },
			{ "localhost:8080/x", "false" },
			{ "http://", "false" },
			{ "http://h.example:99999/", "false" },
			{ "http://h.example:8o/", "false" },
			{ "http://1.2.3.256/", "false" },
			{ "http://a..b/", "false" },
			{ "http://[1::2::3]/", "false" },
		};
		for (String[] c : cases) {
			CURL url = new CURL(c[0]);
			assertFalse(c[0], url.isValid());
			assertTrue(c[0], url.getStatus() != 0);
			assertEquals(c[0], Boolean.parseBoolean(c[1]), url.mayBeRelative());
			assertEquals(c[0], url.badString());
			assertNull(url.getHostHash());
			assertNull(url.getRootURLString());
			try {
				url.getEncodedURL();
				fail(c[0]);
			} catch (WebCrawlerException expected) {
				// an invalid URL cannot be fetched
			}
		}
		assertFalse(new CURL((String) null).isValid());
		assertFalse(new CURL(null, "a.html").isValid());
	}

	@Test
	public void referencesResolveAgainstTheBaseAsInRFC3986() {
		CURL base = new CURL("http://a.example/b/c/d;p?q");
		String[][] cases = {
			{ "g", "http://a.example:80/b/c/g" },
			{ "./g", "http://a.example:80/b/c/g" },
			{ "g/", "http://a.example:80/b/c/g/" },
			{ "/g", "http://a.example:80/g" },
			{ "//g", "http://g:80/" },
			{ "?y", "http://a.example:80/b/c/d;p?y" },
			{ "g?y#s", "http://a.example:80/b/c/g?y" },
			{ "#s", "http://a.example:80/b/c/d;p?q" },
			{ "", "http://a.example:80/b/c/d;p?q" },
			{ ";x", "http://a.example:80/b/c/;x" },
			{ ".", "http://a.example:80/b/c/" },
			{ "..", "http://a.example:80/b/" },
			{ "../g", "http://a.example:80/b/g" },
			{ "../../../../g", "http://a.example:80/g" },
			{ "/./g", "http://a.example:80/g" },
			{ "g..", "http://a.example:80/b/c/g.." },
			{ "g;x=1/../y", "http://a.example:80/b/c/y" },
			{ "g?y/../x", "http://a.example:80/b/c/g?y/../x" },
			{ "http:g", "http://a.example:80/b/c/g" },
			{ " g h.html\n", "http://a.example:80/b/c/g%20h.html" },
			{ "HTTPS://Other.Example:8443/x", "https://other.example:8443/x" },
		};
		for (String[] c : cases) {
			CURL url = new CURL(base, c[0]);
			assertTrue(c[0], url.isValid());
			assertEquals(c[0], c[1], url.toString());
		}
		assertFalse(new CURL(base, "javascript:void(0)").isValid());
		assertFalse(new CURL(base, "mailto:someone@a.example").isValid());
	}
}
