/*
 * Loads a site_politeness file into the PolitenessManager singleton and reads back each host's
 * interval.
 */
package com.ibm.es.wc.cfg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.es.wc.net.CURL;

/** site_politeness: seconds between requests per site, in place of crawl.properties' politeness. */
public class SitePolitenessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int _politeness(String url) {
		// The lookup goes by host hash, so any path on the same host and port gets that site's
		// value.
		return PolitenessManager.instance().getPoliteness(new CURL(url).getHostHash());
	}

	@Test
	public void eachSiteLineSetsItsInterval() throws Exception {
		File f = tmp.newFile("site_politeness");
		Files.write(f.toPath(), ("# site seconds\n"
				+ "http://localhost:8091/ 3\n"
				+ "localhost:8092\t-2\n"
				+ "  http://localhost:8093/   7  \n"
				+ "http://localhost:8094/ 5 extra\n"
				+ "http://localhost:8095/ soon\n").getBytes(StandardCharsets.UTF_8));
		// Valid lines come as a full URL or a bare host:port, with tabs or padding, and a negative
		// value is kept as given.
		PolitenessManager.instance().load(f);

		assertEquals(3, _politeness("http://localhost:8091/a/b.html"));
		assertEquals(-2, _politeness("http://localhost:8092/"));
		assertEquals(7, _politeness("http://localhost:8093/x"));
		// A line with an extra word or a non-numeric value counts as absent, so those hosts, like
		// one never listed, get Config's global interval.
		int global = Config.instance().getPolitenessInterval();
		assertEquals(global, _politeness("http://localhost:8094/"));
		assertEquals(global, _politeness("http://localhost:8095/"));
		assertEquals(global, _politeness("http://localhost:8096/"));
	}
}
