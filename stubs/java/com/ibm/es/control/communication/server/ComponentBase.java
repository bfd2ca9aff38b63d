// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): the base class of a component it hosts.
package com.ibm.es.control.communication.server;

import com.ibm.es.control.config.SessionConfig;
import com.ibm.es.control.config.SystemConfig;
import com.ibm.es.control.config.SystemConfigSave;
import com.ibm.es.oss.BaseException;

/**
 * A component run by the controller. The host drives the lifecycle (init, start, then requests,
 * stop); the session settings come from system properties that the host sets before init():
 * es.ctrl.sessionId, es.ctrl.sessionConfigDir, es.ctrl.logDir and es.ctrl.collectionId. A
 * property that is not set reads as null.
 */
public abstract class ComponentBase {

	public static final String PROP_SESSION_ID = "es.ctrl.sessionId";
	public static final String PROP_SESSION_CONFIG_DIR = "es.ctrl.sessionConfigDir";
	public static final String PROP_LOG_DIR = "es.ctrl.logDir";
	public static final String PROP_COLLECTION_ID = "es.ctrl.collectionId";

	public ComponentBase() {
	}

	public abstract void init() throws BaseException;

	public abstract void start() throws BaseException;

	public abstract void stop() throws BaseException;

	public abstract void pause() throws BaseException;

	public abstract void resume() throws BaseException;

	public abstract long reinit();

	public String getSessionConfigDir() {
		return System.getProperty(PROP_SESSION_CONFIG_DIR);
	}

	public String getSessionId() {
		return System.getProperty(PROP_SESSION_ID);
	}

	public String getLogDir() {
		return System.getProperty(PROP_LOG_DIR);
	}

	public SessionConfig getSessionConfig() {
		return new SessionConfig(System.getProperty(PROP_COLLECTION_ID));
	}

	/**
	 * @return the system configuration saved by SystemConfigSave.init in this process
	 */
	public SystemConfig getSystemConfig() {
		return SystemConfigSave.getSystemConfig();
	}
}
