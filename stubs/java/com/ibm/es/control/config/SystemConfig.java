// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): the nodes of the system and the roles they have.
package com.ibm.es.control.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemConfig {

	/** role name to the nodes with that role; null when there is no node information */
	private final Map<String, List<NodeConfig>> m_nodesByRole;

	public SystemConfig(Map<String, List<NodeConfig>> nodesByRole) {
		m_nodesByRole = nodesByRole;
	}

	/**
	 * @param role the role, e.g. "controller"
	 * @return the nodes with the role in configuration order, empty if none has it, or null when
	 *         there is no node information
	 */
	public NodeConfig[] getNodesWithRole(String role) {
		if (m_nodesByRole == null) {
			return null;
		}
		List<NodeConfig> nodes = m_nodesByRole.get(role);
		if (nodes == null) {
			nodes = new ArrayList<NodeConfig>();
		}
		return nodes.toArray(new NodeConfig[nodes.size()]);
	}
}
