package com.ibm.es.wc.pars.html;

/**
 * Marks the beginning of the text of a skip hour element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagHourRef extends HTMLTagRef {

    RSSTagHourRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        // The current length marks where the hour text starts, and the close handler reads from
        // this point.
        result.setRSSBeginOffset( result.length() );
        return findEndTag( parse, line, position ) + 1;
    }
}
