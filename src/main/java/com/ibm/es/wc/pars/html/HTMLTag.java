package com.ibm.es.wc.pars.html;

import java.util.Vector;

/**
 * HTMLTag abstract parent class for tag classes
 */
abstract class HTMLTag {

   /**
    * Defaults to 4 when a constructor is given no echo type.
    */
   int newEchoType;

   char[] echoText;

   /**
    * Shared echo text appended for block-level tags, a period and a space, so sentences from
    * adjacent blocks stay separated. Shared by all tags; it must not be modified.
    */
   protected static char nlArray[] =
      {'.', ' '};
   
   protected boolean isLink = false;

   protected boolean isLink() {
		return this.isLink;
   	}
   
   protected boolean rssImage = false;
   
   public void setRSSImage(boolean b){
   	rssImage = b;
   }
   
   HTMLTag() {
      newEchoType = 4;
      echoText = null;
   }

   HTMLTag(int newEchoType) {
      this.newEchoType = newEchoType;
      echoText = null;
   }

   HTMLTag(char[] echoText) {
      newEchoType = 4;
      this.echoText = echoText;
   }

   HTMLTag(int newEchoType, char[] echoText) {
      this.newEchoType = newEchoType;
      this.echoText = echoText;
   }

   /**
    * Method to perform FollowupAction
    * 
    * @param offset
    *        offset where parsing of the current tag continues
    */
   abstract int perform(HTMLParse st,
                        int offset,
                        String tt,
                        HTMLParsingResult ps)
      throws EncodingException;

   // Utility routines //

   /**
    * Method to find out the location of the end tag
    * 
    * @param offset
    *        offset of the start character of current tag
    */
   static final int findEndTag(HTMLParse st, String tt, int offset) {
      // indexOf returns -1 when no '>' follows; the end of the document is used instead.
      int endTag =
         tt.indexOf('>', offset);
      if (endTag == -1) {
         endTag = tt.length();
         st.addMessage(1073743954,
                       335544424);
         st.setStatus(1);
      }
      return endTag;
   }
   
   /**
    * Method to find out the location of the end tag
    * 
    * @param startTag
    *        offset of the start character of current tag
    */
   static final int findClosingTagEnd(HTMLParse st,
                                      String tt,
                                      int startTag,
                                      String closeTag) {
      int closingLen =
         closeTag.length();
      int maxLen =
         tt.length();
      // Compares the text against closeTag character by character, lowercasing only the document,
      // so closeTag must already be lowercase. For "</script" the match stops before the final
      // '>', and the returned offset is the start of the closing tag.
      for (int curr = startTag; curr + closingLen <= maxLen ; curr++) {
         char ch;
         boolean found = true;
         for (int currClosePos = curr, i = 0; currClosePos < curr
              + closingLen ; currClosePos++, i++) {
            ch = Character.toLowerCase(tt.charAt(currClosePos));
            if (ch != closeTag.charAt(i)) {
               found = false;
               break;
            }
         }
         if (found) {
            return curr;
         }
      }
      // With no closing tag, the warning is recorded and parsing jumps to the end of the document.
      st.addMessage(1073743955,
                    335544424);
      st.setStatus(1);
      return maxLen;
   }

   /**
    * Method to find the value of an attribute
    * 
    * @param vp
    *        vector object pointer contained attributes
    * @param attrName
    *        attribute name
    * @return attribute value pointer, null if not found
    */
   static final String getAttribute(Vector vp,
                                    String attrName) {
      // linear search
      for (int i = 0; i < vp.size() ; i += 2) {
         // The vector holds flat name/value pairs: name at even index, value at the next odd one.
         // The first match wins for duplicate names.
         if (attrName.equals(vp.elementAt(i))) {
            return (String) vp.elementAt(i + 1);
         }
      }
      return null;
   }
}
