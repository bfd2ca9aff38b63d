// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): loads the system configuration saved in a config directory and keeps it for the
// components of this process.
package com.ibm.es.control.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The saved configuration is the file systemconfig.properties in the config directory, one
 * numbered entry per node, numbered from 1 without gaps:
 * <pre>
 * node.1.destination=localhost
 * node.1.roles=controller,crawler
 * </pre>
 * Without the file there is no node information.
 */
public class SystemConfigSave {

	private static final String FILE_NAME = "systemconfig.properties";

	private static volatile SystemConfig s_systemConfig = new SystemConfig(null);

	public void init(String configDir) throws IOException {
		File file = new File(configDir, FILE_NAME);
		if (!file.isFile()) {
			s_systemConfig = new SystemConfig(null);
			return;
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Map<String, List<NodeConfig>> nodesByRole = new LinkedHashMap<String, List<NodeConfig>>();
		for (int n = 1; props.getProperty("node." + n + ".destination") != null; n++) {
			NodeConfig node = new NodeConfig(props.getProperty("node." + n + ".destination").trim());
			String[] roles = props.getProperty("node." + n + ".roles", "").split(",");
			for (int i = 0; i < roles.length; i++) {
				String role = roles[i].trim();
				if (role.length() == 0) {
					continue;
				}
				List<NodeConfig> nodes = nodesByRole.get(role);
				if (nodes == null) {
					nodes = new ArrayList<NodeConfig>();
					nodesByRole.put(role, nodes);
				}
				nodes.add(node);
			}
		}
		s_systemConfig = new SystemConfig(nodesByRole);
	}

	/**
	 * @return the configuration of the last init, or one without node information before any
	 */
	public static SystemConfig getSystemConfig() {
		return s_systemConfig;
	}
}
