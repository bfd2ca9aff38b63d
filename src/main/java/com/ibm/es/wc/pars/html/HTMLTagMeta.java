package com.ibm.es.wc.pars.html;

import com.ibm.es.oss.Logger;
import com.ibm.es.oss.Message;
import com.ibm.es.wc.pars.doc.Field;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

class HTMLTagMeta extends HTMLTag {

   // allow several parallel date formats
   private static String[] datePatterns = {"yyyy-MM-dd",
      "yyyy-MM",
      "yyyy",

      // date with time and zone
      "yyyy-MM-dd'T'hh:mmZ",
      "yyyy-MM-dd'T'hh:mm:ssZ",
      "yyyy-MM-dd'T'hh:mm:ss.ssZ"};

   /**
    * Each pattern is held twice, once with the default locale and once with Locale.ENGLISH, giving
    * 12 formats tried in order.
    */
   private static SimpleDateFormat[] simpleDateFormat =
      new SimpleDateFormat[2 * datePatterns.length];

   // initialize ..
   static {
      for (int i = 0, j = 0; i < datePatterns.length ; i++ ) {
         simpleDateFormat[j++] = new SimpleDateFormat(datePatterns[i]);
         simpleDateFormat[j++] =
            new SimpleDateFormat(datePatterns[i],
                                 Locale.ENGLISH);
      }
   }

   /**
    * Perform Followup-Action for META tags
    */
   int perform(HTMLParse st,
               int offset,
               String tt,
               HTMLParsingResult ps)
      throws EncodingException {
      // locate name and content fields and extract information
      Vector attributes =
         st.getAttributeVector();
      attributes.clear();
      offset =
         HTMLAttribute.parseAttributes(st,
                                       tt,
                                       offset,
                                       attributes);

      // A meta tag with missing or whitespace-only content is ignored, including any charset or
      // refresh it names.
      String content =
         getAttribute(attributes,
                      "content");
      // if empty content .. just return
      if (content == null || content.trim().length() == 0) {
         return offset;
      }

      String name =
         getAttribute(attributes,
                      "name");
      if (name != null) {
         if (name.equalsIgnoreCase("dc.date")) {
            // For a dc.date meta, the field is added twice: first as epoch milliseconds when the
            // date parses, then as the raw content.
            Date date =
               parseDate(content);
            if (date != null) {
               // save time as long as well
               st.addField(new Field(name,
                                     Long.toString(date.getTime())));
               st.setDate(date.getTime());
            }
         }
         st.addField(new Field(name,
                               content));

         // The charset check runs only while no encoding has been set, so the first matching
         // declaration wins. A result of 2 (unknown name) is ignored; 0 (known but different)
         // throws so the caller can reparse.
         if (name.equalsIgnoreCase("charset") && st.checkEncoding
             && st.getEncoding() == null) {
            String encodingName =
               content.trim();
            // check if using a different encoding
            int encResult =
               equivalentEncoding(st.getInitialEncoding(),
                                  encodingName,
                                  st.getURL());
            if (encResult <= 0) {
               throw new EncodingException(encodingName);
            }
            else if (encResult == 1) {
               // set encoding of NLS parser
               st.setEncoding(encodingName);
            }
         }
      }
      else {
         String htequiv =
            getAttribute(attributes,
                         "http-equiv");

         if (htequiv != null) {
            htequiv =
               htequiv.trim();
            if (htequiv.equalsIgnoreCase("set-cookie")) {
               // content equals cookie
               st.addField(new Field(htequiv,
                                     content,
                                     false,
                                     false,
                                     false,
                                     false,
                                     0,
                                     false));
            }
            else if (htequiv.equalsIgnoreCase("content-type")) {
               // get encoding from content
               int pos =
                  content.indexOf("charset=");
               if (pos != -1) {
                  String encodingName =
                     content.substring(pos + 8).trim();
                  if (encodingName.length() > 0 && st.checkEncoding
                      && st.getEncoding() == null) {
                     // check if using a different encoding
                     int encResult =
                        equivalentEncoding(st.getInitialEncoding(),
                                           encodingName,
                                           st.getURL());
                     if (encResult <= 0) {
                        throw new EncodingException(encodingName);
                     }
                     else if (encResult == 1) {
                        // set encoding of NLS parser
                        st.setEncoding(encodingName);
                     }
                  }
               }
            }
            else if (htequiv.equalsIgnoreCase("refresh")) {
               String tmContent =
                  content.toLowerCase();
               // just find the url part...
               int pos =
                  tmContent.indexOf("url=");
              // The lowercased copy is used only to locate "url="; the offset is the same in the
              // original, since both strings have equal length for ordinary ASCII content.
              if (pos != -1) {
                // using original content for keeping URLs case sensitive
                st.setRedirectURL(content.substring(pos+4).trim());
              } 
             }
         }
      }

      return offset;
   }

   /***********************************************************************************************
    * Check if the initialEncoding and testEncoding are equivalent. *
    * *
    * @param initialEncoding *
    * *
    * @param testEncoding *
    * *
    * @return 0 Test Encoding known - but not equivalent *
    *         1 Test Encoding known - and equivalent *
    *         2 Test encoding unsupported or illegal **
    **********************************************************************************************/
   private int equivalentEncoding(String initialEncoding,
                                  String testEncoding,
                                  String url) {
      try {
         if ( !Charset.isSupported(testEncoding)) {
            return 2;
         }
      }
      catch (IllegalCharsetNameException e) {
         Message message =
            new Message(Message.LevelWarning,
                        385877371,
                        335544350,
                        null,
                        0);
         message.addArgument(testEncoding);
         message.addArgument(url);
         Logger.log(message);
         return 2;
      }

      // check if initial and test encoding are equal
      if (testEncoding.equalsIgnoreCase(initialEncoding)) {
         return 1;
      }

      // check if testEncoding is an alias for the encoding
      // used to create the NLS parser
      try {
         // The alias set is case-sensitive, unlike the equality check above. If the initial
         // encoding cannot be resolved, any supported test encoding is accepted as equivalent.
         if (Charset.forName(initialEncoding).aliases().contains(testEncoding)) {
            return 1;
         }
      }
      catch (Exception e) {
         // unable to get initial encoding
         return 1;
      }

      return 0;
   }

   /**
    * Tries all date formats in turn.
    * 
    * @param dateStr
    * @return the parsed date, null if no format matched
    */
   private Date parseDate(String dateStr) {
      Date date =
         null;
      int i = 0;

      // try all possible date formats
      for (i = 0; i < simpleDateFormat.length ; i++ ) {
         date =
            tryToParse(dateStr,
                       simpleDateFormat[i]);
         if (date != null) {
            break;
         }
      }
      return date;
   }

   /**
    * @param dateStr
    * @param sdf
    * @return the parsed date, null on parse failure
    */
   private static Date tryToParse(String dateStr,
                                  SimpleDateFormat sdf) {
      try {
         // the shared formats are not thread-safe
         synchronized (simpleDateFormat) {
            return sdf.parse(dateStr);
         }
      }
      catch (ParseException e) {
         return null;
      }
   }
}
