/*
 * Splits a raw HTTP header block into header name/value pairs. The one-argument constructor first
 * folds continuation lines into a single space. Tokens are then cut on CRLF by the general
 * delimiter scanner in nextToken, and nextHeader splits each token at its first colon. The scanner
 * keeps its read position, the start of the current token and how much of the delimiter it has
 * matched across calls, so tokens must be pulled in order; reset rewinds all three.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.httpclient.Header;

public class HttpHeaderTokenizer {
    
    /**
     * Matches header folding, a CRLF followed by one or more spaces or tabs, which marks a value
     * continued on the next line.
     */
    private static final String LWS_EXP = "\r\n[ \t]+";
    private static final String SP = " ";
    private static final String CRLF = "\r\n";
    
    private String text;
    private String delim;
    private int pos;
    private int start;
    /**
     * Set to -1 once the final segment has been returned; hasMoreTokens and nextToken both test
     * for that.
     */
    private int match; // number of delimiter chars matched so far
    
    public HttpHeaderTokenizer(String text) {
        // Example: "A: x\r\n  y\r\nB: z" becomes "A: x y\r\nB: z" before scanning, so a folded
        // value arrives as one token.
        this(text.replaceAll(LWS_EXP, SP), CRLF);
    }
    
    public boolean hasMoreHeaders() { return hasMoreTokens(); }
    
    public Header nextHeader() throws WebCrawlerException {
        String token = nextToken();
        // An empty token, such as the blank line ending a header block or the empty tail after a
        // final CRLF, yields null rather than a header, so callers must check for null.
        if ( token == null || token.length() == 0 )
            return null;
        // Splitting at the first colon keeps later colons in the value: "Host: a:80" gives name
        // "Host" and value "a:80".
        int pos = token.indexOf(':');
        if ( pos < 0 ) {
            throw LogUtil.getException(0, "separator-not-found \"" + token + "\"");  
        }
        String name = token.substring(0, pos).trim();
        String value = token.substring(pos+1).trim();
        return new Header(name, value);
    }
    
    public HttpHeaderTokenizer(String text, String delim) {
        this.text = text;
        this.delim = delim;
        pos = 0;
        start = 0;
        match = 0;
    }
    public void reset() {
        pos = 0;
        start = 0;
        match = 0;
    }
    /**
     * Stays true until the trailing segment after the last delimiter has been returned, so the
     * final call may yield an empty string.
     */
    public boolean hasMoreTokens() { return match >= 0; }
    public String nextToken() {
        if (match < 0) return null;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // Each character is compared with the delimiter character at index match; a full
            // delimiter is found when match reaches the delimiter length.
            if (delim.charAt(match)==c) {
                if (++match == delim.length()) {
                    // m is where the delimiter began. For "ab\r\ncd" with CRLF, reading '\n'
                    // leaves pos=4 and match=2, so m=2, the token is "ab" and the next token
                    // starts at 4.
                    int m = pos-match;
                    String s = text.substring(start,m);
                    start = pos;
                    match = 0;
                    return s;
                }
            }
        }
        // No further delimiter: the rest of the text from start is returned, possibly empty, and
        // the tokenizer is marked finished.
        match = -1;
        return text.substring(start);
    }
    
    /**
     * Reads a header file from a relative path and prints every parsed header, then prints the raw
     * tokens of a literal string that mixes lone CR and LF with CRLF.
     */
    public static void main(String[] args) throws Exception {
        
        File file = new File("com/ibm/es/wc/http/commons/headers.ini");
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(bytes);
        fis.close();
        
        try {
        HttpHeaderTokenizer hhf = new HttpHeaderTokenizer(new String(bytes));
            while(hhf.hasMoreHeaders()) {
                Header h = hhf.nextHeader();
                if ( h != null )
                    System.out.println("name=" + h.getName() + ", value=" + h.getValue());
            }
        } catch (WebCrawlerException e) {
            System.err.println(e.getErrorMessage());
            e.printStackTrace();
        }
        
        HttpHeaderTokenizer hhf = new HttpHeaderTokenizer("\rabc\r\ndef\r\n\r\nghi\n\r\r\n\r\n","\r\n");
        while(hhf.hasMoreTokens()) {
            System.out.println("token="+hhf.nextToken());
        }
    }
    
}
