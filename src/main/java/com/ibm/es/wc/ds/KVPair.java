package com.ibm.es.wc.ds;

/**
 *  Pairing key to an object of any kind
 */
public class KVPair {
	/**
	 * Key and value are fixed at construction and may be null.
	 */
	private Object m_key;

	private Object m_value;

	/**
	 * Constructor for KVPair
	 * 
	 * @param k
	 *            Object - key
	 * @param v
	 *            Object - value
	 */
	public KVPair(Object k, Object v) {
		m_key = k;
		m_value = v;
	}

	/**
	 * gets key
	 */
	public Object getKey() {
		return m_key;
	}

	/**
	 * gets value
	 */
	public Object getValue() {
		return m_value;
	}
}
