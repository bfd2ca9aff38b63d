/*
 * Closes an update frequency element by parsing the text collected since RSSTagUpdateFrequencyRef
 * set the begin offset and storing it unchanged in parse.updateFrequency, so "2" stores 2. An
 * empty element, or text that is not a whole number, is logged, and the field keeps its earlier
 * value.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

/**
 * Handles the end of an update frequency element and stores the frequency.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagUpdateFrequencyCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagUpdateFrequencyCloseRef.class );

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String updateFrequencyStr = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();

        // Equal offsets mean nothing was appended between the opening and closing tags.
        updateFrequencyStr = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );
        if ( updateFrequencyStr != null )
        {
            try
            {
                // This is reached only with non-empty text, and no range check is made, so "0" or
                // "-3" are stored as they are.
                parse.updateFrequency = Integer.parseInt( updateFrequencyStr );
            }
            catch ( NumberFormatException e )
            {
                StringBuilder builder = new StringBuilder();
                builder.append( "The updateFrequency  string [" ).append( updateFrequencyStr ).append(
                        "] is not integer , url = " ).append( parse.getURL() );

                logger.audit( builder.toString() );
            }
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append( "The updateFrequency is null, url = " ).append( parse.getURL() );

            logger.audit( builder.toString() );
        }
        return findEndTag( parse, line, position ) + 1;
    }
}
