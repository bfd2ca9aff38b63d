/*
 * Shared integer codes: S_RS_ values are rule senses returned by rule tests, and S_RT_ values
 * number rule types.
 */
package com.ibm.es.wc.cfg.ws;

public interface WSConstants {
	public final static int S_RS_FORBID = -1;
	public final static int S_RS_NEITHER = 0;
	public final static int S_RS_ALLOW = 1;

	public final static int S_RT_DOMAIN = 0;
	public final static int S_RT_ADDRESS = 1;
	public final static int S_RT_PREFIX = 2;
	public final static int S_RT_FOLLOW = 3;
	public final static int S_RT_INDEX = 4;
}
