/*
 * Thread that keeps the WCRunnable it runs and records when it was created, started and stopped.
 * The creation time is taken at construction and the start time in the overridden start. The stop
 * time is set whenever setStopTime is called, which WCRunnableImpl does on stop and on
 * termination. Equality, hashing and ordering all use the thread name, so WCThreadManager's sorted
 * set lists threads by name. The nested Status1 takes a one-time snapshot of the thread and its
 * runnable as twelve text columns, with a width for each, used to print status tables.
 */
package com.ibm.es.wc.th;

public class WCThread extends Thread implements Comparable<WCThread>
  {
  //================================
  // Fields
  //================================

  
  //================================
  // Construction
  //================================

  //================================
  /**
   * WCThread
   * @param tg
   * @param runnable
   * @param name
   */
  public WCThread(final ThreadGroup tg, final WCRunnable runnable, final String name)
    {
    // Passing the runnable to the Thread constructor makes the inherited run delegate to it; it is
    // also kept for getRunnable.
    super(tg,runnable,name);
    m_runnable = runnable;
    }

  //================================
  // Access methods
  //================================

  //================================
  /**
   * getRunnable
   * @return WCRunnable
   */
  public WCRunnable getRunnable()
    {
    return m_runnable;
    }

  //================================
  /**
   * getCreationTime
   * @return long
   */
  public long getCreationTime()
    {
    // Milliseconds since the epoch, set by the field initializer when the object is built.
    return m_creationTime;
    }

  //================================
  /**
   * getStartTime
   * @return long
   */
  public long getStartTime()
    {
    // Zero until start is called.
    return m_startTime;
    }

  //================================
  /**
   * getStopTime
   * @return long
   */
  public long getStopTime()
    {
    // Zero until setStopTime is called; a later call overwrites it.
    return m_stopTime;
    }

  //================================
  /**
   * getStatus1
   * @return Status1
   */
  public Status1 getStatus1()
    {
    // Builds a new snapshot on each call; the snapshot does not change as the thread moves on.
    return new Status1(this);
    }

  //================================
  /**
   * getStatus2
   * @return String
   */
  public String getStatus2()
    {
    // Thread's own description, which covers name, priority and group.
    return super.toString();
    }

  //================================
  // Helpers
  //================================

  //================================
  /**
   * setStopTime
   * 
   */
  public void setStopTime()
    {
    m_stopTime = System.currentTimeMillis();
    }

  //================================
  /**
   * start
   * 
   */
  public void start()
    {
    // Recorded before the thread begins, so the start time is already set when run executes.
    m_startTime = System.currentTimeMillis();
    super.start();
    }

  //================================
  /**
   * compareTo
   * @param thread
   * @return int
   */
  public int compareTo(final WCThread thread)
    {
    // Orders by name only, which agrees with equals and hashCode, since they also use the name.
    return getName().compareTo(thread.getName());
    }

  //================================
  /**
   * equals
   * @param o
   * @return boolean
   */
  public boolean equals(final Object o)
    {
    if(o==null) {return false;}
    if(!(o instanceof WCThread)) return false;
    if(this==o)       return true;
    // Two distinct threads with the same name are equal.
    if(((WCThread)o).getName().equals(getName())) return true;
    return false;
    }
  
  //================================
  /**
   * hashCode
   * @return hash
   */
  public int hashCode()
  {
  return getName().hashCode();  	  
  }

  //================================
  /**
   * Sleeps for the given number of seconds
   * @param seconds
   * @throws InterruptedException
   */
  public void sleepSec(final int seconds) throws InterruptedException
    {
    // The long literal makes the multiplication 64-bit. With int arithmetic, 2,147,484 seconds
    // times 1000 would pass Integer.MAX_VALUE.
    sleep(seconds*1000l);
    }

  //================================
  // Fields
  //================================

  private long        m_creationTime = System.currentTimeMillis();
  private long        m_startTime;
  private long        m_stopTime;
  private WCRunnable m_runnable;

  //================================
  // Inner classes
  //================================

  //================================
  /**
   * Status1 
   */
  public static class Status1
    {
    //================================
    /**
     * Status1 
     * @param thread
     */
    public Status1(final WCThread thread)
      {
      // A null thread leaves every field null and every width zero; WCRunnableImpl.getStatus1
      // builds it this way when no thread is assigned.
      if(thread==null) return;
    
      m_threadName          = thread.getName();
      // Each column's width is the length of the text getCol returns for it, which WCThreadManager
      // uses to size its table.
      m_colWidths[0]        = m_threadName.length();

      final ThreadGroup tg= thread.getThreadGroup();
      // getThreadGroup returns null once the thread has died, and that case shows as the text
      // null.
      m_threadGroupName     = tg==null ? "null" : tg.getName();
      m_colWidths[1]        = m_threadGroupName.length();
      
      m_isAlive             = thread.isAlive();
      // Widths 3 and 2 match the yes and no that getCol prints.
      m_colWidths[2]        = m_isAlive ? 3 : 2;

      m_isDaemon            = thread.isDaemon();
      m_colWidths[3]        = m_isDaemon ? 3 : 2;

      m_isInterrupted       = thread.isInterrupted();
      m_colWidths[4]        = m_isInterrupted ? 3 : 2;

      final WCRunnable runnable  = thread.getRunnable();
      // A missing runnable shows as null in the name, run level, sub run level and termination
      // columns.
      m_runnableName        = runnable==null ? "null" : runnable.getName();
      m_colWidths[5]        = m_runnableName.length();

      m_runLevelName        = runnable==null ? "null" : runnable.getRunLevelName();
      m_colWidths[6]        = m_runLevelName.length();

      m_subRunLevel			= runnable==null ? "null" : runnable.getSubRunLevel();
      m_colWidths[7]		= m_subRunLevel.length();
      
      // Times appear as raw millisecond counts, with 0 for a start or stop not yet recorded.
      m_creationTime        = String.valueOf(thread.getCreationTime());
      m_colWidths[8]        = m_creationTime.length();
      
      m_startTime           = String.valueOf(thread.getStartTime());
      m_colWidths[9]        = m_startTime.length();
      
      m_stopTime            = String.valueOf(thread.getStopTime());
      m_colWidths[10]       = m_stopTime.length();
      
      m_tmanner             = runnable==null ? "null" : runnable.getTerminationMannerName(runnable.getTerminationManner());
      m_colWidths[11]       = m_tmanner.length();
      }

    //================================
    /**
     * getColWidths
     * @return int[]
     */
    public int[] getColWidths()
      {
      return m_colWidths;
      }

    //================================
    /**
     * getCol
     * @param col
     * @return String
     */
    public String getCol(final int col)
      {
      switch(col)
        {
        case 0:  return m_threadName;
        case 1:  return m_threadGroupName;
        case 2:  return m_isAlive       ? "yes" : "no";
        case 3:  return m_isDaemon      ? "yes" : "no";
        case 4:  return m_isInterrupted ? "yes" : "no";
        case 5:  return m_runnableName;
        case 6:  return m_runLevelName;
        case 7:  return m_subRunLevel;
        case 8:  return m_creationTime;
        case 9:  return m_startTime;
        case 10: return m_stopTime;
        case 11: return m_tmanner;
        // Indexes outside 0 to 11 give invalid.
        default: return "invalid";
        }
      }

    //================================
    /**
     * toString
     * @return String
     */
    public String toString()
      {
      final StringBuffer buffer = new StringBuffer();
      // Joins all twelve columns with a pipe between each pair and none at the end: eleven pipes
      // in all.
      for(int col=0; col<s_nCol; col++)
        buffer.append(getCol(col)).append(col<s_nCol-1?"|":"");
      return buffer.toString();
      }

    //================================
    // Statics
    //================================

    private static final String s_colNames[]   = { "Thr","TGrp","Alv","Dmn","Int","Rnbl","RLvl","SubRL","Created","Started","Stopped","Term" };
    /**
     * Twelve, taken from the header names; getCol and m_colWidths use the same column order.
     */
    public  static final int    s_nCol          = s_colNames.length;

    //================================
    /**
     * getColNames
     * @return String[]
     */
    static public String[] getColNames()
      {
      return s_colNames;
      }

    //================================
    // Fields
    //================================

    private String     m_threadName;
    private String     m_threadGroupName;
    private String     m_runnableName;
    private String     m_runLevelName;
    private String     m_subRunLevel;
    private boolean    m_isAlive;
    private boolean    m_isDaemon;
    private boolean    m_isInterrupted;
    private String     m_creationTime;
    private String     m_startTime;
    private String     m_stopTime;
    private String     m_tmanner;
    /**
     * One width per column, filled by the constructor; getColWidths returns this array itself.
     */
    private int[]      m_colWidths = new int[s_colNames.length];
    }
  }
/*--------------------------------------------------------------------------*/
/* end-of-file */
