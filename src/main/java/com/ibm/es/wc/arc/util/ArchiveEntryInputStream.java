/*
 * Passes reads through to the archive stream but ignores close, so closing one entry's stream
 * keeps the archive readable.
 */
package com.ibm.es.wc.arc.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ArchiveEntryInputStream extends FilterInputStream {
	
	ArchiveEntryInputStream(InputStream in) {
		super(in);
	}
	
	@Override
	public void close() throws IOException {
		;//do nothing
	}
	
}
