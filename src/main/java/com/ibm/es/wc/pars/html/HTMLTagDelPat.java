package com.ibm.es.wc.pars.html;

/**
 * Technical Class - for some HTML tag-forms, like comment tags, the part up to
 * the first occurrence of a specific pattern should be discarded.
 */
class HTMLTagDelPat extends HTMLTag {

   private String closePat;

   private int closePatLen;

   HTMLTagDelPat(String closePat) {
      super(4,
            nlArray);

      this.closePat = closePat;
      closePatLen = closePat.length();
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

      // find pattern closePat .... if not found go to the end of the
      // string.

      int loc =
         tt.length();
      // Unlike the block skipper, the match here is case-sensitive and the returned offset lies
      // past the pattern. Example: "!--" with "-->" at index 40 returns 43.
      int comEnd =
         tt.indexOf(closePat,
                    offset);

      if (comEnd != -1) {
         loc =
            comEnd + closePatLen;
      }
      else {
         // An unterminated comment consumes the rest of the document and flags status 1.
         st.setStatus(1);
         st.addMessage(1073743973,
                       335544425);
      }

      return loc;
   }
}
