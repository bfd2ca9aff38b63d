/*
 * Wraps a 64-bit hash value, from a string or a given long, as a map key that compares by value.
 */
package com.ibm.es.wc.util;

public class Hash64 {
	private long m_hash64;

	public Hash64(String str) {
		m_hash64 = HashUtil.hashCode64(str);
	}
	
	public Hash64(long hashCode) {
		m_hash64 = hashCode;
	}
	
	public boolean equals(Object o) {
		if (o == null) return false;
		try {
			Hash64 p = (Hash64)o;
			return p.m_hash64 == this.m_hash64;
		} catch (ClassCastException e) {
			return false;
		}
	}
	
	public int hashCode() {
		// The cast keeps only the low 32 bits, so hashes that differ only in their high bits share
		// a bucket but stay unequal.
		return (int)m_hash64;
	}
	
	public long longValue() {
		return m_hash64;
	}
	
	public String toString() {
		return ""+m_hash64;
	}
}
