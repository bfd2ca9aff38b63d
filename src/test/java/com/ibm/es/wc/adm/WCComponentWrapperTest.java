/*
 * Drives a whole crawl inside this JVM and checks the wrapper's getURLStatus reply for the seed
 * URL. An HTTP server on a free loopback port serves one page at "/" and 404 for every other path.
 * A Derby network server on a second free port holds the add-URL table built by the stub script.
 * The sample session config is copied with its address rewritten and an es.cfg is written; the
 * product and system config singletons are set up from it, then the session properties, before the
 * component is built, started and polled. Both servers are stopped in finally whatever the
 * outcome.
 */
package com.ibm.es.wc.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.es.ccl.sessionclient.ESRequest;
import com.ibm.es.ccl.sessionclient.ESResponse;
import com.ibm.es.control.communication.common.CtrlMessageNameValuePairs;
import com.ibm.es.control.communication.server.ComponentBase;
import com.ibm.es.control.config.SystemConfigSave;
import com.ibm.es.oss.ProductInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * A getURLStatus request through the wrapper, answered by a crawl the component started of a
 * loopback site: the session config is the sample crawler's, pointed at the site, and the add-URL
 * database runs on a Derby network server in this JVM. Starts the crawler's singletons, which a
 * JVM runs once.
 */
public class WCComponentWrapperTest {

	private static final File SAMPLE = new File("samples/crawler");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void getURLStatusIsAnsweredByTheRunningCrawl() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
		// the system default.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			byte[] body = "<html><head><title>Home</title></head><body>home</body></html>".getBytes(StandardCharsets.UTF_8);
			boolean home = ex.getRequestURI().getPath().equals("/");
			ex.getResponseHeaders().set("Content-Type", "text/html");
			// A length of -1 sends headers with no body, which matches the 404 branch writing
			// nothing.
			ex.sendResponseHeaders(home ? 200 : 404, home ? body.length : -1);
			if (home) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		site.start();
		int dbPort;
		// Binding port 0 only reveals a free loopback port; the socket is closed at once so Derby
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			dbPort = s.getLocalPort();
		}
		// Derby reads derby.system.home when the server starts, so it is set first and the
		// database lands in the temporary folder.
		System.setProperty("derby.system.home", tmp.newFolder("addurl").getPath());
		NetworkServerControl db = new NetworkServerControl(InetAddress.getByName("localhost"), dbPort);
		db.start(null);
		try {
			// Up to 50 pings 200 ms apart, about ten seconds; if none succeeds the loop just ends
			// and the connection below fails instead.
			for (int i = 0; i < 50; i++) {
				try {
					db.ping();
					break;
				} catch (Exception notYet) {
					Thread.sleep(200);
				}
			}
			try (Connection c = DriverManager.getConnection("jdbc:derby://localhost:" + dbPort + "/datalistener;create=true");
					InputStream sql = new FileInputStream("stubs/sql/addurl.sql")) {
				// runScript returns the count of failed statements; the script's own output is
				// thrown away.
				assertEquals(0, ij.runScript(c, sql, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
			}

			String hostPort = "localhost:" + site.getAddress().getPort();
			String seed = "http://" + hostPort + "/";
			File configDir = tmp.newFolder("config");
			File sessionDir = new File(configDir, "crawlerId");
			sessionDir.mkdir();
			for (File f : new File(SAMPLE, "config").listFiles()) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				// Every sample config file gets the loopback address in place of the sample's, so
				// its seeds point at the test site.
				Files.write(new File(sessionDir, f.getName()).toPath(), text.replace("localhost:8081", hostPort).getBytes(StandardCharsets.UTF_8));
			}
			File cfg = tmp.newFile("es.cfg");
			try (Writer w = new FileWriter(cfg)) {
				w.write("configDirectory=" + configDir + "\ndataDirectory=" + tmp.newFolder("data")
						+ "\nlogDirectory=" + tmp.newFolder("logs") + "\nderbyDataDirectory=" + tmp.newFolder("derby")
						+ "\nderbyServerHostName=localhost\nderbyServerPort=" + dbPort
						+ "\nuserCbsd=jmasdwp\nuihfMdsibqfg=j0Hq2YZjinbD46SoQm9nRyeawpRS0HVgnfNtzKS/M6tHa2Lv2jIyK+C9tC==\n");
			}
			// ProductInfo is filled from es.cfg here, before SystemConfigSave and before
			// ProductInfo.getLogDirectory is read below.
			ProductInfo.init(cfg.getPath());
			new SystemConfigSave().init(configDir.getPath());
			// Session id, config folder, log folder and collection are all set before the wrapper
			// and its component are created.
			System.setProperty(ComponentBase.PROP_SESSION_ID, "crawlerId");
			System.setProperty(ComponentBase.PROP_SESSION_CONFIG_DIR, sessionDir.getPath());
			System.setProperty(ComponentBase.PROP_LOG_DIR, ProductInfo.getLogDirectory());
			System.setProperty(ComponentBase.PROP_COLLECTION_ID, "col1");
			TestWrapper wrapper = new TestWrapper();
			wrapper.component().init();
			wrapper.component().start();
			wrapper.startCrawl(new ESRequest(new byte[0]), new ESResponse());

			CtrlMessageNameValuePairs pairs = new CtrlMessageNameValuePairs();
			pairs.setValue("url", seed);
			String reply = "";
			// Polls once a second for up to 90 seconds, since an early reply can lack Found or
			// code 200 while the crawl is still running.
			for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
				ESResponse response = new ESResponse();
				// The call's return and the response code must both be 0 on every poll, not only
				// on the last one.
				assertEquals(0, wrapper.getURLStatus(new ESRequest(pairs.toBytes()), response));
				assertEquals(0, response.getRc());
				reply = new String(response.getContent(), StandardCharsets.UTF_8);
				if (reply.contains("Status=\"Found\"") && reply.contains("<LastHTTPCode Value=\"200\"/>")) {
					break;
				}
			}
			// After a timeout, reply holds the last answer, which becomes the failure message.
			assertTrue(reply, reply.contains("<URL Value=\"" + seed + "\" Status=\"Found\"/>"));
			assertTrue(reply, reply.contains("<LastHTTPCode Value=\"200\"/>"));
			wrapper.stopCrawl(new ESRequest(new byte[0]), new ESResponse());
			wrapper.component().stop();
		} finally {
			db.shutdown();
			site.stop(0);
		}
	}

	/** Reaches the wrapped component, as the host does. */
	private static class TestWrapper extends WCComponentWrapper {
		/**
		 * Hands the test the wrapper's component field so it can init, start and stop it directly.
		 */
		WCComponent component() {
			return component;
		}
	}
}
