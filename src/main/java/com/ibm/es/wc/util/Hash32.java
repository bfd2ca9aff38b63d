/*
 * Wraps a 32-bit hash value, built from a string, a byte array or a given int, so it can serve as
 * a map key that compares by value.
 */
package com.ibm.es.wc.util;

public class Hash32 {
	
	private int m_hash32;
	
	public Hash32(String str) {
		m_hash32 = HashUtil32.hashCode32(str);
	}
	public Hash32(byte []hashCodeArray) {
		// A null or empty array gives 0 instead of being passed to HashUtil32.
		if ((hashCodeArray == null) || (hashCodeArray.length == 0)) {
			m_hash32 = 0;
		} else {
			m_hash32 = HashUtil32.hashCode32(hashCodeArray, 0);
		}
	}
	
	public Hash32(int hashCode) {
		m_hash32 = hashCode;
	}
	
	public boolean equals(Object o) {
		if (o == null) return false;
		try {
			Hash32 p = (Hash32)o;
			return p.m_hash32 == this.m_hash32;
		} catch (ClassCastException e) {
			return false;
		}
	}
	
	public int hashCode() {
		return m_hash32;
	}
	
	public int intValue() {
		return m_hash32;
	}
	
	public String toString() {
		return ""+m_hash32;
	}
}
