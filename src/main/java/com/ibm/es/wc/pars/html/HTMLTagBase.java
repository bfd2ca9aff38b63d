/*
 * Reads the href of a base tag into the parse state's base; a base tag without href leaves the
 * base unchanged, and no text is appended.
 */
package com.ibm.es.wc.pars.html;

import java.util.Vector;

class HTMLTagBase extends HTMLTagRef {

   /**
    * Perform Followup-Action as Reference Tag (BASE)
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps) {
      // locate HREF field and extract information
      Vector attributes =
         st.getAttributeVector();
      // Cleared first because the attribute vector is shared with the other handlers.
      attributes.clear();

      offset =
         HTMLAttribute.parseAttributes(st,
                                       tt,
                                       offset,
                                       attributes);
      String href =
         getAttribute(attributes,
                      "href");
      if (href != null) {
         st.setBase(href);
      }

      return offset;

   }
}
