package mata.html.parser;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Loads pages with jsoup and cuts blocks out of them by CSS selector.
 */
public class JsoupParser {

	/**
	 * Fetches s when isUrl is set, otherwise parses s as HTML. Returns null when the page cannot
	 * be fetched.
	 */
	public Document getDoc(String s, boolean isUrl) {
		if (!isUrl) {
			// No base URI is given, so relative links in the text cannot be made absolute.
			return Jsoup.parse(s);
		}
		try {
			// jsoup throws on an error status or a non-HTML content type. Both are printed and
			// give null.
			return Jsoup.connect(s).get();
		} catch (Exception e) {
			System.out.println("failed to fetch " + s + " : " + e);
			return null;
		}
	}

	/**
	 * Outer HTML of each element the selector matches, in document order. An empty or invalid
	 * selector matches nothing.
	 */
	public ArrayList<String> getBlocksContent(Document doc, String selector) {
		ArrayList<String> blocks = new ArrayList<String>();
		try {
			// A null doc also ends up in the catch and gives an empty list.
			for (Element element : doc.select(selector)) {
				blocks.add(element.outerHtml());
			}
		} catch (Exception e) {
			System.out.println("no blocks for selector '" + selector + "' : " + e);
		}
		return blocks;
	}
}
