package com.ibm.es.wc.af;

import java.util.HashMap;

/***************************************************************************************
 * The Glob class is the storage for all globals in the application framework.
 ***************************************************************************************/
public class Glob {
	public static final String S_DNSR_DBC_LOCK_NAME = "DNSR_DBC_Lock";		// DNS Resolver lock
	public static final String S_DNSR_DBC_AUTO_NAME = "DNSR_DBC_Auto";		// DNS Resolver auto commit flag
	public static final String S_DNSR_DBC_MAN_NAME = "DNSR_DBC_Man";		// DNS Resolver cycle start commit flag
	public static final String S_SIAPI_USED = "SIAPI_USED";

	// ---------------------------------------------------------------------------------
	// Singleton

	/***********************************************************************************
	 * Get instance of class
	 */
	public static Glob instance () {
		// The lock makes sure two threads calling this for the first time at once still get the
		// same single instance.
		synchronized (s_instanceLock) {
			if (s_instance == null) {
				s_instance = new Glob();
			}
		}

		return s_instance;
	}

	private static Glob s_instance = null;
	private static Object s_instanceLock = new Object();
	public static Object s_exclusiveAccessLock = new Object();

	// ---------------------------------------------------------------------------------
	// Attributes

	private HashMap<String,Object> m_map;

	// ---------------------------------------------------------------------------------
	// Constructor

	/***********************************************************************************
	 * Standard constructor
	 */
	private Glob () {
	}

	/**
	 * Static shortcut to the singleton's getObject. A null result means either no entry or an
	 * entry stored as null.
	 */
	public static Object get (String strName) {
		return instance().getObject(strName);
	}

	/**
	 * Static shortcut to registerObject. Returns the value it replaced, or null if there was none.
	 */
	public static Object put (String strName, Object objValue) {
		return instance().registerObject(strName, objValue);
	}

	// ---------------------------------------------------------------------------------
	// Operations

	/***********************************************************************************
	 * Get instance of object
	 */
	public synchronized Object getObject (String strName) {
		return _getMap().get(strName);
	}
	
	/***********************************************************************************
	 * Register instance of object
	 * 
	 * @return previously registered object, <code>null</code> if none
	 */
	public synchronized Object registerObject (String strName, Object objValue) {
		return _getMap().put(strName, objValue);
	}

	/***********************************************************************************
	 * Unregister instance of object
	 * 
	 * @return previously registered object, <code>null</code> if none
	 */
	public synchronized Object unregisterObject (String strName) {
		return _getMap().remove(strName);
	}
	
	/**
	 * Creates the map lazily on first use. It is only called from synchronized instance methods,
	 * so all map access is serialized on the singleton.
	 */
	private HashMap<String,Object> _getMap () {
		if (m_map == null) {
			m_map = new HashMap<String,Object>();
		}
		
		return m_map;
	}
}
