package com.ibm.es.wc.pi;

// Interface PostparsePluginArg

//-----------------------------------------------------------------------------
/**
 * PostparsePluginArg Interface
 *
 * Marker interface for the arguments passed to a Postparse plug-in.
 *
 * 
 * @see com.ibm.es.wc.pi.PostparsePlugin
 */
public interface PostparsePluginArg
{}
