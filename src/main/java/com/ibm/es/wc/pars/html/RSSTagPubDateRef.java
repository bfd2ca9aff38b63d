package com.ibm.es.wc.pars.html;

/**
 * Marks the beginning of the text of a date element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagPubDateRef extends HTMLTagRef {

    RSSTagPubDateRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        // The current length marks where the date text starts, and the close handler reads from
        // this point.
        result.setRSSBeginOffset( result.length() );
        return findEndTag( parse, line, position ) + 1;
    }
}
