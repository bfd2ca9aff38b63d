/*
 * Writes fba.xml and proxy.xml contents into a temporary config directory and feeds them through
 * WCConfigParser, then checks the FBA and HTTPProxy lists it returns. Each test gets a fresh
 * parser and directory from the rule and the @Before method, so files written by one test never
 * reach another. Valid files are checked field by field, including that encrypted passwords come
 * back in plain text. Malformed files go through expectParseFailure, which requires a
 * WebCrawlerException naming the file.
 */
package com.ibm.es.wc.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.es.oss.Cryption;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * fba.xml and proxy.xml through the configuration parser.
 */
public class WCConfigParserTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private WCConfigParser m_parser;

	/**
	 * Runs before each test, after the TemporaryFolder rule has made the root, so the DTD and
	 * every file written later share one directory.
	 */
	@Before
	public void makeParser() throws Exception {
		// The files get the crawler's DOCTYPE put in; its DTD is read from the config directory.
		write("WebCrawlerConfig.dtd", "<!ELEMENT WebCrawlerConfig ANY>\n");
		m_parser = new WCConfigParser(false);
		m_parser.setConfigDirPath(m_tmp.getRoot().getPath());
	}

	@Test
	public void fbaFileGivesTheLoginForms() throws Exception {
		// The password param is marked Encrypted, so it carries the Cryption output, and the test
		// expects getMap to give back "s3cret", meaning the parser decrypts it.
		String pw = Cryption.encrypt("s3cret");
		m_parser.parse(write("fba.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WebCrawlerConfig>\n<FBAs>\n"
				+ "<FBA RequestType=\"DIRECT\">\n<URLPattern>http://localhost:8083/members/*</URLPattern>\n"
				+ "<Form Name=\"loginform\" Action=\"http://localhost:8083/login\" Method=\"POST\">\n"
				+ "<Param Name=\"user\">crawler</Param>\n<Param Name=\"password\" Encrypted=\"true\">" + pw + "</Param>\n"
				+ "</Form>\n</FBA>\n"
				+ "<FBA RequestType=\"INTERACTIVE\">\n<URLPattern>http://127.0.0.1:8084/*</URLPattern>\n"
				+ "<StartURL>http://127.0.0.1:8084/start</StartURL>\n"
				+ "<Form Name=\"search\" Action=\"http://127.0.0.1:8084/go\" Method=\"get\"><Param Name=\"q\">1</Param></Form>\n"
				+ "</FBA>\n</FBAs>\n</WebCrawlerConfig>\n"));

		// The raw list keeps file order: index 0 is the DIRECT entry, index 1 the INTERACTIVE one.
		ArrayList fbas = m_parser.getFBA();
		assertEquals(2, fbas.size());
		FBA direct = (FBA) fbas.get(0);
		assertTrue(direct.isDirectType());
		assertEquals("loginform", direct.getFormName());
		assertEquals(FBA.METHOD_POST, direct.getFormMethodInt());
		// The trailing * in the pattern admits any path under /members/, while /public/ lies
		// outside that prefix.
		assertTrue(direct.matches(new CURL("http://localhost:8083/members/list.html")));
		assertFalse(direct.matches(new CURL("http://localhost:8083/public/")));
		Map<String, String> form = direct.getMap();
		assertEquals("crawler", form.get("user"));
		assertEquals("s3cret", form.get("password"));

		FBA interactive = (FBA) fbas.get(1);
		assertFalse(interactive.isDirectType());
		assertEquals("http://127.0.0.1:8084/start", interactive.getStartURL());
		// The form declares Method="get" in lower case, yet it is expected to map to METHOD_GET.
		assertEquals(FBA.METHOD_GET, interactive.getFormMethodInt());
	}

	/**
	 * All three cases overwrite the same fba.xml, so each parse sees only its own content.
	 */
	@Test
	public void incompleteFbaEntriesFailTheParse() throws Exception {
		// a form without parameters
		expectParseFailure(write("fba.xml", "<WebCrawlerConfig><FBAs><FBA><URLPattern>http://localhost:8083/*</URLPattern>"
				+ "<Form Name=\"f\" Action=\"/login\" Method=\"POST\"></Form></FBA></FBAs></WebCrawlerConfig>"));
		// an interactive login without its start URL
		expectParseFailure(write("fba.xml", "<WebCrawlerConfig><FBAs><FBA RequestType=\"INTERACTIVE\">"
				+ "<URLPattern>http://localhost:8083/*</URLPattern><Form Name=\"f\" Action=\"/login\" Method=\"POST\">"
				+ "<Param Name=\"u\">x</Param></Form></FBA></FBAs></WebCrawlerConfig>"));
		// a method other than GET and POST
		expectParseFailure(write("fba.xml", "<WebCrawlerConfig><FBAs><FBA><URLPattern>http://localhost:8083/*</URLPattern>"
				+ "<Form Name=\"f\" Action=\"/login\" Method=\"PUT\"><Param Name=\"u\">x</Param></Form></FBA></FBAs>"
				+ "</WebCrawlerConfig>"));
	}

	@Test
	public void proxyFileWithoutProxiesGivesAnEmptyList() throws Exception {
		m_parser.parse(write("proxy.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<WebCrawlerConfig>\n  <Proxies>\n  </Proxies>\n</WebCrawlerConfig>\n"));
		// A Proxies element holding only whitespace gives an empty list rather than null.
		assertTrue(m_parser.getProxies().isEmpty());

		// text and unknown elements are not part of a proxy list
		expectParseFailure(write("proxy.xml", "<WebCrawlerConfig><Proxies>localhost</Proxies></WebCrawlerConfig>"));
		// A proxy element placed straight under WebCrawlerConfig, without the Proxies wrapper, is
		// rejected too.
		expectParseFailure(write("proxy.xml", "<WebCrawlerConfig><Proxy Domain=\"*\"/></WebCrawlerConfig>"));
	}

	@Test
	public void proxyEntriesGiveTheProxiesWithTheirAuthType() throws Exception {
		String pw = Cryption.encrypt("proxy-pw");
		// Three entries: one without credentials, one Basic whose BasicPW is encrypted and carries
		// no BasicEnc, and one NTLM whose BasicEnc="false" keeps its password as written.
		m_parser.parse(write("proxy.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WebCrawlerConfig>\n<Proxies>\n"
				+ "<HTTPProxy Domain=\"*.local\" Server=\"localhost\" Port=\"3128\"/>\n"
				+ "<HTTPProxy Domain=\"localhost\" Server=\"localhost\" Port=\" 3129 \" BasicID=\"crawler\" BasicPW=\"" + pw + "\"/>\n"
				+ "<HTTPProxy Domain=\"intra\" Server=\"localhost\" Port=\"3130\" BasicID=\"u\" BasicPW=\"p\" BasicEnc=\"false\""
				+ " AuthType=\"NTLM\" NTDomain=\"CORP\"/>\n</Proxies>\n</WebCrawlerConfig>\n"));

		ArrayList proxies = m_parser.getProxies();
		assertEquals(3, proxies.size());
		HTTPProxy open = (HTTPProxy) proxies.get(0);
		// The Domain pattern *.local matches a host ending in .local, but not the bare host
		// localhost.
		assertTrue(open.matches("news.local"));
		assertFalse(open.matches("localhost"));
		assertEquals(3128, open.getPort());
		// Without BasicID the proxy has no credentials at all.
		assertNull(open.getCredentials());

		// no AuthType: Basic, with the password decrypted; the port is taken without its blanks
		UsernamePasswordCredentials basic = (UsernamePasswordCredentials) ((HTTPProxy) proxies.get(1)).getCredentials();
		assertEquals(3129, ((HTTPProxy) proxies.get(1)).getAuthScope().getPort());
		// In commons-httpclient NTCredentials extends UsernamePasswordCredentials, so this check
		// is what tells Basic apart from NTLM.
		assertFalse(basic instanceof NTCredentials);
		assertEquals("crawler", basic.getUserName());
		assertEquals("proxy-pw", basic.getPassword());

		NTCredentials ntlm = (NTCredentials) ((HTTPProxy) proxies.get(2)).getCredentials();
		assertEquals("CORP", ntlm.getDomain());
		// BasicEnc="false" leaves "p" undecrypted.
		assertEquals("p", ntlm.getPassword());
	}

	/**
	 * Passes only when parse throws WebCrawlerException whose message contains the file path; a
	 * clean parse reaches fail, and any other exception propagates and fails the test.
	 */
	private void expectParseFailure(File file) {
		try {
			m_parser.parse(file);
			fail("parsing must fail: " + file);
		} catch (WebCrawlerException e) {
			assertTrue(e.getMessage().contains(file.getPath()));
		}
	}

	/**
	 * Overwrites any earlier file of that name in the temporary root and returns it for parsing.
	 */
	private File write(String name, String content) throws Exception {
		File f = new File(m_tmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
