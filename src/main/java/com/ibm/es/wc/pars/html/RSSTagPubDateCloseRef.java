/*
 * Closes a date element by parsing, with DateParser, the text collected since RSSTagPubDateRef set
 * the begin offset. The result becomes the feed's baseUpdate for RSS 1.0 with the baseUpdate tag
 * type, or else the pubDate of the current RSS item. If neither case applies, nothing is stored.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.util.DateParser;
import com.ibm.es.wc.util.UnixTime;

/**
 * Handles the end of a date element and stores the parsed date.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagPubDateCloseRef extends HTMLTagRef {

    private String tagType;

    RSSTagPubDateCloseRef( String type )
    {
        this.tagType = type;
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        int pdate = 0;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();

        String pubDate = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );

        if ( pubDate != null )
        {
            pdate = DateParser.parse( pubDate );
        }

        if ( parse.getRSSVersion() == 1.0 && this.tagType == "baseUpdate" )
        {
            // A result of 0, which an empty element also produces, falls back to the current time.
            parse.baseUpdate = pdate == 0 ? UnixTime.now() : pdate;
        }
        else if ( parse.getRSSVersion() > 0.0 && result.rssItem != null )
        {
            result.rssItem.setPubDate( pdate );
        }

        return findEndTag( parse, line, position ) + 1;
    }
}
