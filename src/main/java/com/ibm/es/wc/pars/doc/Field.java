/*
 * Holds one named document field, with its values and flags that say whether it is searchable,
 * field-searchable, metadata, parametric or content. It also holds a code that picks one of three
 * conflict policies. The full constructors set every property, and the two-argument constructors
 * call them with defaults. getResolveConflictID and toString convert between the policy codes and
 * their names through RESOLVE_STRING.
 */
package com.ibm.es.wc.pars.doc;

/**
 * Special Fields in html page: e.g. <META> <TITLE>
 */
public class Field {

	public String name;

	public String[] values; // NOTE: could be something which is not
							// human-readable

	public boolean searchable; // searchable or not

	public boolean fieldSearchable; // field-searchable or not

	public boolean metadata; // if it is meta or not

	public boolean parametricSearch;

	public boolean isContent;

	public int resolveConflict;

	public static final int METADATA_PREFERRED = 0;

	public static final int COEXIST = 1;

	public static final int CONTENT_PREFERRED = 2;

	/**
	 * Each index matches its policy constant, for example COEXIST (1) maps to "Coexist", so
	 * lookups in both directions depend on this order.
	 */
	static final String [] RESOLVE_STRING = {
	    "MetadataPreferred",   
	    "Coexist",
	    "ContentPreferred"};  
	
	public Field(String name, String[] values, boolean searchable, boolean fieldSearchable, boolean metadata, boolean parametricSearch, int resolveConflict, boolean isContent) {
		this.name = name;
		// Copies the caller's elements into a new array, so later writes to the caller's array
		// slots do not reach this field; a null values array throws here.
		this.values = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = values[i];
		}
		this.searchable = searchable;
		this.fieldSearchable = fieldSearchable;
		this.metadata = metadata;
		this.parametricSearch = parametricSearch;
		this.resolveConflict = resolveConflict;
		this.isContent = isContent;

	}

	public Field(String name, String value, boolean searchable, boolean fieldSearchable, boolean metadata, boolean parametricSearch, int resolveConflict, boolean isContent) {
		this.name = name;
		this.values = new String[1];
		this.values[0] = value;
		this.searchable = searchable;
		this.fieldSearchable = fieldSearchable;
		this.metadata = metadata;
		this.parametricSearch = parametricSearch;
		this.resolveConflict = resolveConflict;
		this.isContent = isContent;
	}

	/**
	 * Defaults: searchable, field-searchable, metadata, not parametric, METADATA_PREFERRED, not
	 * content.
	 */
	public Field(String name, String value) {
		this(name, value, true, true, true, false, METADATA_PREFERRED, false);
	}

	public Field(String name, String[] values) {
		this(name, values, true, true, true, false, METADATA_PREFERRED, false);
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		// Only the first value is returned; a field built from an empty array throws here instead
		// of returning null.
		if (values != null)
			return this.values[0];
		else
			return null;
	}

	public String[] getValues() {
		return this.values;
	}

	// read/write property methods
	public void setName(String name) {
		this.name = name;
	}

	// read-only property methods
	public boolean isSearchable() {
		return this.searchable;
	}

	public boolean isFieldSearchable() {
		return this.fieldSearchable;
	}

	public void setSearchable(boolean yes) {
		this.searchable = yes;
	}

	public void setFieldSearchable(boolean yes) {
		this.fieldSearchable = yes;
	}

	public boolean isMetadata() {
		return this.metadata;
	}

	public boolean isParametricSearch() {
		return this.parametricSearch;
	}

	public int resolveConflict() {
		return this.resolveConflict;
	}

	public boolean isContent() {
		return this.isContent;
	}

	/**
	 * Matching ignores case, so "coexist" gives 1 and an unknown name gives -1.
	 */
	public static int getResolveConflictID(String name) {
		for (int i=0; i<RESOLVE_STRING.length; i++) {
			if (name.equalsIgnoreCase(RESOLVE_STRING[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String s = "Field " + name + ":\n" + "  Values:\n";
		if (null != values) {
			for (int i=0; i < values.length; i++) {
			     s += "\"" + values[i] + "\"\n";
			}
		} else {
			s += "null\n";
		}

		s += "Searchable : " + searchable + "\n";
		s += "FieldSearchable : " + fieldSearchable + "\n";
		s += "metadata : " + metadata + "\n";
		s += "parametricSearch : " + parametricSearch + "\n";
		// The code is used as an array index, so it must be 0, 1 or 2, or this line throws.
		s += "resolveConflict : " + RESOLVE_STRING[resolveConflict] + "\n";
		return s;
	}

}
