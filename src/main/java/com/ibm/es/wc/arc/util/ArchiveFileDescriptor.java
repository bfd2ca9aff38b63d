package com.ibm.es.wc.arc.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Names an archive type and the ArchiveFile class that reads it.
 */
public class ArchiveFileDescriptor {

	private String m_type;
	private Class<? extends ArchiveFile> m_archiveClass;

	/**
	 * @param type archive type, e.g. "zip"
	 * @param archiveClass class reading that type; it needs a constructor without arguments
	 */
	public ArchiveFileDescriptor(String type, Class<? extends ArchiveFile> archiveClass) {
		m_type = type;
		m_archiveClass = archiveClass;
	}

	/**
	 * Create an archive of this type and open it on the stream.
	 *
	 * @param name name of the archive file
	 * @param mimetype content type of the archive
	 * @param in archive content
	 * @return the opened archive
	 * @throws IOException if the archive class cannot be made or the stream not opened
	 */
	public ArchiveFile createArchiveFile(String name, String mimetype, InputStream in) throws IOException {
		ArchiveFile archiveFile;
		try {
			// A new instance is made on every call. The class needs an accessible constructor
			// without arguments, and any reflective failure, including one thrown by that
			// constructor, becomes an IOException naming the class.
			archiveFile = m_archiveClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IOException(m_archiveClass.getName(), e);
		}
		// init runs before open, so the archive has its type and name while it reads the stream.
		archiveFile.init(m_type, name, mimetype);
		archiveFile.open(in);
		return archiveFile;
	}
}
