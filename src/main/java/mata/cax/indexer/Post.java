package mata.cax.indexer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import mata.common.util.FileManager;
import mata.main.crawl.MainCrawler;

/**
 * Pushes record files (Solr update documents) to the Solr update URL set as "solrurl" in
 * configrun.cfg. A record that cannot be pushed is listed in pendingfile.txt in the crawler's
 * folder, and runPendingFile pushes the listed records again.
 */
public class Post {

	/**
	 * The list is kept in the same folder as configrun.cfg and is built with a backslash
	 * separator.
	 */
	private String pendingList = MainCrawler.currentFolder + "\\pendingfile.txt";

	/**
	 * Pushes one record. On failure the record is put in the pending list and the failure is
	 * thrown on.
	 */
	public void run(String file) throws Exception {
		try {
			push(file);
		} catch (Exception e) {
			// A record already in the list is not added twice.
			if (!readPending().contains(file)) {
				// fileWriter swallows its own write failures, so the push failure below is still
				// thrown.
				new FileManager().fileWriter(pendingList, file, true);
			}
			throw e;
		}
	}

	/**
	 * Pushes every listed record again; only those that still fail stay in the list.
	 */
	public void runPendingFile() throws Exception {
		ArrayList<String> pending = readPending();
		if (pending.isEmpty()) {
			return;
		}
		StringBuilder failed = new StringBuilder();
		for (String file : pending) {
			try {
				push(file);
			} catch (Exception e) {
				failed.append(file).append(System.lineSeparator());
			}
		}
		// The list is rewritten in full, left empty when every push succeeds; records that still
		// fail keep their order.
		Files.write(new File(pendingList).toPath(), failed.toString().getBytes(StandardCharsets.UTF_8));
	}

	private ArrayList<String> readPending() throws IOException {
		ArrayList<String> files = new ArrayList<String>();
		if (new File(pendingList).exists()) {
			for (String line : Files.readAllLines(new File(pendingList).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) {
					files.add(line.trim());
				}
			}
		}
		return files;
	}

	private void push(String file) throws Exception {
		Properties prop = new Properties();
		// configrun.cfg is read on every push, so a changed solrurl takes effect at the next
		// record.
		InputStream in = new FileInputStream(MainCrawler.currentFolder + "\\configrun.cfg");
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		String solrUrl = prop.getProperty("solrurl");
		if (solrUrl == null || solrUrl.trim().length() < 1) {
			throw new IOException("solrurl not set in configrun.cfg");
		}
		// The file's bytes are sent unchanged; the Content-Type header declares UTF-8.
		byte[] record = Files.readAllBytes(new File(file).toPath());
		HttpURLConnection con = (HttpURLConnection) new URL(solrUrl.trim()).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		con.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		try {
			out.write(record);
		} finally {
			out.close();
		}
		int code = con.getResponseCode();
		// Any status outside 200..299 counts as a failure, and the record goes to the pending
		// list.
		if (code < 200 || code > 299) {
			con.disconnect();
			throw new IOException("Solr answered " + code + " for " + file);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
		try {
			while (reader.readLine() != null) {
				// read the answer to its end
			}
		} finally {
			reader.close();
		}
		con.disconnect();
	}
}
