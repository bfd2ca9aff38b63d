/*
 * Keeps one shared pair of maps from schedule id to HostScheduleItem: one for active schedules and
 * one for all scheduled ones. A schedule's status is reported by which map holds its id.
 * instance() lazily creates the single object, and initMonitorSchedule swaps in fresh empty maps.
 * The getters hand out the current maps themselves, so callers fill and read them directly.
 */
package com.ibm.es.wc.state;

import com.ibm.es.wc.schedule.HostScheduleItem;

import java.util.HashMap;

public class StateManager {

HashMap<Long, HostScheduleItem> activeScheduledMap = null;
private HashMap<Long, HostScheduleItem> allScheduledMap = null;

private 	static StateManager stateManager = null;
private 	static Object s_stManagerLock = new Object();

private StateManager()
{
   activeScheduledMap = new HashMap<Long, HostScheduleItem>();
   allScheduledMap = new HashMap<Long, HostScheduleItem>();
}

public static StateManager instance()
{
  // Creation runs under a static lock, so two threads making the first call at once still get the
  // same object.
  synchronized(s_stManagerLock) {
    if (stateManager == null)
    {
      stateManager = new StateManager();
    }
  }
  return stateManager;
}

public void setScheduleStatus(long scheduleId){
}

/**
 * Returns 2 if the schedule is active, 1 if it is only scheduled,
 * and 0 if it is not scheduled.
 */
public synchronized int getScheduleMonitorStatus(long scheduleId){
	// The active map is checked first, so an id present in both maps reports 2.
	if(activeScheduledMap.containsKey(scheduleId))
		return 2;
	else if(allScheduledMap.containsKey(scheduleId))
		return 1;
	else
		return 0;
}

public synchronized void initMonitorSchedule(){
	// These new maps replace the old ones, so a map fetched earlier through a getter keeps its old
	// contents and is no longer seen here.
	activeScheduledMap  = new HashMap<Long, HostScheduleItem>();
	allScheduledMap = new HashMap<Long, HostScheduleItem>();
}

public void setWaitStatus(long scheduleId){
}

public void debugInternalQueue()
{
}

synchronized public HashMap<Long, HostScheduleItem> getActiveScheduledMap() {
	return activeScheduledMap;
}

synchronized public HashMap<Long, HostScheduleItem> getAllScheduledMap() {
	return allScheduledMap;
}
}
