package com.ibm.es.wc.adm;

import com.ibm.es.wc.th.WCRunnableListener;

import java.beans.PropertyChangeEvent;

/**
 * ThreadTerminateListener is a shared runnable listener that ignores the events it receives.
 *
 */
public class ThreadTerminateListener implements WCRunnableListener {

    /**
     * One shared instance serves every caller, because the listener keeps no state.
     */
    private static WCRunnableListener s_ttListener = null;

    /**
     * <p>Obtain a ThreadTerminationListener instance
     *
     * @return the shared ThreadTerminateListener
     */
    public static synchronized WCRunnableListener s_getThreadTerminationListener() {
        // Synchronization ensures concurrent callers get the same instance, not two.
        if ( s_ttListener == null )
            s_ttListener = new ThreadTerminateListener();
        return s_ttListener;
    }

    /**
     * <p>Handler for thread events; does nothing.
     *
     * @param event property change event
     */
    public void propertyChange(PropertyChangeEvent event) {
    }

}
