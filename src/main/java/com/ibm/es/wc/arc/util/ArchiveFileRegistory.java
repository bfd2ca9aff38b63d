package com.ibm.es.wc.arc.util;

public class ArchiveFileRegistory {
	/**
	 * return file descriptor for the specified file or mimetype
	 * if both file and mimetype are not match to any file type, then return null.
	 */
	public ArchiveFileDescriptor getArchiveFileDescriptor(String file, String mimetype) {
		// A null file name returns null even when the mimetype alone would match.
		if (null == file) {
			return null;
		}
		
		// Each check accepts either the suffix or the mimetype. Suffixes are case-sensitive, apart
		// from the extra .ZIP spelling.
		if (file.endsWith(".tar") || "application/x-tar".equals(mimetype)) {
			return new ArchiveFileDescriptor("tar", TarFile.class);
		}
		
		if (file.endsWith(".tar.gz") || file.endsWith(".tgz") || "application/x-gzip".equals(mimetype)) {
			return new ArchiveFileDescriptor("tgz", TgzFile.class);
		}
		
		if (file.endsWith(".zip") || file.endsWith(".ZIP") || "application/zip".equals(mimetype)) {
			return new ArchiveFileDescriptor("zip", ZipFile.class);
		}
		
		return null;
	}

}
