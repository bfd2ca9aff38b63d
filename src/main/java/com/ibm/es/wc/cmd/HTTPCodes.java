/*
 * Keeps a count per HTTP status code in a hash map and renders the counts in ascending code order
 * with a grand total. initialize discards all counts.
 */
package com.ibm.es.wc.cmd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Counts the occurrences of HTTP codes.
 * 
 */
public class HTTPCodes {
	private HashMap<Integer, Long> hMap;

	public HTTPCodes() {
		initialize();
	}

	public void initialize() {
		hMap = new HashMap<Integer, Long>();
	}

	public void addHttpCode(int code) {
		// Http code statistics
		Integer key = code;
		Long value = hMap.get(key);
		if (value == null) {
			value = (long) 1;
		} else {
			// Long is immutable, so the increment produces a new object, and the put below is what
			// stores it.
			value++;
		}
		hMap.put(key, value);
	}

	public String getResult() {
		StringBuffer sb = new StringBuffer(512);
		long total = 0;
		// sorting
		TreeMap<Integer, Long> mapB = new TreeMap<Integer, Long>(hMap);
		Set keys = mapB.keySet();
		Iterator iter = keys.iterator();
		sb.append("--- http result ----");
		sb.append("\n");
		while (iter.hasNext()) {
			Integer key = (Integer) iter.next();
			Long value = hMap.get(key);
			sb.append(key + ":" + value);
			sb.append("\n");
			total += value;
		}
		sb.append("--------------------\n");
		sb.append("total: ");
		sb.append(total);
		return new String(sb);
	}

	public static void main(String[] args) {
		HTTPCodes ch = new HTTPCodes();
		ch.initialize();
		ch.addHttpCode(200);
		ch.addHttpCode(404);
		ch.addHttpCode(600);
		ch.addHttpCode(404);
		ch.addHttpCode(100);
		ch.addHttpCode(200);
		System.out.println(ch.getResult());

	}
}
