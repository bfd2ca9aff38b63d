package com.ibm.es.wc.http.commons;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringParser {

    private static Pattern INT_EXPR = Pattern.compile("^[0-9]+");

    private String text;
    private String delim;
    private int pos;
    private boolean skipws;

    /**
     * Initializes StringParser with a string.
     * 
     * @param text
     */
    public StringParser(String text) {
        this.text = text;
        pos = 0;
        skipws = true;
        delim = null;
    }

    /**
     * Returns the current position of this string parser indicating the next
     * character to be fetched. If the end of string is reached, the position
     * number is equal to the length of the text.
     * 
     * @return
     */
    public int getCurrentPos() {
        return pos;
    }

    /**
     * Returns the remaining string from the current position. If the end of
     * string is reached, an empty string is returned.
     * 
     * @return
     */
    public String getRemainingString() {

        if (pos >= text.length())
            return "";

        int s = pos;
        pos = text.length();
        String str = text.substring(s);

        if (skipws)
            return str.trim();

        return str;
    }

    /**
     * Extract next word with fixed length and update the current position.
     * 
     * @return
     * @throws ParseException
     */
    public String getString(int len) throws ParseException {

        if ( (pos+len) > text.length() )
            throw new ParseException("StringParser error at "+ pos + ": " + text, pos);

        int s = pos;
        pos += len;
        String str = text.substring(s, pos);
        
        if (skipws)
            return str.trim();

        return str;
    }

    /**
     * Sets the flag for whether this will skip white spaces at the beginning,
     * end of the given strings.
     * 
     * @param b
     */
    public void setSkipWhiteSpaces(boolean b) {
        skipws = b;
    }

    public String getMatchedDelimiter() {
        return delim;
    }

    public String getNextWordDelimitedBy(String regex)
            throws ParseException {

        if (pos >= text.length()) {
            throw new ParseException("StringParser error at " + pos + ": " + text, pos);
        }

        if (skipws)
            consumeWhiteSpaces();

        String str = null;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text.substring(pos));

        if (matcher.find()) {
            str = text.substring(pos, pos + matcher.start());
            delim = matcher.group();
            pos += matcher.end();
        } else {
            throw new ParseException("StringParser error at " + pos + ": "
                    + text, pos);
        }

        return str;
    }

    public int getNextNumbersAsInt() throws ParseException {

        if (pos >= text.length()) {
            throw new ParseException("StringParser error at " + pos + ": "
                    + text, pos);
        }

        if (skipws) consumeWhiteSpaces();

        int n;
        Matcher matcher = INT_EXPR.matcher(text.substring(pos));
        if (matcher.find()) {
            pos += matcher.end();
            n = Integer.parseInt(matcher.group());
        } else {
            throw new ParseException("StringParser error at " + pos + ": "
                    + text, pos);
        }

        return n;

    }

    public String getNextWordMatchedWith(String regex) throws ParseException {

        if (pos >= text.length()) {
            throw new ParseException("StringParser error at " + pos + ": "
                    + text, pos);
        }

        if (skipws) consumeWhiteSpaces();

        String matchedWord = null;
        if ( !regex.startsWith("^") )
            regex = "^" + regex;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text.substring(pos));
        if ( matcher.find()) {
            pos += matcher.end();
            matchedWord = matcher.group();
        } else {
            throw new ParseException("StringParser error at " + pos + ": "
                    + text, pos);
        }

        return matchedWord;
    }
    
    /**
     * 
     * @param pairRegex
     * @param delim
     * @return pair of word and its associated value
     * @throws ParseException
     */
    public String[] getNameValuePair(String pairRegex, String delim)
        throws ParseException {
        
        String nvpair = getNextWordDelimitedBy(delim);
        Pattern pattern = Pattern.compile(pairRegex);
        Matcher matcher = pattern.matcher(nvpair);
        String name = nvpair;
        String value = null;
        if (matcher.find()) {
            name = nvpair.substring(0, matcher.start()).trim();
            value = nvpair.substring(matcher.end()).trim();
        }
        
        return new String[] {name, value};
    }

    /**
     * Increase the current position if the text has white space characters at
     * the current position.
     */
    public void consumeWhiteSpaces() {

        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    public boolean hasMoreText() {
        if (skipws)
            consumeWhiteSpaces();

        return (pos < text.length());
    }

    public boolean testNextWordMatchedWith(String regex) {
        if (pos >= text.length()) {
            return false;
        }

        if (skipws) consumeWhiteSpaces();

        if ( !regex.startsWith("^") )
            regex = "^" + regex;
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text.substring(pos));
        return matcher.find();
    }

    public static void main(String[] argv) throws ParseException {

        StringParser sp = new StringParser(
                "Cookie2   (\t10, 0 )\tname=value; Domain=crawler.example;Path=/;Max-Age=3600;  Secure,http://url.com/path");
        System.out.println(sp.getNextWordMatchedWith("Cookie"));
        int version = sp.getNextNumbersAsInt();
        System.out.println("version:" + version);
        sp.getNextWordDelimitedBy("\\)");
        String[] pair = sp.getNameValuePair("=", ";|,");
        System.out.println("name:" + pair[0] + ", value:" + pair[1]);
        while (sp.hasMoreText()) {
            if ( ",".equals( sp.getMatchedDelimiter() ) )
                break;
            pair = sp.getNameValuePair("=", ";|,");
            System.out.println("name:" + pair[0] + ", value:" + pair[1]);
        }
    }
}
