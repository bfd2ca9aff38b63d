// Stand-in for the search index service's API: a metadata field of a document, with its flags.
package com.ibm.siapi.index;

import java.util.LinkedHashMap;
import java.util.Map;

public class Field {

	public Field(String name, String value) {
		m_name = name;
		m_value = value;
	}

	public void setContentSearchable(boolean b) {
		m_contentSearchable = b;
	}

	public void setFieldSearchable(boolean b) {
		m_fieldSearchable = b;
	}

	public void setParametric(boolean b) {
		m_parametric = b;
	}

	public void setReturnable(boolean b) {
		m_returnable = b;
	}

	public void setSortable(boolean b) {
		m_sortable = b;
	}

	public void setSupportExactMatch(boolean b) {
		m_supportExactMatch = b;
	}

	public void setConflictResolutionPolicy(int policy) {
		m_conflictResolutionPolicy = policy;
	}

	public void setProperty(String name, String value) {
		m_properties.put(name, value);
	}

	final String m_name;
	final String m_value;
	boolean m_contentSearchable;
	boolean m_fieldSearchable;
	boolean m_parametric;
	boolean m_returnable;
	boolean m_sortable;
	boolean m_supportExactMatch;
	/** -1 while not set: the field keeps the index's default policy. */
	int m_conflictResolutionPolicy = -1;
	final Map<String, String> m_properties = new LinkedHashMap<String, String>();
}
