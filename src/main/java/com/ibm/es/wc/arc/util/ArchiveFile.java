/*
 * Abstract base for sequential archive readers. A subclass is opened on an input stream,
 * getNextEntry is then called until it returns null, and getInputStream returns the stream that
 * entry data is read from; close releases the stream. The type, name and mimetype stay null until
 * the package-private init runs.
 */
package com.ibm.es.wc.arc.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class ArchiveFile {
	private String type;
	private String name;
	private String mimetype;

	void init(String type, String name, String mimetype) {
		this.type = type;
		this.name = name;
		this.mimetype = mimetype;
	}

	protected ArchiveEntry createEntry(String name, long time, long size, boolean isDirectory) {
		return new ArchiveEntry(this, name, time, size, isDirectory);
	}
	
	/**
	 * Callers may close the returned wrapper without ending iteration over the archive.
	 */
	protected InputStream createInputStream(InputStream in) {
		return new ArchiveEntryInputStream(in);
	}

	public final String getType() {
		return type;
	}

	public final String getName() {
		return name;
	}

	public final String getMimetype() {
		return mimetype;
	}

	public abstract ArchiveEntry getNextEntry(String encoding) throws IOException;

	public abstract ArchiveEntry getNextEntry() throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract void open(InputStream in) throws IOException;

	public abstract void close() throws IOException;
}
