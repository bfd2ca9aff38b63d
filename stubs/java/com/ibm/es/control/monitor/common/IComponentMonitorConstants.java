// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): the monitor constants a component wrapper implements. The crawler uses none of them.
package com.ibm.es.control.monitor.common;

public interface IComponentMonitorConstants {
}
