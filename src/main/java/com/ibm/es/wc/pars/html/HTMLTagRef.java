package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.doc.Link;

/**
 * A general new-type that handles a link.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
abstract class HTMLTagRef extends HTMLTag {
    HTMLTagRef()
    {
        // Every subclass is flagged as a link tag, including the RSS handlers that never call
        // addLink.
        isLink = true;
    }

    /**
     * Adds a new link to the list of links. The position indicated by startIdx
     * and endIdx indicates the initial (included) and final (excluded)
     * positions within the text representing the link label
     * 
     * @param parse the HTMLParse object from which the previous status
     *            informations are retrieved
     * @param href the link (already extracted)
     * @param result the parsing result that contains the parsed text so far
     * @param startIdx the initial position (within the result) at which
     *            the link label starts.
     * @param endIdx the final position (within the result) at which the
     *            link label ends.
     */
    protected void addLink( HTMLParse parse, String href,
            HTMLParsingResult result, int startIdx, int endIdx )
    {

        if ( href != null )
        {

            // Entities are decoded before the '#' search, so an encoded '#' also counts as a
            // fragment marker.
            href = HTMLEntities.decodeHTMLEncoding( href );

            // fragment identifier is removed from URL
            int fragmentIndex = href.indexOf( '#' );
            // An href that is only a fragment, such as "#top", points back into the same page and
            // adds no link.
            if ( fragmentIndex == 0 )
            {
                return;
            } // omit empty references

            String anchor;
            // startIdx is inclusive and endIdx exclusive; with offsets 10 and 15 the anchor is the
            // five characters at 10 to 14.
            if ( startIdx == endIdx )
                anchor = null; // empty link label
            else
                anchor = result.copyValueOf( startIdx, endIdx - startIdx );

            String urlBase;
            if ( fragmentIndex == -1 )
                urlBase = href;
            else
                urlBase = href.substring( 0, fragmentIndex );

            Link link = new Link( urlBase, anchor, result.isFollowed() );
            // Inside an RSS item (tag type 1) the link belongs to the current item instead of the
            // page link list.
            if ( parse.getRSSVersion() > 0.0 && parse.getTagType() == 1 )
            {
                result.rssItem.setLink( link );
            } else
            {
                parse.links.add( link );
            }
        }
    }
}
