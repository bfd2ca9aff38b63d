/*
 * Extracts attribute name/value pairs from the text of an HTML tag using a table-driven state
 * machine. Each character is classed through typeDic. The states and actions tables, both indexed
 * by current state and class, then give the next state and what to record. Scanning starts at a
 * caller-given index and stops after a '>' that is not inside a value, or at the end of the
 * string, and returns the index reached. Both parseAttributes overloads share this logic; the one
 * taking an HTMLParse also reports input that ends inside a quote or a value.
 */
package com.ibm.es.wc.pars.html;

import java.util.Vector;

public class HTMLAttribute {
	
	/**
	 * Covers only codes 0 to 255; the parsers class any higher char as SYMBOL before indexing.
	 */
	static int typeDic[]; // map from character to type of character
	private static final int SYMBOL = 0;
	private static final int EQUAL = 1;
	private static final int SPACE = 2;
	private static final int QUOTE = 3;
	private static final int ENDTAG = 4;
	
	static {
		typeDic = new int[256];
		for (char i = 0; i < 256; i++) {
			if (Character.isWhitespace(i)) {
				typeDic[i] = SPACE;
			}
			else {
				typeDic[i] = SYMBOL;
			}
		}
		typeDic['='] = EQUAL;
		typeDic['>'] = ENDTAG;
		typeDic['\"'] = typeDic['\''] = QUOTE;
	}
	
	private static final int BNAME = 0;
	private static final int INNAME = 1;
	private static final int BEQ = 2;
	private static final int BVAL = 3;
	private static final int ENDATTR = 4;
	
	// next state, indexed by current state and character type
	private static int states[][];
	
	static {
		// Rows are BNAME, INNAME, BEQ and BVAL; columns are the character classes in the order
		// SYMBOL, EQUAL, SPACE, QUOTE, ENDTAG. ENDATTR has no row because the loop stops on it.
		states = new int[][]{
				{INNAME, BNAME, BNAME, BNAME, ENDATTR},
				{INNAME, BVAL, BEQ, BNAME, ENDATTR},
				{INNAME, BVAL, BEQ, BNAME, ENDATTR},
				{BNAME, BNAME, BVAL, BNAME, ENDATTR}
		};
	}
	
	
	private static final int NOP = 0;
	private static final int STARTNAME = 2;
	private static final int SKIPQUOTE = 1;
	private static final int ENDNAME = 3;
	private static final int GETVAL = 4;
	private static final int RETURN = 5;
	
	// action to perform, indexed by current state and character type
	static private int actions[][];
	
	static {
		// A name followed by space leads to BEQ, where a new name restarts the name and drops the
		// first without a value; only GETVAL in BVAL adds a pair.
		actions = new int[][]{
				{STARTNAME, NOP, NOP, SKIPQUOTE, RETURN},
				{NOP, ENDNAME, ENDNAME, SKIPQUOTE, RETURN},
				{STARTNAME, NOP, NOP, SKIPQUOTE, RETURN},
				{GETVAL, NOP, NOP, GETVAL, RETURN}
		};
	}
	
