/*
 * Caps holders at a positive limit. mayWait blocks while the count is at the limit and then takes
 * a slot. post returns a slot and wakes one waiter. set changes the limit and wakes all waiters to
 * recheck.
 */
package com.ibm.es.wc.sync;

public class Semaphore {

  public
  Semaphore(int limit) {
    m_limit = limit;
    if (m_limit <= 0)
      throw new IllegalArgumentException("" + m_limit);
  }

  /**
   * Wait until below limit.
   */
  public synchronized void
  mayWait() throws InterruptedException {
    while (m_curr >= m_limit)
      wait();
    m_curr += 1;
  }

  /**
   * Post resource availability.
   */
  public synchronized void
  post() {
    m_curr -= 1;
    if (m_curr < 0)
      m_curr = 0;
    notify();
  }

  public synchronized void
  set(int limit) {
    if (limit <= 0)
      throw new IllegalArgumentException("" + limit);
    m_limit = limit;
    notifyAll();
  }

  public int val() {
    return m_curr;
  }

  public int lim() {
    return m_limit;
  }

  private int     m_limit;
  private int     m_curr;
}
