/*
 * Builds the lookup table that decides how each markup tag is handled while a page or feed is
 * turned into plain text. The constructor fills tags with one handler object per tag name, and get
 * returns the matching handler or a shared fallback. Closing tags are keyed with a leading slash.
 * Each handler is created once per parser and reused for every tag of that name, so its echo type
 * and echo text are fixed at construction. Lookups are exact and case-sensitive, so callers must
 * pass names in the same form as these keys.
 */
package com.ibm.es.wc.pars.html;

import java.util.Hashtable;

/**
 * HTML tag hash table
 */
public class HTMLParser {

   /**
    * Maps each tag name to its HTMLTag handler; get casts every value back to HTMLTag, so anything
    * stored here must be one.
    */
   Hashtable<Object, Object> tags;

   /**
    * Fallback for any name not in tags: it has no echo text, so it appends nothing and only skips
    * to just past the next '>', and unknown tags vanish from the text.
    */
   HTMLTagDel defaultTagAction =
      new HTMLTagDel();

   public HTMLParser() {
      tags =
         new Hashtable<Object,Object>();

      // Feed elements are keyed by their element name plus a suffix (Atom, RSS or FEED), so one
      // element name can get a different handler per feed kind; a lookup of plain "link" reaches
      // the HTML entry below instead.
      tags.put("linkAtom", new HTMLTagARef());
      tags.put("/linkAtom", new HTMLTagACloseRef());
      tags.put("linkRSS", new RSSTagLinkRef());
      tags.put("/linkRSS", new RSSTagLinkCloseRef());
      tags.put("linkFEED", new RSSTagLinkRef());
      tags.put("/linkFEED", new RSSTagLinkCloseRef());
      tags.put("entryAtom", new RSSTagItemRef());
      tags.put("/entryAtom", new RSSTagItemCloseRef());
      tags.put("itemRSS", new RSSTagItemRef());
      tags.put("/itemRSS", new RSSTagItemCloseRef());
      tags.put("updatedAtom", new RSSTagPubDateRef());
      tags.put("/updatedAtom", new RSSTagPubDateCloseRef("update"));
      tags.put("pubdateRSS", new RSSTagPubDateRef());
      tags.put("/pubdateRSS", new RSSTagPubDateCloseRef("pubDate"));
      tags.put("ttlRSS", new RSSTagTTLRef());
      tags.put("/ttlRSS", new RSSTagTTLCloseRef());
      tags.put("dayRSS", new RSSTagDayRef());
      tags.put("/dayRSS", new RSSTagDayCloseRef());
      tags.put("hourRSS", new RSSTagHourRef());
      tags.put("/hourRSS", new RSSTagHourCloseRef());
      tags.put("channelFEED", new RSSHandler());
      tags.put("rdf:liFEED", new RSSHandler());
      tags.put("itemFEED", new RSSHandler("itemFEED"));
      tags.put("/itemFEED", new RSSTagItemCloseRef());
      tags.put("sy:updatebaseFEED", new RSSTagPubDateRef());
      tags.put("/sy:updatebaseFEED", new RSSTagPubDateCloseRef("baseUpdate"));
      tags.put("dc:dateFEED", new RSSTagPubDateRef());
      tags.put("/dc:dateFEED", new RSSTagPubDateCloseRef("dc:date"));
      tags.put("sy:updatefrequencyFEED", new RSSTagUpdateFrequencyRef());
      tags.put("/sy:updatefrequencyFEED", new RSSTagUpdateFrequencyCloseRef());
      tags.put("sy:updateperiodFEED", new RSSTagUpdatePeriodRef());
      tags.put("/sy:updateperiodFEED", new RSSTagUpdatePeriodCloseRef());

      // Ordinary HTML anchors use the same handlers as Atom links: the opening tag stores the
      // pending href, and the closing tag records it with the text gathered in between.
      tags.put("a", new HTMLTagARef());
      tags.put("/a", new HTMLTagACloseRef());
      // HTMLTagDelBl echoes ". " and then skips everything up to where the closing text begins, so
      // applet content never reaches the text; the match lowercases the input, so these close
      // strings must be lowercase.
      tags.put("applet",
      		new HTMLTagDelBl("</applet"));
      tags.put("area",
      		new HTMLTagMoreRefs(true, "alt"));
      // Inline emphasis sets the echo type to MID_TYPE on the opening tag and back to REG_TYPE on
      // the closing tag; no text is echoed, so words inside stay joined to their neighbours.
      tags.put("b",
      		new HTMLTagDel(HTMLParse.MID_TYPE));
      tags.put("/b",
      		new HTMLTagDel(HTMLParse.REG_TYPE));
      tags.put("base",
      		new HTMLTagBase());
      tags.put("big",
      		new HTMLTagDel(HTMLParse.MID_TYPE));
      tags.put("/big",
      		new HTMLTagDel(HTMLParse.REG_TYPE));
      // Block tags echo nlArray, the characters '.' and ' ', so the text on each side becomes a
      // separate sentence instead of running together.
      tags.put("body",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("br",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("caption",
               new HTMLTagDel(HTMLParse.MID_TYPE,
                              HTMLTag.nlArray));
      tags.put("/caption",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("center",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/center",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("del",
      		new HTMLTagDelBl("</del"));
      tags.put("dfn",
               new HTMLTagDel(HTMLParse.MID_TYPE));
      tags.put("/dfn",
               new HTMLTagDel(HTMLParse.REG_TYPE));
      tags.put("dir",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/dir",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("div",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/div",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("dl",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/dl",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("dt",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("em",
      		new HTMLTagDel(HTMLParse.MID_TYPE));
      tags.put("/em",
      		new HTMLTagDel(HTMLParse.REG_TYPE));
      tags.put("form",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/form",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("frame",
               new HTMLTagFrame());
      // Headings h1 to h3 get STRONG_TYPE and h4 to h6 only MID_TYPE; every closing heading
      // returns to REG_TYPE.
      tags.put("h1",
               new HTMLTagDel(HTMLParse.STRONG_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h1",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("h2",
               new HTMLTagDel(HTMLParse.STRONG_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h2",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("h3",
               new HTMLTagDel(HTMLParse.STRONG_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h3",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("h4",
               new HTMLTagDel(HTMLParse.MID_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h4",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("h5",
               new HTMLTagDel(HTMLParse.MID_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h5",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("h6",
               new HTMLTagDel(HTMLParse.MID_TYPE,
                              HTMLTag.nlArray));
      tags.put("/h6",
               new HTMLTagDel(HTMLParse.REG_TYPE,
                              HTMLTag.nlArray));
      tags.put("hr",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("iframe",
               new HTMLTagFrame());
      tags.put("img",
               new HTMLTagMoreRefs(false, "alt"));
      tags.put("li",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("link",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("meta",
      		new HTMLTagMeta());
      tags.put("object",
      		new HTMLTagDelBl("</object"));
      tags.put("ol",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/ol",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("option",
      		new HTMLTagDelBl("</option"));
      tags.put("p",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("samp",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/samp",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("script",
      		new HTMLTagDelBl("</script"));
      tags.put("select",
      		new HTMLTagDelBl("</select"));
      tags.put("span",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/span",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("strike",
               new HTMLTagDelBl("</strike"));
      tags.put("strong",
               new HTMLTagDel(HTMLParse.MID_TYPE));
      tags.put("/strong",
               new HTMLTagDel(HTMLParse.REG_TYPE));
      tags.put("style",
               new HTMLTagDelBl("</style"));
      tags.put("table",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/table",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("td",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("textarea",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("tfoot",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("th",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("thead",
      		new HTMLTagDel(HTMLTag.nlArray));
      // HTMLTagCloseTitle stores the text gathered since the title began only if no title is set
      // yet, and then appends ". ".
      tags.put("title",
               new HTMLTagTitle(HTMLParse.TITLE_TYPE));
      tags.put("/title",
      		new HTMLTagCloseTitle(HTMLParse.REG_TYPE));

      tags.put("tr",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("ul",
      		new HTMLTagDel(HTMLTag.nlArray));
      tags.put("/ul",
      		new HTMLTagDel(HTMLTag.nlArray));

      // Declarations such as a doctype are skipped to the next '>'; comments need their own "!--"
      // key because a comment may contain '>' before its end.
      tags.put("!",
      		new HTMLTagDel(HTMLTag.nlArray));
      // Skips to just after the first "-->"; if there is none, the rest of the document is dropped
      // and the status is set to 1.
      tags.put("!--",
      		new HTMLTagDelPat("-->"));
   }

   /**
    * Never returns null, so callers can call perform on the result without a check.
    */
   final HTMLTag get(String tagName) {
      HTMLTag tagAction =
         (HTMLTag) tags.get(tagName);
      if (tagAction == null) {
         tagAction = defaultTagAction;
      }
      return tagAction;
   }
}
