package com.ibm.es.wc.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String util.
 */
public class Strings {

    /**
    * String version of an array of bytes.
    * @param bytes
    * @param maxElements
    */
    public static String bas(final byte[] bytes, final int maxElements) {
        if (bytes == null) {
            return ("null");
        } else if (bytes.length == 0) {
            return ("[]");
        } else {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            // A maxElements of zero or less makes count non-positive, and the index count - 1
            // below then throws.
            final int count = Math.min(bytes.length, maxElements);
            for (int i = 0; i < count - 1; i++) {
                buffer.append(bytes[i]).append(",");
            }
            buffer.append(bytes[count - 1]).append("]");
            return (buffer.toString());
        }
    }

    /**
    * Gets a string of space blanks.
    *
    * @param size - Number of blanks to return in a String object.
    *
    * @return String object containing size blanks
    */
    public static String bs(int size) {
        // The size is clamped to 0..99, so longer runs of blanks are never returned.
        if (size < 0) {
            size = 0;
        } else if (size > 99) {
            size = 99;
        }

        // Locks the array object that is about to be replaced, so two threads may hold different
        // locks after a swap.
        synchronized (s_blanks) {
            if (size >= s_blanks.length) {
                // Grows ten past the requested size to limit regrowth, never beyond 100 entries,
                // which still covers the 99 cap.
                final int max = Math.min(size + 10, 100);
                final String[] array = new String[max];

                // keep old blanks
                for (int i = 0; i < s_blanks.length; i++) {
                    array[i] = s_blanks[i];
                }

                final StringBuffer buffer = new StringBuffer();
                for (int i = s_blanks.length; i < max; i++) {
                    buffer.delete(0, buffer.length());
                    for (int j = 0; j < i; j++) {
                        buffer.append(" ");
                    }
                    array[i] = buffer.toString();
                }
                s_blanks = array;
            }
            return s_blanks[size];
        } // synchronized
    } // bs

    // Cached blank strings, grown on demand up to 100 entries
    static private String[] s_blanks = { "", " ", "  ", "   ", "    ", "     ", "      ", "       ",
            "        ", "         ", "          ", "           ", "            ",
            "             ", "              ", "               " /* 15 */
    };

    /**
    * White space or null? A string can be ruled null if its actually
    * filled with white spaces.
    */
    public static boolean isWSN(final String string) {
        return string == null ? true : string.trim().length() == 0;
    }

    /**
    * White space or null? A string can be ruled null if its actually filled with white spaces. In
    * addition to the original definition, this one takes back the trimmed string when the input
    * is not null.
    */
    public static boolean isWSN(final String string, final String[] trimmed) {
        if (string == null) {
            return true;
        }
        // The caller's array must have at least one slot; it is not written when the input is
        // null.
        trimmed[0] = string.trim();
        return trimmed[0] == null || trimmed[0].length() == 0;
    } // isWSN

    /**
    * Find the the n-th occurrence of the input character from a string.
    */
    public static int nthIndexOf(final String string, final char c, final int n) {
        if (string == null) {
            return -1;
        }
        int last = -1;
        // n of zero or less skips the loop and returns -1.
        for (int i = 0; i < n; i++) {
            if (last + 1 >= string.length()) {
                return -1;
            } else {
                final int current = string.indexOf(c, last + 1);
                if (current < 0) {
                    return -1 ;
                } else {
                    last = current;
                }
            }
        }
        return last;
    }

    /**
    * Verifies if there are at most <code>n</code> instances of the input character from a string.
    * @return The number of instances sought, if it is fewer or equal than <code>n</code> or -1
    */
    public static int nInstances(final String string, final char c, final int n) {
        if (string == null) {
            return 0;
        }
        final int max = n;
        int count = 0;
        int last = 0;
        // Scans at most n + 1 occurrences, so the cost stays bounded by n even for long strings.
        while (count <= max) {
            final int position = string.indexOf(c, last);
            if (position < 0) {
                return count;
            }
            count++;
            last = position + 1;
        }
        return -1;
    }

