/*
 * IOException thrown by TarInputStream for a negative entry size or checksum mismatch.
 */
package com.ibm.es.wc.arc.util.tar;

import java.io.IOException;

public class TarHeaderException extends IOException {
	static final long serialVersionUID = 7818375828146090155L;

	public TarHeaderException(String msg) {
		super(msg);
	}
}
