/*
 * Feeds robots.txt texts to WebSpace.parseRobotsTxt and checks which paths the returned rules
 * exclude for an agent name. The agent is passed in lower case while the text spells it mixed, so
 * matching ignores case. Cases cover a group naming the agent taking the place of the star group,
 * groups naming several agents, disallowing everything or nothing, an empty text, and rules with
 * no User-agent line.
 */
package com.ibm.es.wc.cfg.ws;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.net.CURL;

/** robots.txt as the crawler's web space reads it for a bucket (Bucket.robotsExcludes). */
public class RobotsTxtTest {

	private static final String S_ROBOTS = "# test\n"
			+ "User-agent: *\n"
			+ "Disallow: /private/\n"
			+ "\n"
			+ "User-agent: E2ECrawler\n"
			+ "Disallow: /cgi/\n"
			+ "Allow: /cgi/public\n";

	@BeforeClass
	public static void logging() {
		// The Simple log manager is set up once before any WebSpace is made.
		LogManager.instance("Simple", new Object[] { null, Integer.valueOf(0) });
	}

	private static boolean _excluded(RobotsRules rules, String path) {
		// Each path is tested as a URL on one fixed local host.
		return rules.excludes(new CURL("http://localhost:8091" + path));
	}

	@Test
	public void theBlockNamingTheAgentReplacesTheStarBlock() throws Exception {
		WebSpace ws = new WebSpace("WSLocal", 1, 2);
		RobotsRules named = ws.parseRobotsTxt(S_ROBOTS, "e2ecrawler");
		assertTrue(_excluded(named, "/cgi/run"));
		// the longer Allow prefix is tried before the Disallow of its parent
		assertFalse(_excluded(named, "/cgi/public/a.html"));
		assertFalse(_excluded(named, "/private/p.html"));

		RobotsRules other = ws.parseRobotsTxt(S_ROBOTS, "othercrawler");
		assertTrue(_excluded(other, "/private/p.html"));
		// Disallow matches as a path prefix, so "/private/" does not cover "/privateer.html".
		assertFalse(_excluded(other, "/privateer.html"));
		// othercrawler falls under the star group, which has no /cgi/ rule.
		assertFalse(_excluded(other, "/cgi/run"));
	}

	@Test
	public void aGroupMayNameSeveralAgents() throws Exception {
		WebSpace ws = new WebSpace("WSLocal", 1, 2);
		RobotsRules named = ws.parseRobotsTxt("User-agent: E2ECrawler\nUser-agent: otherbot\nDisallow: /cgi/\n", "e2ecrawler");
		assertTrue(_excluded(named, "/cgi/run"));
		assertFalse(_excluded(named, "/index.html"));
		RobotsRules star = ws.parseRobotsTxt("User-agent: *\nUser-agent: otherbot\nDisallow: /private/\n", "x");
		assertTrue(_excluded(star, "/private/p.html"));
	}

	@Test
	public void disallowAllAndDisallowNothing() throws Exception {
		WebSpace ws = new WebSpace("WSLocal", 1, 2);
		assertTrue(_excluded(ws.parseRobotsTxt("User-agent: *\nDisallow: /\n", "x"), "/index.html"));
		assertFalse(_excluded(ws.parseRobotsTxt("User-agent: *\nDisallow:\n", "x"), "/index.html"));
		// An empty text gives null, not an empty rule set.
		assertNull(ws.parseRobotsTxt("", "x"));
		try {
			ws.parseRobotsTxt("Disallow: /\n", "x");
			fail("rules without a User-agent line");
		} catch (WebCrawlerException expected) {
		}
	}
}
