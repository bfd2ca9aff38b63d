package com.ibm.es.wc.pars.doc;

import com.ibm.es.wc.pars.util.ReusableString;

import java.util.Iterator;

/**
 * Base for parsed documents: keeps language, date, content type, titles and the lazily built raw
 * text; subclasses supply fragements().
 */
public abstract class AbstractParsedDocument implements ParsedDocument {

	private String language;
	private ReusableString rawText;
	private long date;
	private String contentType;
	private String title;
	private String fallbackTitle;

	/**
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#getLanguage()
	 */
	public String getLanguage() {
		// A null language reads as "en", so callers never see null here.
		return (null == language) ? "en" : language; //$NON-NLS-1$
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setContentType(String contentType) {
	    this.contentType = contentType;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#getContentType()
	 */
	
    public String getContentType() {
        return this.contentType;
    }

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#parametricFields()
	 */
	public Iterator parametricFields() {
		return null;
	}

	/**
	 * Builds rawText from the fragments, collapsing runs of blanks and runs
	 * of periods and dropping NULL characters.
	 */
	public void generateRawText() {
		int length = 0;
		// Each call rebuilds rawText from scratch, so fragments added since the last call are
		// picked up.
		rawText = new ReusableString(16384);
		for (Iterator fi = fragements(); fi.hasNext();) {
			Fragment f = (Fragment) fi.next();
			char[] fragementBuf = f.getText();
			int fStart = f.getFragmentStart();
			int fEnd = f.getFragmentEnd();
			// The running total counts fragment lengths before the appended separator blanks, so
			// the cap is checked against text only.
			length += fEnd - fStart;
			// do not bother with documents > 1M
			if (length > ParsedDocument.MAX_DOC_SIZE) {
				break;
			}
			rawText.append(fragementBuf, fStart, fEnd - fStart);
			// The trailing blank keeps words of adjacent fragments apart; it is collapsed below if
			// a blank already ends the fragment.
			rawText.append(' '); 
		}
	
		length = rawText.length();
		char[] buf = rawText.getValue();
		int l = 0;
		boolean lastCharIsBlank = false;
		boolean lastCharIsPeriod = false;
		// Compacts in place: l never passes i, so writes only touch slots already read. E.g. "a
		// ..b" becomes "a .b".
		for (int i = 0; i < length; i++) {
			//skip NULLs
			if (buf[i] == 0)
				continue;
			//For continuous blanks, we only append one blank
			//For continuous periods, we only append one period
			if (Character.isWhitespace(buf[i])) {
				if (!lastCharIsBlank) {
					buf[l++] = ' ';
					lastCharIsBlank = true;
				}
				continue;
			} else if (buf[i] == '.') {
				if (!lastCharIsPeriod){
					buf[l++] = '.';
					lastCharIsPeriod = true;
					// A blank seen right after a period is kept, so ". ." stays as ". ." rather
					// than collapsing further.
					lastCharIsBlank = false;
				}		
				continue;
			}
			lastCharIsBlank = false;
			lastCharIsPeriod = false;
			buf[l++] = buf[i];
		}
		rawText.setLength(l);
	}

	/**
	 * @See ParsedDocument.getRawText()
	 */
	public ReusableString getRawText() {
		// Built on first use only; a later change to the fragments is not reflected unless
		// generateRawText() is called again.
		if (rawText == null)
			generateRawText();
		return rawText;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#getDate()
	 */
	public long getDate() {
		return this.date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#getRedirectURL()
	 */
	public String getRedirectURL() {
		return null;
	}

	/**
	 * Set fall back title for this document.
	 * 
	 * @param title
	 */
	public void setFallbackTitle(String title) {
		this.fallbackTitle = title;
	}

	/**
	 * Get fall back title for this document
	 * 
	 * @return fall back title
	 */
	public String getFallbackTitle() {
		return fallbackTitle;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.pars.doc.ParsedDocument#getTitle()
	 */
	public String getTitle(){
		// The fallback title is used only when no title was set; an empty title still wins.
		return title != null ? title : getFallbackTitle();
	}
}
