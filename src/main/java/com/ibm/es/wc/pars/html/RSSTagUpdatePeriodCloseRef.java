/*
 * Closes an update period element. The text collected since RSSTagUpdatePeriodRef set the begin
 * offset is stored in parse.updatePeriod only if it is one of the five listed period names.
 * Anything else is logged, and the field is left as it was.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the end of an update period element and stores the period.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagUpdatePeriodCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagUpdateFrequencyCloseRef.class );
    /**
     * Names are matched case-sensitively and without trimming, so "Daily" or " daily" is rejected.
     */
    private final static List<String> PERIOD_ATTRIBUTES = Arrays.asList( "hourly", "daily", "weekly", "monthly", "yearly");

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String upStr = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();

        upStr = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );
        if ( null != upStr && PERIOD_ATTRIBUTES.contains( upStr ) )
        {
            parse.updatePeriod = upStr;
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            // An empty element reaches here with upStr null, which StringBuilder writes as "null".
            builder.append( "The updatePeriod  string [" ).append( upStr ).append(
            		"] is invalid format , url = " ).append( parse.getURL() );

            logger.audit( builder.toString() );
        }
        return findEndTag( parse, line, position ) + 1;
    }
}
