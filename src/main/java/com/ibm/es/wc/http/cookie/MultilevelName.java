package com.ibm.es.wc.http.cookie;

/**
 * Logical interface to retrieve multilevel names such as DNS name and path name.
 */
public interface MultilevelName {

	/**
	 * Get a multilevel name. Name is interpreted in a context specific to the 
	 * particular module who makes the call.
	 * 
	 * @param level 0-based level counted from top to bottom (0 = top level).
	 *        The meaning of a negative level is implementation specific.
	 * @return a level name.
	 */
	String getLevel(int level);
	
	/**
	 * Get the whole contents of the abstract name as a string.
	 * @return abstract name as a string
	 */
	String getWhole();

}
