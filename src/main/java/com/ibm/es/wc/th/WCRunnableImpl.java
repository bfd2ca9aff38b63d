/*
 * Base class for a named unit of work that moves through a run-level state machine, with its work
 * loop running on a WCThread. Callers drive it with init, start, pause, resume, stop and release.
 * Each of these goes through _exec, which enters a transient level, runs the matching _client hook
 * that subclasses override, then moves to the next level. _setRunLevel rejects any move the
 * s_legalNextStates table does not allow. The thread's run calls _clientRun, which repeats
 * _clientRunCore until a stop request, an interrupt or the OOM flag, and idles while a pause is
 * requested. When run ends, the termination manner, any throwable and its stack listing are
 * recorded, and registered listeners receive a property change event.
 */
package com.ibm.es.wc.th;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.RunException;
import com.ibm.es.wc.util.TimestampedValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public abstract class WCRunnableImpl extends TimestampedValue implements WCRunnable, WCThreadInfo
  {
  //=========================================================
  // Fields
  //=========================================================

  private static Logger logger = LogManager.instance().getLogger(WCRunnableImpl.class);

  /**
   * Free-form detail beneath the run level, set by subclasses through _setSubRunLevel and shown in
   * the SubRL column of thread status; it stays empty until set.
   */
  protected String                    m_subRunLevel = "";
  protected String                    m_name;
  /**
   * Current run level, starting at Blank. Only _setRunLevel changes it, while holding
   * m_runLevelSync, and it is the row index into both s_legalNextStates and s_rlNames.
   */
  private   int                       m_runLevel = RL_BLANK;
  /**
   * Monitor for run level changes: _setRunLevel notifies on it after each change, and
   * _waitForState waits on it.
   */
  private   Object                    m_runLevelSync = new Object();
  /**
   * Defaults to true, so init passes _checkConfigured unless a subclass has called
   * _setConfigured(false).
   */
  private   boolean                   m_configured = true;
  /**
   * run sets these two flags: entered on its first step, exited in its finally block. They tell a
   * runnable whose thread never ran apart from one that has finished.
   */
  private   boolean                   m_runEntered = false;
  private   boolean                   m_runExited = false;
  /**
   * Flags read by the work loop in _clientRun. A pause request makes the loop idle in one-second
   * sleeps, and a stop request makes _shouldStopLooping end it. _exec raises both flags and clears
   * the pause flag on resume.
   */
  protected boolean                   m_pauseRequested;
  protected boolean                   m_stopRequested;
  /**
   * Stays Unterminated until run or a failed _exec step records Success or Exception through
   * _terminated; the value indexes s_tmNames.
   */
  private   int                       m_terminationManner = TM_NOT;
  /**
   * Printed stack trace of the termination throwable, filled by _terminated(Throwable) unless the
   * OOM flag is set; null otherwise.
   */
  protected String                    m_terminationStackTraceListing;
  private   Throwable                 m_terminationThrowable;
  /**
   * Created lazily by addListener; add and remove change it only while holding m_listenersLock.
   */
  protected ArrayList<WCRunnableListener> m_listeners;
  protected Object                    m_listenersLock = new Object();
  /**
   * Thread that executes run; null until a subclass calls _assignThread. _clientStart and
   * _clientStop skip their thread work when it is null, but the pause wait in _clientRun calls
   * sleepSec on it.
   */
  protected WCThread                  m_thread;


  //=========================================================
  // Statics
  //=========================================================

  static private final String s_superclassMethod = "Superclass method called";

  /**
   * Display names indexed by run level value; _getRunLevelName checks the index against RL_LOW and
   * RL_HIGH before using it.
   */
  static private final String[] s_rlNames =
    { "Blank","Init","Ready","Starting","Running","Stopping","Stopped","Pausing","Paused","Resuming","Releasing" };

  /**
   * Display names indexed by termination manner, from Unterminated through Exception.
   */
  static private final String[] s_tmNames =
    { "Unterminated","Success","Error","Exception" };

  //=========================================================
  /**
   * WCRunnableImpl
   * 
   * @param name
   * @throws WebCrawlerException
   */
  protected WCRunnableImpl(final String name) throws WebCrawlerException
    {
    super();
    ArgCheck.nonWSArg(1073743646,"runnable name",name);
    m_name = name;
    }

  //=========================================================
  // Public Methods
  //=========================================================

  //=========================================================
  /**
   * init
   * @throws WebCrawlerException
   */
  final public void init() throws WebCrawlerException
    {
    // Allowed only from Blank: passes through Init and ends at Ready. From any other level
    // _setRunLevel throws before any hook runs.
    _exec(RL_INIT);
    }

  //=========================================================
  /**
   * start
   * @throws WebCrawlerException
   */
  final public void start() throws WebCrawlerException
    {
    // Allowed only from Ready: moves to Starting, then to Running whether _clientStart returns or
    // fails.
    _exec(RL_STARTING);
    }

  //=========================================================
  /**
   * pause
   * @throws WebCrawlerException
   */
  final public void pause() throws WebCrawlerException
    {
    // Allowed only from Running: raises the pause flag, calls _clientPause and ends at Paused.
    _exec(RL_PAUSING);
    }

  //=========================================================
  /**
   * resume
   * @throws WebCrawlerException
   */
  final public void resume() throws WebCrawlerException
    {
    // Allowed only from Paused: clears the pause flag so the work loop carries on, then ends at
    // Running.
    _exec(RL_RESUMING);
    }

  //=========================================================
  /**
   * stop
   * @throws WebCrawlerException
   */
  final public void stop() throws WebCrawlerException
    {
    // Allowed from Running or Paused and ends at Stopped. The stop flag is raised before the level
    // check, so it stays set even if that check throws.
    _exec(RL_STOPPING);
    }

  //=========================================================
  /**
   * release
   * @throws WebCrawlerException
   */
  final public void release() throws WebCrawlerException
    {
    // Allowed from Ready or Stopped and ends at Blank, from which init can run again.
    _exec(RL_RELEASING);
    }

  //=========================================================
  /**
   * run
   */
  final public void run()
    {
    try
      {
      // Marked before the client loop, so wasRunEntered is true even if _clientRun fails at once.
      m_runEntered = true;
      _clientRun();
      // Reached only when _clientRun returns normally, and records Success.
      _terminated();
      }
    catch(final Exception e)
      {
      // Any Exception is recorded as a thrown termination. This includes an InterruptedException
      // raised in a pause sleep after _clientStop interrupts the thread.
      _terminated(e);
      }
    catch(final OutOfMemoryError e)
      {
      // On out of memory, the error is flagged to monitoring, added to the Ant status and logged,
      // OOM.triggerOOM is called, and the termination is recorded. Other Errors are not caught
      // here.
      Ant.instance().setMonitorErrorStatus();
      final Message message = new Message(1073743653,67113780,"Out of Memory Error",e);
      final WebCrawlerException wce = new WebCrawlerException(message);
      Ant.instance().getAntStatus().addMessageStatus(wce);
      logger.error(message);
      OOM.triggerOOM();
      _terminated(e);
      }
    finally
      {
      // Runs on every exit path, including uncaught Errors, so wasRunExited becomes true.
      m_runExited = true;
      }
    }

  //=========================================================
  /**
   * getStatus1
   * @return WCThread.Status1
   */
  public WCThread.Status1 getStatus1()
    {
    // Delegates to the thread's snapshot. With no assigned thread it returns a Status1 whose
    // fields are null and whose widths are all zero.
    if(_getThread()!=null) return _getThread().getStatus1();
    return new WCThread.Status1(null);
    }

  //=========================================================
  /**
   * _exec
   * @param runLevel
   * @throws WebCrawlerException
   */
  final private void _exec(final int runLevel) throws WebCrawlerException
    {
    // Shared body of the six lifecycle calls: enter the transient level, run its hook, then move
    // to that level's regular successor.
    if(runLevel == RL_STOPPING)
      m_stopRequested = true;
    // An illegal transition throws here, before any hook runs, and leaves the level unchanged.
    // This call sits outside the try, so its exception is not wrapped.
    _setRunLevel(runLevel);
    try
      {
      switch(runLevel)
        {
        case RL_INIT: // init
          // Init fails with a CFG exception, before _clientInit runs, when the runnable is marked
          // unconfigured.
          _checkConfigured();
          _clientInit();
          break;
        case RL_STARTING: // start
          _clientStart();
          break;
        case RL_PAUSING: // pause
          // The flag is raised before the hook runs. The work loop reacts to this flag, not to the
          // run level.
          m_pauseRequested = true;
          _clientPause();
          break;
        case RL_RESUMING: // resume
          m_pauseRequested = false;
          _clientResume();
          break;
        case RL_STOPPING: // stop
          _clientStop();
          break;
        case RL_RELEASING: // release
          _clientRelease();
          break;
        }
      // Takes the first entry of the transient level's row. For example, Starting moves to
      // Running, Pausing to Paused, Stopping to Stopped and Releasing to Blank.
      _setRunLevel(s_legalNextStates[runLevel][0]);
      }
    catch(final WebCrawlerException e)
      {
      Ant.instance().setMonitorErrorStatus();
      // A failing hook still moves on to the regular successor, so a failed start leaves the
      // runnable at Running. The failure is then recorded as a thrown termination and rethrown
      // unchanged.
      _setRunLevel(s_legalNextStates[runLevel][0]);
      _terminated(e);
      throw e;
      }
    catch(final Exception e)
      {
      Ant.instance().setMonitorErrorStatus();
      // Any other exception gets the same state handling and is then wrapped in the
      // WCRunnableException subtype for the step.
      _setRunLevel(s_legalNextStates[runLevel][0]);
      _terminated(e);
      // runLevel is always one of the six levels the public methods pass, so one case always
      // throws.
      switch(runLevel)
        {
        case RL_INIT:      throw new WCRunnableException.INIT(1073743655,e);
        case RL_STARTING:  throw new WCRunnableException.START(1073743655,e);
        case RL_PAUSING:   throw new WCRunnableException.PAUSE(1073743655,e);
        case RL_RESUMING:  throw new WCRunnableException.RESUME(1073743655,e);
        case RL_STOPPING:  throw new WCRunnableException.STOP(1073743655,e);
        case RL_RELEASING: throw new WCRunnableException.RELEASE(1073743655,e);
        }
      }
    }

  //=========================================================
  /**
   * getName
   * @return String
   */
  public String getName()
    {
    return m_name;
    }

  //=========================================================
  /**
   * getRunLevel
   * @return int
   */
  public int getRunLevel()
    {
    return m_runLevel;
    }

  //=========================================================
  /**
   * getRunLevelName
   * @return String
   */
  public String getRunLevelName()
    {
    return _getRunLevelName(m_runLevel);
    }

  //=========================================================
  /**
   * _getRunLevelName
   * @param runLevel
   * @return String
   */
  protected String _getRunLevelName(final int runLevel)
    {
    // Out-of-range values give Invalid instead of an array index exception.
    return runLevel<RL_LOW || runLevel>RL_HIGH? "Invalid" : s_rlNames[runLevel];
    }

  //=========================================================
  /**
   * getSubRunLevel
   * @return String
   */
  public String getSubRunLevel()
    {
    return m_subRunLevel;
    }

  //=========================================================
  /**
   * getTerminationManner
   * @return int
   */
  public int getTerminationManner()
    {
    return m_terminationManner;
    }

  //=========================================================
  /**
   * getTerminationMannerName
   * @param terminationManner
   * @return String
   */
  public String getTerminationMannerName(final int terminationManner)
    {
    // Converts the value passed in, not the stored one; callers pass getTerminationManner() to
    // name this runnable's own manner. Values outside TM_NOT to TM_THROW give Invalid.
    return terminationManner<TM_NOT || terminationManner>TM_THROW? "Invalid" : s_tmNames[terminationManner];
    }

  //=========================================================
  /**
   * getTerminationStackTraceListing
   * @return String
   */
  public String getTerminationStackTraceListing()
    {
    return m_terminationStackTraceListing;
    }

  //=========================================================
  /**
   * getTerminationThrowable
   * @return Throwable
   */
  public Throwable getTerminationThrowable()
    {
    return m_terminationThrowable;
    }

  //=========================================================
  /**
   * _handlePause
   * @throws InterruptedException
   */
  protected void _handlePause() throws InterruptedException
    {
    while(m_pauseRequested) _getThread().sleepSec(1);
    }

  //=========================================================
  /**
   * isConfigured
   * 
   */
  public boolean isConfigured()
    {
    return m_configured;
    }
  
  //=========================================================
  /**
   * isRunning
   * 
   */
  public boolean isRunning()
  {
      // Only the steady Running level counts; Starting, Pausing and Resuming do not.
      return m_runLevel == RL_RUNNING;
  }
  //=========================================================
  /**
   * _setConfigured
   * 
   */
  protected void _setConfigured(final boolean configured)
    {
    // Setting false makes the next init throw from _checkConfigured.
    m_configured = configured;
    } 
 
  //=========================================================
  /**
   * wasRunEntered
   * @return boolean
   */
  public boolean wasRunEntered()
    {
    return m_runEntered;
    }

  //=========================================================
  /**
   * wasRunExited
   * @return boolean
   */
  public boolean wasRunExited()
    {
    return m_runExited;
    }

  //=========================================================
  /**
   * addListener
   * @param listener
   */
  public void addListener(final WCRunnableListener listener)
    {
    synchronized(m_listenersLock)
      {
      // The list is created on first use, and the same listener may be added more than once.
      if(m_listeners==null) m_listeners = new ArrayList<WCRunnableListener>();
      m_listeners.add(listener);
      }
    }

  //=========================================================
  /**
   * removeListener
   * @param listener
   */
  public void removeListener(final WCRunnableListener listener)
    {
    synchronized(m_listenersLock)
      {
      if(m_listeners==null) return;
      final int size = m_listeners.size();
      // Walks backwards so that removing an entry does not shift indexes still to be visited.
      // Every entry identical to the argument, compared by reference, is removed.
      for(int i=size-1; i>=0; i--)
        {
        if(m_listeners.get(i)==listener) m_listeners.remove(i);
        }
      }
    }

  //=========================================================
  /**
   * _notifyListeners
   * @param terminationManner
   */
  protected void _notifyListeners(final int terminationManner)
    {
    // No event is built when there are no listeners.
    if(m_listeners==null || m_listeners.size()==0) return;
    // The event names the property termination manner, with 0 as the old value and the manner as
    // the new value.
    final PropertyChangeEvent event = new PropertyChangeEvent(this,"termination manner",0,terminationManner);
    final int count = m_listeners==null ? 0 : m_listeners.size();
    for(int i=0; i<count; i++)
      {
      // Listeners are called in list order. An exception from one is swallowed, so the rest are
      // still notified.
      try{((PropertyChangeListener) m_listeners.get(i)).propertyChange(event);}
      catch(final Exception e){}
      }
    }
  
  //=========================================================
  // Implementable algorithms
  //=========================================================

  //=========================================================
  /**
   * _clientInit
   * @throws Exception
   */
  protected void _clientInit() throws Exception {throw new Exception(s_superclassMethod);} 

  //=========================================================
  /**
   * _clientStart
   * @throws Exception
   */
  protected void _clientStart() throws Exception
    {
    // The base start only starts the assigned thread, whose run then enters _clientRun; with no
    // thread it does nothing.
    if(m_thread!=null) m_thread.start();
    }

  //=========================================================
  /**
   * _clientPause
   * @throws Exception
   */
  protected void _clientPause() throws Exception {}

  //=========================================================
  /**
   * _clientResume
   * @throws Exception
   */
  protected void _clientResume() throws Exception {}

  //=========================================================
  /**
   * _clientStop
   * @throws Exception
   */
  protected void _clientStop() throws Exception
    {
    if(m_thread!=null)
      {
      // Records the stop time and interrupts the thread. The interrupt ends a sleep in the pause
      // wait and makes the interrupt check in _shouldStopLooping true.
      m_thread.setStopTime();
      m_thread.interrupt();
      }
    }

  //=========================================================
  /**
   * _clientRelease
   * @throws Exception
   */
  protected void _clientRelease() throws Exception {throw new Exception(s_superclassMethod);} 

  //=========================================================
  /**
   * Client implements one iteration of processing.
   * @throws Exception
   */
  protected void _clientRunCore() throws Exception {throw new Exception(s_superclassMethod);} 

  //=========================================================
  /**
   * run
   * @throws Exception
   */
  protected void _clientRun() throws Exception 
    {
    // Repeats _clientRunCore until _shouldStopLooping is true. While the pause flag is up it
    // sleeps on the assigned thread in one-second steps instead. A pause therefore takes effect
    // only between iterations, and a resume is seen within about a second.
    while(!_shouldStopLooping()) 
      if(m_pauseRequested)
        while(m_pauseRequested) _getThread().sleepSec(1);
      else 
        _clientRunCore();
    }

  //=========================================================
  // Protected Methods
  //=========================================================

  //=========================================================
  /**
   * _assignThread
   * @param groupName
   * @param threadName
   * @throws WebCrawlerException
   */
  protected void _assignThread(final String groupName, final String threadName) throws WebCrawlerException
    {
    // The new thread is registered with WCThreadManager under the given group and thread names and
    // runs this object's run. A thread name already registered throws DuplicateNameException.
    ArgCheck.nullState(1073743683,"thread",m_thread);
    m_thread = WCThreadManager.instance().createThread(
      groupName,
      this,
      threadName);
    }

  //=========================================================
  /**
   * _checkConfigured
   * @throws WebCrawlerException
   */
  protected void _checkConfigured() throws WebCrawlerException
    {
    // The exception carries this runnable's name.
    if(!m_configured) throw new WCRunnableException.CFG(1073743684,getName());
    }

  //=========================================================
  /**
   * _getThread
   * @return WCThread
   */
  protected WCThread _getThread()
    {
    return m_thread;
    }

  //=========================================================
  /**
   * _pauseRequested
   * 
   */
  protected boolean _pauseRequested()
  {
      return m_pauseRequested;
  }

  //=========================================================
  /**
   * _setSubRunLevel
   * @param subRunLevel
   */
  protected void _setSubRunLevel(final String subRunLevel)
    {
    m_subRunLevel = subRunLevel;
    }

  //=========================================================
  /**
   * _setStopTime
   * 
   */
  protected void _setStopTime()
    {
    // Does nothing when no thread is assigned.
    if(m_thread!=null)
      m_thread.setStopTime();
    }

  //=========================================================
  /**
   * _shouldStopLooping
   * @return boolean
   */
  protected boolean _shouldStopLooping()
    {
    // Checked in this order: the process-wide OOM flag, this runnable's stop request, then an
    // interrupt on its thread.
    if(OOM.isOOM()) return true;
    if(m_stopRequested) return true;
    // isInterrupted reads the thread's interrupt flag without clearing it.
    if(m_thread!=null && m_thread.isInterrupted()) return true;
    return false;
    }

  //=========================================================
  /**
   * stopPending
   * @return boolean
   */
  public boolean stopPending()
    {
    return m_stopRequested;
    }

  //=========================================================
  /**
   * _stopRequested
   * @return boolean
   */
  protected boolean _stopRequested()
    {
    return m_stopRequested;
    }

  //=========================================================
  /**
   * _waitForState
   * @param runLevel
   */
  public void _waitForState(final int runLevel)
    {
    // Blocks the caller until _setRunLevel, called from another thread, reaches the wanted level.
    // On interrupt it restores the interrupt flag and returns early, so callers cannot assume the
    // level was reached.
    synchronized(m_runLevelSync)
      {
      while(m_runLevel != runLevel)
        {
        // Every level change wakes all waiters, not only the one for the wanted level, so the loop
        // checks again after each wake.
        try                         { m_runLevelSync.wait(); }
        catch(final InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }   
      }
    }

  //=========================================================
  // Private Methods
  //=========================================================

  //=========================================================
  /**
   * _setRunLevel
   * @param runLevel
   * @throws WebCrawlerException
   */
  private void _setRunLevel(final int runLevel) throws WebCrawlerException
    {
    synchronized(m_runLevelSync)
      {
      // A move is legal only if it matches one of the two entries in the current level's row. From
      // Running, for example, only Stopping or Pausing pass, so init while Running throws
      // RunException naming both levels.
      if(s_legalNextStates[m_runLevel][0] != runLevel &&
         s_legalNextStates[m_runLevel][1] != runLevel)
        throw new RunException(
          1073743693,
          getName(),
          _getRunLevelName(m_runLevel),
          _getRunLevelName(runLevel));
      final String message = getName() + " changing from " + _getRunLevelName(m_runLevel) + " to " + _getRunLevelName(runLevel);
      logger.debug(1073743693,message);
      m_runLevel = runLevel;
      // Wakes every thread in _waitForState so each one checks the new level.
      m_runLevelSync.notifyAll();
      }
    }

  //=========================================================
  // Run level state management
  //=========================================================

  // Indexed by the current run level: the regular next level,
  // then an alternative one (-1 when there is none).
  private static int[][] s_legalNextStates =
    {
    { RL_INIT,      RL_NOT },
    { RL_READY,     RL_NOT },
    { RL_STARTING,  RL_RELEASING },
    { RL_RUNNING,   RL_NOT },
    { RL_STOPPING,  RL_PAUSING },
    { RL_STOPPED,   RL_NOT },
    { RL_RELEASING, RL_NOT },
    { RL_PAUSED,    RL_NOT },
    { RL_RESUMING,  RL_STOPPING },
    { RL_RUNNING,   RL_NOT },
    { RL_BLANK,     RL_NOT }
    };
  
  //=========================================================
  /**
   * _terminated
   * 
   */
  protected void _terminated()
    {
    // Normal end: sets the stop time, records Success, then notifies listeners.
    _setStopTime();
    m_terminationManner = TM_OKAY;
    _notifyListeners(m_terminationManner);
    }

  //=========================================================
  /**
   * _terminated
   * @param throwable
   */
  protected void _terminated(final Throwable throwable)
    {
    _setStopTime();
    m_terminationThrowable = throwable;
    m_terminationManner = TM_THROW;
    // With the OOM flag set, the manner and throwable are kept, but the stack listing, listener
    // calls and log line are skipped.
    if(OOM.isOOM()) return;
    try
      {
      final StringWriter writer = new StringWriter();
      // Printing the trace into a StringWriter captures it as text for
      // getTerminationStackTraceListing.
      throwable.printStackTrace(new PrintWriter(writer));
      m_terminationStackTraceListing = writer.toString();
      }
    catch(final Exception e)
      { logger.debug(1073743694,"Exception saving stack trace for " + throwable.getMessage()); }
    // Listeners are called after the listing is stored, so a listener can read it.
    _notifyListeners(m_terminationManner);
    logger.debug(1073743694,"TBD: " + getName() + " terminated abnormally: " + m_terminationStackTraceListing);
    }

  }
/*--------------------------------------------------------------------------*/
/* end-of-file */
