/*
 * Reads the tag's attributes and records at most one outgoing link. The link's URL comes from
 * whichever of rdf:resource, rdf:about or resource is found first, and it is added to parse.links
 * as followed, with no label. The item-feed variant also starts a new RSS item before the link is
 * read.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.doc.Link;

import java.util.Vector;

class RSSHandler extends HTMLTagRef {
    String tagType;

    /**
     * These are searched in this order, and the first attribute present wins.
     */
    private final static String[] NEED_ATTRIBUTES = { "rdf:resource", "rdf:about",
            "resource" };

    RSSHandler()
    {

    }

    RSSHandler( String tagType )
    {
        this.tagType = tagType;
    }

    int perform( HTMLParse parse, int position, String line,
            HTMLParsingResult result ) throws EncodingException
    {

        Vector attributes = parse.getAttributeVector();
        attributes.clear();

        int nextPos = HTMLAttribute.parseAttributes( parse, line, position,
                attributes );

        // Get the link
        String url = null;

        if ( this.tagType != null && this.tagType == "itemFEED" )
        {
            // The position this call returns is dropped, and parsing resumes at nextPos from the
            // attribute scan.
            new RSSTagItemRef().perform( parse, position, line, result );
        }

        for ( int i = 0; i < NEED_ATTRIBUTES.length; i++ )
        {
            url = getAttribute( attributes, NEED_ATTRIBUTES[i] );
            if ( url != null )
            {
                break;
            }
        }
        // Add link
        if ( url != null )
        {
            Link link = new Link( url, null, true );
            parse.links.add( link );
        }

        return nextPos;
    }
}
