package com.ibm.es.wc.pars.html;

/**
 * Technical Class - for some HTML tags the part up to their closing tag should
 * be discarded. However, it is necessary to discard also script or style tags
 * which e.g. contain <BODY BACKGROUND...> tags that would break the current
 * bodylevel.
 */
class HTMLTagDelBl extends HTMLTag {

   /**
    * Must be lowercase and omit the final '>' so that variants with attributes or whitespace still
    * match.
    */
   private String closeTag;

   HTMLTagDelBl(String closeTag) {
      super(4,
            nlArray);
      this.closeTag = closeTag;
   }

   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps) {

      // character to echo ...
      if (echoText != null) {
         for (int i = 0, len = echoText.length ; i < len ; i++ ) {
            ps.append(echoText[i]);
         }
      }

      // The returned offset is the start of the closing tag, not past it; that closing tag is then
      // handled as an ordinary tag.
      return findClosingTagEnd(st,
                               tt,
                               offset,
                               closeTag);
   }
}
