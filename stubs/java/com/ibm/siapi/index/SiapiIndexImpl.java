// Stand-in for the search index service's API: the entry point that loads an index factory.
package com.ibm.siapi.index;

import com.ibm.siapi.SiapiException;

public class SiapiIndexImpl {

	/** Exception type of a failure of the service itself (factory, folder, disk). */
	static final int SERVICE_ERROR = 1;
	/** Exception type of a document the index can't take; the caller skips that document. */
	static final int DOCUMENT_ERROR = 21;

	/**
	 * Loads the named factory class, which must implement IndexFactory and have a public
	 * no-argument constructor.
	 */
	public static IndexFactory createIndexFactory(String className) throws SiapiException {
		try {
			return Class.forName(className).asSubclass(IndexFactory.class)
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new SiapiException(SERVICE_ERROR, e.toString(), e);
		}
	}
}
