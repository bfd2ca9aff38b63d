/*
 * ArchiveFile over a tar stream: open wraps the input in a TarInputStream, getNextEntry turns the
 * next regular-file or directory header into an ArchiveEntry, and getInputStream exposes that same
 * TarInputStream, whose reads stop at the end of the current entry.
 */
package com.ibm.es.wc.arc.util;

import com.ibm.es.wc.arc.util.tar.TarEntry;
import com.ibm.es.wc.arc.util.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TarFile extends ArchiveFile {
	private static final String TYPE = "tar";
	private static final String MIMETYPE = "application/x-tar";
	private TarInputStream input;
	
	/**
	 * Leaves input null and type, name and mimetype unset; open must be called before
	 * getNextEntry.
	 */
	TarFile() {
		input = null;
	}
	
	public TarFile(File file) throws IOException {
		this.init(TYPE, file.getName(), MIMETYPE);
		this.open(new FileInputStream(file));
	}
	
	public TarFile(String name, InputStream in) throws IOException {
		this.init(TYPE, name, MIMETYPE);
		this.open(in);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#getNextEntry(java.lang.String)
	 */
	@Override
	public ArchiveEntry getNextEntry(String encoding) throws IOException {
		TarEntry entry = null;
		
		// Skips every header whose type is not AREGTYPE, REGTYPE or DIRTYPE, for example LNKTYPE,
		// SYMTYPE or FIFOTYPE headers; the loop body is empty because the condition does all the
		// work.
		while (((entry = input.getNextEntry(encoding)) != null)
			   && (entry.getType() != TarEntry.AREGTYPE)
			   && (entry.getType() != TarEntry.REGTYPE)
			   && (entry.getType() != TarEntry.DIRTYPE)
		      ) {
				;
		}
		
		if (null != entry) {
			return this.createEntry(entry.getName(), entry.getTime(), entry.getSize(), entry.getType() == TarEntry.DIRTYPE);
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
		// The wrapper's close does nothing, so closing the returned stream does not end iteration.
		return this.createInputStream(input);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#open(java.io.InputStream)
	 */
	@Override
	public void open(InputStream in) throws IOException {
		input = new TarInputStream(in);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.ArchiveFile#close()
	 */
	@Override
	public void close() throws IOException {
		if (null != input) {
			input.close();
		}
		
		input = null;
	}

}
