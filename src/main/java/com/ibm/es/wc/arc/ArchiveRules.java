package com.ibm.es.wc.arc;

public class ArchiveRules {
	/**
	 * Archive file extension <b>.tar</b>
	 */
	public static final String EXT_TAR = ".tar";
	/**
	 * Archive file extension <b>.tar.gz</b>
	 */
	public static final String EXT_TAR_GZX = ".tar.gz";
	/**
	 * Archive file extension <b>.tgz</b>
	 */
	public static final String EXT_TGZ = ".tgz";
	/**
	 * Archive file extension <b>.zip</b>
	 */
	public static final String EXT_ZIP = ".zip";

	/**
	 * Null gives false. Matching ignores case, e.g. DATA.TGZ gives true; only .tar, .tar.gz, .tgz
	 * and .zip are accepted.
	 */
	public static boolean isArchiveExtensionSupported(String name) {
		if(name==null)
			return false;
		String str = name.toLowerCase();
		if(str.endsWith(EXT_TAR))
			return true;
		else if(str.endsWith(EXT_TAR_GZX))
			return true;
		else if(str.endsWith(EXT_TGZ))
			return true;
		if(str.endsWith(EXT_ZIP))
			return true;
		return false;
	}

}
