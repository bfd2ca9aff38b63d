/*
 * Runs a loopback HTTP endpoint on the Solr update path that answers 503 until the up flag is set.
 * It checks Post's pending list: each failed push lists the file's path, and listing the same file
 * again adds no second line. A retry while the endpoint is down keeps both entries. A retry once
 * it is up sends the file that still exists and leaves only the deleted one listed.
 */
package mata.cax.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mata.main.crawl.MainCrawler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class PostTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile boolean up = false;
	/**
	 * Synchronized because bodies are added on the server's handler thread and read on the test
	 * thread.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void recordThatCannotBePushedWaitsInThePendingList() throws Exception {
		HttpServer solr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		solr.createContext("/solr/news/update", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (up) {
				received.add(body);
			}
			ex.sendResponseHeaders(up ? 200 : 503, -1);
			ex.close();
		});
		solr.start();
		try {
			MainCrawler.currentFolder = new File(tmp.getRoot(), "run").getPath();
			Files.write(new File(MainCrawler.currentFolder + "\\configrun.cfg").toPath(), ("solrurl=http://127.0.0.1:"
					+ solr.getAddress().getPort() + "/solr/news/update\n").getBytes(StandardCharsets.UTF_8));
			File pending = new File(MainCrawler.currentFolder + "\\pendingfile.txt");
			File a = record("a");
			File b = record("b");

			// File a is posted twice, yet the expected list holds it once, so a path already
			// pending is not added again.
			for (File f : new File[] {a, b, a}) {
				try {
					new Post().run(f.getPath());
					fail("pushed while Solr is down");
				} catch (Exception expected) {
				}
			}
			assertEquals(Arrays.asList(a.getPath(), b.getPath()), Files.readAllLines(pending.toPath()));

			new Post().runPendingFile();
			// Still down, so both entries stay after the retry.
			assertEquals(2, Files.readAllLines(pending.toPath()).size());

			up = true;
			// With b gone, the expected result is that a is pushed and dropped from the list while
			// b's line stays, and only a's body reaches the server.
			b.delete();
			new Post().runPendingFile();
			assertEquals(Arrays.asList(b.getPath()), Files.readAllLines(pending.toPath()));
			assertEquals(Arrays.asList("<add><doc><field name=\"id\">a</field></doc></add>"), received);
		} finally {
			solr.stop(0);
		}
	}

	private File record(String id) throws Exception {
		File f = tmp.newFile(id + ".xml");
		Files.write(f.toPath(), ("<add><doc><field name=\"id\">" + id + "</field></doc></add>").getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
