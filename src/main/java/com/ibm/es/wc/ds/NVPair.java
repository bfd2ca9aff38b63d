package com.ibm.es.wc.ds;

/**
 * NVPair is a quick pair to instantiate, holding a name and a value. <br>
 * <br>
 * This class also contains a static parser. It takes parameters to control
 * parsing
 */
public class NVPair {
	/**
	 * flag: keep the double quotes around a parsed value.
	 */
	public static final int S_KEEP_DQUOTE = 0x0001;

	private String m_name;

	private Object m_value;

	/**
	 * parses s with no flags set.
	 * 
	 * @param s
	 * @return the pair, or null if s is null
	 */
	public static NVPair parse(String s) {
		return parse(s, 0);
	}

	/**
	 * parses "name=value" in s and returns the pair.
	 * 
	 * @param s
	 * @param flags
	 * @return the pair, or null if s is null
	 */
	public static NVPair parse(String s, int flags) {
		if (s == null) {
			return null;
		}

		String[] ss;
		String var, val = null;
		// The limit 2 splits only at the first '='. So "a=b=c" gives name "a", value "b=c".
		ss = s.split("=", 2);
		if (ss.length > 0) {
			var = ss[0].trim();
		} else {
			var = null;
		}

		// With no '=' the value is null, not empty. "flag" gives name "flag", value null.
		if (ss.length > 1 && ss[1] != null) {
			val = ss[1].trim();
			// strip the DQUOTES unless asked to keep them
			int l = val.length();
			// Quotes are stripped only when both ends have one and the text is at least two chars.
			// "\"\"" becomes empty, and a lone "\"" is kept.
			if (l >= 2 && (flags & S_KEEP_DQUOTE) == 0 && val.charAt(0) == '\"'
					&& val.charAt(l - 1) == '\"') {
				// strip off the quotes
				val = val.substring(1, l - 1);
			}
		}
		return new NVPair(var, val);
	}

	/**
	 * constructor
	 * 
	 */
	public NVPair(String name, Object value) {
		m_name = name;
		m_value = value;
	}

	/**
	 * gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * gets the value
	 * 
	 * @return the value
	 */
	public Object getValue() {
		return m_value;
	}
}
