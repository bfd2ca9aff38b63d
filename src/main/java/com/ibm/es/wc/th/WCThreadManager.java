/*
 * Process-wide registry that creates WCThreads and their ThreadGroups and keeps both by name.
 * Callers get the shared instance through instance(), then create threads with createThread. It
 * creates the named group on demand, rejects a duplicate thread name and marks each thread a
 * daemon. Lookups return one group or thread by name, getThreads returns a name-sorted copy, and
 * getStatus1 formats each thread's Status1 snapshot as an aligned text table. The nested r1, r2
 * and r3 classes and main register three sample threads and print them.
 */
package com.ibm.es.wc.th;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.DuplicateNameException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class WCThreadManager
  {
  //======================================================
  // Instantiation
  //======================================================

  //======================================================
  // Get singleton
  //======================================================
  static public WCThreadManager instance()
    {
    // Creation happens under the lock, so concurrent first calls still build only one instance.
    synchronized(s_instanceLock)
      {
      if(s_instance==null) s_instance = new WCThreadManager();
      }
    return s_instance;
    }

  //======================================================
  // Private vars
  //======================================================
  static private WCThreadManager s_instance = null;
  static private Object s_instanceLock = new Object();
  
  //======================================================
  /**
   * WCThreadManager
   */
  private WCThreadManager()
    {
    }

  //======================================================
  // Public methods
  //======================================================

  //======================================================
  /**
   * createThreadGroup.
   *
   * @throws DuplicateNameException
   */
  public ThreadGroup createThreadGroup(final String name) throws DuplicateNameException
    {
    final ThreadGroup tg;
    synchronized(m_threadGroups)
      {
      // put returns the previous value, so a non-null result means the name was already
      // registered, and DuplicateNameException is thrown.
      if(m_threadGroups.put(name,tg=new ThreadGroup(name))!=null)
        throw new DuplicateNameException(
          1073743718,
          name,
          "ThreadGroups");
      }
    return tg;
    }

  //======================================================
  /**
   * createThread.
   *
   * @throws DuplicateNameException
   */
  public WCThread createThread(final String         groupName, 
                                            final WCRunnable runnable, 
                                            final String         threadName)
    throws DuplicateNameException
    {
    final WCThread thread;
    synchronized(m_threads)
      {
      ThreadGroup tg = m_threadGroups.get(groupName);
      // A missing group is created here, so callers need not call createThreadGroup first.
      if(tg==null) tg = createThreadGroup(groupName);
      // A name already used for a thread throws DuplicateNameException carrying that name.
      if(m_threads.put(threadName,thread=new WCThread(tg,runnable,threadName))!=null)
        throw new DuplicateNameException(
          1073743717,
          threadName,
          "Threads");
      // Daemon threads do not keep the JVM running once all non-daemon threads end. The flag is
      // set before the caller starts the thread, as setDaemon requires.
      thread.setDaemon(true);
      }
    return thread;
    }

  //======================================================
  /**
   * getThreadGroup
   * 
   */
  public ThreadGroup getThreadGroup(final String name)
    {
    final ThreadGroup tg;
    synchronized(m_threadGroups)
      {
      // Returns null for an unknown name.
      tg = (ThreadGroup) m_threadGroups.get(name);
      }
    return tg;
    }

  //======================================================
  /**
   * getThread
   * 
   */
  public Thread getThread(final String name)
    {
    final Thread thread;
    synchronized(m_threads)
      {
      // Returns null for an unknown name.
      thread = (WCThread) m_threads.get(name);
      }
    return thread;
    }

  //======================================================
  /**
   * getThreads
   * 
   */
  public SortedSet getThreads()
    {
    final SortedSet<WCThread> treeSet;
    synchronized(m_threads)
      {
      // Copies into a TreeSet ordered by WCThread.compareTo, that is by thread name, so callers
      // can walk the result without holding the lock.
      treeSet = new TreeSet<WCThread>();
      final Set<Map.Entry<String,WCThread>> set = m_threads.entrySet();
      final Iterator<Map.Entry<String,WCThread>> iterator = set.iterator();
      while(iterator.hasNext())
        treeSet.add((WCThread) iterator.next().getValue());
      }
    return treeSet;
    }

  //======================================================
  /**
   * getStatus1
   * 
   */
  public String getStatus1()
    {
    final StringBuffer buffer = new StringBuffer();

    // Create list of status1 objects

    final ArrayList<WCThread.Status1> list = new ArrayList<WCThread.Status1>();
    final Iterator<WCThread> iterator = getThreads().iterator();
    while(iterator.hasNext()) list.add(((WCThread)iterator.next()).getStatus1());

    // Determine col widths

    final String[]  colNames  = WCThread.Status1.getColNames();
    final int       nCol      = colNames.length;
    final int[]     colWidths = new int[nCol];

    // Each width starts at its header's length and grows to the widest cell in that column.
    for(int col=0; col<nCol; col++)
      colWidths[col]=colNames[col].length();

    for(int row=0; row<list.size(); row++)
      {
      final WCThread.Status1 status1 = (WCThread.Status1) list.get(row);
      final int[] w=status1.getColWidths();
      for(int col=0; col<nCol; col++)
        {
        if(w[col]>colWidths[col])
          colWidths[col]=w[col];
        }
      }

    // Build header row in the buffer

    for(int col=0; col<nCol; col++)
      {
      buffer.append(colNames[col]);
      // Pads each header to its column width plus one space. For example, header Thr (3) in a
      // column whose widest name is r1Thread (8) gets 1+8-3 = 6 spaces.
      for(int i=0; i<(1+colWidths[col]-colNames[col].length()); i++)
        buffer.append(" ");
      }
    buffer.append("\n");

    // Build remaining rows in the buffer

    for(int row=0; row<list.size(); row++)
      {
      final WCThread.Status1 status = (WCThread.Status1) list.get(row);
      final int[] w=status.getColWidths();
      for(int col=0; col<nCol; col++)
        {
        buffer.append(status.getCol(col));
        // Cells are padded the same way from their own width, so r1Thread in that column gets
        // 1+8-8 = 1 space.
        for(int i=0; i<(1+colWidths[col]-w[col]); i++)
          buffer.append(" ");
        }
      buffer.append("\n");
      }

    return buffer.toString();
    }

  /**
   * Registries keyed by group name and by thread name.
   */
  private HashMap<String,ThreadGroup> m_threadGroups = new HashMap<String,ThreadGroup>();
  private HashMap<String,WCThread>    m_threads      = new HashMap<String,WCThread>();

  //======================================================
  // Test code
  //======================================================
  static class r1 extends WCRunnableImpl
    {
    r1(String name) throws WebCrawlerException
      {
      super(name);
      }
    public void _clientInit(){}
    /**
     * Sample runnable whose _clientRun loops forever, printing r1 every millisecond and ignoring
     * interrupts and the stop flag; r2 and r3 do the same with their own names.
     */
    public void _clientRun() 
      {
      while(true) 
        { 
        try{Thread.sleep(1);} catch(final InterruptedException e){} 
        System.out.println("r1");
        }
      }
    }
  static class r2 extends WCRunnableImpl
  {
  r2(String name) throws WebCrawlerException
    {
    super(name);
    }
  public void _clientInit(){}
  public void _clientRun() 
    {
    while(true) 
      { 
      try{Thread.sleep(1);} catch(final InterruptedException e){} 
      System.out.println("r2");
      }
    }
  }
static class r3 extends WCRunnableImpl
{
r3(String name) throws WebCrawlerException
  {
  super(name);
  }
public void _clientInit(){}
public void _clientRun() 
  {
  while(true) 
    { 
    try{Thread.sleep(1);} catch(final InterruptedException e){} 
    System.out.println("r3");
    }
  }
}

  public static void main(final String[] args)
    {
    try
      {
      // These runnables never call _assignThread; threads for them are only registered here, never
      // started.
      final WCRunnableImpl  rr1 = new r1("r1");
      final WCRunnableImpl  rr2 = new r2("r2");
      final WCRunnableImpl  rr3 = new r3("r3");
      
      WCThreadManager m = WCThreadManager.instance();
      // Registered in reverse order; getThreads still returns them sorted as r1Thread, r2Thread,
      // r3Thread.
      m.createThread("WCTG",rr3,rr3.getName() + "Thread");
      m.createThread("WCTG",rr2,rr2.getName() + "Thread");
      m.createThread("WCTG",rr1,rr1.getName() + "Thread");
      Iterator i = m.getThreads().iterator();
      while(i.hasNext())
        {
        WCThread p = (WCThread) i.next();
        // Start and stop times print as 0 because these threads are never started or stopped.
        System.out.println(
          p.getName() + "  " +
          p.getThreadGroup().getName() + "   " +
          p.getCreationTime() + "   " +
          p.getStartTime() + "   " +
          p.getStopTime());
        }
      }
    catch(final Exception e)
      {
      e.printStackTrace();
      }
    }
  }

/*--------------------------------------------------------------------------*/
/* end-of-file */
