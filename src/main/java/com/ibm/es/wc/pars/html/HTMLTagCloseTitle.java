package com.ibm.es.wc.pars.html;

public class HTMLTagCloseTitle extends HTMLTag {

   HTMLTagCloseTitle(int echoType) {
      super(echoType);
   }

   /**
    * Close Tag of <TITLE>
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps)
      throws EncodingException {
      int end =
         ps.length();
      int begin =
         ps.getTitleBegin();

      // Only the first title with text is kept; later titles keep their text in the result but are
      // not recorded.
      if (st.title == null) {
         // check if any data has been gathered ..
         if (begin < end) {
            // create title string .. it should be contiguous.
            st.title =
               ps.copyValueOf(begin,
                              end - begin);
            // The separator is added only after a title is captured, so the title text does not
            // run into the body text.
            ps.append('.');
            ps.append(' ');
         }
      }

      return findEndTag(st,
                        tt,
                        offset) + 1;
   }
}
