/*
 * ArchiveFile over a zip stream read through the zip subpackage's ZipInputStream: each
 * getNextEntry maps the next ZipEntry into an ArchiveEntry, and getInputStream wraps that same
 * stream in a non-closing wrapper. Unlike TarFile, no entry kind is filtered out.
 */
package com.ibm.es.wc.arc.util;

import com.ibm.es.wc.arc.util.zip.ZipInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public class ZipFile extends ArchiveFile {
	private static final String TYPE = "zip";
	private static final String MIMETYPE = "application/zip";
	private ZipInputStream input;
	
	/**
	 * Leaves input null; open must run before any other call, close included.
	 */
	ZipFile() {
		input = null;
	}
	
	public ZipFile(File file) throws IOException {
		this.init(TYPE, file.getName(), MIMETYPE);
		this.open(new FileInputStream(file));
	}
	
	public ZipFile(String name, InputStream in) throws IOException {
		this.init(TYPE, name, MIMETYPE);
		this.open(in);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getNextEntry(java.lang.String)
	 */
	@Override
	public ArchiveEntry getNextEntry(String encoding) throws IOException {
		ZipEntry entry = input.getNextEntry(encoding);
		
		if (null != entry) {
			// java.util.zip.ZipEntry reports -1 from getSize and getTime when the value is
			// unknown, and such values pass through unchanged.
			return this.createEntry(entry.getName(), entry.getTime(), entry.getSize(), entry.isDirectory());
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getNextEntry()
	 */
	@Override
	public ArchiveEntry getNextEntry() throws IOException {
		return this.getNextEntry(null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return this.createInputStream(input);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#open(java.io.InputStream)
	 */
	@Override
	public void open(InputStream in) throws IOException {
		input = new ZipInputStream(in);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#close()
	 */
	@Override
	public void close() throws IOException {
		input.close();
	}

}
