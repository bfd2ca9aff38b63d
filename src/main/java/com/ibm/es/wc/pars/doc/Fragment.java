package com.ibm.es.wc.pars.doc;

/**
 * Fragment is the basic unit of a document. A document contains fragments.
 * A fragment holds:
 *  a) the text buffer
 *  b) the start and end position of the fragment text inside that buffer
 *  c) the fragment type
 *  d) sentence delimiter
 *  e) the searchable field names
 */
public class Fragment {

	private char[] text;

	private int start;

	private int end;

	private int type;

	private boolean sentenceEnded;

	private String[] searchableFields;

	/**
	 * This constructor is meant to create fragment with no searchable fields.
	 * 
	 * @param text
	 *            the text
	 * @param start
	 *            the start
	 * @param end
	 *            the end, one past end
	 * @param type
	 *            the type
	 * @param sentenceEnded
	 *            the sentence ended
	 */
	public Fragment(char[] text, int start, int end, int type, boolean sentenceEnded) {
		this(text, start, end, type, sentenceEnded, null);
	}

	/**
	 * This constructor is meant to create fragment with searchable fields.
	 * 
	 * @param text
	 *            the text
	 * @param start
	 *            the start
	 * @param end
	 *            the end. one past end
	 * @param type
	 *            the type
	 * @param sentenceEnded
	 *            the sentence ended
	 * @param searchableFields
	 *            the searchable fields
	 */
	public Fragment(char[] text, int start, int end, int type, boolean sentenceEnded, String[] searchableFields) {
		// Keeps the caller's buffer by reference, so several fragments can share one buffer.
		this.text = text;
		this.start = start;
		this.end = end;
		this.type = type;
		this.sentenceEnded = sentenceEnded;
		this.searchableFields = searchableFields;
	}

	/**
	 * Get the text
	 * 
	 * @return the text
	 */
	public char[] getText() {
		return text;
	}

	/**
	 * Return the start
	 * 
	 * @return the fragment start
	 */
	public int getFragmentStart() {
		return start;
	}


	/**
	 *  Return one plus the last index of this fragement
	 * 
	 * @return the fragment end  
	 */
	public int getFragmentEnd() {
		return end;
	}

	/**
	 * Get the type
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Check it is sentence ended
	 * 
	 * @return the is sentence ended
	 */
	public boolean isSentenceEnded() {
		return sentenceEnded;
	}

	/**
	 * Get the searchable fields
	 * 
	 * @return the searchable fields
	 */
	public String[] getSearchableFields() {
		return searchableFields;
	}

	/**
	 * Returns a readable formatted string representation of the fragment's
	 * search fields.
	 * 
	 * @return string representation of searchable fields
	 */
	public String searchableFieldsToString() {
		String result = "";
		if ((searchableFields == null) || (searchableFields.length == 0)) {
			return result;
		}
		for (int i = 0; i < searchableFields.length; i++) {
			// Each entry is followed by " ," including the last, e.g. "[a] ,[b] ,".
			result += "[" + searchableFields[i] + "] ,";
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Builds the text from the stored range; an out-of-range start or end throws here.
		String text = new String(this.text, this.start, this.end - this.start);
		String result;

		if ((searchableFields == null) || (searchableFields.length == 0)) {
			result = "start: " + start + " end: " + end + " type: " + type + " ended: " + sentenceEnded + " (searchableFields NONE)" + " value: <<" + escape(text.trim()) + ">>";
			return result;
		} else {
			result = "start: " + start + " end: " + end + " type: " + type + " ended: " + sentenceEnded + " searchableFields[len=" + searchableFields.length + "]:" + searchableFieldsToString() + " value: <<" + escape(text.trim()) + ">>";
			return result;
		}

	}

	/**
	 * Replaces every character above 0xFF by '#' followed by its code.
	 * 
	 * @param input
	 *            String to convert.
	 * @return String with escaped characters.
	 */
	public static String escape(String input) {
		StringBuffer output = new StringBuffer();
		char[] chars = input.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];

			// Characters below 256 pass unchanged; others become '#' plus the decimal code, e.g.
			// U+4E2D gives "#20013".
			if (ch < 256) {
				output.append(ch);
			} else {
				output.append('#');
				output.append((int) ch);
			}
		}

		return output.toString();
	}
}