    public static boolean isPrintableCharacter(final String inString)
    {
        // Only inner characters are checked after trimming, so leading or trailing control
        // characters still pass.
        String s = inString.trim();
        boolean printable = true;
        for (int i=0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if ((c > 0x001F) && (c < 0x007F)) {
                continue;
            } else {
                printable = false;
                break;
            }
        }
        return printable;
    }

    /**
     * Checks that a header value contains only printable ASCII characters, CR, LF or tab.
     */
    public static boolean isHeaderCharacter(final String inString) {
        boolean printable = true;
        for (int i = 0; i < inString.length(); i++) {
            final char c = inString.charAt(i);
            // CR (0x0D), LF (0x0A) and tab (0x09) are allowed in addition to printable characters
            if ((c > 0x001F) && (c < 0x007F) || (c == 0x000D) || (c == 0x000A) || (c == 0x0009)) {
                continue;
            } else {
                printable = false;
                break;
            }
        }
        return printable;
    }

    /**
    * Like {@link #isPrintableCharacter(String)}, but the string is not trimmed first, so leading
    * and trailing characters are checked as well.
    * Parameter inString - a String that is to be evaluated to contain only printable characters
    * Return true ==> inString contains only printable characters false ==> inString contains at
    * least 1 non-printable character
    */
    public static boolean isURLPathCharacter(final String inString) {

        boolean printable = true;
        for (int i = 0; i < inString.length(); i++) {
            final char c = inString.charAt(i);
            if ((c > 0x001F) && (c < 0x007F)) { // Excludes control characters, DEL and
                // everything above 7-bit ASCII
                continue;
            } else {
                printable = false;
                break;
            }
        }
        return printable;
    }// isURLPathCharacter

    // ****************** getURLStringWithWildcard()
    // **************************************************************************
    /**
    * This method returns the expression in inURLWithWildCard with the regular expression meta
    * characters : <$()+.?[\]{|}> escaped, and the wildcard '*' turned into ".*". These
    * special regular expression characters are preceded by the escape meta character'\'.
    * Parameter inURLWIthWildCard - a String pattern with the wild card symbol '*' Return a String
    * pattern with the wild card symbol '*' and the escaped form of special regular expression
    * characters.
    */
    public static String getURLStringWithWildcard(final String inURLWithWildCard) {
        String resultString = null;
        // Null and empty input are returned unchanged.
        if ((inURLWithWildCard != null) && (inURLWithWildCard.length() != 0)) {
            final StringBuffer strBuf = new StringBuffer(256);
            char nextChar;
            for (int i = 0; i < inURLWithWildCard.length(); i++) { // Do a char by char check and
                // replace regular expression
                // special chars for any expr.
                nextChar = inURLWithWildCard.charAt(i);
                switch (nextChar) {
                case '(':
                case ')':
                case '[':
                case ']':
                case '{':
                case '}':
                case '\\':
                case '$':
                case '|':
                case '?':
                case '+':
                case '.': {
                    // Falls through to the default case, which appends the character itself after
                    // the backslash; for example "a.b*" becomes "a\.b.*".
                    strBuf.append("\\");

                } // Note: the absence of "break" is intentional
                // Characters not listed, including '^', pass through unescaped.
                default: {
                    strBuf.append(nextChar);
                    break;
                }
                case '*': { // The wildcard becomes ".*"
                    strBuf.append(".*");
                    break;
                }
                } // switch
            } // for
            resultString = new String(strBuf);

        } else {
            resultString = inURLWithWildCard;
        }
        return resultString;
    }// getURLStringWithWildcard

    // ----- split a string of words
    public static ArrayList split(final String string, final String delimeters) {
        final ArrayList list = new ArrayList();
        // A null string throws here; empty tokens between adjacent delimiters are dropped by the
        // tokenizer.
        final StringTokenizer st = new StringTokenizer(string, delimeters);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }
        return list;
    }

}
