package com.ibm.es.wc.req;

// Marker interface.
public interface WCResponse {

}
