// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): a message holding named text values, the arguments of a request.
package com.ibm.es.control.communication.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encoded as a form-urlencoded UTF-8 string, e.g. "url=http%3A%2F%2Flocalhost%2F&selections=1".
 * A later pair with the same name replaces an earlier one.
 */
public class CtrlMessageNameValuePairs {

	private final Map<String, String> m_pairs = new LinkedHashMap<String, String>();

	public void setValue(String name, String value) {
		m_pairs.put(name, value);
	}

	/**
	 * @return the value, or null when the message has no pair with that name
	 */
	public Object getValue(String name) {
		return m_pairs.get(name);
	}

	public byte[] toBytes() {
		StringBuffer b = new StringBuffer();
		for (Iterator<Map.Entry<String, String>> it = m_pairs.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> pair = it.next();
			if (b.length() > 0) {
				b.append('&');
			}
			b.append(URLEncoder.encode(pair.getKey(), StandardCharsets.UTF_8)).append('=');
			b.append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
		}
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Adds the pairs encoded in the bytes; null or empty bytes add none.
	 */
	public void fromBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		String[] pairs = new String(bytes, StandardCharsets.UTF_8).split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int eq = pairs[i].indexOf('=');
			String name = (eq < 0) ? pairs[i] : pairs[i].substring(0, eq);
			String value = (eq < 0) ? "" : pairs[i].substring(eq + 1);
			m_pairs.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
