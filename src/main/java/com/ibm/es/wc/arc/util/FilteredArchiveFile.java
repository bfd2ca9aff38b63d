/*
 * Decorator that hides entries rejected by any registered ArchiveEntryFilter and delegates
 * opening, data reads and closing to the wrapped ArchiveFile. Each getNextEntry call pulls entries
 * from the wrapped archive until one passes every filter or the archive runs out. getInputStream
 * returns the wrapped archive's stream, so it serves whatever the wrapped archive last positioned
 * it on.
 */
package com.ibm.es.wc.arc.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilteredArchiveFile extends ArchiveFile {
	private ArchiveFile archiveFile;
	/**
	 * Null until the first addFilter; while null every entry is accepted.
	 */
	private List<ArchiveEntryFilter> filters;
	
	public FilteredArchiveFile(ArchiveFile archiveFile) {
		this.archiveFile = archiveFile;
		this.filters = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getNextEntry(java.lang.String)
	 */
	@Override
	public ArchiveEntry getNextEntry(String encoding) throws IOException {
		ArchiveEntry entry = null;
		
		// Rejected entries are simply consumed; a null from the wrapped archive ends the loop and
		// is returned.
		while ((entry = archiveFile.getNextEntry(encoding)) != null) {
			if (this.accept(entry)) {				
				break;
			}
		}
		
		return entry;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getNextEntry()
	 */
	@Override
	public ArchiveEntry getNextEntry() throws IOException {
		ArchiveEntry entry = null;
		
		while ((entry = archiveFile.getNextEntry()) != null) {
			if (this.accept(entry)) {				
				break;
			}
		}
		
		return entry;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return archiveFile.getInputStream();
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#open(java.io.InputStream)
	 */
	@Override
	public void open(InputStream in) throws IOException {
		archiveFile.open(in);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#close()
	 */
	@Override
	public void close() throws IOException {
		if (null != archiveFile) {
			archiveFile.close();
		}
		
		// After close both references are null, so a later getNextEntry, getInputStream or open
		// throws NullPointerException.
		this.archiveFile = null;
		this.filters = null;
	}
	
	public void addFilter(ArchiveEntryFilter filter) {
		if (null == filters) {
			this.filters = new ArrayList<ArchiveEntryFilter>();
		}
		
		// Duplicates are allowed; removeFilter drops only the first equal occurrence.
		this.filters.add(filter);
	}
	
	public void removeFilter(ArchiveEntryFilter filter) {
		if (null != filters) {
			this.filters.remove(filter);
		}
	}

	private boolean accept(ArchiveEntry entry) {
		boolean accepted = true;
		
		if (null != this.filters) {
			int size = this.filters.size();
			// Stops at the first filter that rejects, so later filters are not asked about that
			// entry.
			for(int i =0; i < size && accepted; i++) {
				accepted &= filters.get(i).accept(entry);
			}
		}

		return accepted;
	}

}
