/*
 * Exposes a web crawler component as request handlers for a control session. Each public method
 * decodes any parameters from the request content as name/value pairs, calls the matching method
 * on the WCComponent given to the base class, and writes a reply. Action commands (start, stop,
 * pause, resume, site and schedule changes) reply with a CtrlMessageLong of 0, while queries wrap
 * the component's returned string in a CtrlMessageText. Every handler sets return code 0 and
 * returns 0, so failures surface only as thrown exceptions, such as a NumberFormatException from
 * Integer.parseInt on a missing or non-numeric parameter.
 */
package com.ibm.es.wc.adm;

import com.ibm.es.ccl.sessionclient.ESRequest;
import com.ibm.es.ccl.sessionclient.ESResponse;
import com.ibm.es.control.communication.common.CtrlMessageLong;
import com.ibm.es.control.communication.common.CtrlMessageNameValuePairs;
import com.ibm.es.control.communication.common.CtrlMessageText;
import com.ibm.es.control.communication.server.ComponentBaseW;
import com.ibm.es.control.monitor.common.IComponentMonitorConstants;
import com.ibm.es.oss.BaseException;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class WCComponentWrapper extends ComponentBaseW<WCComponent> implements
		IComponentMonitorConstants {

	/**
	 * Constructor for objects of class WCComponentWrapper
	 */
	public WCComponentWrapper() {
		// Each wrapper builds its own WCComponent and passes it to the base class; the handlers
		// later read the inherited component field and cast it back to WCComponent.
		super(new WCComponent());
	}

	/**
	 * Request to start a web crawler.
	 */
	public int startCrawl(ESRequest request, ESResponse response)
			throws BaseException {

		((WCComponent) this.component).startCrawl();

		// The reply body is a CtrlMessageLong of 0, an acknowledgement with no data, and the other
		// action handlers close the same way. If the component throws, these lines are skipped and
		// this method sets no return code or content.
		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Request to stop a web crawler.
	 */
	public int stopCrawl(ESRequest request, ESResponse response)
			throws BaseException {

		((WCComponent) this.component).stopCrawl();

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Request to resume a web crawler.
	 */
	public int resume(ESRequest request, ESResponse response)
			throws BaseException {

		((WCComponent) this.component).resume();

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Request to pause a web crawler.
	 */
	public int pause(ESRequest request, ESResponse response)
			throws BaseException {

		((WCComponent) this.component).pause();

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Request to get web crawler status.
	 */
	public int getCrawlerStatus(ESRequest request, ESResponse response)
			throws BaseException {

		// The component's status string is returned unchanged as the text of the reply.
		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getCrawlerStatus());
		response.setRc(0);
		response.setContent(message.toBytes());
		return 0;
	}

	/**
	 * Request to get WebCrawl status detail.
	 */
	public int getCrawlStatus(ESRequest request, ESResponse response)
			throws BaseException {

		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		// The request content must be an encoded name/value pair message; decoding it lets
		// getValue look up each parameter by name.
		requestNameValuePairs.fromBytes(request.getContent());

		// selections arrives as a decimal string; if it is missing or not numeric,
		// Integer.parseInt throws before the component is called.
		int selections = Integer.parseInt((String) requestNameValuePairs
				.getValue("selections"));

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getCrawlStatus(selections));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Request to get WebCrawl status per site which has sites that do not have
	 * DNS resolution problems.
	 */
	public int getSitesWithoutDNS(ESRequest request, ESResponse response)
			throws BaseException {

		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());
		// maxresult is parsed the same way, so a missing value fails the request instead of
		// falling back to a default.
		int maxresult = Integer.parseInt((String) requestNameValuePairs.getValue("maxresult"));

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getSitesWithoutDNS(maxresult));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Request to get WebCrawl status detail per site.
	 */
	public int getCrawlDetailsPerSite(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String url = (String) requestNameValuePairs.getValue("url");
		int selections = Integer.parseInt((String) requestNameValuePairs
				.getValue("selections"));
		// The parameter named threshold is read into maxresult and passed as the component's third
		// argument.
		int maxresult = Integer.parseInt((String) requestNameValuePairs
				.getValue("threshold"));

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getCrawlDetailsPerSite(url,
						selections, maxresult));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Request to get number of URLs crawled per site.
	 */
	public int getNumURLsCrawledPerSite(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String url = (String) requestNameValuePairs.getValue("url");
		// earliest and latest are parsed separately and passed unchanged; nothing here checks that
		// earliest is not after latest.
		int earliest = Integer.parseInt((String) requestNameValuePairs
				.getValue("earliest"));
		int latest = Integer.parseInt((String) requestNameValuePairs
				.getValue("latest"));

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getNumURLsCrawledPerSite(url,
						earliest, latest));

		response.setRc(0);
		response.setContent(message.toBytes());
		return 0;
	}

	/**
	 * Request to get crawl status for an URL
	 */
	public int getURLStatus(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		// url is not validated and is null when the parameter is absent.
		String url = (String) requestNameValuePairs.getValue("url");

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getURLStatus(url));

		response.setRc(0);
		response.setContent(message.toBytes());
		return 0;
	}

	/**
	 * Get crawl status per site. The request carries maxresult, selections,
	 * sortby, path and email.
	 */
	public int getCrawlStatusPerSite(ESRequest request, ESResponse response)
			throws BaseException {

		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		int maxresult = Integer.parseInt((String) requestNameValuePairs
				.getValue("maxresult"));
		int selections = Integer.parseInt((String) requestNameValuePairs
				.getValue("selections"));
		int sortby = Integer.parseInt((String) requestNameValuePairs
				.getValue("sortby"));
		// path and email are passed as raw strings and may be null; only the three numeric values
		// are parsed.
		String path = (String) requestNameValuePairs.getValue("path");
		String email = (String) requestNameValuePairs.getValue("email");

		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getCrawlStatusPerSite(maxresult,
						selections, sortby, path, email));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Parses a '|'-separated list of integers.
	 * 
	 * @param selectionsString
	 *            the list to parse
	 * @return int[] holding the values, or null if there are none
	 */
	private int[] getSelectionsAsIntSet(String selectionsString) {
		// Tokens are gathered into a Vector first because their count is known only after the
		// tokenizer is exhausted. For "200|404|500" the result is {200, 404, 500}; for "" or "|||"
		// there are no tokens, so null is returned. A non-numeric token makes new Integer throw
		// NumberFormatException, and a null argument fails in the StringTokenizer constructor.
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(selectionsString, "|");
		while (st.hasMoreTokens()) {
			v.add(new Integer(st.nextToken()));
		}
		// retval stays null when there were no tokens, so callers receive null rather than an
		// empty array.
		int[] retval = null;
		if (v.size() > 0) {
			retval = new int[v.size()];
			for (int i = 0; i < v.size(); i++) {
				retval[i] = ((Integer) v.get(i)).intValue();
			}
		}
		return retval;
	}

	/**
	 * Get HTTP status per site. The request carries maxresult, selections,
	 * sortby, path, email and httpcodes.
	 */
	public int getHTTPStatusPerSite(ESRequest request, ESResponse response)
			throws BaseException {

		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		int maxresult = Integer.parseInt((String) requestNameValuePairs
				.getValue("maxresult"));
		// Here selections is a '|'-separated list turned into an int array, unlike the single int
		// in getCrawlStatusPerSite; an empty list becomes null.
		int[] selections = getSelectionsAsIntSet((String) requestNameValuePairs
				.getValue("selections"));
		int sortby = Integer.parseInt((String) requestNameValuePairs
				.getValue("sortby"));
		String path = (String) requestNameValuePairs.getValue("path");
		String email = (String) requestNameValuePairs.getValue("email");
		String httpCodesPresent = (String) requestNameValuePairs.getValue("httpcodes");
		// httpcodes is 1 only when the value equals "true" ignoring case, e.g. "TRUE"; a missing
		// or any other value gives 0.
		int httpcodes = (httpCodesPresent != null && httpCodesPresent.equalsIgnoreCase(Boolean.TRUE.toString()))?1:0;
		
		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getHTTPStatusPerSite(maxresult,
						selections, sortby, path, email, httpcodes));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Reads the raw ts string and the urlbasedschedule switch. The switch is on only if its
	 * trimmed text equals "enable" exactly, so " enable " is on while "Enable" or a missing value
	 * is off.
	 */
	public int startSingleSiteCrawl(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String temp = (String) requestNameValuePairs.getValue("ts");
		String ubs =  (String) requestNameValuePairs.getValue("urlbasedschedule");
		// Turning null into "" keeps the equals call below from throwing when the switch is
		// absent.
		ubs = (ubs == null) ? "" : ubs.trim();
		// invoke the component
		((WCComponent) this.component).startSingleSiteCrawl(temp, ubs.equals("enable"));

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * ts holds '#'-separated site entries. split drops trailing empty strings, so "a#b#" gives {a,
	 * b}, while "" gives one empty entry. A missing ts makes split throw NullPointerException.
	 */
	public int startSiteCrawl(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String ts = (String) requestNameValuePairs.getValue("ts");
		String[] sites = ts.split("#");

		// invoke the component
		((WCComponent) this.component).startSiteCrawl(sites);

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Takes ts in the same '#'-separated format as startSiteCrawl, with the same handling of
	 * missing and empty values.
	 */
	public int stopSiteCrawl(ESRequest request, ESResponse response)
		throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String ts = (String) requestNameValuePairs.getValue("ts");
		String[] sites = ts.split("#");
	
		// invoke the component
		((WCComponent) this.component).stopSiteCrawl(sites);
	
		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}


	/**
	 * Unlike the other '#'-list handlers, a missing or blank ts is allowed and sends null hosts to
	 * the component.
	 */
	public int getCrawlSpaceStatusDetail(ESRequest request, ESResponse response)
			throws BaseException {

		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());
		
		String hostnames = (String) requestNameValuePairs.getValue("ts");
		String[] hosts = null;
		if (hostnames != null && !hostnames.trim().equals("")) {
			hosts = hostnames.split("#");
			// Entries are trimmed and "true" markers removed, e.g. "a.com# b.com#true" becomes
			// {a.com, b.com}.
			if (hosts != null) hosts = stripHostNames(hosts);
		}
		
		CtrlMessageText message = new CtrlMessageText(
				((WCComponent) this.component).getCrawlSpaceStatusDetail(hosts));

		response.setRc(0);
		response.setContent(message.toBytes());

		return 0;
	}

	/**
	 * Parses ts and the urlbasedschedule switch exactly as startSingleSiteCrawl does: only a
	 * trimmed "enable" turns the schedule on.
	 */
	public int setUrlBasedSchedule(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String temp = (String) requestNameValuePairs.getValue("ts");
		String ubs =  (String) requestNameValuePairs.getValue("urlbasedschedule");
		ubs = (ubs == null) ? "" : ubs.trim();
		
		// invoke the component
		((WCComponent) this.component).setUrlBasedSchedule(temp, ubs.equals("enable"));

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Host entries are passed as split, neither trimmed nor filtered as in
	 * getCrawlSpaceStatusDetail, and a missing ts throws NullPointerException.
	 */
	public int enableHostSchedule(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String ts = (String) requestNameValuePairs.getValue("ts");
		String[] hosts = ts.split("#");

		// invoke the component
		((WCComponent) this.component).enableHostSchedule(hosts);

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	}

	/**
	 * Mirrors enableHostSchedule, reading the same '#'-separated ts format.
	 */
	public int disableHostSchedule(ESRequest request, ESResponse response)
			throws BaseException {
		CtrlMessageNameValuePairs requestNameValuePairs = new CtrlMessageNameValuePairs();
		requestNameValuePairs.fromBytes(request.getContent());

		String ts = (String) requestNameValuePairs.getValue("ts");
		String[] hosts = ts.split("#");

		// invoke the component
		((WCComponent) this.component).disableHostSchedule(hosts);

		CtrlMessageLong cml = new CtrlMessageLong(0L);
		response.setRc(0);
		response.setContent(cml.toBytes());
		return 0;
	
	}
	
	// Trims entries and drops nulls and "true" markers.
	private String[] stripHostNames(String[] hosts) {
		// An entry is dropped only if its trimmed text is exactly "true", so "True" is kept. Input
		// made up only of markers gives an empty array, not null.
		ArrayList result = new ArrayList();
		for(int i = 0; i < hosts.length; i++) {
			if (hosts[i] != null && !hosts[i].trim().equals("true")) result.add(hosts[i].trim());
		}
		return (String[])result.toArray(new String[result.size()]);
	}
	
}
