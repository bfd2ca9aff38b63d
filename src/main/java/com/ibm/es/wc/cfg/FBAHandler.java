/*
 * Parses the FBAs section of the crawler configuration from SAX events and turns each FBA element
 * into an FBA object. Element nesting is checked against two transition tables, and the current
 * state decides how attributes and text are handled. Form attributes, parameter pairs, the URL
 * pattern and start URL text are gathered in pending fields while an FBA element is open. When it
 * closes they are checked for completeness, and the FBA is built and added to m_results, which
 * returnResults passes to the parser.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.ds.EncNVPair;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * FBAHandler is used to parse the web crawler configuration
 * of the FBA subsystem.  It is specifically
 * the handler for parsing the FBAs section.
 */
public class FBAHandler extends AbstractHandler
{
    /** Corresponds to the FBAs state. **/
    private static final int S_STATE_FBAS = 2;

    /** Corresponds to the FBA state. **/
    private static final int S_STATE_FBA = 3;

    /** Corresponds to the URLPattern state. **/
    private static final int S_STATE_URLPATTERN = 4;

    /** Corresponds to the StartURL state. **/
    private static final int S_STATE_STARTURL = 5;
    
    /** Corresponds to the Form state. **/
    private static final int S_STATE_FORM = 6;
    
    /** Corresponds to the Param state. **/
    private static final int S_STATE_PARAM = 7;
    
    // *************************
    // XML Element Keywords
    // *************************
    
    private static final String S_KEYWORD_FBAS = "FBAs";
    
    /**
     * Element names; RequestType is an attribute of FBA, Name, Action and Method of Form, and Name
     * and Encrypted of Param.
     */
    private static final String S_KEYWORD_FBA = "FBA";
    
    private static final String S_KEYWORD_REQTYPE = "RequestType";
    
    private static final String S_KEYWORD_URLPATTERN = "URLPattern";
  
    private static final String S_KEYWORD_STARTURL = "StartURL";
    
    private static final String S_KEYWORD_FORM = "Form";
    
    private static final String S_KEYWORD_NAME = "Name";
    
    private static final String S_KEYWORD_ACTION = "Action";
    
    private static final String S_KEYWORD_METHOD = "Method";
    
    private static final String S_KEYWORD_PARAM = "Param";
        
    private static final String S_KEYWORD_ENCRYPTED = "Encrypted";

    public FBAHandler()
    {
        super();
    }

    @Override
    public void returnResults(WCConfigParser wcConfigParser)
    {
        // Hands over every FBA collected so far.
        wcConfigParser.setFBA(m_results);
    }

