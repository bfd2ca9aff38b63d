package com.ibm.es.wc.pars.html;

/**
 * Marks the beginning of the text of a skip day element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagDayRef extends HTMLTagRef {

    RSSTagDayRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        // The current length marks where this element's text starts, and the close handler reads
        // from this point.
        result.setRSSBeginOffset( result.length() );
        return findEndTag( parse, line, position ) + 1;
    }
}
