package mata.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a site config: the root's children name the fields, and each field's children hold its
 * settings (xpath, replace, format, ...).
 */
public class XmlParser {

	/**
	 * Stays null when the file cannot be read. Every reader then gets empty lists instead of an
	 * exception.
	 */
	private Element root = null;

	/**
	 * A missing or malformed file is only printed here.
	 */
	public XmlParser(String cfgPath) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cfgPath));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names of the root's child elements, in document order.
	 */
	public ArrayList<String> xmlReadFirstTag() {
		ArrayList<String> names = new ArrayList<String>();
		// Names that repeat are listed once per occurrence.
		for (Element child : children(root)) {
			names.add(child.getTagName());
		}
		return names;
	}

	/**
	 * Settings of the root's child called name: "node" lists the names of its child elements and
	 * "value" their texts, index by index. Both are empty when there is no such child.
	 */
	public Map<String, ArrayList<String>> getLastChildElement(String name) {
		ArrayList<String> nodes = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		for (Element child : children(root)) {
			// Only the first child with this name is read. Later children with the same name are
			// ignored.
			if (child.getTagName().equals(name)) {
				for (Element setting : children(child)) {
					nodes.add(setting.getTagName());
					// Holds the text of nested elements too, with surrounding whitespace
					// untrimmed.
					values.add(setting.getTextContent());
				}
				break;
			}
		}
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		map.put("node", nodes);
		map.put("value", values);
		return map;
	}

	/**
	 * Element children only: the text, whitespace and comments between tags are skipped. A null
	 * parent gives an empty list.
	 */
	private static ArrayList<Element> children(Element parent) {
		ArrayList<Element> elements = new ArrayList<Element>();
		if (parent != null) {
			NodeList list = parent.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					elements.add((Element) list.item(i));
				}
			}
		}
		return elements;
	}
}
