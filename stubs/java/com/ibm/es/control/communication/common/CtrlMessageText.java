// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): a message holding one text.
package com.ibm.es.control.communication.common;

import java.nio.charset.StandardCharsets;

/**
 * Encoded as the text in UTF-8; a null text gives no bytes.
 */
public class CtrlMessageText {

	private final String m_text;

	public CtrlMessageText(String text) {
		m_text = text;
	}

	public byte[] toBytes() {
		return (m_text == null) ? new byte[0] : m_text.getBytes(StandardCharsets.UTF_8);
	}
}
