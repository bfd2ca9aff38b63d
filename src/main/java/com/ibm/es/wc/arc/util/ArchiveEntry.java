/*
 * Immutable record of one archive member's name, time, size and directory flag, with a link back
 * to the ArchiveFile that produced it.
 */
package com.ibm.es.wc.arc.util;

public class ArchiveEntry {
	private final String name;
	private final long time;
	private final long size;
	private final boolean directory;
	private final ArchiveFile parent;
	
	/**
	 * Package-private, so entries are built through ArchiveFile.createEntry.
	 */
	ArchiveEntry(ArchiveFile parent, String name, long time, long size, boolean directory) {
		this.parent = parent;
		this.name = name;
		this.time = time;
		this.size = size;
		this.directory = directory;
	}

	public final String getName() {
		return name;
	}

	public final long getTime() {
		return time;
	}

	public final long getSize() {
		return size;
	}

	public final boolean isDirectory() {
		return directory;
	}

	public final ArchiveFile getParent() {
		return parent;
	}

}
