package com.ibm.es.wc.cfg;

/**
 * One server of a crawler's configuration: its root URL and its ID. Instances are keys of the
 * schedule map in XMLConfig, compared by identity.
 */
public class WCServerInfo {

	/**
	 * No equals or hashCode is defined, so two instances with the same name and ID are different
	 * map keys.
	 */
	private String m_serverName;
	private String m_serverID;

	public WCServerInfo() {
	}

	/**
	 * @param serverName root URL of the server, "scheme://host:port/"
	 */
	public void setServerName(String serverName) {
		m_serverName = serverName;
	}

	public void setServerID(String serverID) {
		m_serverID = serverID;
	}
}
