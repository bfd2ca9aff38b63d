package com.ibm.es.wc.pars.html;

/**
 * Marks the beginning of the text of a link element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagLinkRef extends HTMLTagRef {

    RSSTagLinkRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        // The current length marks where the link text starts, and the close handler reads from
        // this point.
        result.setRSSBeginOffset( result.length() );
        return findEndTag( parse, line, position ) + 1;
    }
}
