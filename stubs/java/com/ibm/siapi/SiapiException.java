// Stand-in for the search index service's API: the exception its calls throw.
package com.ibm.siapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Failure of an index service call. The type tells the kind of failure; the messages carry the
 * details, one per message ID.
 */
public class SiapiException extends Exception {

	public SiapiException(int type, String text, Throwable cause) {
		super(text, cause);
		m_type = type;
		m_messages.add(new SiapiMessage(String.valueOf(type), text));
	}

	public int getType() {
		return m_type;
	}

	public List<SiapiMessage> getMessages() {
		return m_messages;
	}

	private final int m_type;
	private final List<SiapiMessage> m_messages = new ArrayList<SiapiMessage>();

	private static final long serialVersionUID = 1L;
}
