// Stand-in for the search index service's API: the application that calls the service.
package com.ibm.siapi.common;

/**
 * Names the application that writes to an index. The file-based service checks no password, so
 * only the name is kept; it is written with each stored document.
 */
public class ApplicationInfo {

	public ApplicationInfo(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	private final String m_name;
}
