package mata.html.parser;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

/**
 * Loads a page in a headless browser so its scripts run before the page is read.
 */
public class HtmlUnitParser {

	private WebClient client = null;

	/**
	 * Script errors are logged instead of thrown, so a page with a broken script still loads. CSS
	 * is not applied.
	 */
	public HtmlUnitParser() {
		client = new WebClient();
		client.getOptions().setJavaScriptEnabled(true);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
	}

	/**
	 * The page after its scripts have run (up to ten seconds for background ones), or null when it
	 * cannot be loaded as an HTML page.
	 */
	public HtmlPage getPage(String url) {
		try {
			// A response that is not HTML fails the cast to HtmlPage. The catch below turns that
			// into null.
			HtmlPage page = client.getPage(url);
			client.waitForBackgroundJavaScript(10000);
			return page;
		} catch (Exception e) {
			System.out.println("failed to render " + url + " : " + e);
			return null;
		}
	}

	public void closeClient() {
		client.close();
	}
}
