package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.pars.html.HTMLParser;

import java.util.Stack;

public class HTMLParserPool {
    // Static Definitions
    //
    static private Logger logger = LogManager.instance().getLogger(
			HTMLParserPool.class);

	/**
	 * These are static, so every HTMLParserPool instance shares one pool. The count includes
	 * parsers that are currently borrowed.
	 */
	static private int s_parserCount = 0;

	static private Stack<HTMLParser> s_parserPool = new Stack<HTMLParser>();

	static private Object s_parserPoolLock = new Object();

	public HTMLParserPool(){
	}
	
	public HTMLParser borrowParser(){
		HTMLParser parser = null;

		synchronized (s_parserPoolLock) { // Get or create a parser to use
			// to parse the HTML
			if (s_parserPool.empty()) {
				// The pool has no upper bound; a new parser is created whenever none is free.
				parser = new HTMLParser();
				s_parserCount++;
			} else {
				parser = s_parserPool.pop();
			}			
		}

		return parser;
	}
	
	public void returnParser(HTMLParser parser){
        // Release the HTML parser back into the pool for use by another
        // thread
        synchronized (s_parserPoolLock) {
            // A null is ignored so callers can return the parser from a finally block even when
            // borrowing failed.
            if(parser != null){
                s_parserPool.push(parser);    
            }
            logger.debug(1073743408, "Parser pool size: "+ s_parserPool.size());
        }
	}
}
