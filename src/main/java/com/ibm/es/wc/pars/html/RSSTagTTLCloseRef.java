/*
 * Closes a ttl element by parsing the text collected since RSSTagTTLRef set the begin offset as a
 * whole number of minutes. The value is stored in parse.m_ttl in seconds. Empty or non-numeric
 * text is logged, and m_ttl is left unchanged.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

/**
 * Handles the end of a ttl element and stores the ttl.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagTTLCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagHourCloseRef.class );

    RSSTagTTLCloseRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String ttlStr = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();
        int ttl = 0;

        ttlStr = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );
        if ( ttlStr != null )
        {
            try
            {
                // Integer.parseInt rejects decimals and surrounding whitespace, so "1.5" or " 60"
                // are logged and not stored.
                ttl = Integer.parseInt( ttlStr );
                // add minute unit
                ttl = ttl * 60;
                // The value is stored in seconds, so a ttl of "30" becomes 1800.
                parse.m_ttl = ttl;
            }
            catch ( NumberFormatException nfe )
            {
                StringBuilder builder = new StringBuilder();
                builder.append( "The ttl = " ).append( ttlStr ).append( " is invalid format, url = " ).append(
                        parse.getURL() );

                logger.audit( builder.toString() );
            }
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append( "The ttl is null, url = " ).append( parse.getURL() );

            logger.audit( builder.toString() );
        }

        return findEndTag( parse, line, position ) + 1;
    }
}
