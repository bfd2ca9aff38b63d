/*
 * Closes a skip-hour element by parsing the text collected since RSSTagHourRef set the begin
 * offset. A whole number from 0 to 23 is appended to parse.s_skipHours. Empty, non-numeric or
 * out-of-range text is only logged.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

/**
 * Handles the end of a skip hour element and adds the hour to the skip hours.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagHourCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagHourCloseRef.class );

    RSSTagHourCloseRef()
    {
    }

    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 23;

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String hourStr = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();
        int hour = MIN_HOUR;
        hourStr = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );
        if ( hourStr != null )
        {
            try
            {
                // Integer.parseInt accepts no surrounding whitespace, so text such as " 5" lands
                // in the catch block.
                hour = Integer.parseInt( hourStr );
                // 0 <= hour <= 23
                if ( hour >= MIN_HOUR && hour <= MAX_HOUR )
                {
                    // The first entry gets a leading comma and every entry a trailing one, so
                    // hours 5 then 17 give ",5,17,". The original text is stored, not the parsed
                    // number, so "05" stays "05".
                    parse.s_skipHours += ( ( "".equals( parse.s_skipHours ) ? "," : "" ) + hourStr + "," );
                }
                else
                {
                    StringBuilder builder = new StringBuilder();
                    builder.append( "The hour = " ).append( hour ).append( " is invalid format, url = " ).append(
                            parse.getURL() );
                    logger.audit( builder.toString() );
                }
            }
            catch ( NumberFormatException nfe )
            {
                StringBuilder builder = new StringBuilder();
                builder.append( "The hour = " ).append( hour ).append( " is invalid format, url = " ).append(
                        parse.getURL() );

                logger.audit( builder.toString() );
            }
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append( "The hour is invalid format, url = " ).append( parse.getURL() );

            logger.audit( builder.toString() );
        }
        return findEndTag( parse, line, position ) + 1;
    }
}
