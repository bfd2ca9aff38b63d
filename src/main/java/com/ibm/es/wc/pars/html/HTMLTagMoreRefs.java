package com.ibm.es.wc.pars.html;

import java.util.Vector;

/**
 * Class that handles tags carrying an anchor attribute and, optionally, a
 * link. The text of the anchor attribute is appended to the parsed text and
 * used as the label of the link.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
class HTMLTagMoreRefs extends HTMLTagRef {

    /** true if the tag may have one or more links */
    boolean findRef;

    /** name of the anchor attribute, the text inside which must be indexed */
    String anchorWord;

    /** Constructor */
    HTMLTagMoreRefs( boolean findRef, String anchorWord )
    {
        this.findRef = findRef;
        this.anchorWord = anchorWord;
    }

    /**
     * Appends the text of the anchor attribute to the result, with entities
     * resolved, and adds the "href" link if links are searched for.
     * 
     * @param parse the HTMLParse object from which the previous status
     *            informations are retrieved
     * @param position the position within the input line of the parsing task
     * @param line the input line of the parsing task
     * @param result The result array with the parsed url, text, etc..
     * @return The updated value of the position counter.
     */
    int perform( HTMLParse parse, int position, String line,
            HTMLParsingResult result )
    {
        // Cleared up front so that no echo text is left over from an earlier tag handled by this
        // shared instance.
        echoText = null;

        // Both offsets start at the current length, so a tag without the anchor attribute yields
        // an empty label range and addLink stores a null anchor.
        int beginOffset = result.length();
        int endOffset = result.length();

        Vector attributes = parse.getAttributeVector();
        // The attribute vector belongs to the parse object and is reused, so it must be emptied
        // before this tag's attributes are collected.
        attributes.clear();
        int nextPos = HTMLAttribute.parseAttributes( parse, line, position,
                attributes );

        String aText = getAttribute( attributes, anchorWord );
        if ( aText != null )
        {
            // The ". " separators on both sides keep the label text apart from the text around it
            // in the result.
            result.append( '.' );
            result.append( ' ' );

            int n = aText.length();
            // The label range starts after the leading separator and ends before the trailing one,
            // so neither separator is part of the anchor.
            beginOffset = result.length();

            int i = 0;
            while ( i < n )
            {
                char ch = aText.charAt( i );
                // replaceOneEntity is given the index of '&' and returns the index at which
                // scanning resumes.
                if ( ch == '&' )
                    i = HTMLEntities.replaceOneEntity( aText, i, n, result );
                else
                {
                    result.append( ch );
                    i++;
                }
            }

            endOffset = result.length();

            result.append( '.' );
            result.append( ' ' );
        }

        if ( findRef )
        {
            // Get the link
            String url = getAttribute( attributes, "href" );

            // Get relation attribute
            String relTo = getAttribute( attributes, "rel" );
            // The rel attribute is set whenever links are searched for, even when it is null or
            // the tag has no href.
            result.setRelationAttr( relTo );

            // Add link
            if ( url != null )
            {
                addLink( parse, url, result, beginOffset, endOffset );
            }
        }

        return nextPos;
    }
}
