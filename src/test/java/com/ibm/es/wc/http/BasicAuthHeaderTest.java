package com.ibm.es.wc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import com.ibm.es.oss.Cryption;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.err.http.BadBasicAuthLineException;

/** The Authorization headers built from httpauth.ini lines and from a proxy's credentials. */
public class BasicAuthHeaderTest {

	private static final String S_EXPECTED = "Basic "
			+ Base64.getEncoder().encodeToString("crawler:secret9".getBytes(StandardCharsets.US_ASCII));

	@Test
	public void httpauthLinesGiveUserColonPassword() throws Exception {
		String pw = Cryption.encrypt("secret9");
		for (String line : new String[] { "http://localhost:8092/,crawler," + pw,
				"http://localhost:8092/,crawler," + pw + ",acl1",
				"http://localhost:8092/,realm,crawler," + pw + ",",
				"http://localhost:8092/,realm,crawler," + pw + ",,acl1" }) {
			assertEquals(line, "Authorization: " + S_EXPECTED, BasicAuth.getBasicAuth(line).getHTTPBasicAuthorization());
		}
		for (String line : new String[] { "http://localhost:8092/,crawler", "http://localhost:8092/,crawler, " }) {
			try {
				BasicAuth.getBasicAuth(line);
				fail(line);
			} catch (BadBasicAuthLineException expected) {
			}
		}
	}

	@Test
	public void proxyCredentialIsUserColonPassword() throws Exception {
		HTTPProxy proxy = new HTTPProxy("*.example", "localhost", "3128", HTTPProxy.S_AUTH_HTTPBASIC, "crawler",
				Cryption.encrypt("secret9"), true, null);
		assertEquals("Proxy-Authorization: " + S_EXPECTED, proxy.getHTTPBasicCredential());
	}
}
