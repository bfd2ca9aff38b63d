// Stand-in for the search index service's API: its factory implementation, which callers name
// by class (see SiapiIndexImpl.createIndexFactory) and which keeps indexes on the local disk.
package com.ibm.es.siapi.index;

import com.ibm.siapi.SiapiException;
import com.ibm.siapi.common.ApplicationInfo;
import com.ibm.siapi.index.Document;
import com.ibm.siapi.index.Field;
import com.ibm.siapi.index.IndexFactory;
import com.ibm.siapi.index.IndexService;

import java.util.Properties;

public class IndexFactoryImpl implements IndexFactory {

	public IndexService getIndexService(Properties props) throws SiapiException {
		return new IndexService(props);
	}

	/** The local service checks no password, so it is not kept. */
	public ApplicationInfo createApplicationInfo(String id, String password) {
		return new ApplicationInfo(id);
	}

	public Document createDocument(String uri, byte[] content, String type, String crawlerName) {
		return new Document(uri, content, type, crawlerName);
	}

	public Field createField(String name, String value) {
		return new Field(name, value);
	}
}
