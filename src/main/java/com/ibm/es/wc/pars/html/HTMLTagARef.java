/*
 * Opens an anchor: it reads the tag's attributes, adds any anchor left unclosed, and records the
 * new href, rel and start offset for HTMLTagACloseRef.
 */
package com.ibm.es.wc.pars.html;

import java.util.Vector;

class HTMLTagARef extends HTMLTagRef {

   /**
    * Perform Followup-Action as Reference Tag (A)
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps)
      throws EncodingException {
      Vector attributes =
         st.getAttributeVector();
      // The vector comes from the parse state and is reused across tags, so attributes from the
      // previous tag must be cleared first.
      attributes.clear();
      offset =
         HTMLAttribute.parseAttributes(st,
                                       tt,
                                       offset,
                                       attributes);

      //preprocess
      String linkStr =
         ps.getLinkStr();
      int anchorBegin =
         ps.getAnchorBeginOffset();
      // Handles unclosed anchors: in <a href=x>one<a href=y>two</a>, x is added here with the text
      // "one", and y is added later with "two".
      if (linkStr != null) {
         addLink(st,
                 linkStr,
                 ps,
                 anchorBegin,
                 ps.length());
      }
      ps.setLinkStr(null);

      //locate HREF field and extract information
      ps.setLinkStr(getAttribute(attributes,
                                 "href"));
      ps.setRelationAttr(getAttribute(attributes,
                                      "rel"));
      ps.setAnchorBeginOffset(ps.length());

      // ** return result
      return offset;
   }
}
