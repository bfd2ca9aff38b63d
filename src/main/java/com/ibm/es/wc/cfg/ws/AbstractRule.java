/*
 * Base for rule types: it stores the rule's sense, its split tokens and the original line. The
 * subclasses here call their own _parse from their constructors to turn the tokens into match
 * data.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.wc.WebCrawlerException;

public abstract class AbstractRule implements WSConstants {

	int m_sense;

	String[] m_parsedText;
	String m_originalText;

	public AbstractRule(int sense, String[] parsedText, String originalText) throws WebCrawlerException {
		m_sense = sense;
		m_parsedText = parsedText;
		m_originalText = originalText;
	}

	public String getOriginalText() {
		return m_originalText;
	}

	public int getSense() {
		return m_sense;
	}

	/**
	 * Do the parsing of each rule instance
	 *
	 */
	abstract protected void _parse() throws WebCrawlerException;
}
