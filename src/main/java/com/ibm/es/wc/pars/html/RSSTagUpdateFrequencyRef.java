package com.ibm.es.wc.pars.html;

/**
 * Marks the beginning of the text of an update frequency element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagUpdateFrequencyRef extends HTMLTagRef {

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        // The current length marks where the frequency text starts, and the close handler reads
        // from this point.
        result.setRSSBeginOffset( result.length() );
        return findEndTag( parse, line, position ) + 1;
    }
}
