package com.ibm.es.wc.pi;

//-----------------------------------------------------------------------------
/**
 * PrefetchPluginArg Interface
 *
 * Marker interface for the arguments passed to a Prefetch plug-in.
 *
 * 
 * @see com.ibm.es.wc.pi.PrefetchPlugin
 */
public interface PrefetchPluginArg
{}
