/*
 * Closes a skip-day element using the text gathered since RSSTagDayRef recorded the begin offset.
 * If that text names a weekday in any letter case, it is added upper-cased to the comma-separated
 * parse.s_skipDays. Any other text, or an empty element, is only logged.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the end of a skip day element and adds the day to the skip days.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagDayCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagDayCloseRef.class );
    private final static List<String> LIST_DAYS = Arrays.asList( "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY","FRIDAY", "SATURDAY", "SUNDAY" );
    RSSTagDayCloseRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String day = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();

        // Equal offsets mean the element held no text, which takes the invalid branch.
        day = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );

        // only week day names are accepted
        if ( null != day && LIST_DAYS.contains( day.toUpperCase()))
        {
        	day = day.toUpperCase();
            // No comma is put before the first entry, so "monday" then "Friday" give
            // "MONDAY,FRIDAY".
            parse.s_skipDays += ( ( "".equals( parse.s_skipDays ) ? "" : "," ) + day );
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append( "The day is invalid format, url = " ).append( parse.getURL() );

            logger.audit( builder.toString() );
        }
        return findEndTag( parse, line, position ) + 1;
    }
}
