/*
 * TarFile that gunzips its input before tar parsing; with only the no-argument constructor, open
 * must be called explicitly.
 */
package com.ibm.es.wc.arc.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class TgzFile extends TarFile {
	
	public TgzFile() {
		super();
	}

	@Override
	public void open(InputStream in) throws IOException {
		super.open(new GZIPInputStream(in));
	}

}
