package com.ibm.es.wc.pi;

// Class FieldMetadata

//-----------------------------------------------------------------------------
/**
 * FieldMetadata Class
 *
 * In a Prefetch or Postparse interface, if an index action writes a metadata
 * field (metadata added to a document instead of extracting it from the content)
 * to the Prefetch or Postparse plug-in, it can be added to, set and retrieved
 * by the plug-in using getter and setter methods included in this class.
 *
 * This class contains a getter and a setter method for each property of a
 * FieldMetadata.
 * Defines a single metadata field for <code>PostparsePluginArg1</code>
 *
 * @see com.ibm.es.wc.pi.PostparsePluginArg1
 * @see com.ibm.es.wc.pi.PostparsePluginArg1Impl
 */
 public final class FieldMetadata
 {

	/**
	 * The three resolve-conflict constants are the only values setResolveConflict accepts; the
	 * comparison is exact and case-sensitive, so "metadatapreferred" is rejected.
	 */
	public static final String METADATAPREFERRED 	="MetadataPreferred";
	public static final String CONTENTPREFERRED 	="ContentPreferred";
	public static final String COEXIST 				="Coexist";



	/**
	 * Name of the metadata field
	 */
	private  String fieldName;

	/**
	 * Value of the metadata field
	 */
	private  String value;

	/**
	 * Whether the metadata field is searchable
	 */
	private  boolean isSearchable;

	/**
	 * Whether the metadata field is field-searchable
	 */
	private  boolean isFieldSearchable;

	/**
	 * Whether the metadata field is parametric searchable
	 */
	private  boolean isParametricSearchable;

	/**
	 * Whether the metadata field is to be indexed as metadata.
	 */
	private  boolean isAsMetadata;

	/**
	 * The resolve-conflict property of the metadata field
	 */
	private  String resolveConflict;

	/**
	 * Whether the metadata field is to be indexed as content.
	 */
	private  boolean isContent;

	/**
	 * Internal field name if different from fieldName, e.g, "_rep"
	 */
	private String internalFieldName;

	/**
	 * Defaults to false here, but every constructor overwrites it through setExactMatch.
	 */
	private boolean isExactMatch = false;
	/**
	 * sortability of metadata fields
	 */
	private boolean isSortable = false;

	// Constructor
	public FieldMetadata() {
		// Empty strings rather than null, because setFieldName and setValue throw
		// NullPointerException on null.
		this("", "");
	}

	/**
	 * Constructor - Add a metadata field with default option values.
	 *
	 * @param fieldName The field name
	 * @param value The field value
	 */
	public FieldMetadata(String fieldName, String value){
		// Defaults: searchable, not field-searchable, not parametric, not indexed as metadata,
		// metadata-preferred, indexed as content.
		this (fieldName, value, true, false, false, false, METADATAPREFERRED, true);
	}

	/**
	 * Constructor - Add a metadata field with the specified option values.
	 *
	 * @param fieldName The field name
	 * @param value The field value
	 * @param isSearchable Whether the field is searchable
	 * @param isFieldSearchable Whether the field is field-searchable
	 * @param isParametricSearchable Whether the field is parametric searchable
	 * @param isMetadata Whether the field is indexed as metadata
	 * @param resolveConflict The resolve conflict option
	 * @param isContent Whether the field is indexed as content
	 */
	public FieldMetadata(String fieldName, String value,
			boolean isSearchable, boolean isFieldSearchable,
			boolean isParametricSearchable, boolean isMetadata,
			String resolveConflict, boolean isContent) {
		// No internal field name and no exact match; the internal name is left null.
		this(null, fieldName, value,
				isSearchable, isFieldSearchable,
				isParametricSearchable, isMetadata,
				resolveConflict, isContent, false);
	}

  /**
   * Adds the exact-match flag and leaves sortable false.
   */
  public FieldMetadata(String internalFieldName,
                       String fieldName, String value,
                       boolean isSearchable, boolean isFieldSearchable,
                       boolean isParametricSearchable, boolean isMetadata,
                       String resolveConflict, boolean isContent,
                       boolean isExactMatch) {
    this(internalFieldName, fieldName, value,
        isSearchable, isFieldSearchable,
      isParametricSearchable, isMetadata,
      resolveConflict, isContent, isExactMatch, false);
  }

	/**
	 * Full constructor that every other constructor delegates to. The name, value and
	 * resolve-conflict checks run here, so a null or unknown argument throws before the object is
	 * usable.
	 */
	public FieldMetadata(String internalFieldName,
	                     String fieldName, String value,
	                     boolean isSearchable, boolean isFieldSearchable,
            			 boolean isParametricSearchable, boolean isMetadata,
            			 String resolveConflict, boolean isContent,
            			 boolean isExactMatch, boolean isSortable) {

	  // Assigned directly because there is no setter for it, and null is allowed here.
	  this.internalFieldName = internalFieldName;
    // Throws NullPointerException on a null name.
    setFieldName(fieldName);
		setValue(value);
		setSearchable(isSearchable);
		setFieldSearchable(isFieldSearchable);
		setParametricSearchable(isParametricSearchable);
		setAsMetadata(isMetadata);
		// Throws IllegalArgumentException for a value outside the three constants.
		setResolveConflict(resolveConflict);
		setContent(isContent);
		setExactMatch(isExactMatch);
		setSortable(isSortable);
	}

	/**
	 * Get the internal field name, e.g, "_rep".
	 *
	 * @return The internal field name
	 */
	public String getInternalFieldName() {
	  // May be null when the object was built without an internal name.
	  return this.internalFieldName;
	}

	/**
	 * Get the metadata field name.
	 *
	 * @return The field name
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * Get the metadata field value.
	 *
	 * @return The field value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Get whether the metadata field is searchable.
	 * The default is true.
	 *
	 * @return The value of the isSearchable option
	 */
	public boolean isSearchable() {
		return this.isSearchable;
	}

	/**
	 * Get whether the metadata field is field-searchable.
	 * The default is false.
	 *
	 * @return The value of the isFieldSearchable option
	 */
	public boolean isFieldSearchable() {
		return this.isFieldSearchable;
	}

	/**
	 * Get whether the metadata field is parametric searchable.
	 * The default is false.
	 *
	 * @return The value of the isParametricSearchable option
	 */
	public boolean isParametricSearchable() {
		return this.isParametricSearchable;
	}

	/**
	 * Get whether the metadata field is indexed as metadata.
	 * The default is false.
	 *
	 * @return The value of the isMetadata option
	 */
	public boolean isAsMetadata() {
		return this.isAsMetadata;
	}

	/**
	 * Get the resolve conflict option.
	 * The default is metadata-preferred.
	 *
	 * @return The value of the resolveConflict option
	 */
	public String getResolveConflict() {
		return this.resolveConflict;
	}

	/**
	 * Get whether the metadata field is indexed as content.
	 * The default is true.
	 *
	 * @return The value of the isContent option
	 */
	public boolean isContent() {
		return this.isContent;
	}
	

	/**
	 * Set the metadata field name.
	 *
	 * @param fieldName The field name
	 */
	public void setFieldName(String fieldName) {
		// A null name is rejected; an empty string is still accepted.
		if (fieldName == null) {
			throw new NullPointerException("Metadata field name is null.");
		}

			this.fieldName = fieldName;
	}

	/**
	 * Set the metadata field value.
	 *
	 * @param value The field value
	 */
	public void setValue(String value) {
		// A null value is rejected, so getValue never returns null.
		if (value == null) {
			throw new NullPointerException("Metadata field value is null.");
		}

		this.value = value;
	}

	/**
	 * Set whether the metadata field is searchable.
	 * The default is true.
	 *
	 * @param isSearchable The value of the isSearchable option
	 */
	public void setSearchable(boolean isSearchable) {
		this.isSearchable = isSearchable;
	}

	/**
	 * Set whether the metadata field is field-searchable.
	 * The default is false.
	 *
	 * @param isFieldSearchable The value of the isFieldSearchable option
	 */
	public void setFieldSearchable(boolean isFieldSearchable) {
		this.isFieldSearchable = isFieldSearchable;
	}

	/**
	 * Set whether the metadata field is parametric searchable.
	 * The default is false.
	 *
	 * @param isParametricSearchable The value of the
	 * isParametricSearchable option
	 */
	public void setParametricSearchable(boolean isParametricSearchable) {
		this.isParametricSearchable = isParametricSearchable;
	}

	/**
	 * Set whether the metadata field is indexed as metadata.
	 * The default is false.
	 *
	 * @param isAsMetadata The value of the isAsMetadata option
	 */
	public void setAsMetadata(boolean isAsMetadata) {
		this.isAsMetadata = isAsMetadata;
	}

	/**
	 * Set the resolve conflict option.
	 * The default is metadata-preferred.
	 *
	 * @param resolveConflict The value of the resolveConflict option.
	 * <p>Possible values:
	 * <ul>
	 * <li>MetadataPreferred
	 * <li>ContentPreferred
	 * <li>Coexist
	 * </ul>
	 * @see com.ibm.es.wc.pi.FieldMetadata#METADATAPREFERRED
	 * @see com.ibm.es.wc.pi.FieldMetadata#CONTENTPREFERRED
	 * @see com.ibm.es.wc.pi.FieldMetadata#COEXIST
	 */
	public void setResolveConflict(String resolveConflict) {
		// Null is checked first, so that equals below never runs on a null reference.
		if (resolveConflict == null) {
			throw new NullPointerException("Metadata field " +
					"resolve-conflict value is null.");
		}

		// check the value
		boolean b = resolveConflict.equals(METADATAPREFERRED)
			|| resolveConflict.equals(CONTENTPREFERRED)
			|| resolveConflict.equals(COEXIST);
		// Any other string fails here and the old value is kept.
		if (!b) {
			throw new IllegalArgumentException("Argument must be one of "
					+ "(" + METADATAPREFERRED + "," + CONTENTPREFERRED + ","
					+ COEXIST + ")."
					+" Actual value: " + resolveConflict);
		}

		this.resolveConflict = resolveConflict;
	}

	/**
	 * Set whether the metadata field is indexed as content.
	 * The default is true.
	 *
	 * @param isContent The value of the isContent option
	 */
	public void setContent(boolean isContent) {
		this.isContent = isContent;
	}
	
	/**
	 * Set whether the metadata field is exact matched.
	 * The default is false.
	 *
	 * @param isExactMatch The value of the isExactMatch option
	 */
	public void setExactMatch(boolean isExactMatch){
	  this.isExactMatch = isExactMatch;
	}
	
	/**
	 * Returns whether the field is "exact"
	 */
	public boolean isExactMatch(){
	  return isExactMatch;
	}
  /**
	 * Returns whether the field is sortable
	 */
  public boolean isSortable() {
    return isSortable;
  }
  /**
  * Set whether the metadata field can be sorted.
  * The default is false.
  *
  * @param isSortable The value of the isSortable option
  */
  public void setSortable(boolean isSortable) {
    this.isSortable = isSortable;
  }
}
