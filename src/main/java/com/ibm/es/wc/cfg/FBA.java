/*
 * Holds one form login definition: a URL pattern, a form's name, action and HTTP method, and its
 * parameters. It also matches crawled URLs against the pattern and builds the form's target URL
 * and URL-encoded parameter strings. The constructor validates its arguments, widens the pattern
 * to accept any port, maps the method text to METHOD_GET or METHOD_POST, and derives a definition
 * id from these fields. Parameters come from two maps, the configured m_formData and
 * tentativeParms added at run time. The getters merge both maps, with configured entries winning
 * on equal names, and decrypt values flagged as encrypted before use.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.ds.EncNVPair;
import com.ibm.es.wc.ds.SimpleWCPat;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.InvalidHTTPMethodException;
import com.ibm.es.wc.net.CURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FBA {

	private static Logger logger = LogManager.instance().getLogger(FBA.class);	
	
    //  ***********************
	//  *  Request type fields
	//  ***********************
	
    public static final int FBA_REQTYPE_DIRECT   = 1;	
    /**
     * Numeric request types kept in m_requestType; isDirectType compares against
     * FBA_REQTYPE_DIRECT.
     */
    public static final int FBA_REQTYPE_INTERACT = 2;	

    /**
     * Matched case-insensitively in the constructor; any text other than INTERACTIVE, including
     * unknown text, yields FBA_REQTYPE_DIRECT.
     */
    public static final String FBA_REQTYPE_STR_DIRECT   = "DIRECT";	
    public static final String FBA_REQTYPE_STR_INTERACT = "INTERACTIVE";	


	//  ***********************
	//  *  FIELDS
	//  ***********************
	
    private SimpleWCPat      	            m_urlPattern    = null;
    private String                          m_formName      = null;
    private String 			                m_formAction    = null;
    /**
     * Cached action URL, built lazily by getFormActionURL and reset to null whenever tentative
     * parameters change, so a GET query string is rebuilt from current parameters.
     */
    private CURL 			                m_formActionURL = null;
    private String 			                m_formMethod    = null;    
    /**
     * Configured parameters; may be null, in which case only tentative parameters are used.
     */
    private HashMap<String, EncNVPair>      m_formData      = null;
    private String     		                m_defID = null;
    /**
     * Holds FBA_REQTYPE_DIRECT or FBA_REQTYPE_INTERACT once the constructor finishes.
     */
    private int                             m_requestType   = 0;
    private String                          m_startURL      = null;
    /**
     * Run-time parameters from addTentativeParameter; null until the first is added and again
     * after cleanTentativeParameter. getURLEncodedParams also copies configured entries into this
     * map when both maps exist.
     */
    private HashMap<String, EncNVPair>      tentativeParms  = null;    
    
    // methods ...
    public static final int METHOD_GET = 0;    
    /**
     * Codes stored in m_formMethodInt; getFormAction and getFormActionURL branch on them.
     */
    public static final int METHOD_POST = 1;
    
    // END ENCODING ...
    private static final String END_CODING = "UTF-8";    

    // =======================
    // CONSTRUCTOR
    // =======================
    
    public FBA(String     			        requestType,
    		   String     			        urlPattern,
			   String                       startURL,
    		   String     			        formName,
			   String     			        formAction,
    		   String     			        formMethod,
    		   HashMap<String, EncNVPair>   m_formData)
    throws WebCrawlerException
    {
        // Only these four arguments are checked; formName, startURL and the parameter map may be
        // null, and formName is trimmed only when present.
        ArgCheck.nonWSArg(1073742136, "FBA RequestType", requestType);        
        ArgCheck.nonWSArg(1073742136, "FBA URL pattern", urlPattern);        
        ArgCheck.nonWSArg(1073742136, "FBA FORM method", formMethod);        
        ArgCheck.nonWSArg(1073742136, "FBA FORM action", formAction);        

        String portPatchedPattern = this._portPatch(urlPattern);

        // create the pattern...
        m_urlPattern = new SimpleWCPat(portPatchedPattern);

        if( formName != null )
        {
	        setFormName(formName.trim());      
        }
        
        m_formAction = formAction.trim();
        
        m_formMethod = formMethod.trim();        
        
        // The trimmed method is compared ignoring case, so " post " is accepted; any other value
        // throws with the allowed list "GET,POST".
        if( m_formMethod.equalsIgnoreCase("GET"))
        {

            m_formMethodInt = METHOD_GET;
        }
        else if( m_formMethod.equalsIgnoreCase("POST"))
        {
            m_formMethodInt = METHOD_POST;
        }
        else
        {
            Object[] os = new Object[] {"FBA", m_formMethod, "GET,POST"};            
            
            throw new InvalidHTTPMethodException(1073742136, os);
        }
        
        // The map is kept by reference, not copied. The definition id built next reads pattern,
        // name, action and method, so it must follow their assignment.
        this.m_formData = m_formData;

		// create the iD ...
		this.m_defID = this._createDefID();

		// *******************************
		// set the request type
		// *******************************
		if( requestType.equalsIgnoreCase(FBA_REQTYPE_STR_INTERACT))
		{
			// SET to Interactive ...
			this.setRequestType(FBA_REQTYPE_INTERACT);
		}
		else
		{
			// SET to DIRECT...
			this.setRequestType(FBA_REQTYPE_DIRECT);
		}
		
		// set the start URL
		this.setStartURL(startURL);		
		
    }	    

    // Returns the form action, with the encoded parameters appended for GET.
    public String getFormAction()
    {
    	String returnVal = null;
    	// POST returns the action as is; GET appends the merged parameters, e.g. "/login" with
    	// user "a b" gives "/login?user=a+b".
    	if( m_formMethodInt == METHOD_POST )
    	{ 
    		returnVal = m_formAction;
    	}
    	// METHOD_GET 
    	else
    	{
    		returnVal = m_formAction + "?" + this.getURLEncodedParams();
    	}

    	return returnVal; 
    }
    
    // Returns CURL for the form.
    public CURL getFormActionURL(CURL currentURL)
    {
    	CURL returnVal = null;
    	
    	if( m_formMethodInt == METHOD_POST )
    	{
    		// The action URL is built once and cached; changing tentative parameters clears the
    		// cache so a GET query string is rebuilt on the next call.
    		if( m_formActionURL == null )
    		{
    			m_formActionURL = new CURL(m_formAction);
    		}
    		
    		// An action that does not form a valid CURL on its own is resolved against the page
    		// being crawled on every call rather than cached.
    		if( m_formActionURL.isValid() )
    		{
    			returnVal = m_formActionURL;
    		}
    		else
    		{
    			String actionString = m_formAction;
    			// A relative action such as "login.jsp" is prefixed to "/login.jsp", so it
    			// resolves from the root of currentURL's host rather than its directory.
    			if(actionString.charAt(0) != '/') actionString = "/" + m_formAction;
    			
                returnVal = new CURL(currentURL, actionString);    			
    		}
    	}
    	// METHOD_GET 
    	else
    	{
    		if( m_formActionURL == null )
    		{
    			// The cached GET URL embeds the query string, which is why tentative parameter
    			// changes must clear m_formActionURL.
    			m_formActionURL = new CURL(m_formAction + "?" + this.getURLEncodedParams());
    		}
    		
    		if( m_formActionURL.isValid() )
    		{
    			returnVal = m_formActionURL;
    		}
    		else
    		{
    			// Rebuilds the query string each call when the action needs resolving against
    			// currentURL.
    			returnVal = new CURL(currentURL, m_formAction + "?" + this.getURLEncodedParams());
    		}
    	}
    	
    	return returnVal;
    }    
    
    
    // Returns a copy of the HashMap with parameter values.
    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getMap()
    {
    	// Tentative entries are added first and configured entries second, so a configured value
    	// replaces a tentative one with the same name.
    	HashMap<String, String> retMap = new HashMap<String, String>();
    	
    	addEntries(retMap, tentativeParms);
    	addEntries(retMap, m_formData);
    	
    	return retMap;
    }
    
    @SuppressWarnings("unchecked")
    private void addEntries(Map<String, String> map, Map<String, EncNVPair> entries)
    {
    	// A null map contributes nothing.
    	if( entries == null ) return;
    	
    	for( EncNVPair nvp : entries.values())
        {
    		String name  = nvp.getName();
    		String value = (String)nvp.getValue();
    		
    		// Names are never decrypted; a value is decrypted only when its pair is flagged
    		// encrypted.
    		map.put(getDecryptedString(name, false), getDecryptedString(value, nvp.isEncrypted()));
        }    	
    }
    
    private String getDecryptedString(String s, boolean isEncrypted)
    {
    	// On a decryption failure the error is logged and the stored text is returned unchanged.
    	if( s == null ) return null;
    	
    	String ret = s;
    	if( isEncrypted ) 
        {
            try
            {
                ret = Cryption.decrypt(ret);
            }
            catch (BaseException e)
            {
                Message msg = new Message(0, 67111975, e);
                logger.error(msg);
            }
        }           	
    	
    	return ret;
    }
    
    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getURLEncodedMap()
    {
    	// Same merge order as getMap, but every name and value is URL-encoded as UTF-8 after any
    	// decryption.
    	HashMap<String, String> retMap = new HashMap<String, String>();
    	
    	addEncodedEntries(retMap, tentativeParms);
    	addEncodedEntries(retMap, m_formData);
    	
    	return retMap;
    }
    
    @SuppressWarnings("unchecked")
    private void addEncodedEntries(Map<String, String> map, Map<String, EncNVPair> entries)
    {
    	if( entries == null ) return;
    	
    	for( EncNVPair nvp : entries.values())
        {
    		String name  = nvp.getName();
    		String value = (String)nvp.getValue();
    		
    		map.put(getEncodedString(name, false), getEncodedString(value, nvp.isEncrypted()));
        }    	
    }
    
    @SuppressWarnings("unchecked")
	private String getEncodedString(String str, boolean isEncrypted)
    {
    	// Decrypts when flagged, then encodes; if decryption fails the stored text is encoded
    	// instead.
    	if( str == null ) return null;
    	
    	String ret = str;
        if( isEncrypted )
        {
            try
            {
                ret = Cryption.decrypt(str);
            }
            catch (BaseException e)
            {
                Message msg = new Message(1073742139, 67111975, e);
                logger.error(msg);
            }      
        }    	

        try
        {
            ret = URLEncoder.encode(ret, END_CODING);
        }
        catch (UnsupportedEncodingException e)
        {
            // A deliberate ignore
        }  
        
        return ret;
    }
    
    @SuppressWarnings("unchecked")
	public synchronized String getURLEncodedParams()
    {
        // When both maps exist, configured entries are written into tentativeParms itself, so they
        // remain there until cleanTentativeParameter.
        HashMap<String, EncNVPair> allData = null;
        if (this.tentativeParms != null)
        {
            allData = this.tentativeParms;
        }
        if (this.m_formData != null)
        {
            if (allData == null)
            {
                allData = this.m_formData;
            }
            else
            {
                for(EncNVPair nvp : this.m_formData.values())
                {
                    allData.put(nvp.getName(), nvp);
                }
            }
        }

        // Builds "name=value" pairs joined by "&" in HashMap iteration order, e.g.
        // "user=bob&lang=en" or the reverse.
        StringBuffer   buf   = new StringBuffer();
        Iterator<EncNVPair> it    = allData.values().iterator();
        EncNVPair nvp   = null;
        String         name  = null;
        String         value = null;
        int count = 0;
        while( it.hasNext() )
        {
        	nvp  = (EncNVPair)it.next();
        	name  = nvp.getName();
        	value = (String)nvp.getValue();
        	
            if (value != null && nvp.isEncrypted() == true)
            {
                try
                {
                    value = Cryption.decrypt(value);
                }
                catch (BaseException e)
                {
                    Message msg = new Message(1073742139, 67111975, e);
                    logger.error(msg);
                }
            }
            
            // The separator goes before every pair after the first.
            if( count > 0 ) buf.append("&");
            count++;
            
            if( name != null )
            {
                try
                {
                    buf.append(URLEncoder.encode(name, END_CODING));
                }
                catch (UnsupportedEncodingException e)
                {
                    buf.append(name);
                }   
                buf.append("=");
                // A null value still writes "name=" with an empty value.
                if( value != null )
                {
                    try
                    {
                        buf.append(URLEncoder.encode(value, END_CODING));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        buf.append(value);
                    } 
                }
            }
        }
        
        return new String(buf);
    }    
    
    //  ***********************
	//  *  get the form Method
	//  ***********************
    public int getFormMethodInt()
    {
    	return m_formMethodInt;
    }	
    
    /**
     * Stays -1 only until the constructor sets it, since the constructor either sets METHOD_GET or
     * METHOD_POST or throws.
     */
    protected int m_formMethodInt = -1;
    
    
    //  ***********************
	//  *  Class Constants
	//  ***********************
	private static final String         s_agent             = "FBA"; 
	
	
	/**
	 * A null URL never matches; the pattern is tested against the URL's string form, and only
	 * successful matches are logged.
	 */
	public boolean matches(CURL matchee)
	{
		boolean retCode = false;
		if (matchee != null)
		{
			retCode = this.m_urlPattern.matches(matchee.toString());
		}
		if( retCode )
		{
	        logger.debug(1073742145, s_agent + " " + this.m_urlPattern + " matched " + matchee);
		}
		return retCode;
	}

	/**
	 * Lists pattern, name, action and method, then each configured parameter with its stored
	 * value, tagging encrypted ones "(enc)"; tentative parameters are not shown.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(this.m_urlPattern)
		   .append(", ")
		   .append(this.m_formName)
		   .append(", ")
		   .append(this.m_formAction)
		   .append(", ")
		   .append(this.m_formMethod);
		
		EncNVPair nvp = null;
		if( this.m_formData != null )
		{
			Iterator<EncNVPair> it = m_formData.values().iterator();
			while (it.hasNext())
			{
			    nvp = (EncNVPair)it.next();
			    buf.append(",")
			       .append(nvp.getName())
			       .append("=")
			       .append(nvp.getValue());
			    
			    if (nvp.isEncrypted())
			    {
			        buf.append("(enc)");
			    }
			}			    
		}
		
		return buf.toString();
    }
	
    private String _portPatch(String thePattern)
    {
        int slashSlashIndex = thePattern.indexOf("//");
        if (slashSlashIndex < 0)
        {
            // Ugly pattern
            return thePattern;
        }
        int firstSlashIndex = thePattern.indexOf('/', slashSlashIndex + 2);
        if (firstSlashIndex < 0)
        {
            // degenerate pattern
            firstSlashIndex = thePattern.length();
        }

        String retVal = thePattern;
        if (thePattern.charAt(firstSlashIndex - 1) == '*')
        {
            // last character of host-port is a wildcard, so it's OK to leave it alone.
            return retVal;
        }

        String hostPort = thePattern.substring(slashSlashIndex + 2, firstSlashIndex);
        int lastColon = hostPort.lastIndexOf(':');
        if (lastColon > 0)
        {
            // We're down far enough to see a colon in the hostPort
            int lastRBracket = hostPort.lastIndexOf(']');
            if (lastRBracket > lastColon)
            {
                // True if formatted as [xx:xx:xx]

                // add the port part of the host-port
                retVal = thePattern.substring(0, firstSlashIndex) + ":*" + (firstSlashIndex < thePattern.length() ? thePattern.substring(firstSlashIndex) : "");
            }
            else
            {
                // we're good as-is
                return retVal;
            }
        }

        // add the port part of the host-port
        retVal = thePattern.substring(0, firstSlashIndex) + ":*" + (firstSlashIndex < thePattern.length() ? thePattern.substring(firstSlashIndex) : "");

        return retVal;
    }	
    
	//  ***********************
	//  * get this DEFname ID
	//  ***********************
    public String getDefID()
    {
        return this.m_defID;
    }
    
    // method to get the defname
    private String _createDefID()
    {
    	// The id is the pattern, form name, action and method joined by commas; a null form name
    	// appears as "null".
    	StringBuffer bufer = new StringBuffer(512);

    	bufer.append(this.m_urlPattern);
    	bufer.append(",");
    	bufer.append(this.m_formName);
    	bufer.append(",");
    	bufer.append(this.m_formAction);
    	bufer.append(",");
    	bufer.append(this.m_formMethod);
    	
    	String iD = new String(bufer);
    	return iD;
    }

	public String getStartURL()
    { return m_startURL; }

	private void setStartURL(String startURL)
    { this.m_startURL = startURL; }


	private int getRequestType()
    { return m_requestType; }

	private void setRequestType(int requestType)
    { this.m_requestType = requestType; }

	// Returns true is DIRECT interaction type.
	public boolean isDirectType()
	{
		boolean returnValue = false;
		
		// True only for DIRECT, which the constructor chooses for every request type except
		// INTERACTIVE.
		if( this.getRequestType() == FBA_REQTYPE_DIRECT ) returnValue =  true;
		
		return returnValue;
	} // END isDirect...

	public String getFormName()
    { return m_formName; }

	private void setFormName(String formName)
    { this.m_formName = formName; }
	
	@SuppressWarnings("unchecked")
	public synchronized void addTentativeParameter(String name, String value)
	{
		// Null names are ignored and null values allowed; tentative pairs are never encrypted, and
		// a repeated name replaces the earlier pair.
		if( name == null ) return;
		
		if(tentativeParms == null) tentativeParms = new HashMap();
		
		EncNVPair nvp = new EncNVPair(name, value, false);
		
		this.tentativeParms.put(name, nvp);
		// Drops the cached action URL so the next getFormActionURL includes the new parameter.
		m_formActionURL = null;
	}
	
	public synchronized void cleanTentativeParameter()
	{
		// Afterwards only configured parameters are sent, and the cached URL is rebuilt on demand.
		tentativeParms = null;
		m_formActionURL = null;
	}
}
