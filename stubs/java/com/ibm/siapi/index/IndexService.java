// Stand-in for the search index service's API: the service, kept as folders on the local disk.
package com.ibm.siapi.index;

import com.ibm.es.oss.ProductInfo;
import com.ibm.siapi.SiapiException;
import com.ibm.siapi.common.ApplicationInfo;

import java.io.File;
import java.util.Properties;

/**
 * Each collection is a folder under the index folder. The index folder is the setting
 * siapi.index.dir, read from the service properties, then from the system properties; without
 * it, the folder "index" in the product's data directory. Host and port properties are not used:
 * nothing goes over the network.
 */
public class IndexService {

	private static final String INDEX_DIR_PROPERTY = "siapi.index.dir";

	public IndexService(Properties props) throws SiapiException {
		String dir = props == null ? null : props.getProperty(INDEX_DIR_PROPERTY);
		if (dir == null)
			dir = System.getProperty(INDEX_DIR_PROPERTY);
		if (dir == null) {
			String dataDir = ProductInfo.getDataDirectory();
			if (dataDir == null)
				throw new SiapiException(SiapiIndexImpl.SERVICE_ERROR, "No index folder: " + INDEX_DIR_PROPERTY + " is not set", null);
			dir = new File(dataDir, "index").getPath();
		}
		m_dir = new File(dir);
	}

	/**
	 * Returns the collection's index, creating its folder on first use.
	 */
	public Index getIndex(ApplicationInfo appInfo, String collection) throws SiapiException {
		if (collection == null || collection.length() == 0 || collection.startsWith(".")
				|| collection.indexOf('/') >= 0 || collection.indexOf('\\') >= 0)
			throw new SiapiException(SiapiIndexImpl.SERVICE_ERROR, "Collection name is not a folder name: " + collection, null);
		File dir = new File(m_dir, collection);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new SiapiException(SiapiIndexImpl.SERVICE_ERROR, "Cannot create folder " + dir, null);
		return new Index(appInfo, dir.toPath());
	}

	private final File m_dir;
}
