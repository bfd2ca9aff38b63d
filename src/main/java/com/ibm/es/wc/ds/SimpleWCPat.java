/*
 * Matches strings against a pattern where each '*' stands for any run of characters. A pattern
 * without '*' matches only the identical string.
 */
package com.ibm.es.wc.ds;

import java.util.regex.Pattern;

/**
 * SimpleWCPat compiles a regular expression with a simple wildcard '*'
 * only.
 */
public class SimpleWCPat {

	private String m_originalString;
	
	private Pattern m_pattern;
	
	private boolean m_wild;
	
	public SimpleWCPat(String regex) {
		m_originalString = regex;
		// m_pattern stays null for a pattern without '*', so matches() must test m_wild before
		// using it.
		m_wild = (m_originalString.indexOf('*') >= 0);
		if (!m_wild) {
			return;
		}
		
		// Dots are escaped so they match only a literal dot, and each '*' becomes '.*', e.g.
		// "*.host.example" compiles to ".*\.host\.example".
		m_pattern = Pattern.compile(m_originalString.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*"));
	}
	
	public boolean matches(String s) {
		if (s == null) {
			return false;
		}
		// An empty string never matches, not even the pattern "*".
		if (s.length() == 0) {
			return false;			
		}
		
		if (!m_wild) {
			return s.equals(m_originalString);
		}
		// The whole string must match, so "*.host.example" rejects "host.example" because the dot
		// before "host" is required.
		return m_pattern.matcher(s).matches();
	}
	
	public String originalString() {
		return m_originalString;
	}
	
	public String toString() {
		return m_originalString;
	}
	
	public static void main(String args[]) {
		SimpleWCPat p = new SimpleWCPat("w3.host.example");
		System.out.println("Match (yes)? " + ((p.matches("w3.host.example")) ? "yes" : "no"));
		System.out.println("Match ( no)? " + ((p.matches("w2.host.example")) ? "yes" : "no"));
		System.out.println("Match ( no)? " + ((p.matches("")) ? "yes" : "no"));

		p = new SimpleWCPat("*.host.example");
		System.out.println("Match (yes)? " + ((p.matches("w3.host.example")) ? "yes" : "no"));
		System.out.println("Match ( no)? " + ((p.matches("w2.host.example")) ? "yes" : "no"));
		System.out.println("Match ( no)? " + ((p.matches("")) ? "yes" : "no"));
	}
}
