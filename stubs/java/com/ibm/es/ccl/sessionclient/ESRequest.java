// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): a request sent to a component, carrying its encoded content.
package com.ibm.es.ccl.sessionclient;

public class ESRequest {

	private final byte[] m_content;

	public ESRequest(byte[] content) {
		m_content = content;
	}

	public byte[] getContent() {
		return m_content;
	}
}
