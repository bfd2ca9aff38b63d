package mata.html.parser;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

/**
 * Loads a page in a headless browser so its scripts run before the page is read.
 */
public class HtmlUnitParser {

	private WebClient m_client = null;

	public HtmlUnitParser() {
		m_client = new WebClient();
		m_client.getOptions().setJavaScriptEnabled(true);
		m_client.getOptions().setCssEnabled(false);
		m_client.getOptions().setThrowExceptionOnScriptError(false);
	}

	/**
	 * The page after its scripts have run (up to ten seconds for background ones), or null when it
	 * cannot be loaded as an HTML page.
	 */
	public HtmlPage getPage(String url) {
		try {
			HtmlPage page = m_client.getPage(url);
			m_client.waitForBackgroundJavaScript(10000);
			return page;
		} catch (Exception e) {
			System.out.println("failed to render " + url + " : " + e);
			return null;
		}
	}

	public void closeClient() {
		m_client.close();
	}
}
