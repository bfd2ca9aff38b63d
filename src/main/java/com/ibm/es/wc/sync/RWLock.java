package com.ibm.es.wc.sync;

/**
 * Writer-preferring read/write lock: any waiting writer blocks new readers, so readers cannot
 * starve writers.
 */
public class RWLock {

  /**
   * Acquire a read lock.  Returns true if successful, false if
   * interrupted.  Read locks can be acquired any time except if a
   * writer has one or is waiting for one.
   */
  public boolean
  getReadLock() {
    synchronized (m_lock) {
      while (m_writerActive || m_nWritersWaiting > 0) {
        try {
          m_lock.wait();
        } catch (InterruptedException e) {
          // Restores the interrupt flag so callers further up the stack still see the interrupt
          // after false is returned.
          Thread.currentThread().interrupt();
          return false;
        }
      }
      m_nReaders++;
      return true;
    }
  }

  public void
  releaseReadLock() {
    synchronized (m_lock) {
      // An unmatched release is ignored, so the count never goes negative.
      if (m_nReaders > 0) {
        m_nReaders -= 1;
        m_lock.notifyAll();
      }
    }
  }

  /**
   * Acquire a write lock.  Returns true if successful, false if
   * interrupted.  A write lock can be acquired only after all the
   * current readers have released their locks and any current writer
   * has released its lock.
   */
  public boolean
  getWriteLock() {
    synchronized (m_lock) {
      m_nWritersWaiting += 1;
      while (m_nReaders > 0 || m_writerActive) {
        try {
          m_lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          // The waiting count is undone on interrupt; otherwise readers would stay blocked behind
          // a writer that gave up.
          m_nWritersWaiting -= 1;
          return false;
        }
      }
      m_writerActive = true;
      m_nWritersWaiting -= 1;
      return true;
    }
  }

  public void
  releaseWriteLock() {
    synchronized (m_lock) {
      m_writerActive = false;
      m_lock.notifyAll();
    }
  }

  private Object    m_lock = new Object();
  private int       m_nReaders;
  private boolean   m_writerActive;
  private int       m_nWritersWaiting;
}
