package com.ibm.es.wc.http.cookie;

import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Strings;

import java.util.ArrayList;

/**
 * DPN implements MultilevelName interface. One instance of this class represents an 
 * abstract name consisting of a DNS name and a server path name.
 * 
 * A DPN consists of a DNS and a path name. The DNS portion can be seen as consisting
 * of DNS levels.
 * 
 * See companion class CookieManager for details.
 */
public class DPN implements MultilevelName {
	/**
	 * Create a DPN from the host name and path of curl.
	 *
	 * @param  curl CURL to build this instance on
	 */
	public DPN(CURL curl) {
		if (!curl.isValid()) {
			return;
		}
		String domainLevel = "." + curl.getHostname();
		String host = curl.getServerLocalPart();
		// Drop the document name that follows the last slash
		if (host.lastIndexOf('/') >= 0 && host.length() > host.lastIndexOf('/') + 1) {
			host = host.substring(0, host.lastIndexOf('/') + 1);
		}
		m_original = domainLevel + host;
		// m_dLen marks where the domain ends and the path begins inside m_original.
		m_dLen     = domainLevel.length();
	}
	
	/**
	 * Create a DPN identified by the DNS name and path name
	 *
	 * @param  domain DNS name
	 * @param  path   document path name
	 */
	public DPN(String domain, String path) {
		// A blank domain or path leaves m_original null, and every accessor then throws.
		if (Strings.isWSN(domain) || Strings.isWSN(path)) {
			return;
		}
		m_original = domain + path;
		m_dLen     = domain.length();
	}
	
	/**
	 * Get DNS part of the DPN. 
	 *
	 * @return string consisting of DNS levels
	 */
	public String getDomain() {
		return m_original.substring(0, m_dLen);
	}
	
	/**
	 * Get the total number of the sum of the DNS levels and the path level
	 * in this DPN, that is, the number of names in this DPN.
	 *
	 * @return number of levels in this DPN
	 */
	public int getNLevels() {
		// A count of zero means levels are not built yet, and calling getLevel builds them.
		if (m_nLevels == 0) {
			getLevel(1);
		}
		return m_nLevels;
	}
	
	/**
	 * Get path part of the DPN.
	 *
	 * @return string consisting of path levels
	 */
	public String getPath() {
		return m_original.substring(m_dLen);
	}
	
	/**
	 * Get the whole DPN as a string.
	 * @return DPN name as a string
	 */
	public String getWhole() {
		return m_original;
	}
	
	/**
	 * Get a multilevel name. 
	 * 
	 * @param level 0-based level counted from top to bottom (0 = top level).
	 *        A negative level returns the whole DPN.
	 * @return a level name, or null if the level does not exist.
	 */
	public String getLevel(int level) {
		if (level < 0) {
			return m_original;
		}
		if (m_dpIndices == null) {
			int idx = m_dLen;
			ArrayList list = new ArrayList();
			while ((idx = m_original.lastIndexOf('.', --idx)) >= 0) {
				list.add(0, Integer.valueOf(idx));
			}
			int length = list.size();
			// Only one level stands for the path, whatever its depth; CookieManager walks path
			// prefixes on its own.
			m_nLevels = length + 1;	// + 1 for the path
			m_dpIndices = new int[m_nLevels][2];
			for (int i=0; i < length; i++) {
				m_dpIndices[i][0] = ((Integer) list.get(i)).intValue();
				m_dpIndices[i][1] = m_dLen;
			}
			for (int i=0; i < 1; i++) {
				m_dpIndices[length+i][0] = m_dLen;
				m_dpIndices[length+i][1] = m_original.length();
			}
		}
		// The stored order runs from the full host to the top domain. This flips the index so that
		// 0 means the top domain; the last index stays the path.
		if (level < m_nLevels - 1) {
			level = m_nLevels - 2 - level;
		}
		// An index past the path level returns null.
		if (level > m_nLevels - 1) {
			return null;
		}
		return m_original.substring(m_dpIndices[level][0], m_dpIndices[level][1]);
	}
	
	/**
	 * Make the DPN printable on debugging context.
	 * 
	 * @return printable DPN
	 */
	public String toString() {
		if (m_printable != null) {
			return m_printable;
		}
		if (m_dpIndices == null) {
			getLevel(0);
		}
		StringBuffer b = new StringBuffer();
		b.append("(o=" + m_original + ",p=");
		// Indexes at or past m_nLevels print as [null] in the output.
		for (int i=0; i < m_nLevels; i++) {
			b.append("[" + getLevel(i) + "]");
		}
		b.append(")");
		m_printable = b.toString();
		return m_printable;
	}
	
	/**
	 * This is a self check that prints any DPN whose toString differs from the expected text. The
	 * string form skips the domain's leading period, so its first label never becomes a level.
	 */
	public static void main(String args[]) {
		try {
			CURL[] testCases = new CURL[] {
				new CURL("http://www.corp.example/"),
				new CURL("https://www.lab.corp.example/a/b/c"),
				new CURL("https://www.lab.corp.example/a/b/c.html"),
				new CURL("http://app.lab.corp.example:8081/User/WebApp"),
			};
			String[] specials = new String[] {
				"www.corp.example", 			"/",
				"www.lab.corp.example", 		"/foo",
				"app.lab.corp.example", 		"/User",
				"app.lab.corp.example", 		"/User/",
			};
			String[] expected = new String[] {
				"(o=.www.corp.example/,p=[.example][.corp.example][.www.corp.example][/])",
				"(o=.www.lab.corp.example/a/b/,p=[.example][.corp.example][.lab.corp.example][.www.lab.corp.example][/][/a/][/a/b/])",
				"(o=.www.lab.corp.example/a/b/,p=[.example][.corp.example][.lab.corp.example][.www.lab.corp.example][/][/a/][/a/b/])",
				"(o=.app.lab.corp.example/User/,p=[.example][.corp.example][.lab.corp.example][.app.lab.corp.example][/][/User/])",
				"(o=www.corp.example/,p=[.example][.corp.example][/])",
				"(o=www.lab.corp.example/foo,p=[.example][.corp.example][.lab.corp.example][/][/foo])",
				"(o=app.lab.corp.example/User,p=[.example][.corp.example][.lab.corp.example][/][/User])",
				"(o=app.lab.corp.example/User/,p=[.example][.corp.example][.lab.corp.example][/][/User/])",
			};
			for (int i=0; i < testCases.length; i++) {
				DPN name = new DPN(testCases[i]);
				String s = name.toString();
				if (!s.equals(expected[i])) {
					System.out.println("Error: " + name + " != " + expected[i]);
				}
			}
			for (int i=0; i < specials.length; i+= 2) {
				DPN name = new DPN(specials[i], specials[i+1]);
				String s = name.toString();
				if (!s.equals(expected[4 + i/2])) {
					System.out.println("Error: " + name + " != " + expected[4 + i/2]);
				}
			}
			if (args.length < 1) {
				return;
			}
			CURL cURL = new CURL(args[0]);
			DPN dpn = new DPN(cURL);
			System.out.println("URL:" + args[0] + "\nDPN:" + dpn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//
	//---- Implementation details
	//
	private String m_printable;
	protected String m_original;
	int     m_dLen;
	int     m_dpIndices[][];
	int     m_nLevels;
	
}
