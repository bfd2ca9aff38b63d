package mata;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the sample news site (samples/newscrawler/site) on loopback, a folder's path giving its
 * index.html, and takes what is posted to /solr/news/update into a list. The filters run before
 * the site's pages are served; requests are served on threads of their own, so a filter may hold one.
 */
public class SampleNewsSite {
	public static final File SAMPLE = new File("samples/newscrawler");

	public static HttpServer start(List<String> pushed, Filter... filters) throws IOException {
		// Port 0 lets the system choose a free port; root() reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			File page = new File(SAMPLE, "site" + path + (path.endsWith("/") ? "index.html" : ""));
			byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : new byte[0];
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// A length of -1 sends no body, used for a missing page and an empty one alike.
			ex.sendResponseHeaders(page.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}).getFilters().addAll(Arrays.asList(filters));
		server.createContext("/solr/news/update", ex -> {
			pushed.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		// Without an executor each exchange runs on the server's one dispatch thread, and a filter
		// that blocks would stall every other request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static String root(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
