package com.ibm.es.wc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.es.oss.Cryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console editor of httpauth.ini, fed its commands on System.in.
 */
public class HTTPBasicAuthEditTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File m_ini;
	private InputStream m_in;
	private PrintStream m_out;
	private PrintStream m_err;
	private ByteArrayOutputStream m_console = new ByteArrayOutputStream();

	@Before
	public void writeIni() throws Exception {
		m_ini = new File(m_tmp.getRoot(), "httpauth.ini");
		Files.write(m_ini.toPath(), ("# sites\nhttp://localhost:8082/,crawler," + Cryption.encrypt("first") + ",\n")
				.getBytes(StandardCharsets.UTF_8));
		BasicAuth.clear();
		m_in = System.in;
		m_out = System.out;
		m_err = System.err;
		PrintStream console = new PrintStream(m_console, true, "UTF-8");
		System.setOut(console);
		System.setErr(console);
	}

	@After
	public void restoreConsole() {
		System.setIn(m_in);
		System.setOut(m_out);
		System.setErr(m_err);
		BasicAuth.clear();
	}

	@Test
	public void addsAndDeletesEntries() throws Exception {
		edit("a http://127.0.0.1:8090/private/,Members,alice,s3cret,,group1",
			"b",
			"d http://localhost:8082/",
			"q");

		List<BasicAuth> saved = savedEntries();
		assertEquals(1, saved.size());
		BasicAuth added = saved.get(0);
		assertEquals("http://127.0.0.1:8090/private/", added.getRootURLString());
		assertEquals("alice", added.getUsername());
		assertEquals("group1", added.getACLString());
		// browsing printed both entries, the password only in its encrypted form
		String console = m_console.toString("UTF-8");
		assertTrue(console.contains("http://localhost:8082/,crawler,"));
		assertTrue(console.contains("http://127.0.0.1:8090/private/,alice,"));
		assertTrue(!console.contains("s3cret"));

		// deleting a URL that is not listed keeps the file as it was
		edit("d http://localhost:9999/", "q");
		assertEquals(1, savedEntries().size());
	}

	@Test
	public void aShortAddLineIsReportedAndUnknownCommandsShowHelp() throws Exception {
		edit("a http://localhost:8084/,realm,bob", "x", "q");

		String console = m_console.toString("UTF-8");
		assertTrue(console.contains("Error: "));
		assertTrue(console.contains("a = add, b = browse, d = delete, q = quit, ? = help"));
		List<BasicAuth> saved = savedEntries();
		assertEquals(1, saved.size());
		assertEquals("crawler", saved.get(0).getUsername());
	}

	@Test(timeout = 10000)
	public void pipedCommandsUpToEndOfInputAreSaved() throws Exception {
		System.setIn(new ByteArrayInputStream(("b\na http://127.0.0.1:8090/private/,Members,alice,s3cret,,group1\n")
				.getBytes(StandardCharsets.UTF_8)));
		HTTPBasicAuthEdit.main(new String[] { m_tmp.getRoot().getPath() });

		assertEquals(2, savedEntries().size());
	}

	private void edit(String... lines) {
		System.setIn(new LineByLineInput(lines));
		HTTPBasicAuthEdit.main(new String[] { m_tmp.getRoot().getPath() });
	}

	private List<BasicAuth> savedEntries() throws Exception {
		List<BasicAuth> entries = new ArrayList<BasicAuth>();
		for (String line : Files.readAllLines(m_ini.toPath(), StandardCharsets.UTF_8)) {
			entries.add(BasicAuth.getBasicAuth(line));
		}
		return entries;
	}

	/**
	 * Hands out one line per read, as a console does.
	 */
	private static class LineByLineInput extends InputStream {
		private final String[] m_lines;
		private int m_next = 0;

		LineByLineInput(String[] lines) {
			m_lines = lines;
		}

		@Override
		public int read() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (m_next >= m_lines.length) {
				return -1;
			}
			byte[] line = (m_lines[m_next++] + "\n").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(line, 0, b, off, line.length);
			return line.length;
		}
	}
}
