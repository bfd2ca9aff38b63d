/*
 * Adapts a WCMessage to BaseException: its function id and code go to the superclass, its
 * arguments are copied into the error message, and the WCMessage is kept for getWCCrawlerMessage.
 */
package com.ibm.es.wc.err;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.MessageFormatter;
import com.ibm.es.oss.NLSException;
import com.ibm.es.wc.log.WCMessage;

import java.util.Locale;

public class WCCrawlerException extends BaseException {
    static final long serialVersionUID = 7818375828146090155L;

    private WCMessage message = null;
    
    public WCCrawlerException(WCMessage msg) {
    	super(msg.getFunctionId(), msg.getMessageCode());
    	this.message = msg;
        this.getErrorMessage().addArguments(msg.getArguments());
        if ( msg.getException() != null )
        	this.initCause(msg.getException());
	}

	/**
	 * Takes the cause from the argument, skipping null, instead of from the message.
	 */
	public WCCrawlerException(WCMessage msg, Throwable e) {
    	super( msg.getFunctionId(), msg.getMessageCode());
    	if ( e!= null )
    		super.initCause(e);
    	this.message = msg;
        this.getErrorMessage().addArguments(msg.getArguments());
    }
    
	@Override
	public String getLocalizedMessage() {
		try {
			// Falls back to the raw error message's toString if locale formatting throws.
			return MessageFormatter.format(this.getErrorMessage(), Locale.getDefault());
		} catch (NLSException e) {
			return this.getErrorMessage().toString();
		}
	}

	public WCMessage getWCCrawlerMessage(){
		return message;
	}
}
