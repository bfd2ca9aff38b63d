/*
 * Closes an anchor: a pending href is added as a link covering the text from the anchor's start to
 * the current end, then cleared, so a second closing tag adds nothing.
 */
package com.ibm.es.wc.pars.html;

public class HTMLTagACloseRef extends HTMLTagRef {

   HTMLTagACloseRef() {
   }

   /**
    * Adds the pending link and skips past the closing anchor tag.
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps)
      throws EncodingException {
      String linkStr =
         ps.getLinkStr();
      int linkTagOffset =
         ps.getAnchorBeginOffset();
      if (linkStr != null) {
         addLink(st,
                 linkStr,
                 ps,
                 linkTagOffset,
                 ps.length());
      }
      ps.setLinkStr(null);

      return findEndTag(st,
                        tt,
                        offset) + 1;
   }
}
