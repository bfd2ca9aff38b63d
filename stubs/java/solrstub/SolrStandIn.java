// Stand-in for the Solr search server the news crawler pushes its records to (no Solr here): an
// HTTP server on the loopback address that takes Solr XML update requests
// (<add><doc><field name="...">...</field></doc></add>) POSTed to any path ending in "/update" and
// keeps each document on disk as <dataDir>/<URL-encoded id>.xml, a later document with the same
// id replacing the earlier one.
// Run: java -cp <classes> solrstub.SolrStandIn <port> <dataDir>
package solrstub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SolrStandIn {

	private final File m_dataDir;

	public SolrStandIn(File dataDir) {
		m_dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		File dataDir = new File(args[1]);
		dataDir.mkdirs();
		SolrStandIn solr = new SolrStandIn(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", solr::handle);
		server.start();
		System.out.println("Solr stand-in on " + server.getAddress() + ", documents in " + dataDir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status;
		String message;
		try (InputStream in = ex.getRequestBody()) {
			if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().endsWith("/update")) {
				status = 404;
				message = "only POST .../update is served";
			} else {
				int stored = store(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
				status = 0;
				message = stored + " document(s) stored";
			}
		} catch (Exception e) {
			status = 400;
			message = String.valueOf(e.getMessage());
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (status == 0 ? 200 : status) + " " + message);
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><lst name=\"responseHeader\"><int name=\"status\">"
				+ status + "</int></lst><str name=\"msg\">" + message.replace("&", "&amp;").replace("<", "&lt;")
				+ "</str></response>\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		ex.sendResponseHeaders(status == 0 ? 200 : status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Stores every doc of an add request; a request that is no add, or a doc without id, is refused whole. */
	private int store(Document request) throws Exception {
		Element add = request.getDocumentElement();
		// A commit or delete request is refused here with 400, unlike Solr, which accepts both on
		// its update handler.
		if (!add.getTagName().equals("add")) {
			throw new IllegalArgumentException("unsupported request <" + add.getTagName() + ">");
		}
		NodeList docs = add.getElementsByTagName("doc");
		String[] ids = new String[docs.getLength()];
		for (int i = 0; i < docs.getLength(); i++) {
			ids[i] = idOf((Element) docs.item(i));
			if (ids[i] == null || ids[i].isEmpty()) {
				throw new IllegalArgumentException("document without id");
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		for (int i = 0; i < docs.getLength(); i++) {
			File file = new File(m_dataDir, URLEncoder.encode(ids[i], "UTF-8") + ".xml");
			t.transform(new DOMSource(docs.item(i)), new StreamResult(file));
		}
		return ids.length;
	}

	private static String idOf(Element doc) {
		NodeList fields = doc.getChildNodes();
		for (int i = 0; i < fields.getLength(); i++) {
			Node n = fields.item(i);
			if (n instanceof Element && ((Element) n).getAttribute("name").equals("id")) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}
