package com.ibm.es.wc.err.http;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception. Informs that the basic authentication line couldnt be decrypted.
 * Possible Cause:  This problem throws this if at all password decryption does not work.
 * 
 */
public class BasicAuthLineDecryptionException extends WebCrawlerException
{
    /**
     * Exception serial version identifier. 
     */
    private static final long serialVersionUID = 8722617298076504810L;

    /**
     * Internationalization message code descriptor. 
     */
    final private static int MSG_CODE = 67113730;
    
    /**
     * Constructor for the exception.
     * @param tid - thread issuing the error
     * @param line - line that contains the username
     * @param throwable coorespond exception or error
     */
    public BasicAuthLineDecryptionException(int tid, String line, BaseException throwable)
    {
        // The decryption failure is given both to the message and to the superclass, so it is
        // available as the cause too.
        super( new Message(tid, MSG_CODE, line, throwable ), throwable );           
    }
}
