/*
 * Exception that carries an encoding name, handed back unchanged by getEncoding.
 */
package com.ibm.es.wc.pars.html;

public class EncodingException extends Exception {
	String newEncoding;
	static final long serialVersionUID = 0;
	
	public EncodingException(String aNewEncoding) {
		newEncoding = aNewEncoding;
	}
	
	public String getEncoding() {
		return newEncoding;
	}
}
