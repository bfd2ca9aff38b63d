/*
 * Handles tags whose only effect is optional echo text: perform appends each echo character to the
 * result, then resumes just past the next '>'.
 */
package com.ibm.es.wc.pars.html;

class HTMLTagDel extends HTMLTag {

   HTMLTagDel() {
   }

   HTMLTagDel(int echoType) {
      super(echoType,
            null);
   }

   HTMLTagDel(char[] echoText) {
      super(4,
            echoText);
   }

   HTMLTagDel(int echoType,
              char[] echoText) {
      super(echoType,
            echoText);
   }
   
    
   /**
    * Perform Delete-Followup-Action
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps) {

      // character to echo .. if desired
      if (echoText != null) {
         for (int i = 0, len = echoText.length ; i < len ; i++ ) {
            ps.append(echoText[i]);
         }
      }

      // For "<br>" at offset 0 the '>' is at index 3, so parsing resumes at 4; with no '>' the
      // status is set to 1 and the result is the text length plus one.
      return findEndTag(st,
                        tt,
                        offset) + 1;
   }
}
