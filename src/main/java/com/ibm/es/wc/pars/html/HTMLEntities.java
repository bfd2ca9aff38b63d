/*
 * Turns HTML character references in a string into the characters they name. decodeHTMLEncoding
 * first checks with entityPattern for any "&name;" or "&#digits;". If one is found, it copies the
 * input char by char and hands each '&' to replaceOneEntity. That method appends either the
 * decoded character or the '&' alone to a ReusableString and returns where copying resumes. Named
 * references are looked up in the static escapes table, which is filled once when the class loads.
 */
package com.ibm.es.wc.pars.html;

import com.ibm.es.wc.pars.util.ReusableString;

import java.util.HashMap;
import java.util.regex.Pattern;

public class HTMLEntities {
  /**
   * Longest name, in characters, that replaceOneEntity will look up; a name needs its ';' within
   * this many characters after '&' or it is copied literally.
   */
  static int MAX_ESC = 7;
  /**
   * Keys are matched case-sensitively, so "Auml" and "auml" are different entries.
   */
  static HashMap<String, Character> escapes = new HashMap<String, Character>(150);

  /**
   * Used only as a precheck; replaceOneEntity does its own scanning.
   */
  static Pattern entityPattern = Pattern.compile("&(#(\\d+)|([a-zA-Z]+));");

  static {
    // Basic HTML
    escapes.put("quot", '"');
    escapes.put("amp", '&');
    escapes.put("lt", '<');
    escapes.put("gt", '>');
    escapes.put("nbsp", ' ');
    escapes.put("ensp", ' ');
    escapes.put("emsp", ' ');
    escapes.put("ndash", '-');
    escapes.put("mdash", (char) 151);
    escapes.put("frasl", '/');

    // ISO 8859-1
    escapes.put("iexcl", (char) 161);
    escapes.put("cent", (char) 162);
    escapes.put("pound", (char) 163);
    escapes.put("curren", (char) 164);
    escapes.put("yen", (char) 165);
    escapes.put("brvbar", (char) 166);
    escapes.put("sect", (char) 167);
    escapes.put("uml", (char) 168);
    escapes.put("copy", (char) 169);
    escapes.put("ordf", (char) 170);
    escapes.put("laquo", (char) 171);
    escapes.put("not", (char) 172);
    escapes.put("shy", (char) 173);
    escapes.put("reg", (char) 174);
    escapes.put("macr", (char) 175);
    escapes.put("deg", (char) 176);
    escapes.put("plusmn", (char) 177);
    escapes.put("sup2", (char) 178);
    escapes.put("sup3", (char) 179);
    escapes.put("acute", (char) 180);
    escapes.put("micro", (char) 181);
    escapes.put("para", (char) 182);
    escapes.put("middot", (char) 183);
    escapes.put("cedil", (char) 184);
    escapes.put("sup1", (char) 185);
    escapes.put("ordm", (char) 186);
    escapes.put("raquo", (char) 187);
    escapes.put("frac14", (char) 188);
    escapes.put("frac12", (char) 189);
    escapes.put("frac34", (char) 190);
    escapes.put("iquest", (char) 191);
    escapes.put("Agrave", (char) 192);
    escapes.put("Aacute", (char) 193);
    escapes.put("Acirc", (char) 194);
    escapes.put("Atilde", (char) 195);
    escapes.put("Auml", (char) 196);
    escapes.put("Aring", (char) 197);
    escapes.put("AElig", (char) 198);
    escapes.put("Ccedil", (char) 199);
    escapes.put("Egrave", (char) 200);
    escapes.put("Eacute", (char) 201);
    escapes.put("Ecirc", (char) 202);
    escapes.put("Euml", (char) 203);
    escapes.put("Igrave", (char) 204);
    escapes.put("Iacute", (char) 205);
    escapes.put("Icirc", (char) 206);
    escapes.put("Iuml", (char) 207);
    escapes.put("ETH", (char) 208);
    escapes.put("Ntilde", (char) 209);
    escapes.put("Ograve", (char) 210);
    escapes.put("Oacute", (char) 211);
    escapes.put("Ocirc", (char) 212);
    escapes.put("Otilde", (char) 213);
    escapes.put("Ouml", (char) 214);
    escapes.put("times", (char) 215);
    escapes.put("Oslash", (char) 216);
    escapes.put("Ugrave", (char) 217);
    escapes.put("Uacute", (char) 218);
    escapes.put("Ucirc", (char) 219);
    escapes.put("Uuml", (char) 220);
    escapes.put("Yacute", (char) 221);
    escapes.put("THORN", (char) 222);
    escapes.put("szlig", (char) 223);
    escapes.put("agrave", (char) 224);
    escapes.put("aacute", (char) 225);
    escapes.put("acirc", (char) 226);
    escapes.put("atilde", (char) 227);
    escapes.put("auml", (char) 228);
    escapes.put("aring", (char) 229);
    escapes.put("aelig", (char) 230);
    escapes.put("ccedil", (char) 231);
    escapes.put("egrave", (char) 232);
    escapes.put("eacute", (char) 233);
    escapes.put("ecirc", (char) 234);
    escapes.put("euml", (char) 235);
    escapes.put("igrave", (char) 236);
    escapes.put("iacute", (char) 237);
    escapes.put("icirc", (char) 238);
    escapes.put("iuml", (char) 239);
    escapes.put("eth", (char) 240);
    escapes.put("ntilde", (char) 241);
    escapes.put("ograve", (char) 242);
    escapes.put("oacute", (char) 243);
    escapes.put("ocirc", (char) 244);
    escapes.put("otilde", (char) 245);
    escapes.put("ouml", (char) 246);
    escapes.put("divide", (char) 247);
    escapes.put("oslash", (char) 248);
    escapes.put("ugrave", (char) 249);
    escapes.put("uacute", (char) 250);
    escapes.put("ucirc", (char) 251);
    escapes.put("uuml", (char) 252);
    escapes.put("yacute", (char) 253);
    escapes.put("thorn", (char) 254);
    escapes.put("yuml", (char) 255);

  }

