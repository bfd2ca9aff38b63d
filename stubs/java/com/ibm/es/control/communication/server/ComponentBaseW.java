// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): the base of a wrapper whose request handlers the controller calls by name.
package com.ibm.es.control.communication.server;

/**
 * Holds the wrapped component. The host calls the wrapper's public
 * int name(ESRequest, ESResponse) methods by request name.
 */
public class ComponentBaseW<T extends ComponentBase> {

	protected T component;

	public ComponentBaseW(T component) {
		this.component = component;
	}
}
