package com.ibm.es.wc.pi;

// Interface PrefetchPlugin

//-----------------------------------------------------------------------------
/**
 * PrefetchPlugin Interface
 *
 * This interface is used to implement a Prefetch plug-in for the WebCrawlerR.
 * <p>
 * A new implementation of this interface can be developed by the user, and set in the
 * crawler config as one of the plug-in parameters.
 * To use the Prefetch plug-in interface, the implementation should include the method
 * definitions marked as public in this interface.
 *
 * @see com.ibm.es.wc.pi.PrefetchPluginArg1Impl
 */
public interface PrefetchPlugin {

	//-------------------------------------------------------------------------
	/**
	 * Initializes the plug-in interface implementation class.
	 * <p>
	 * This method is called when the plug-in class is loaded, it can be used
	 * to perform any tasks necessary to initialize the interface
	 * implementation class.
	 * @return <code>true</code> If the class could be initialized successfully,
	 * <code>false</code> otherwise, in which case the plug-in interface
	 * implementation class will be unloaded.
	 * @see com.ibm.es.wc.pi.PrefetchPluginArg1Impl
	 * @see com.ibm.es.wc.pi.PrefetchPlugin#release
	 * @see com.ibm.es.wc.pi.PrefetchPlugin#processDocument
	 */
	public abstract boolean init();

	//-------------------------------------------------------------------------
	/**
	 * Processes the document.
	 * <p>
	 * This method is called when a fetch request has been prepared,
	 * before the document is fetched.
	 * 
	 * @return <code>true</code> if the crawler should continue processing,
	 * <code>false</code> if the crawler should stop the processing
	 * @param ps PrefetchPluginArg array containing elements
	 *           of type PrefetchPluginArg1.
	 * @see com.ibm.es.wc.pi.PrefetchPluginArg1Impl
     * @see com.ibm.es.wc.pi.PrefetchPlugin#init
     * @see com.ibm.es.wc.pi.PrefetchPlugin#release
     */
	public abstract boolean processDocument(PrefetchPluginArg[] ps);

	//-------------------------------------------------------------------------
	/**
	 * Releases the resources allocated by this class.
	 * <p>
	 * This method is called before the plug-in class is unloaded
	 * to clean up all objects allocated via the <code>init()</code>
	 * method.
     *
     * @see com.ibm.es.wc.pi.PrefetchPlugin#init
	 */
	public abstract boolean release();
}
