// Stand-in for the product's controller (a server that commands other machines; it can't be had
// here): an example host that runs the crawler component of one session and sends it requests.
package com.ibm.es.control.communication.server;

import com.ibm.es.ccl.sessionclient.ESRequest;
import com.ibm.es.ccl.sessionclient.ESResponse;
import com.ibm.es.control.communication.common.CtrlMessageNameValuePairs;
import com.ibm.es.control.config.SystemConfigSave;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.adm.WCComponentWrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Usage: ComponentHost es.cfg sessionId collectionId [request [name=value ...]] ...
 * <p>
 * The session config dir is the session id under the product config directory, the log dir the
 * product log directory. Each argument without '=' names a request; the name=value arguments after
 * it are its content. For example:
 * <pre>
 * startCrawl 20 getCrawlerStatus getCrawlStatus selections=1 getURLStatus url=http://127.0.0.1:8080/ stopCrawl
 * </pre>
 * A number instead of a request name is the seconds to wait before going on.
 * A request is the wrapper's public method of that name taking (ESRequest, ESResponse). The host
 * calls init and start before the requests and stop after them.
 */
public class ComponentHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: ComponentHost es.cfg sessionId collectionId [request [name=value ...]] ...");
			System.exit(2);
		}
		ProductInfo.init(args[0]);
		String configDir = ProductInfo.getConfigDirectory();
		new SystemConfigSave().init(configDir);
		System.setProperty(ComponentBase.PROP_SESSION_ID, args[1]);
		System.setProperty(ComponentBase.PROP_SESSION_CONFIG_DIR, new File(configDir, args[1]).getPath());
		System.setProperty(ComponentBase.PROP_LOG_DIR, ProductInfo.getLogDirectory());
		System.setProperty(ComponentBase.PROP_COLLECTION_ID, args[2]);

		WCComponentWrapper wrapper = new WCComponentWrapper();
		ComponentBase component = wrapper.component;
		component.init();
		component.start();

		String name = null;
		CtrlMessageNameValuePairs pairs = null;
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				if (name != null) {
					send(wrapper, name, pairs);
				}
				name = args[i];
				pairs = new CtrlMessageNameValuePairs();
				if (name.matches("[0-9]+")) { // a number: seconds to wait before the next request
					Thread.sleep(Long.parseLong(name) * 1000L);
					name = null;
				}
			} else if (name != null) {
				pairs.setValue(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				System.err.println("no request before " + args[i]);
				System.exit(2);
			}
		}
		if (name != null) {
			send(wrapper, name, pairs);
		}

		component.stop();
	}

	/**
	 * Calls the wrapper's handler for the request and prints the reply.
	 */
	private static void send(Object wrapper, String name, CtrlMessageNameValuePairs pairs)
			throws Exception {
		ESRequest request = new ESRequest(pairs.toBytes());
		ESResponse response = new ESResponse();
		Method handler;
		try {
			handler = wrapper.getClass().getMethod(name, ESRequest.class, ESResponse.class);
		} catch (NoSuchMethodException e) {
			System.out.println(name + ": no such request");
			return;
		}
		try {
			handler.invoke(wrapper, request, response);
		} catch (InvocationTargetException e) {
			System.out.println(name + ": failed: " + e.getCause());
			return;
		}
		byte[] content = response.getContent();
		System.out.println(name + ": rc=" + response.getRc() + " "
				+ ((content == null) ? "" : new String(content, StandardCharsets.UTF_8)));
	}
}
