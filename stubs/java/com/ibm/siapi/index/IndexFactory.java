// Stand-in for the search index service's API: creates the service and the objects sent to it.
package com.ibm.siapi.index;

import com.ibm.siapi.SiapiException;
import com.ibm.siapi.common.ApplicationInfo;

import java.util.Properties;

public interface IndexFactory {

	IndexService getIndexService(Properties props) throws SiapiException;

	ApplicationInfo createApplicationInfo(String id, String password) throws SiapiException;

	Document createDocument(String uri, byte[] content, String type, String crawlerName) throws SiapiException;

	Field createField(String name, String value) throws SiapiException;
}
