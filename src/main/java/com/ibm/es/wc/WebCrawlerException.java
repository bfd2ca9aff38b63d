package com.ibm.es.wc;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;

/**
 * helper class to convert between new logging API and wrapping as a BaseException
 *
 */
public class WebCrawlerException extends BaseException
{
  /**
   * constructor
   * 
   * @param message crawler message
   */
  public WebCrawlerException(Message message)
  {
    // Function id, code, cause and arguments are copied from the crawler message so the
    // BaseException reports the same error.
    super(message.getFunctionId(),message.getMessageCode(),message.getException(),false,false);
    
    this.message = message;
    
  	getErrorMessage().addArguments(message.getArguments());
  }

  /**
   * constructor
   * 
   * @param message crawler message
   * @param cause exception cause
   */
  public WebCrawlerException(Message message, Throwable cause)
  {
    // Same as the other constructor, but the given cause replaces any exception carried by the
    // message.
    super(message.getFunctionId(),message.getMessageCode(),cause,false,false);
    
    this.message = message;
    
  	getErrorMessage().addArguments(message.getArguments());
  }
  
  /**
   * get the crawler message in the exception
   * 
   * @return message 
   */
  public Message getCrawlerMessage()
  {
  	return(message);
  }
  
  // stored crawler message
  private Message message;
  
	// serial ID
	private static final long serialVersionUID = 8722617298076504810L;
}
