// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): one node of the system configuration.
package com.ibm.es.control.config;

public class NodeConfig {

	private final String m_destination;

	public NodeConfig(String destination) {
		m_destination = destination;
	}

	/**
	 * @return the host name the node is reached at
	 */
	public String getDestination() {
		return m_destination;
	}
}
