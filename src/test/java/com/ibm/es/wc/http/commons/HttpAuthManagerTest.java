package com.ibm.es.wc.http.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.es.wc.http.BasicAuth;

public class HttpAuthManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void passwordEncryptedByBasicAuthIsReadBackFromHttpauthIni() throws Exception {
		File dir = tmp.getRoot();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			BasicAuth.main(new String[] { dir.getPath(), "pa:ss word" });
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString().trim();
		String encrypted = printed.substring(printed.lastIndexOf(' ') + 1);

		Files.write(new File(dir, "httpauth.ini").toPath(), ("# sites\n"
				+ "http://good.example:8080/,crawler," + encrypted + "\n"
				+ "http://plain.example:8080/,crawler,not-encrypted\n").getBytes(StandardCharsets.UTF_8));

		HttpAuthManager m = new HttpAuthManager();
		m.load(dir);
		HttpClientAuth auth = m.getAuth(new URL("http://good.example:8080/a/b.html"));
		assertNotNull(auth);
		assertEquals("crawler", auth.getUserName());
		assertEquals("pa:ss word", auth.getPassword());
		// a password that is not in the encrypted form does not load
		assertNull(m.getAuth(new URL("http://plain.example:8080/")));
	}
}
