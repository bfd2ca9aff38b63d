// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): a component's reply to a request, a return code and encoded content.
package com.ibm.es.ccl.sessionclient;

public class ESResponse {

	private int m_rc;
	private byte[] m_content;

	public int getRc() {
		return m_rc;
	}

	public void setRc(int rc) {
		m_rc = rc;
	}

	public byte[] getContent() {
		return m_content;
	}

	public void setContent(byte[] content) {
		m_content = content;
	}
}
