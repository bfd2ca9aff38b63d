package com.ibm.es.wc.th;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.sync.BoundedPQ;

/**
 *
 * Abstract implementation class for generic queue-driven WCRunnables.
 * This implementation enqueues WCRequests, and the subclasses process
 * the requests.
 */
public abstract class WCQRunnableImpl extends WCRunnableImpl {

  /**
   * Queue driven crawler thread.
   * @param description a description of the thread.
   */
  public WCQRunnableImpl(String description) throws WebCrawlerException {
    super(description);
    _setConfigured(false);
  }

  /**
   * Gets a WCRequest off the queue.  May return null if interrupted.
   */
  protected WCRequest
  _dequeueRequest() {
    try {
      return (WCRequest) m_queue.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
  /**
   * Gets a WCRequest off the queue.  Throws TimeoutException if an
   * attempt to take from the queue times out.  May return null if
   * interrupted.
   */
  protected WCRequest
  _dequeueRequest(long timeout) throws TimeoutException {
    try {
      return (WCRequest) m_queue.get(timeout);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
  /**
   * Enqueues a WCRequest on the lowest priority queue.
   */
  public void
  enqueueRequest(WCRequest r) {
    if (r == null)
      Thread.dumpStack();
    try {
      // A null request is only traced with a stack dump, then still enqueued and later handed to
      // _processRequest.
      m_queue.put(r, 0);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
  /**
   * Enqueues a WCRequest on a queue of the specified priority.
   * A level of 0 is the lowest priority, and so on.
   */
  public void
  enqueueRequest(WCRequest r, int level) {
    if (r == null)
      Thread.dumpStack();
    try {
      m_queue.put(r, level);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
  /**
   * Dequeues a WCRequest and then calls the appropriate method in the
   * implementing subclass to process the request.
   */
  public void
  _clientRunCore() throws Exception {
    WCRequest wcr = null;
    try {
      _setSubRunLevel("Waiting");
      // The timeout is configured in seconds; the default of 5 gives a 5000 ms dequeue wait.
      wcr = (WCRequest) _dequeueRequest(m_queueTimeoutSec * 1000L);
      // Returning normally lets the caller see the restored interrupt flag and decide whether to
      // stop.
      if (wcr == null)  // dequeue failed because thread was interrupted
        return;
      _setSubRunLevel("Processing");
      _processRequest(wcr);
    } catch (TimeoutException e) {
      _setSubRunLevel("Timeout");
      _processTimeout();
    } catch (Exception e) {
      e.printStackTrace();
      // Rethrown after printing, so the caller still receives the failure.
      throw e;
    }
  }
  abstract protected void
  _processRequest(WCRequest req) throws Exception;

  protected void
  _processTimeout() throws Exception {
  }

  protected void
  _setQueueSizes(int[] sizes) {
    // The queue exists only after this call; until then the enqueue and dequeue methods
    // dereference null, which is why the constructor marks the thread unconfigured.
    m_queue = new BoundedPQ(sizes);
    _setConfigured(true);
  }
  protected void
  _setQueueTimeoutSec(int timeout) {
    m_queueTimeoutSec = timeout;
  }
  protected BoundedPQ m_queue;
  int             m_queueTimeoutSec = 5;
}
