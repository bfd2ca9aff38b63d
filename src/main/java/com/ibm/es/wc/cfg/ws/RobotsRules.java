package com.ibm.es.wc.cfg.ws;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.net.CURL;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class RobotsRules {

    private static final Logger logger = LogUtil.getLogger(RobotsRule.class);

    /**
     * Keys are path prefixes, and a later rule with the same prefix replaces the earlier one.
     */
    private TreeMap<String, RobotsRule> map;

	public RobotsRules() {
		map = new TreeMap<String, RobotsRule>();
	}

	public void addRule(RobotsRule rule) {
		String key = rule.getPathPrefix();
		if (key != null) {
			map.put(key, rule);
		}
	}
	
	public void clear() {
		map.clear();
	}
	
	public int size() {
		return map.size();
	}

	// get the path up to and including its first '/'
	private String getParentPath(String path) {
		int off = path.indexOf('/');
		if (off < 0) {
			return "";
		}
		return path.substring(0, off + 1);
	}

	// find robots that were added earlier and store the mapped value to a sub-
	// collection
	public RobotsRule[] getCandidateRules(CURL url) {
		// An exact path key short-circuits, returning only that rule.
		String path = url.getPath();
		RobotsRule rule = map.get(path);
		if (rule != null)
		{
			return new RobotsRule[] { rule };
		}
		
		String lowestPath = getParentPath(path);
		// subMap excludes path itself and includes every key from lowestPath up to path, so keys
		// that are not prefixes of path can be candidates too; rule.test filters them.
		SortedMap<String, RobotsRule> sub = map.subMap(lowestPath, path);

		RobotsRule[] a = new RobotsRule[sub.size()];
		Collection<RobotsRule> c = sub.values();
		Iterator<RobotsRule> i = c.iterator();
		// Filled from the end, so keys come in descending order and longer or later-sorting
		// prefixes are tried first.
		for (int j = sub.size() - 1; j >= 0; j--) {
			a[j] = i.next();
		}
		return a;
	}

	// test the url by matching against the set of rules
	// if first matched will return the match rule's sense.
	public int test(CURL url) {
		RobotsRule[] rules = getCandidateRules(url);

		for (RobotsRule rule : rules) {
			int sense = rule.test(url);
			// The first rule with a nonzero sense wins; 0 means no rule applied.
			if (sense != 0) {
				return sense;
			}
		}
		return 0;
	}

	// test the url by matching against the set of rules
	// return true if the first matching rule forbids the url
	public boolean excludes(CURL url) {
		// A null URL, or no applicable rule, is never excluded.
		if (url != null) {
			int sense = test(url);
			if (sense != 0) {
				return (sense == WSConstants.S_RS_FORBID) ? true
						: false;
			}
		}
		return false;
	}

	public static void main(String[] argv) throws Exception {
		RobotsRules rules = new RobotsRules();
		BufferedReader reader = null;
		String line = null;

		reader = new BufferedReader(new FileReader("robots.txt"));
		while ((line = reader.readLine()) != null) {
			RobotsRule rule = new RobotsRule(line);
			rules.addRule(rule);
		}

		String[] urls = new String[] {
				"http://www.google.com/ventures/sitemap_ventures.xml",
				"http://www.google.com/search", 
				"http://www.google.com/search/index.html",
				"http://www.google.com/groups",
				"http://www.google.com/news", 
				"http://www.google.com/news/directory",
				"http://www.google.com/news/news.html",
				"http://www.google.com/news/directory/index",
				"http://www.vendor.example/search/", "http://www.vendor.example/blogs/",
				"http://www.vendor.example/blogs/search",
				"http://www.vendor.example/blogs/roller-ui/" };

		for (String url_string : urls) {
			CURL url = new CURL(url_string);
			boolean matched = rules.excludes(url);
			System.out.println(Boolean.toString(matched) + ": "
					+ url.toString());
		}
	}

}
