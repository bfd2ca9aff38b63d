/*
 * Hands out HTMLParser instances through the inherited Pool get and put calls, casting each result
 * back to HTMLParser, while newPoolObject builds a plain new parser for the base class.
 */
package com.ibm.es.wc.uf;

import com.ibm.es.wc.ds.Pool;
import com.ibm.es.wc.pars.html.HTMLParser;

public class HTMLParserPool extends Pool {

  public HTMLParser borrowParser() throws InterruptedException {
    return (HTMLParser)get();
  }

  public void returnParser(HTMLParser c_par) {
    put(c_par);
  }

  /** 
   * HTMLParserPool:newPoolObject() creates a new HTMLParser and
   * returns it.
   */
  public Object newPoolObject()
  {
    HTMLParser par;
    
    par = new HTMLParser();
    
    return par;
  }
}
