/*
 * Holds the extracted text together with the state that tag handlers pass to each other. An
 * opening anchor handler stores the pending link, its rel value and the text length where the
 * anchor began, and the closing handler reads them back.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.util.ReusableString;

public class HTMLParsingResult extends ReusableString {

   /**
    * Href of the anchor that is still open, or null when no link is pending.
    */
   String linkStr;
   int anchorBeginOffset;
   int titleBeginOffset;
   int rssBeginOffset;
   RSSItem rssItem;
   private String relationAttr;

   public HTMLParsingResult(int capacity) {
      super(capacity);
   }

   public HTMLParsingResult() {
      super(DEFAULT_CAPACITY);
   }

   public HTMLParsingResult(String original) {
      super(original);
   }

   public void setLinkStr(String linkStr) {
      this.linkStr =
         linkStr;
   }

   public String getLinkStr() {
      return linkStr;
   }

   public void setAnchorBeginOffset(int offset) {
      this.anchorBeginOffset =
         offset;
   }

   /**
    * @return anchorBeginOffset
    */
   public int getAnchorBeginOffset() {
      return anchorBeginOffset;
   }

   public void setTitleBegin(int offset) {
      this.titleBeginOffset =
         offset;
   }

   /**
    * @return titleBeginOffset
    */
   public int getTitleBegin() {
      return titleBeginOffset;
   }
   
   public String getRelationAttr() {
	return relationAttr;
   }

   public void setRelationAttr(String relationAttr) {
	this.relationAttr = relationAttr;
   }

   public boolean isFollowed(){
	// Only a rel equal to "nofollow", ignoring case, blocks following; a null rel or a combined
	// value such as "nofollow noopener" counts as followed.
	if(this.relationAttr != null && this.relationAttr.equalsIgnoreCase("nofollow")) return false;
	return true;	
   }

   public void setRSSBeginOffset(int offset) {
      this.rssBeginOffset =
         offset;
   }

   /**
    * @return rssBeginOffset
    */
   public int getRSSBeginOffset() {
      return rssBeginOffset;
   }
   
   public void setRssItem(RSSItem r){
   	this.rssItem=r;
   }
}
