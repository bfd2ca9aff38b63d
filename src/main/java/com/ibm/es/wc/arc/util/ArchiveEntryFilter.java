/*
 * Predicate that decides whether FilteredArchiveFile hands an entry to its caller.
 */
package com.ibm.es.wc.arc.util;

public interface ArchiveEntryFilter {
	public boolean accept(ArchiveEntry entry);
}
