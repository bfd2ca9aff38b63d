package com.ibm.es.wc.rds;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.WCSessionInfo;
import com.ibm.siapi.SiapiException;
import com.ibm.siapi.SiapiMessage;
import com.ibm.siapi.common.ApplicationInfo;
import com.ibm.siapi.index.Document;
import com.ibm.siapi.index.Index;
import com.ibm.siapi.index.IndexFactory;
import com.ibm.siapi.index.IndexService;
import com.ibm.siapi.index.SiapiIndexImpl;

import java.util.List;
import java.util.Properties;

/**
 * Starts the SIAPI interface;
 * opens a connection to DS;
 * and handles all the methods that write to SIAPI (open/close, write, etc.).
 */
public class SIAPIWriter {
    
	private static Logger logger = LogManager.instance().getLogger(SIAPIWriter.class);

    public static final String SIAPI_IMPLCLS = "com.ibm.es.siapi.index.IndexFactoryImpl";
	
	// SIAPI Parameter
	private String servername = "localhost";
	/**
	 * Default used until init() replaces it from the session settings.
	 */
	private int port = 6668;
	private String id = null;
	private String password = null;
	private String colname = null;
	
	private IndexFactory ifactory = null;
	private Index index = null;
	private ApplicationInfo appInfo = null;
	
	
	/**
	 * Opens a connection to the DS, using these parameters found in WCSessionInfo:
	 * 		String dlserver = sessionInfo.getDlServer();
	 * 		int dlport = sessionInfo.getDlPort();
	 * 		String id = sessionInfo.getDlID();
	 * 		String password = sessionInfo.getDlPassword();
	 * 		String colname = sessionInfo.getColID();
	 * 
	 * @param wait not used
	 */
	public void open(boolean wait) throws WebCrawlerException  {

		// open() must run after init(), or it connects with the default host and port and null
		// credentials and collection.
		try{
		// Get Document Factory
		ifactory = SiapiIndexImpl.createIndexFactory(SIAPI_IMPLCLS);
		Properties props = new Properties();
		props.setProperty("hostname",servername);
		props.setProperty("port",""+port);
	   	IndexService iservice= ifactory.getIndexService(props);

	   	appInfo = ifactory.createApplicationInfo(id,password);
		index = iservice.getIndex(appInfo,colname);
		} catch(SiapiException e) {
			Message msg = new Message( 
					1073744364, 
					67112006, 
					new String[] {decodeSiapiExceptoin(e)} ,e);
			WebCrawlerException wce = new WebCrawlerException ( msg );
			// Any connection failure records the error status and asks the whole crawler to stop
			// before throwing.
			Ant.instance().getAntStatus().addMessageStatus( wce );
			Ant.instance().requestStop();
			throw wce;
		}
		
		// A lookup can return null without throwing, so this is handled like a failure.
		if(index == null){
			Message msg = new Message( 
					1073744364, 
					67112006, 
					new String[] {"Index is null"});
			WebCrawlerException wce = new WebCrawlerException ( msg );
			Ant.instance().getAntStatus().addMessageStatus( wce );
			Ant.instance().requestStop();
			throw wce;
		}
	}
	

	/**
	 * Currently does nothing.
	 */
	public void close() {
	}
	
	
	/**
	 * Writes a document through SIAPI to the Discovery Server
	 * 
	 * @param request page to write to DiscoveryServer
	 * @throws SIAPIWriteException if error occurs
	 */
	public void write(RDSRequest request) throws SIAPIWriteException {

		try {
		    
		    Document d = SIAPDocumentCreator.generateSIAPIDocument(ifactory,request);
			// Calling write() before a successful open() leaves index null and throws a
			// NullPointerException that the catch below does not handle.
			index.addDocument(d);
			
			
		} catch(SiapiException  e) {
			boolean isWait = true;

			// A document error only skips this document, without waiting.
			if(e.getType() == 21 ) {
				_auditlog("SIAPI Document Error URI:" + request.getUrlString(), 1073744366);
				isWait = false;
			}
			
			// Logs the exception message and throws the exception.
			Message msg = new Message(1073744366,
					67112006,
					new String[] { decodeSiapiExceptoin(e) } );
			logger.warn(msg);
			Message msgG = new Message(1073744366,
					67113786);
			// The raw exception text goes to the audit log, while the decoded detail goes only to
			// the warning log.
			_auditlog(e.getMessage(), 1073744366);
			throw new SIAPIWriteException(msgG, isWait);
		}
	}
	
	
	/**
	 * Reads in properties from WCSessionInfo.
	 */
	public void init() {
		WCSessionInfo sessionInfo = WCSessionInfo.instance();
		servername = sessionInfo.getDlServer();
		port = sessionInfo.getDlPort();
		id = sessionInfo.getDlID();
		password = sessionInfo.getDlPassword();
		colname = sessionInfo.getColID();
	}
	
	
	/**
	 * Returns the properties to connect to the DS.
	 */
	public String toString(){
		return "[DLServer=" + servername + ",DLPort=" + port + ",DLID=" + id + 
		",DLPassword=" + (password == null ? "null" : "(specified)") + 
		",DLColName=" + colname + "]" ;
	}
	
	
	/**
	 * Returns a string message that describes an SIAPI Exception.
	 */
    public static String decodeSiapiExceptoin( SiapiException e ){
        StringBuffer sbuf = new StringBuffer( 256 );
        
        // Each message becomes its own bracketed line, so the result starts with a newline
        // whenever there is at least one message.
        if( e != null ) {
	        List messages = e.getMessages();
	        
	        for(int j = 0; j < messages.size() ; j++){
	            SiapiMessage s = (SiapiMessage)messages.get(j);
	            sbuf.append("\n" );
	            sbuf.append("[");
				sbuf.append("MessageID: " + s.getMessageID());
				// A failure to read one message's text is reported inline, so the other messages
				// are still decoded.
				try {
					sbuf.append(" Message: " + s.getMessage());
				} catch (SiapiException ex)	{
					sbuf.append(" Failed to get SIAPI message.");
					sbuf.append(" Message: " + s.toString() );
					sbuf.append(" Internal Error Message:" + ex.getMessage() );
				}
				sbuf.append("]");
	        }
        } else {
            sbuf.append( "There is no information in the SiapiException." );
        }
        return sbuf.toString();
    }
	
    /**
     * This creates a log message, with the specified messageID type, that is designed to be put into the audit log.
     * @param szText text to be audit logged.
     * @param messageID id of the message.
     */
    private static void _auditlog(String szText, int messageID) {
    	Message m = new Message(messageID, 402654392, szText);
    	logger.audit(m);
    }
}
