// Stand-in for the search index service's API: one message of a SiapiException.
package com.ibm.siapi;

public class SiapiMessage {

	public SiapiMessage(String messageID, String text) {
		m_messageID = messageID;
		m_text = text;
	}

	public String getMessageID() {
		return m_messageID;
	}

	public String getMessage() throws SiapiException {
		return m_text;
	}

	public String toString() {
		return m_messageID + ": " + m_text;
	}

	private final String m_messageID;
	private final String m_text;
}
