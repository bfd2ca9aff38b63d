/*
 * Used for frame and iframe: it adds each src value to the parse state's frames, appends no text,
 * and ignores a tag that has no src.
 */
package com.ibm.es.wc.pars.html;

import java.util.Vector;

class HTMLTagFrame extends HTMLTagRef {

   /**
    * Perform Followup-Action for frame tags: record the frame source
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps) {

      // follow to source
      Vector attributes =
         st.getAttributeVector();
      // The vector is shared with the other handlers, so it is cleared before the attributes are
      // parsed.
      attributes.clear();
      offset =
         HTMLAttribute.parseAttributes(st,
                                       tt,
                                       offset,
                                       attributes);

      String src =
         getAttribute(attributes,
                      "src");
      if (src != null) {
         st.frames.add(src);
      }

      return offset;
   }
}
