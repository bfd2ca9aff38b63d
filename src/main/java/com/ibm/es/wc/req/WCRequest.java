package com.ibm.es.wc.req;

public abstract class WCRequest {

    private WCResponse m_response;
    private boolean m_complete;
    
    public WCRequest() {};
    
    public WCRequest(WCResponse response) {
    	m_response = response;
    }
    
    public abstract Class getHandlerClass();

    public WCResponse getResponse() {
    	return m_response;
    }

    /*
     * Completion methods.  The issuer of the request can call
     * "waitForCompletion" to wait for the thread servicing
     * it to complete the request.
     */
    private Object m_completionLock = new Object();
    
    public void setComplete() {
    	synchronized(m_completionLock) {
			m_complete = true;
			m_completionLock.notifyAll();
    	}
    }
    
    public void waitForCompletion() throws InterruptedException {
    	synchronized(m_completionLock) {
    		// The loop guards against spurious wakeups. It returns at once if setComplete() has
    		// already run, and completion can never be cleared.
    		while(! m_complete) {
    			m_completionLock.wait();
    		}
    	}
    }
}
