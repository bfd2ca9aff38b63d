package com.ibm.es.wc.pars.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.es.wc.pars.doc.Link;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HTML to text, from the tool's main and from the parser itself.
 */
public class HTMLParseTest {

	private static final String PAGE = "<html><head><title>Local news</title>"
			+ "<base href=\"http://localhost:8080/news/\"></head>\n"
			+ "<body><h1>Headline</h1><p>First paragraph &amp; more text.</p>\n"
			+ "<a href=\"story1.html\">Story one</a> <a href=\"http://localhost:8080/about.html\">About</a>\n"
			+ "<!-- a comment --><script>var x = 1;</script>\n"
			+ "</body></html>\n";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void mainWritesTheTextOfAPage() throws Exception {
		File page = m_tmp.newFile("page.html");
		Files.write(page.toPath(), PAGE.getBytes(StandardCharsets.ISO_8859_1));
		File out = m_tmp.newFolder("out");

		HTMLParse.main(new String[] { "-in", page.getPath(), "-out", out.getPath() });

		String text = new String(Files.readAllBytes(new File(out, "page.txt").toPath()), StandardCharsets.ISO_8859_1)
				.replace(System.lineSeparator(), "\n");
		assertTrue(text.contains("printing the title\nLocal news\n"));
		assertTrue(text.contains("printing the base: http://localhost:8080/news/\n"));
		assertTrue(text.contains("Headline"));
		assertTrue(text.contains("First paragraph & more text."));
		assertTrue(text.contains("story1.html : \"Story one\"\n"));
		assertTrue(text.contains("http://localhost:8080/about.html : \"About\"\n"));
		assertFalse(text.contains("var x"));
		assertFalse(text.contains("a comment"));

		// an empty file, and a name without ".htm"
		File empty = m_tmp.newFile("empty.html");
		HTMLParse.main(new String[] { "-in", empty.getPath(), "-out", out.getPath() });
		assertTrue(new File(out, "empty.txt").isFile());
		File feed = m_tmp.newFile("feed.xml");
		Files.write(feed.toPath(), PAGE.getBytes(StandardCharsets.ISO_8859_1));
		HTMLParse.main(new String[] { "-in", feed.getPath(), "-out", out.getPath() });
		assertTrue(new File(out, "feed.xml.txt").isFile());
	}

	@Test
	public void aDeclaredCharsetMakesTheParseStartAgainInThatEncoding() throws Exception {
		byte[] bytes = ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>Caf\u00e9</title></head><body><p>Cr\u00e8me &lt;today&gt;</p></body></html>")
				.getBytes(StandardCharsets.UTF_8);
		String asLatin1 = new String(bytes, StandardCharsets.ISO_8859_1);
		try {
			new HTMLParse(asLatin1, "http://localhost:8080/", new HTMLParser(), "ISO-8859-1", true);
			throw new AssertionError("the declared charset must be reported");
		} catch (EncodingException e) {
			assertEquals("UTF-8", e.getEncoding().toUpperCase());
		}

		HTMLParse html = new HTMLParse(new String(bytes, StandardCharsets.UTF_8), "http://localhost:8080/",
				new HTMLParser(), "UTF-8", true);
		assertEquals("Caf\u00e9", html.getTitle());
		assertTrue(html.getText().contains("Cr\u00e8me <today>"));
		ArrayList<Link> links = html.getLinks();
		assertTrue(links.isEmpty());
	}
}
