/*
 * Holds an array of objects and renders it either as a LinkedList or as a comma-separated string.
 */
package com.ibm.es.wc.ds;

import java.util.LinkedList;

public class CSL {

	Object[] m_oa;

	public CSL(String s0, String s1, String s2, String s3) {
		m_oa = new Object[4];
		m_oa[0] = s0;
		m_oa[1] = s1;
		m_oa[2] = s2;
		m_oa[3] = s3;
	}

	public CSL(Object oa[]) {
		// The array is kept by reference, so later changes to it show through.
		m_oa = oa;
	}

	public LinkedList toLinkedList() {
		// A null or empty array gives null here, not an empty list.
		if (m_oa == null || m_oa.length == 0) {
			return null;
		}

		LinkedList ll = new LinkedList();
		for (int i = 0, l = m_oa.length; i < l; i++) {
			ll.add(m_oa[i]);
		}
		return ll;
	}

	public String toString() {
		if (m_oa == null || m_oa.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0, l = m_oa.length; i < l; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(m_oa[i].toString());
		}
		return sb.toString();
	}

}
