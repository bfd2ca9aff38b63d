package com.ibm.es.wc.http.commons;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.junit.Test;

/**
 * The request text a prefetch plug-in hands back, split into headers as HttpClientWrapper does.
 */
public class HttpHeaderTokenizerTest {

	@Test
	public void pluginRequestTextGivesItsHeadersWithFoldedLinesJoined() throws Exception {
		HttpHeaderTokenizer t = new HttpHeaderTokenizer("GET /a.html HTTP/1.1\r\nUser-Agent: samplecrawler\r\n"
				+ "X-Extra: one\r\nX-Folded: first\r\n\t second\r\n\r\n");
		assertEquals("GET /a.html HTTP/1.1", t.nextToken());
		List<String> headers = new ArrayList<String>();
		while (t.hasMoreHeaders()) {
			Header h = t.nextHeader();
			if (h != null) {
				headers.add(h.getName() + "=" + h.getValue());
			}
		}
		assertEquals(List.of("User-Agent=samplecrawler", "X-Extra=one", "X-Folded=first second"), headers);
	}
}
