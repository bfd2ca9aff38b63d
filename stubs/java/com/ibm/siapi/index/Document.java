// Stand-in for the search index service's API: a document to add to an index.
package com.ibm.siapi.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a document's data in package-private fields that Index.addDocument reads directly to
 * write the document to disk.
 */
public class Document {

	public Document(String uri, byte[] content, String type, String crawlerName) {
		m_uri = uri;
		m_content = content;
		m_type = type;
		m_crawlerName = crawlerName;
	}

	public void setProperty(String name, String value) {
		m_properties.put(name, value);
	}

	public void setLanguage(String language) {
		m_language = language;
	}

	public void setDate(Date date) {
		m_date = date;
	}

	public void setACL(String[] acl) {
		m_acl = acl;
	}

	public void addField(Field f) {
		m_fields.add(f);
	}

	final String m_uri;
	final byte[] m_content;
	final String m_type;
	final String m_crawlerName;
	String m_language;
	Date m_date;
	String[] m_acl;
	final Map<String, String> m_properties = new LinkedHashMap<String, String>();
	final List<Field> m_fields = new ArrayList<Field>();
}
