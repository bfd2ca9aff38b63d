/*
 * A blocking priority queue of FIFO lists, one per level, each with its own capacity; higher
 * levels are served first. put appends to a level's list, waiting while it is full, then records
 * the level in m_nextHigh and wakes a getter. get merges m_nextHigh into m_high, walks m_high down
 * past empty lists and waits while all are empty. It then removes the head of the highest nonempty
 * list and wakes a putter on it. Timed variants throw TimeoutException once their wait runs out,
 * and main is a multi-thread load test.
 */
package com.ibm.es.wc.sync;

import com.ibm.es.wc.err.TimeoutException;

import java.util.LinkedList;

public class BoundedPQ {

  /**
   * Gives each of the numLevels levels the same capacity; levels are numbered 0 to numLevels - 1.
   */
  public
  BoundedPQ(int capacity, int numLevels) {
    m_numLevels = numLevels;
    m_capacity  = new int[m_numLevels];
    m_lists     = new LinkedList[m_numLevels];
    for (int i = 0; i < m_numLevels; i++) {
      m_capacity[i] = capacity;
      m_lists[i]    = new LinkedList();
  }
  }

  public
  BoundedPQ(int[] capacity) {
    m_numLevels = capacity.length;
    m_capacity  = new int[m_numLevels];
    m_lists     = new LinkedList[m_numLevels];
    for (int i = 0; i < m_numLevels; i++) {
      m_capacity[i] = capacity[i];
      m_lists[i] = new LinkedList();
    }
  }

  public Object
  get() throws InterruptedException {
    Object rval = null;
    LinkedList tgt = null;
    // Holding m_getLock for the whole call means only one getter at a time adjusts m_high and
    // picks a list.
    synchronized (m_getLock) {
      while (true) {
        synchronized (m_putLock) {
        // A put may have filled a level above the one last served. For example, with m_high 0, a
        // put at level 2 makes m_nextHigh 2, so m_high becomes 2 and m_nextHigh resets to -1.
        if (m_nextHigh > m_high) {
          m_high     = m_nextHigh;
          m_nextHigh = -1;
          }
        }
        // Walks down to the highest nonempty level; if every list is empty, m_high ends at -1 and
        // the getter waits for a put's notify.
        while (m_high >= 0 && m_lists[m_high].isEmpty())
          --m_high;
        if (m_high >= 0)
          break;
        m_getLock.wait();
      }
      tgt = m_lists[m_high];
      synchronized(tgt) {
        rval = tgt.removeFirst();
        // Wakes one putter that may be waiting for room on this level.
        tgt.notify();
      }
    }
    return rval;
  }

  public Object
  get(long timeout) throws InterruptedException, TimeoutException {
    Object rval = null;
    LinkedList tgt = null;
    synchronized (m_getLock) {
      long start = System.currentTimeMillis();
      while (true) {
        synchronized (m_putLock) {
        if (m_nextHigh > m_high) {
          m_high     = m_nextHigh;
          m_nextHigh = -1;
          }
        }
        while (m_high >= 0 && m_lists[m_high].isEmpty())
          --m_high;
        if (m_high >= 0)
          break;
        long current = System.currentTimeMillis();
        long elapsed = current - start;
        // For example, a timeout of 2000 after 1500 ms of waiting leaves 500 for the next wait. At
        // zero or below the call gives up instead of calling wait(0), which would have no time
        // limit.
        long remaining = timeout - elapsed;
        if (remaining <= 0)
          throw new TimeoutException(1073743591, timeout, elapsed);
        m_getLock.wait(remaining);
      }
      tgt = m_lists[m_high];
      synchronized(tgt) {
        rval = tgt.removeFirst();
        tgt.notify();
      }
    }
    return rval;
  }
  public void
  put(Object object, int level) throws InterruptedException {
    LinkedList tgt = m_lists[level];
    synchronized (tgt) {
      // Waits while the level is at its capacity; a get's notify or setCapacity's notifyAll wakes
      // it to recheck.
      while (tgt.size() >= m_capacity[level])
        tgt.wait();
      tgt.addLast(object);
      synchronized (m_putLock) {
      if (m_nextHigh < level)
        m_nextHigh = level;
    }
    }
    // The getter lock is taken only after the list lock is released, so put never holds both at
    // once.
    synchronized (m_getLock) {
      m_getLock.notify();
    }
  }

