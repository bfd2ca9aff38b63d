/*
 * Closes a link element and passes the text gathered since RSSTagLinkRef set the begin offset to
 * addLink as the URL itself. addLink strips any fragment and routes the link to the current RSS
 * item or to parse.links. When the inherited rssImage flag is set, the text is only logged.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

/**
 * Handles the end of a link element and adds the link, unless it is inside an
 * image element.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagLinkCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagLinkCloseRef.class );

    RSSTagLinkCloseRef()
    {
    }

    int perform( HTMLParse parse, int position, String line, HTMLParsingResult result ) throws EncodingException
    {
        String anchor = null;
        int bOffset = result.getRSSBeginOffset();
        int eOffset = result.length();
        
        // This is taken as the current end, so the start and end passed to addLink are equal and
        // the link gets no label.
        int beginOffset = result.length(); 
        // An empty element gives null, so nothing is added or logged.
        anchor = ( bOffset == eOffset ) ? null : result.copyValueOf( bOffset, eOffset - bOffset );
        if ( anchor != null && !rssImage )
        {
            eOffset = result.length();
            addLink( parse, anchor, result, beginOffset, eOffset );
        }
        else
        {
            if ( rssImage && anchor != null )
            {
                StringBuilder builder = new StringBuilder();
                builder.append( "The link ='" ).append( anchor ).append( "' in rss image tag, in " ).append(
                        parse.getURL() );

                logger.audit( builder.toString() );
            }
        }
        return findEndTag( parse, line, position ) + 1;
    }
}