  /**
   * start must index the '&' and endit bounds the scan. The returned index is where the caller
   * resumes: one past the ';' on a match, else start + 1 after appending only the char at start.
   * Example: in "a &amp; b" with start 2, "amp" is found, '&' is appended and 7 is returned.
   */
  public static int replaceOneEntity(String stringx, int start, int endit, ReusableString hstring) {

    char value = 0;
    int first = start;
    int i = first + 1;
    if (i < endit && stringx.charAt(i) == '#') {
      ++i;
      // Digits are read until ';' or endit; the loop leaves i on the ';' so i + 1 skips it.
      while (i < endit) {
        if (stringx.charAt(i) == ';')
          break;
        else {
          if (!Character.isDigit(stringx.charAt(i))) {
            value = 0;
            break;
          }
          // The char cast wraps on overflow, so large numbers give a value modulo 65536. Example:
          // "&#65;" builds 6 then 65 and appends 'A'.
          value = (char) (value * 10 + stringx.charAt(i) - '0');
          ++i;
        }
      }

      // Zero also means a non-digit was seen or no digits at all, so "&#0;" and "&#x41;" are kept
      // literally. A reference without ';' before endit is still accepted if it has digits.
      if (value != 0) {
        hstring.append(value);
        // Without a ';', i equals endit here, so the result is endit + 1.
        return (i + 1);
      } else {
        hstring.append('&');
        return first + 1;
      }
    }
    // Stops at ';', at endit, or after MAX_ESC characters of name.
    while (i - (first + 1) < MAX_ESC && i < endit && stringx.charAt(i) != ';')
      i++;
    // A lookup needs at least one name character and a ';' inside the bound, so "&;" is copied
    // literally.
    if (i > first + 1 && i < endit && stringx.charAt(i) == ';') {
      String esc = stringx.substring(first + 1, i);
      Character c = escapes.get(esc);
      if (c != null) {
        value = c.charValue();
        hstring.append(value);
        return (i + 1);
      } else {
        // An unknown name such as "&foo;" keeps its '&', and the caller then copies the name and
        // ';' as plain text.
        hstring.append(stringx.charAt(start));
        return first + 1;
      }
    } else {
      hstring.append(stringx.charAt(start));
      return first + 1;
    }

  }

  /**
   * Decode HTML-encoded strings to the Unicode string.
   *
   * Entity escapes are used to represent a character number entity escape sequence required by
   * XML/HTML to represent different characters.
   *
   * @param inString
   *          HTML-encoded string
   * @return decoded Unicode string
   *
   */
  public static String decodeHTMLEncoding(String inString) {
    try {
      // Input with no well-formed reference is returned as the same object, untouched.
      if (!entityPattern.matcher(inString).find()) {
        return inString;
      }
      ReusableString hstring = new ReusableString(inString.length());
      int i = 0;
      int limit = inString.length();
      while (i < limit) {
        if (inString.charAt(i) == '&') {
          // replaceOneEntity always returns an index past i, so the loop advances.
          i = replaceOneEntity(inString, i, limit, hstring);
        } else {
          hstring.append(inString.charAt(i));
          i++;
        }
      }
      return hstring.toString();

    } catch (Exception e) {
      return inString;
    }
  }

}