	/**
	 * Example: " href=\"x.html\">" from index 0 adds "href" then "x.html" and returns 15, one past
	 * the '>'. Pairs are inserted from vector index 0 onward, ahead of anything the vector already
	 * held, and a name with no value adds nothing. When the input runs out, the result can be one
	 * past the string length.
	 */
	static int parseAttributes(String htmlStr, int nextIndex, Vector<String> attributes) {
		
		int i = nextIndex;
		int attindx = 0;
		char quote;
		
		int lastS = -1, startN = -1, endN = -1, nlast = -1;
		
		int state = 0;
		int nextstate = 0;
		int action = 0;
		int tidx = 0;
		while ((i < htmlStr.length()) && (state != ENDATTR)) {
			char ch = htmlStr.charAt(i);
			
			if (ch < 256) {
				tidx = typeDic[ch];
			}
			else {
				tidx = SYMBOL;
			}
			
			nextstate = states[state][tidx];
			action = actions[state][tidx];
			switch (action) {
/*----------------------------*/
			case SKIPQUOTE:
				// A quote outside a value is skipped up to its match; the look-ahead for '>' reads
				// one char past i while that char is inside the string.
				quote = htmlStr.charAt(i++);
				for (; (i < htmlStr.length()); i++) {
					if (htmlStr.charAt(i) == quote) break;
					if (i + 1 < htmlStr.length() && htmlStr.charAt(i + 1) == '>') break;
				}
				if (i == htmlStr.length()) {
					// unterminated quote is not reported by this variant
				}
				break;
/*----------------------------*/
			case STARTNAME:
				startN = i;
				break;
/*----------------------------*/
			case ENDNAME:
				endN = i;
				break;
/*----------------------------*/
			case GETVAL: {
				int valStart = 0, valEnd = 0, valLen;
				if (tidx == QUOTE) {
					// The closing quote is left at i, so the step at the loop foot moves past it.
					quote = htmlStr.charAt(i++);
					// ACTION SKIPQUOTE won't be invoked here
					valStart = i;
					for (; i < htmlStr.length(); i++) {
						if (htmlStr.charAt(i) == quote) break;
					}
					valEnd = i;
				}
				else {
					valStart = i;
					for (; i < htmlStr.length(); i++) {
						// An unquoted value stops at whitespace, a quote or '>', but not at '=',
						// so "a=b=c>" gives the value "b=c".
						if (htmlStr.charAt(i) <= 255 && typeDic[htmlStr.charAt(i)] >= SPACE) break;
					}
					valEnd = i;
					// Stepping back leaves the terminator to be read next in BNAME, so a '>' still
					// ends the scan.
					if (i < htmlStr.length()) i--;
				}
				valLen = valEnd - valStart;
				
				// A value that reaches the end of the input, quoted or not, is not kept.
				if (i != htmlStr.length()) {
					// keep both parameter&value
					attributes.add(attindx++, htmlStr.substring(startN, endN).toLowerCase());
					attributes.add(attindx++, htmlStr.substring(valStart, valLen + valStart));
				}
				break;
			}
/*----------------------------*/
			default:
				// nothing to do for this action
				break;
			}
			state = nextstate;
			i++;
		}
		nextIndex = i;
		
		return nextIndex;
	}
	
	static int parseAttributes(HTMLParse scanner, String htmlStr, int nextIndex, Vector<String> attributes) {
		
		int i = nextIndex;
		int attindx = 0;
		char quote;
		
		int lastS = -1, startN = -1, endN = -1, nlast = -1;
		
		int state = 0;
		int nextstate = 0;
		int action = 0;
		int tidx = 0;
		while ((i < htmlStr.length()) && (state != ENDATTR)) {
			char ch = htmlStr.charAt(i);
			
			if (ch < 256) {
				tidx = typeDic[ch];
			}
			else {
				tidx = SYMBOL;
			}
			
			nextstate = states[state][tidx];
			action = actions[state][tidx];
			switch (action) {
/*----------------------------*/
			case SKIPQUOTE:
				quote = htmlStr.charAt(i++);
				for (; (i < htmlStr.length()); i++) {
					if (htmlStr.charAt(i) == quote) break;
					if (i + 1 < htmlStr.length() && htmlStr.charAt(i + 1) == '>') break;
				}
				// i reaches the length only when neither a closing quote nor a following '>' was
				// found.
				if (i == htmlStr.length()) {
					// unterminated quote
					scanner.setStatus(1);
					scanner.addMessage(1073743901, 335544424);
				}
				break;
/*----------------------------*/
			case STARTNAME:
				startN = i;
				break;
/*----------------------------*/
			case ENDNAME:
				endN = i;
				break;
/*----------------------------*/
			case GETVAL: {
				int valStart = 0, valEnd = 0, valLen;
				if (tidx == QUOTE) {
					quote = htmlStr.charAt(i++);
					// ACTION SKIPQUOTE won't be invoked here
					valStart = i;
					for (; i < htmlStr.length(); i++) {
						if (htmlStr.charAt(i) == quote) break;
					}
					valEnd = i;
				}
				else {
					valStart = i;
					for (; i < htmlStr.length(); i++) {
						if (htmlStr.charAt(i) <= 255 && typeDic[htmlStr.charAt(i)] >= SPACE) break;
					}
					valEnd = i;
					if (i < htmlStr.length()) i--;
				}
				valLen = valEnd - valStart;
				
				if (i != htmlStr.length()) {
					// keep both parameter&value
					attributes.add(attindx++, htmlStr.substring(startN, endN).toLowerCase());
					attributes.add(attindx++, htmlStr.substring(valStart, valLen + valStart));
				}
				else {
					// value runs to the end of the input
					scanner.setStatus(1);
					scanner.addMessage(1073743901, 335544424);
				}
				break;
			}
/*----------------------------*/
			default:
				// nothing to do for this action
				break;
			}
			state = nextstate;
			i++;
		}
		nextIndex = i;
		
		return nextIndex;
	}
	
}