    public void startElement(String uri, String localName, String qName,
            Attributes atts)
            throws SAXException
    {
        // The switch below reads the attributes of the element just opened, so the entry check and
        // attribute push must run first.
        this._tryEntry(qName, s_validEntries);
        this._pushAtts(atts);
        
        switch (this._state())
        {
            // Each new FBA clears all pending fields so values from the previous FBA cannot leak
            // in; the request type may be null when the attribute is absent.
            case S_STATE_FBA:
                // FBA entry attributes
                this.setPendingRequestType(this._att(S_KEYWORD_REQTYPE));
               
                // Reset
                this.setPendingURLPattern(null);
                this.setPendingFormName(null);
                this.setPendingFormAction(null);
                this.setPendingFormMethod(null);
                this.setPendingFormParameters(null);
                this.setPendingStartURL(null);

                break;
            // Any of these attributes may be missing; completeness is judged only when the FBA
            // closes.
            case S_STATE_FORM:
                // form attributes
                this.setPendingFormName(this._att(S_KEYWORD_NAME));
                this.setPendingFormAction(this._att(S_KEYWORD_ACTION));
                this.setPendingFormMethod(this._att(S_KEYWORD_METHOD));
                break;
            // Cleared so the text of one Param is not appended to the next.
            case S_STATE_PARAM:
                // parameter
                this.setPendingParameterText(null);
                break;
            default:     
                break;
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        // Runs before _popAtts and _tryExit, so _att still reads the closing element's attributes.
        switch (this._state())
        {
            case S_STATE_FBA:
                // FBA entry
                boolean fbaDataMinimalExists = this.getPendingURLPattern() != null 
                								|| this.getPendingFormName() != null
                								|| this.getPendingFormAction() != null
                								|| this.getPendingFormMethod() != null
                                                || this.getPendingFormParameters() != null;
                
                // Complete needs pattern, form name, action, method and at least one Param; e.g.
                // an FBA with only a URLPattern is minimal but not complete and is rejected.
                boolean fbaDataCompleteExists = this.getPendingURLPattern() != null 
						&& this.getPendingFormName() != null
						&& this.getPendingFormAction() != null
						&& this.getPendingFormMethod() != null
                        && this.getPendingFormParameters() != null
                        && this.getPendingFormParameters().size() > 0;
			                                
                if (fbaDataMinimalExists && !fbaDataCompleteExists)
                {
                    throw new SAXParseException("Incomplete FBA", m_locator);
                }

                if (fbaDataCompleteExists)
                {
                	// A missing RequestType defaults to DIRECT; INTERACTIVE, in any case, also
                	// needs a StartURL, while other text passes here and becomes direct in FBA.
                	if (this.getPendingRequestType() == null)
                    {
                		// DEFAULT TO DIRECT ...
                		this.setPendingRequestType(FBA.FBA_REQTYPE_STR_DIRECT);
                    }
                	else
                	{
                		// CHECK IF INTERACTIVE ...
                		if( this.getPendingRequestType().equalsIgnoreCase(FBA.FBA_REQTYPE_STR_INTERACT) )
                		{
                			// IS INTERACTIVE CHECK THAT WE HAVE STARTURL
                			if( this.getPendingStartURL() == null )
                			{
                                throw new SAXParseException("Incomplete FBA StartURL is not defined.", m_locator);                				
                			}
                		}
                	}   
                }

                try
                {
                    // The pending parameter map is passed by reference; the next FBA start
                    // replaces the field with null rather than clearing the map, so each FBA keeps
                    // its own map.
                    FBA fba = 
                    	new FBA(this.getPendingRequestType(), this.getPendingURLPattern(),
                    	        this.getPendingStartURL(),
                    			this.getPendingFormName(), this.getPendingFormAction(),
                                this.getPendingFormMethod(), this.getPendingFormParameters());
                    this.m_results.add(fba);
                }
                catch (WebCrawlerException e)
                {
                    // Constructor failures such as an unknown method are reported as parse errors
                    // at the current document position.
                    throw new SAXParseException("Invalid FBA: " + e.getMessage(), m_locator);
                }
                break;
            case S_STATE_PARAM:
                // FORM parameter
                String paramName = this._att(S_KEYWORD_NAME);
                if (paramName == null)
                {
                    throw new SAXParseException("No name for FORM parameter", m_locator);
                }
                // Only "true", in any case, marks the value encrypted; any other text or a missing
                // attribute means plain.
                String encryptedText = this._att(S_KEYWORD_ENCRYPTED);
                
                // Default of encrypted parm is false;
                boolean isEncrypted = false;
                if( encryptedText != null )
                {
                	if( encryptedText.equalsIgnoreCase("true")) isEncrypted = true;                                       	
                }                
                
                // A repeated parameter name within one FBA replaces the earlier pair.
                this.addPendingFormParameter(new EncNVPair(paramName, getPendingParameterText(), isEncrypted));
                break;
            default:
                break;
        }

        this._popAtts();
        this._tryExit(qName, s_validExits);
    }
    
    /**
     * Retrieve the text between the tag pairs.
     * @throws SAXException 
     */
    public void characters(char ch[], int start, int length) throws SAXException {
        // All we care about are the URLPattern, StartURL and Param text characters
    	String s = new String( ch, start, length).trim();
        switch ( this._state() )
        {
            case S_STATE_URLPATTERN:
                if( s.length() == 0 )
                {
                    break;
                }
                else
                {
                    this.addPendingURLPattern(s);
                }
                break;
                
            case S_STATE_STARTURL:
                if( s.length() == 0 )
                {
                    break;
                }
                else
                {
                    this.addPendingStartURL(s);
                }
                break;
                
            // Container states accept only whitespace; any other text fails the parse.
            case 0:
            case 1:
            case S_STATE_FBAS:   
            case S_STATE_FBA:            
            case S_STATE_FORM:
                if( s.length() == 0 )
                {
                    break;
                }
                else
                {
                	throw new SAXParseException("Invalid text characters", this.m_locator);
                }
                
            case S_STATE_PARAM:
                // Param text is appended even when empty, which makes the value "" rather than
                // null.
                this.addPendingParameterText(s);
                break;
            default:
                break;
        }
        return;
    }

    /* Valid state transitions */
    private static StateTransition[] s_validEntries = {
            new StateTransition(0,
                    "WebCrawlerConfig", 1),
            new StateTransition(1, S_KEYWORD_FBAS, S_STATE_FBAS),
            new StateTransition(S_STATE_FBAS, S_KEYWORD_FBA, S_STATE_FBA),
            new StateTransition(S_STATE_FBA, S_KEYWORD_URLPATTERN, S_STATE_URLPATTERN),
            new StateTransition(S_STATE_FBA, S_KEYWORD_STARTURL, S_STATE_STARTURL),
            new StateTransition(S_STATE_FBA, S_KEYWORD_FORM, S_STATE_FORM),
            new StateTransition(S_STATE_FORM, S_KEYWORD_PARAM, S_STATE_PARAM)
            };

    /* Valid state transitions */
    private static StateTransition[] s_validExits = {
            new StateTransition(1,
                    "WebCrawlerConfig"),
            new StateTransition(S_STATE_FBAS, S_KEYWORD_FBAS),
            new StateTransition(S_STATE_FBA, S_KEYWORD_FBA),
            new StateTransition(S_STATE_URLPATTERN, S_KEYWORD_URLPATTERN),
            new StateTransition(S_STATE_STARTURL, S_KEYWORD_STARTURL),
            new StateTransition(S_STATE_FORM, S_KEYWORD_FORM),
            new StateTransition(S_STATE_PARAM, S_KEYWORD_PARAM)
            };

    
    /**
     * Created lazily by addPendingFormParameter and reset to null at each FBA start.
     */
    @SuppressWarnings("unchecked")
	private HashMap<String, EncNVPair> m_pendingFormParameters;

    private String m_pendingURLPattern;

    private String m_pendingFormName;

    private String m_pendingFormAction;

    private String m_pendingFormMethod;

    /**
     * Text of the Param being parsed, cleared at its start and read when it ends.
     */
    private String pendingParameterText;

    /**
     * Raw RequestType attribute, defaulted to DIRECT when an FBA closes without it.
     */
    private String m_pendingRequestType;

    private String m_pendingStartURL;

    /**
     * Returns the pendingFormMethod.
     *
     * @return String
     */
    private String getPendingFormMethod()
    {
        return m_pendingFormMethod;
    }

    /**
     * Sets the pendingFormMethod.
     *
     * @param pendingFormMethod The pendingFormMethod to set
     */
    private void setPendingFormMethod(String pendingFormMethod)
    {
        this.m_pendingFormMethod = pendingFormMethod;
    }

    /**
     * Returns the pendingFormName.
     *
     * @return String
     */
    private String getPendingFormName()
    {
        return m_pendingFormName;
    }

    /**
     * Returns the pendingURLPattern.
     *
     * @return String
     */
    private String getPendingURLPattern()
    {
        return m_pendingURLPattern;
    }

    /**
     * Sets the pendingFormName.
     *
     * @param pendingFormName The pendingFormName to set
     */
    private void setPendingFormName(String pendingFormName)
    {
        this.m_pendingFormName = pendingFormName;
    }

    /**
     * Sets the pendingURLPattern.
     *
     * @param pendingURLPattern The pendingURLPattern to set
     */
    private void setPendingURLPattern(String pendingURLPattern)
    {
        this.m_pendingURLPattern = pendingURLPattern;
    }
    
    /**
     * Concatenate the parm value to the current parm.
     *
     * @param parm The value to add
     */
    private void addPendingURLPattern(String parm)
    {
        if( this.getPendingURLPattern() == null )
        {	
        	this.setPendingURLPattern(parm);
        }
        else
        {        
	        StringBuffer buffer = new StringBuffer(this.getPendingURLPattern());
	        buffer.append(parm);
	        this.setPendingURLPattern(new String(buffer));
        }
    }

	/**
     * @return Returns the pendingFormAction.
     */
    private String getPendingFormAction()
    {
        return m_pendingFormAction;
    }

    /**
     * @param pendingFormAction The pendingFormAction to set.
     */
    private void setPendingFormAction(String pendingFormAction)
    {
        this.m_pendingFormAction = pendingFormAction;
    }

    /**
     * @return Returns the pendingFormParameters.
     */
    @SuppressWarnings("unchecked")
	private synchronized HashMap<String, EncNVPair> getPendingFormParameters()
    {
        return m_pendingFormParameters;
    }

    /**
     * @param pendingFormParameters The pendingFormParameters to set.
     */
    @SuppressWarnings("unchecked")
	private synchronized void setPendingFormParameters(HashMap<String, EncNVPair> pendingFormParameters)
    {
        this.m_pendingFormParameters = pendingFormParameters;
    }
    
    /**
     * Add a FORM parameter on the pending list
     * 
     * @param nvp the pending value pair to add
     */
    @SuppressWarnings("unchecked")
	private synchronized void addPendingFormParameter(EncNVPair nvp)
    {
    	// The map is created on the first Param of an FBA.
    	if( this.getPendingFormParameters() == null )
    	{
    		m_pendingFormParameters = new HashMap();
    	}
        m_pendingFormParameters.put(nvp.getName(), nvp);
    }
    
    /**
     * @return Returns the pendingParameterText.
     */
    private String getPendingParameterText()
    {
        return this.pendingParameterText;
    }
    
    /**
     * @param pendingParameterText The pendingParameterText to set.
     */
    private void setPendingParameterText(String pendingParameterText)
    {
        this.pendingParameterText = pendingParameterText;
    }
    
    /**
     * Concatenate the next parm value to the current parm
     *
     * @param parm The value to add
     */
    private void addPendingParameterText(String parm)
    {
        // The first chunk becomes the text; later chunks are appended.
        if( this.getPendingParameterText() == null )
        {	
        	this.setPendingParameterText(parm);
        }
        else
        {        
	        StringBuffer buffer = new StringBuffer(this.getPendingParameterText());
	        buffer.append(parm);
	        this.setPendingParameterText(new String(buffer));
        }
    }

	private String getPendingRequestType()
    { return m_pendingRequestType; }

	private void setPendingRequestType(String requestType)
    { this.m_pendingRequestType = requestType; }

	private String getPendingStartURL()
    { return m_pendingStartURL; }

	private void setPendingStartURL(String startURL)
    { this.m_pendingStartURL = startURL; }

    private void addPendingStartURL(String s)
    {
    	
        // Joins StartURL chunks the same way as the URL pattern.
        if( this.getPendingStartURL() == null )
        {	
        	this.setPendingStartURL(s);
        }
        else
        {        
	        StringBuffer buffer = new StringBuffer(this.getPendingStartURL());
	        buffer.append(s);
	        this.setPendingStartURL(new String(buffer));
        }
    } // END addPendingStartURL

}
