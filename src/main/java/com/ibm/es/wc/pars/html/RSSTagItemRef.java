package com.ibm.es.wc.pars.html;

/**
 * Handles the beginning of an item and starts a new item.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagItemRef extends HTMLTagRef {

    RSSTagItemRef()
    {
    }

    int perform( HTMLParse parse, int position, String line,
            HTMLParsingResult result ) throws EncodingException
    {
        // Any unfinished earlier item is replaced by the new one without being stored.
        result.setRssItem( new RSSItem() );

        return findEndTag( parse, line, position ) + 1;
    }
}
