package mata.news.crawl;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes one crawled record as a Solr update document:
 * &lt;add&gt;&lt;doc&gt;&lt;field name="..."&gt;value&lt;/field&gt;...&lt;/doc&gt;&lt;/add&gt;,
 * field names taken from the given list, index by index.
 */
public class XmlWriter {

	private String path = null;

	public XmlWriter(String file) {
		path = file;
	}

	/**
	 * Writes the record. A failure is printed and leaves no file behind.
	 */
	public void xmlWriter(ArrayList<String> names, ArrayList<String> values) {
		try {
			Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element add = xml.createElement("add");
			Element doc = xml.createElement("doc");
			xml.appendChild(add);
			add.appendChild(doc);
			// Runs over values, so names needs at least as many entries. Extra names are ignored.
			// A shorter names list throws, and the file is removed.
			for (int i = 0; i < values.size(); i++) {
				Element field = xml.createElement("field");
				field.setAttribute("name", names.get(i));
				field.setTextContent(values.get(i));
				doc.appendChild(field);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// An existing file at path is overwritten.
			t.transform(new DOMSource(xml), new StreamResult(new File(path)));
		} catch (Exception e) {
			// This also removes an older file at path, so after a failure no file is there at all.
			new File(path).delete();
			e.printStackTrace();
		}
	}
}
