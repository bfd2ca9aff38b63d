package com.ibm.es.wc.ds;

/**
 * is an NVPair with an additional flag to indicate whether value of
 * m_value is encrypted or not.
 */
public class EncNVPair extends NVPair {
	
	/** member variable - true: if the value is encrypted */
	private boolean encrypted;

	/**
	 * Constructor for a pair whose value is not encrypted.
	 * 
	 * @param s	- pair name
	 * @param v	- pair value
	 */
	public EncNVPair(String s, String v) {
		// The value defaults to not encrypted.
		this(s, v, false); 
	}

	/**
	 * Constructor.
	 * 
	 * @param s	- pair name
	 * @param v	- pair value
	 * @param e	- encryption flag (for the <code>v</code>)
	 */
	public EncNVPair(String s, String v, boolean e) {
		super(s, v);
		// The flag only records state. The value is stored as given.
		setEncrypted(e);
	}

	/**
	 * Returns true if the value is encrypted. 
	 * 
	 * @return	boolean
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Changes the state of encryption flag. 
	 * 
	 * @param b	- boolean
	 */
	public void setEncrypted(boolean b) {
		encrypted = b;
	}
}
