/*
 * Writes a page holding two forms to a temporary file and checks that FormDetector picks out the
 * form with the given name. It reads that form's method, its action and its input name/value
 * pairs. A later parse of a page without that form on the same detector reports no form.
 */
package com.ibm.es.wc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FormDetectorTest {

	@Test
	public void findsTheLoginFormInAFile() throws Throwable {
		File f = File.createTempFile("login", ".html");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<html><body><form name=\"search\" action=\"/s\"><input name=\"q\"></form>\n"
				+ "<FORM name='loginform' method=\"post\" action=\"/login.cgi\">\n"
				+ "<input type=\"text\" name=\"user\" value=\"guest\">\n"
				+ "<input type=\"password\" name=\"pw\" value=\"secret\">\n"
				+ "<input type=\"submit\" name=\"go\" value=\"Go\">\n"
				+ "</form></body></html>").getBytes(StandardCharsets.ISO_8859_1));

		FormDetector fd = new FormDetector();
		fd.parseDocument(FormDetector.readFile(f.getPath()), "loginform");
		assertTrue(fd.containsForm());
		assertEquals("post", fd.getMethod());
		assertEquals("/login.cgi", fd.getAction());
		assertEquals("guest", fd.getNVPair().get("user"));
		assertEquals("secret", fd.getNVPair().get("pw"));
		// The submit input is expected to be left out of the pairs, while the text and password
		// inputs are kept.
		assertFalse(fd.getNVPair().containsKey("go"));

		// Reusing the same detector checks that a parse whose document lacks the named form does
		// not keep the previous result.
		fd.parseDocument("<html><form name=\"other\"></form></html>", "loginform");
		assertFalse(fd.containsForm());
	}
}
