// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): the settings of one component session.
package com.ibm.es.control.config;

public class SessionConfig {

	private final String m_collectionId;

	public SessionConfig(String collectionId) {
		m_collectionId = collectionId;
	}

	public String getCollectionId() {
		return m_collectionId;
	}
}
