package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;

/**
 * Handles the end of an item and stores the current item if it has a link.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
public class RSSTagItemCloseRef extends HTMLTagRef {
    private static Logger logger = LogManager.instance().getLogger( RSSTagItemCloseRef.class );

    RSSTagItemCloseRef()
    {
    }

    int perform( HTMLParse parse, int position, String line,
            HTMLParsingResult result ) throws EncodingException
    {

        RSSItem item = result.rssItem;

        // An item is kept only if it got a link; items without one are dropped and logged.
        if ( item != null && item.getLink() != null )
        {
            parse.rssItems.add( item );
        } else
        {
            StringBuilder builder = new StringBuilder();
            builder.append( "The rss item is null , in " ).append(
                    parse.getURL() );
            logger.audit( builder.toString() );
        }
        // The current item is always cleared, so later links are not attached to a finished item.
        result.setRssItem( null );

        return findEndTag( parse, line, position ) + 1;
    }
}
