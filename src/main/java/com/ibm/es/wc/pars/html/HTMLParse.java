package com.ibm.es.wc.pars.html;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.oss.Message;
import com.ibm.es.oss.MessageList;
import com.ibm.es.wc.pars.doc.Field;
import com.ibm.es.wc.pars.doc.Fragment;
import com.ibm.es.wc.pars.doc.Link;
import com.ibm.es.wc.pars.util.ReusableString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class HTMLParse
{
  private static Logger logger = LogManager.instance().getLogger(HTMLParse.class);

  public final static int REG_TYPE=0;
  public final static int MID_TYPE=1;
  public final static int STRONG_TYPE=2;
  public final static int TITLE_TYPE=3;
  public final static int N_TYPES=4;
  
  public final static int STATUS_OK = 0;
  public final static int STATUS_ERROR = 1;
  private final static String[] statusString = { "STATUS_OK", "STATUS_ERROR"};

  String title;
  String redirectURL;
  ArrayList<Link> links;
  ArrayList<String> frames;
  ArrayList<Fragment> fragments;
  String base;
  ArrayList<Field> fields;
  String encoding;
  Vector<String> attributeVec;
  long date;
  HTMLParsingResult result;

  int status = STATUS_OK;
  MessageList messageList = null;
  Message message;
  String url;
  private HTMLParser parser;
  private String initialEncoding;
  
  boolean checkEncoding;

  static int[] typeDic = new int[256];

  final static int NOTAG=0;
  final static int ESC=1;
  final static int TAG=2;
  final static int ENDREF=3;
  final static int ENDTAG=3;
  final static int COMMENT=4;


  final static String ATOM_TAG = "Atom";
  final static String RSS_TAG = "RSS";
  final static String FEED_TAG = "FEED";
  final static String RSS_IMAGE_START_TAG = "image";
  final static String RSS_IMAGE_END_TAG = "/image";

  public static final int RSS_TAG_ITEM = 1;
  final static String ATOM_ENTRY="entryAtom";
  final static String RSS_ITEM="itemRSS";

  static {
    // Builds the character classes. Every value below ENDTAG (NOTAG, ESC, TAG) continues a tag
    // name. Whitespace, '#', '>', '"' and '!' (COMMENT=4) all end it, so the order of these
    // constants matters.
    for (char c=0;c<256;c++)
      if (Character.isWhitespace(c))
	typeDic[c]=ENDREF;
      else
	typeDic[c]=NOTAG;
    typeDic['&']=ESC;
    typeDic['<']=TAG;
    typeDic['#']=ENDREF;
    typeDic['>']=ENDREF;
    typeDic['\"']=ENDREF;
    typeDic['!']=COMMENT;
  }
  /**
   * Constructor.
   * You can get address of link in html. You can get text ignoring tag.
   * You can get title of document.
   * @param html html document as String
   * @param url url of document
   * @param parser parser object. The object has a list of tag objects.
   * @param initialEncoding encoding used to build html by conversion of bytes into a String
   * @param checkEncoding true if we have to check encoding.
   */
  public HTMLParse(String html, String url, HTMLParser parser, String initialEncoding, boolean checkEncoding) throws EncodingException
  {
    this(html, url, parser, initialEncoding, checkEncoding, null);
  }
  
  /**
   * Constructor.
   * You can get address of link in html. You can get text ignoring tag.
   * You can get title of document.
   * @param html html document as String
   * @param url url of document
   * @param parser parser object. The object has a list of tag objects.
   * @param initialEncoding encoding used to build html by conversion of bytes into a String
   * @param checkEncoding true if we have to check encoding.
   * @param messageList messages to alert.
   */
  public HTMLParse(String html, String url, HTMLParser parser, String initialEncoding, boolean checkEncoding, MessageList messageList) throws EncodingException
  {
    this.parser = parser;
    this.url = url;
    this.initialEncoding = initialEncoding;
    this.checkEncoding = checkEncoding;
    this.messageList = messageList;

    title = null;
    links = new ArrayList<Link>();
    frames = new ArrayList<String>();
    fragments = new ArrayList<Fragment>();
    fields = new ArrayList<Field>();
    base = null;
    attributeVec = new Vector<String>(32,32);
    // Values are in seconds. For example, daily = 86400 and monthly assumes 30 days = 2592000.
    updatePeriods.put("hourly", (int) 60*60);
    updatePeriods.put("daily", (int) 60*60*24);
    updatePeriods.put("monthly", (int)60*60*24*30);
    updatePeriods.put("yearly", (int) 60*60*24*365);
    rssItems = new ArrayList<RSSItem>();

	// The result is sized from the input length, since extracted text is not expected to grow
	// beyond it.
	result =new HTMLParsingResult(html.length());

    // Without checking, the encoding used to build the string is taken as final. Otherwise it
    // stays null until a tag sets it.
    if (!checkEncoding)
      encoding = initialEncoding;

    // The appended '>' is a sentinel: it stops the tag-name scan in parse at the end of the text.
    // Since parse only walks up to length-1, the sentinel itself is never copied as text.
    parse(html + ">" );
  }



    /**
     * NONE until the first "html" tag is seen. A feed is recognised only while the type is still
     * NONE.
     */
    private enum DocType {NONE, HTML, RSS };
    

  /**
   * Parse text
   * @param html text to parse.
   */
  private void parse(String html) throws EncodingException
  {
   boolean feedFlag = false;
	  
    int esctmp, curI = 0;
    int textProcessed=0;
    int textAdded=0;
    int textEchoType=REG_TYPE;
    int tagStart;
    HTMLTag tag;
    int max=html.length()-1;
    boolean inImage = false;
	DocType docType = DocType.NONE;

    try {
	// max is length-1, so the sentinel '>' added by the constructor is never read as document
	// text.
	while ( curI <max  ) {
	  // Characters above 255 are outside typeDic and are always treated as plain text.
	  if (html.charAt(curI) > 255)
	    esctmp=0;
	  else
	    esctmp=typeDic[html.charAt(curI)];
	  switch( esctmp ) {
	  case TAG:
	    tag=parser.defaultTagAction;
	    curI++;
	    // Scans the tag name up to the first character whose class is ENDTAG or higher. Characters
	    // above 255 are always part of the name.
	    for (tagStart=curI;( html.charAt(tagStart)>255) || (typeDic[html.charAt(tagStart)]<ENDTAG);tagStart++);
	    // For "<!--" the name start skips past "!--", so the comment tag is looked up as an empty
	    // name. For any other "<!" only the '!' is skipped.
	    if(html.charAt(tagStart)=='!')
	      {
		tagStart++;
		if(html.charAt(tagStart)=='-')
		  if(html.charAt(tagStart+1)=='-')
		    {
		      tagStart = tagStart+2;
		    }
	      }
	    // If the name is empty, tag keeps parser.defaultTagAction instead of a lookup.
	    if(tagStart>curI) {
	      String tagName = html.substring(curI,tagStart).toLowerCase();

		// inside a feed, "<!" (e.g. a CDATA section) is copied as text instead of being parsed as a tag
		if (rssVersion > 0.0 && tagName.equals("!"))
	    {
		    result.append(html.charAt(curI));
		    textAdded++;
		 	curI++;
		 	break;
		}else if (docType == DocType.NONE && "html".equals(tagName))
			docType = DocType.HTML;
		else if (docType == DocType.NONE && "rss".equals(tagName))
			rssVersion = 0.9;
		else if (docType == DocType.NONE && "rdf:rdf".regionMatches(0, tagName, 0, 7)) {
			/*
			 * The RDF format also uses <image </image> blocks to point to
			 * an image that should not be interpreted as real content.
			 * This is combined with checking in the following if statements. 
			 */
			rssVersion = 1.0;
		}
		else if (docType == DocType.NONE && "feed".equals(tagName)) {
				// 100.0 marks an Atom feed. feedFlag then selects the Atom suffix below, while any
				// positive rssVersion switches on feed handling.
				rssVersion = 100.0;
				feedFlag = true;
		}
			
		// Inside a feed, tags between image and /image are flagged so the tag object can tell this
		// content from real text.
		if (rssVersion > 0.0) {
		    if (RSS_IMAGE_START_TAG.equals(tagName)) {
			inImage = true;
		    }
		    else if (RSS_IMAGE_END_TAG.equals(tagName)) {
			inImage = false;
		    }

		    // Tag names are suffixed by feed kind before lookup. For example, "item" becomes
		    // "itemRSS" in RSS, "itemFEED" in RDF, and "entry" becomes "entryAtom" in Atom, so
		    // parser.get finds feed-specific handlers.
		    tagName += (feedFlag) ?  ATOM_TAG : 
			        (rssVersion == 1.0) ? FEED_TAG : RSS_TAG;

		    // Set the tagType to know if it is a tag rss item.
		    if (ATOM_ENTRY.equals(tagName) || 
			RSS_ITEM.equals(tagName)||
			("itemFEED").equals(tagName)) {
			// An item or entry ends any open image block and marks the document as holding feed
			// items.
			inImage = false;
			tagType = RSS_TAG_ITEM;            			        	
		    }
		}
	      tag = parser.get(tagName);
	      // see if we are in a RSS image set
	      tag.setRSSImage(inImage);

	    }
	    // perform returns the index where scanning resumes and may append text to result itself.
	    curI=tag.perform(this,tagStart,html,result);
	    // a newEchoType of 4 keeps the current fragment open
	    if (tag.newEchoType!=4) {
	      // Closes the text range [textProcessed, textAdded) as one fragment with the echo type
	      // that was active while it was collected. An empty range adds nothing.
	      if(textAdded>textProcessed) {
		// singleValue is false when either side of the boundary has echo type ESC.
		boolean singleValue = (textEchoType != ESC && tag.newEchoType != ESC);
		fragments.add(new Fragment(result.getValue(), textProcessed, textAdded, textEchoType, singleValue));
		textProcessed=textAdded;
	      }
	      textEchoType=tag.newEchoType;
	    }
	    // Resyncs the counter with result, because the tag may have appended text.
	    textAdded=result.length();
	    break;

	  // copy text
	  default :
	    result.append(html.charAt( curI ));
	    textAdded++;
	    curI++;
	    break;

	  // copy escaped
	  case ESC :
        // Returns the index after the entity. The counter is advanced by one, which matches result
        // only when exactly one character was appended.
        curI = HTMLEntities.replaceOneEntity(html , curI, max ,result);
		    ++textAdded;

	    break;
	  }

	} // while

	// Flushes text left after the last tag as a final fragment.
	if (textAdded>textProcessed ) {
	  fragments.add(new Fragment(result.getValue(),textProcessed,textAdded, textEchoType, true));
	}
      } catch (EncodingException e) {
    	  // EncodingException is passed up so the caller can decode the bytes again with the
    	  // reported encoding. Any other failure is only logged, and whatever was parsed so far is
    	  // kept.
    	  throw e;
      } catch ( Exception s ) {
    	int messageNum = 385877378;
      	Object[] messageParams = new Object[2];
      	messageParams[0] = s.getMessage();
      	messageParams[1] = url;
      	com.ibm.es.crawler.utilities.logging.Message msg = new com.ibm.es.crawler.utilities.logging.Message(messageNum,335544349,messageParams);
      	logger.error(msg);
      }
  }

  Vector<String> getAttributeVector()
  {
    return attributeVec;
  }

  HTMLParser getParser() {
    return parser;
  }

  void addMessage(int messageNumber, int messageDetail) {

    // Without a message list, warnings are dropped.
    if (messageList == null)
      return;

    // One Message instance is created on first use and then reused for every later call.
    if (message == null)
      message = new Message();

    message.setMessage(Message.LevelWarning,messageNumber, messageDetail);
    message.addArgument(url);
    messageList.addMessage(message);

  }

  /**
   * Return title of the document.
   * @return title of the document.
   */
  public String getTitle() {
    return title;
  }

  /**
   * return text of document. A tag is removed.
   * @return text of document. A tag is removed.
   */
  public String getText() {
    return result.toString();
  }

  public ReusableString getAsReusableString() {
    return result;
  }

  /**
   * return link of document.
   * @return link of document.
   */
  public ArrayList<Link> getLinks() {
    return links;
  }

  /**
   * return frames of document.
   * @return frames of document.
   */
  public ArrayList<String> getFrames() {
    return frames;
  }

  /**
   * return fragments of document.
   * @return fragments of document.
   */
  public ArrayList<Fragment> getFragments() {
    return fragments;
  }

  /**
   * Set base url.
   * Anchors are removed from url.
   * @param bse base url
   */
  public void setBase( String bse ) {
    // Drops everything from the last '#'. For example, "a/b.html#top" becomes "a/b.html". A null
    // argument yields a null base.
    String b=null;

    if( bse != null ) {
	int p=bse.lastIndexOf('#');
	if(p==-1)
	  b = bse;
	else
	  b= bse.substring(0,p);
      }
    base = b;
  }

  /**
   * Get base url
   * @return base url
   */
  public String getBase() {
    return base;
  }

  /**
   * Add <Meta Field
   * @param f <Meta Field
   */
  public void addField( Field f ) {
    fields.add(f);
  }
  /**
   * Get fields.
   * @return fields.
   */
  public ArrayList<Field> getFields() {
    return fields;
  }

  /**
   * Get the Encoding.
   */
  public String getEncoding() {
    return encoding;
  }
  
  /**
   * Set the Encoding.
   */
  public void setEncoding(String encoding) {
      this.encoding = encoding;
  }


  protected String getInitialEncoding() {
    return initialEncoding;
  }

  /**
   * set the redirect URL
   */
  public void setRedirectURL(String redirectURL)
  {
    this.redirectURL = redirectURL;
  }
  /**
   * Get the redirect URL
   */
  public String getRedirectURL()
  {
    return redirectURL;
  }
  /**
   * Set date.
   * @param date date.
   */
  public void setDate(long date) {
    this.date = date;
  }
  /**
   * Get date.
   */
  public long getDate() { return date; }

  /**
   * Get the rss Version
   */
  public double getRSSVersion()
  {
    return rssVersion;
  }

  public String getURL()
  {
	return url;
  }
	
  private void print(BufferedWriter out)
  {
    String s;
    int f, t;
    char text[];

    try {
    	//print title
    	out.write("printing the title");
    	out.newLine();
      if (getTitle() == null) {
        out.write(""); 
        out.newLine();
      }
      else {
        out.write(getTitle());
        out.newLine();
      }
      
      //print the base
      if (getBase() == null) {
        out.write("printing the base: "); 
        out.newLine();
      }
      else {
        out.write("printing the base: " + getBase());
        out.newLine();
      }

      out.newLine();
      out.newLine();
      out.write("Printing the text:");
      out.newLine();
      out.newLine();
      
      //print text of doc
      out.write(getText());
      out.newLine();
      out.newLine();
      out.write("Printing the Links:");
      out.newLine();
      out.newLine();
      
      
      //print links
      ArrayList v=getLinks();
      for( int i=0;i<v.size();i++) {
        Link l=(Link)v.get(i);
        out.write(l.getRelativeAddress()+
          " : \""+l.getAnchorText()+"\"");
        out.newLine();	
      }
      out.newLine();
      out.newLine();
      out.write("Printing the Frames:");
      out.newLine();
      out.newLine();

      //print Frames
      v=getFrames();
      for( int i=0;i<v.size();i++) {
        out.write((String)v.get(i));
        out.newLine();	
      }
      
      //print metas
      out.newLine();
      out.newLine();
      out.write("Printing the metas:");
      out.newLine();
      out.newLine();
      
      v=getFields();
      for( int i=0;i<v.size();i++) {
        out.write(((Field)v.get(i)).toString());
        out.newLine();
      }

      out.newLine();
      out.newLine();
      out.write("Printing the fragments:");
      out.newLine();
      out.newLine();
      //print fragments.
      v=getFragments();
      for( int i=0;i<v.size();i++) {
        Fragment fr=(Fragment)v.get(i);
        f=fr.getFragmentStart();
        t=fr.getFragmentEnd();
        text = fr.getText();
        if(t>f) {
          s=new String(text,f,t-f);
          out.write("(" + f + ":" + t + ") " + s + " " + fr.getType() + " " +
            fr.isSentenceEnded());
          out.newLine();
        }
      }
      out.newLine();

    } catch ( Exception e ) {
      System.err.println("Exception in html parse url = " + url);
        System.err.println( e );
    }

  }

  public int getStatus()			{ return status; };
  /**
   * status indexes statusString, so it must stay 0 or 1.
   */
  public String getStatusString()	{ return statusString[status]; };
  void setStatus(int status)		{ this.status = status; };

  /**
   * Test method; run without arguments to print the usage.
   * @param args command line options
   */
  public static void main( String[] args )
  {
	byte buffer[] = new byte[200000];
    FileInputStream fin;
    String fname[] = null;
    String fnameOut = null;
	int r =0;
    long t1 = 0;
    HTMLParse html = null;
    String iFileOrDirectory = null;
    String oDirectory = null;
    int numberOfTimes = 1;
    boolean noprint = false;
	boolean log = false;
	MessageList messageList = null;
	  
    String usage = "-in input directory or file\n" +
    "-out output directory (System.out if not defined)\n";
    usage += "-noprint \n";
    usage += "-num number of times to run each file for time measurement\n";
	  
	if (args.length < 1) {
	  System.err.println(usage);
	  return;
	}

	for (int i = 0; i < args.length; i++) {

	  if (args[i].equals("-in")) {
	    if (i == args.length-1) {
	      System.err.println(usage);
	      return;
	    }
	    i++;
	    iFileOrDirectory = args[i];
	  }
	  
	  else if (args[i].equals("-out")) {
	    if (i == args.length-1) {
	      System.err.println(usage);
	      return;
	    }
	    i++;
	    oDirectory = args[i];
	  }
	  
	  else if (args[i].equals("-num")) {
	    if (i == args.length-1) {
	      System.err.println(usage);
	      return;
	    }
	    i++;
	    numberOfTimes = Integer.parseInt(args[i]);
	  }

	  else if (args[i].equals("-noprint")) {
	    noprint = true;
	  }

	  else if (args[i].equals("-log")) {
	    log = true;
	  }

	  else {
	    System.err.println("Found " + args[i]);
	    System.err.println(usage);
	    return;
	  }
	}

	if (iFileOrDirectory == null) {
	  System.err.println(usage);
	  return;
	}
	
	System.err.println("inputDirectoryOrFile = " + iFileOrDirectory);
	System.err.println("outputDirectory = " + oDirectory);
	System.err.println("noprint = " + noprint);
	System.err.println("numberOfTimes = " + numberOfTimes);
	System.err.println("log = " + log);
	
	// initialize the list of files or url to
	// parse
	try {
	  File f = new File(iFileOrDirectory);
	  if (f.isDirectory()) {
		String[] tmp = f.list();
		fname = new String[tmp.length];
		for (int i=0; i<tmp.length; i++) {
			// In a directory, only names containing ".htm" get an entry. The others stay null and
			// are skipped when writing output.
			if (tmp[i].indexOf(".htm") != -1) {
			  fname[i] = iFileOrDirectory + File.separator + tmp[i];
			}
		}
		Arrays.sort(fname);
	  }
	  else {
		fname = new String[1];
		fname[0] = iFileOrDirectory;
	  }
	} catch (Exception s) {
	  System.err.println(s);
	}

	if (log)
	  messageList = new MessageList();

	for ( int j=0; j < fname.length; j++ ) {
		boolean checkEncoding = true;
	  	
    	//read file
		try {
			fin = new FileInputStream(fname[j]);
			r=fin.read(buffer);
			if (r < 0)
				r = 0;
			fin.close();
		} catch ( Exception s ) {
			System.err.println( s );
		}

		String tmp = null;  
	  	// create string for parsing.
        String encoding = "ISO-8859-1";
        String text = null;

        try { 
        	// Bytes are first read as ISO-8859-1 so that every byte maps to one character before
        	// the real encoding is known.
        	tmp = new String(buffer,0,r,encoding);
        } catch (UnsupportedEncodingException e) {
          	tmp = new String(buffer,0,r);
        }
	  
        // Trim text to make sure html is no longer than 200 000 characters.
        if ( tmp.length() > 200000 )
          tmp = tmp.substring(0, 200000);
	  
        text = String.valueOf(tmp);
        for ( int k=0; k < numberOfTimes; k++ ) {

    	  long start = System.currentTimeMillis();
    	  
          try {
        	// On EncodingException the same bytes are decoded again with the reported encoding and
        	// parsed once more. If that encoding is unsupported, ISO-8859-1 is used and checking
        	// is turned off so no second exception is expected.
        	html = new HTMLParse(text, fname[j],new HTMLParser(), encoding, checkEncoding, messageList);
          } catch (EncodingException e) {
            encoding = e.getEncoding();
        	tmp = null;  
	  	      // create string for parsing.
        	try { 
        	  tmp = new String(buffer, 0, r, encoding);
            } catch (UnsupportedEncodingException er) {
            	encoding = "ISO-8859-1";
            	checkEncoding = false;
            	tmp = new String(buffer,0,r);
            }

			// Trim text to make sure html is no longer than 200 000 characters.
			if ( tmp.length() > 200000 )
			  tmp = tmp.substring(0, 200000);
	  
          	try {
			  text = String.valueOf(tmp);
          	  html = new HTMLParse(text, "url not known", new HTMLParser(), encoding, checkEncoding, messageList);
          	} catch (EncodingException ee ) {
          	  // keep the previous parse result
          	}
          }
          t1 += System.currentTimeMillis() - start;
		  System.out.println("Status = " + html.getStatusString());
        }

        if (fname[j] != null) {
          // name of the file without the .htm extension
          int i = fname[j].lastIndexOf(File.separator);
          if (i == -1)
        	i = 0;
          // Output name runs from the last separator up to ".htm". For example, "d/x.htm" gives
          // "/x", which is appended after oDirectory and a separator.
          int end = fname[j].indexOf(".htm", i);
          if (end == -1)
            end = fname[j].length();
          fnameOut = fname[j].substring(i,end);
					
          FileOutputStream fout = null;
          // Output is written in the encoding the parse settled on, so the extracted text
          // round-trips.
          if (html.getEncoding() != null) encoding = html.getEncoding();					
	  
	      if (!noprint) {
		    try {
			  // write
			  
			  BufferedWriter out = null;
			  if (oDirectory != null) {
			    String outputFile = oDirectory+File.separator+fnameOut+".txt";
			    System.out.println("Write to " + outputFile);
			    fout = new FileOutputStream(new File(outputFile));
			    out = new BufferedWriter(new OutputStreamWriter(fout, encoding));
			  }
			  else
			    out = new BufferedWriter(new OutputStreamWriter(System.out, encoding));
	
			  out.newLine();
			  out.write("Parsing " + fname[j]);
			  out.newLine();
			  out.newLine();
	
			  html.print(out);
				
			  out.flush();
			  if (fout != null)
		        fout.close();
			} catch (Exception s) {
			  System.err.println(s);
			  s.printStackTrace();
			  System.exit(1);
			}
	      }	// end if (!noprint)	  
      	} // end if (fname[j] != null)
	} // end for loop
	
	if (log) {
		Iterator msgs = messageList.getMessages();
		while (msgs.hasNext()) {
		  System.err.println(msgs.next());
		}
	}
	System.err.println("Total time = " + t1);
  } // end main

  /**
   * Get the Tag Type.
   */
  public int getTagType(){
    return tagType;

  }
  /** get the recrawl interval
   */
  public int getRecrawlInterval(){
    if (rssVersion==1.0){
      // Only for RDF (1.0): the period in seconds divided by the frequency. For example, "daily"
      // with frequency 2 gives 86400/2 = 43200. Other documents return m_ttl.
      return updatePeriods.get(updatePeriod).intValue()/updateFrequency;
    }
    return m_ttl;

  }
  /**
   * get the base update time
   */
  public int getBaseUpdate(){
    return baseUpdate;
  }
  /**
   * get the update period
   */
  public String getUpdatePeriod(){
    return updatePeriod;
  }
  /**
   * get the skip days
   */
  public String getSkipDays(){
    return s_skipDays;
  }
  /**
   * get the skip hours
   */
  public String getSkipHours(){
    return s_skipHours;
  }

  public ArrayList<RSSItem> getRSSItems()
  {
    return rssItems;
  }
  //RSS item info

  private double rssVersion = -1;
  String updatePeriod = "daily";
  ArrayList<RSSItem> rssItems;
  int updateFrequency = 1;
  int baseUpdate = 0;
  private int tagType = 0;
  /**
   * Holds the period names used by getRecrawlInterval. updatePeriod must be one of these keys, or
   * the lookup there gets no value.
   */
  Hashtable<String, Integer> updatePeriods = new Hashtable<String, Integer>();
  String s_skipDays = "";
  String s_skipHours = "";
  int m_ttl = 0;

}
