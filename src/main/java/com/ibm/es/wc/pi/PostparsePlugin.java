package com.ibm.es.wc.pi;

// Interface PostparsePlugin

//-----------------------------------------------------------------------------
/**
 * PostparsePlugin Interface
 *
 * This interface is used to implement a Postparse plug-in for the WebCrawlerR.
 * <p>
 * A new implementation of this interface can be developed by the user, and set in the
 * crawler config as one of the plug-in parameters.
 * To use the Postparse plug-in interface, the implementation should include the method
 * definitions marked as public in this interface.
 *
 *
 * @see com.ibm.es.wc.pi.PostparsePluginArg1Impl
 */
public interface PostparsePlugin {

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
	 * @see com.ibm.es.wc.pi.PostparsePluginArg1
	 * @see com.ibm.es.wc.pi.PostparsePluginArg1Impl
	 * @see com.ibm.es.wc.pi.PostparsePlugin#release
	 * @see com.ibm.es.wc.pi.PostparsePlugin#processDocument
	 */
	public abstract boolean init();

	//-------------------------------------------------------------------------
	/**
	 * Processes the document.
	 * <p>
	 * This method is called after the document has been parsed.
	 * 
	 * @return <code>true</code> if the crawler should continue processing
	 * @param ps PostparsePluginArg array containing elements
	 *           of type PostparsePluginArg1.
	 * @see com.ibm.es.wc.pi.PostparsePluginArg1
	 * @see com.ibm.es.wc.pi.PostparsePluginArg1Impl
     * @see com.ibm.es.wc.pi.PostparsePlugin#init
     * @see com.ibm.es.wc.pi.PostparsePlugin#release
	 */
	public abstract boolean processDocument(PostparsePluginArg[] ps);

	//-------------------------------------------------------------------------
	/**
	 * Releases the resources allocated by this class.
	 * <p>
	 * This method is called before the plug-in class is unloaded
	 * to clean up all objects allocated via the <code>init()</code>
	 * method.
     *
     * @see com.ibm.es.wc.pi.PostparsePlugin#init
     * @see com.ibm.es.wc.pi.PostparsePlugin#processDocument
	 */
	public abstract boolean release();
}