  public void
  put(Object object, int level, long timeout) throws InterruptedException, TimeoutException {
    LinkedList tgt = m_lists[level];
    synchronized (tgt) {
      long start = System.currentTimeMillis();
      while (tgt.size() >= m_capacity[level]) {
        long current = System.currentTimeMillis();
        long elapsed = current - start;
        long remaining = timeout - elapsed;
        if (remaining <= 0)
          throw new TimeoutException(1073743593, timeout, elapsed);
        tgt.wait(remaining);
      }
      tgt.addLast(object);
      synchronized (m_putLock) {
      if (m_nextHigh < level)
        m_nextHigh = level;
    }
    }
    synchronized (m_getLock) {
      m_getLock.notify();
    }
  }
  public int
  capacity(int level) {
    // Out-of-range levels report 0 instead of throwing; size does the same.
    if (level < 0 || level >= m_numLevels)
      return 0;
    else
      return m_capacity[level];
  }
  public int
  getNumLevels(){
	  return m_numLevels;
  }

  public void
  setCapacity(int level, int capacity) {
    if (level < 0 || level >= m_numLevels)
      return;
    LinkedList l = m_lists[level];
    synchronized (l) {
      m_capacity[level] = capacity;
      // Uses notifyAll because a larger capacity may let several waiting putters add.
      l.notifyAll();
    }
  }

  public int
  size(int level) {
    if (level < 0 || level >= m_numLevels)
      return 0;
    else
      return m_lists[level].size();
  }

  private int             m_numLevels = 0;
  private int[]           m_capacity = null;
  /**
   * Level that get last served from, or -1 when no level is known to hold items.
   */
  private int             m_high = -1;
  /**
   * Highest level put into since get last merged it, or -1.
   */
  private int             m_nextHigh = -1;
  private LinkedList[]    m_lists = null;
  private Object          m_getLock = new Object();
  private Object          m_putLock = new Object();

  public static void
  main(String[] args) {
    try {
      LinkedList  extractors = new LinkedList();
      Extractor   extractor = null;
      // Two levels of capacity 10 each; 100 inserters add 10000 items each, and one extractor
      // expects all 1,000,000.
      BoundedPQ   pq = new BoundedPQ(new int[] {10, 10});
      for (int i = 0; i < numInserters; i++) {
        new Inserter(perInserter * i, perInserter, pq).start();
        if (i < numExtractors) {
          extractor = new Extractor(perInserter * numInserters, pq);
          extractors.addLast(extractor);
          extractor.start();
        }
      }
      while (! extractors.isEmpty()) {
        extractor = (Extractor) (extractors.removeFirst());
        extractor.join();
        System.out.println(extractor.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      System.out.println("Error " + e);
      System.out.flush();
    }
  }

  private static class Inserter extends Thread {
    public
    Inserter(int initial, int quantity, BoundedPQ pq) {
      setDaemon(true);
      m_initial = initial;
      m_quantity = quantity;
      m_pq = pq;
      m_numLevels = m_pq.getNumLevels();
    }
    public void
    run() {
      try {
        for (int i = 0; i < m_quantity; i++) {
          Object o = new Integer(m_initial + i);
          // Items go round-robin over the levels, so item i lands on level i % numLevels.
          m_pq.put(o, i % m_numLevels, insertTimeout);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    private int       m_initial;
    private int       m_quantity;
    private int       m_numLevels;
    private BoundedPQ m_pq;
  }

  private static class Extractor extends Thread {
    public
    Extractor(int quantity, BoundedPQ pq) {
      m_quantity = quantity;
      m_pq = pq;
    }
    public String
    toString() {
      return "" + m_serial + " got " + m_count;
    }
    public void
    run() {
      try {
        for (int i = 0; i < m_quantity; i++) {
          // Each get waits up to 2000 ms; a timeout ends this extractor's loop through the catch,
          // and toString then shows how many items it got.
          m_pq.get(extractTimeout);
          m_count++;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    private int               m_quantity;
    private int               m_serial   = s_serial++;
    private BoundedPQ         m_pq;
    private int               m_count;
    private static int        s_serial = 2000;
  }

  private static final int    numInserters = 100;
  private static final int    numExtractors = 1;
  private static final int    perInserter = 10000;
  private static final long    insertTimeout = 2000;
  private static final long    extractTimeout = 2000;
}
