// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): a message holding one long.
package com.ibm.es.control.communication.common;

import java.nio.charset.StandardCharsets;

/**
 * Encoded as the decimal digits of the value in UTF-8, e.g. 0L gives "0".
 */
public class CtrlMessageLong {

	private final long m_value;

	public CtrlMessageLong(long value) {
		m_value = value;
	}

	public byte[] toBytes() {
		return Long.toString(m_value).getBytes(StandardCharsets.UTF_8);
	}
}
