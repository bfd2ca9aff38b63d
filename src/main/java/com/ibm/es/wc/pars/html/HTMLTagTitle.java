package com.ibm.es.wc.pars.html;

/**
 * Class for searching the <title> tag.
 * 
 * 
 * @see HTMLParse
 * @see HTMLParsingResult
 */
class HTMLTagTitle extends HTMLTag {

    HTMLTagTitle( int tag )
    {
        super( tag );
    }

    int perform( HTMLParse parse, int position, String line,
            HTMLParsingResult result )
    {
        // The ". " separator keeps the title apart from any text that came before it.
        result.append( '.' );
        result.append( ' ' );

        result.setTitleBegin( result.length() );

        // One is added to the end tag position so that parsing resumes after it.
        return findEndTag( parse, line, position ) + 1;
    }
}
