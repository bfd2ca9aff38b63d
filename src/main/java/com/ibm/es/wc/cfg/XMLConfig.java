/*
 * Carries one crawler's parsed configuration: identity and mode, RSS flags, free-form properties,
 * the servers it crawls and the schedules assigned to them. Getters are public and every mutator
 * is protected, so values are filled in from this package or a subclass and only read elsewhere.
 * Servers and schedules sit in separate lists, and a server is tied to its schedule only through
 * assignSchedule.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.schedule.HostScheduleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XMLConfig {

	private String m_crawlerName = null;
	private String m_crawlerVersion = null;
	/**
	 * The constructor leaves this unset, so it reads 0 until setCrawlMode is called.
	 */
	private int m_crawlMode;

	private String m_description;
	private String m_dataSourceType = null;
	private boolean m_isParsingRSS;
	private boolean m_isSupportRSS_ATOM;
	private Properties m_otherProps;
	private List<HostScheduleItem> m_scheduleList;
	
	// map from ServerInfo to its reference of HostScheduleItem
	private Map<WCServerInfo, HostScheduleItem> m_scheduleMap;
	private String m_serverID;
	// A List of servers this crawl entry has been assigned to crawl
	private List<WCServerInfo> m_serverList;
	private String m_serverName;

	public XMLConfig() {
		m_crawlerName = null;
		m_serverName = null;
		m_serverID = null;
		m_description = null;
		m_isParsingRSS = false;
		m_isSupportRSS_ATOM = false;
		m_otherProps = new Properties();
		m_scheduleMap = new HashMap<WCServerInfo, HostScheduleItem>();
		m_scheduleList = new ArrayList<HostScheduleItem>();
		m_serverList = new ArrayList<WCServerInfo>();
	}

	public String getCrawlerName() {
		return m_crawlerName;
	}

	public String getCrawlerVersion() {
		return m_crawlerVersion;
	}

	public int getCrawlMode() {
		return m_crawlMode;
	}

	public String getDataSourceType() {
		return m_dataSourceType;
	}

	public String getDescription() {
		return m_description;
	}

	/**
	 * A null name returns null without consulting the properties; an unknown name also yields
	 * null.
	 */
	public String getProperty(String name) {
		String returnValue = null;

		if (name != null) {
			returnValue = m_otherProps.getProperty(name);
		}

		return returnValue;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this configuration.
	 */
	public List<HostScheduleItem> getScheduleList() {
		return m_scheduleList;
	}

	public String getServerID() {
		return m_serverID;
	}

	/**
	 * Also the live list; adding to it directly has the same effect as addServerInfo.
	 */
	public List<WCServerInfo> getServerList() {
		return m_serverList;
	}

	public String getServerName() {
		return m_serverName;
	}

	/**
	 * Returns null for a server never passed to assignSchedule, even if it is in the server list;
	 * the lookup relies on the equals and hashCode of WCServerInfo.
	 */
	public HostScheduleItem getHostScheduleItem(WCServerInfo wcsi) {
		return m_scheduleMap.get(wcsi);
	}

	public boolean isParsingRSS() {
		return m_isParsingRSS;
	}

	public boolean isSupportRSS_ATOM() {
		return m_isSupportRSS_ATOM;
	}

	/**
	 * Iterates property names only; fetch each value with getProperty.
	 */
	public Iterator keyIterator() {
		return this.m_otherProps.keySet().iterator();
	}

	/**
	 * Null keys or values are dropped silently, because Properties cannot store null.
	 */
	protected void addProperty(String key, String value) {
		if (key != null && value != null) {
			m_otherProps.setProperty(key, value);
		}
	}

	protected void addServerInfo(WCServerInfo wcsi) {
		m_serverList.add(wcsi);
	}

	protected void addHostScheduleItem(HostScheduleItem hsi) {
		m_scheduleList.add(hsi);
	}

	/**
	 * A second call for an equal server replaces the earlier schedule.
	 */
	protected void assignSchedule(WCServerInfo wcsi, HostScheduleItem hsi) {
		m_scheduleMap.put(wcsi, hsi);
	}

	protected void setCrawlerName(String crawlerName) {
		m_crawlerName = crawlerName;
	}

	protected void setCrawlerVersion(String version) {
		m_crawlerVersion = version;
	}

	protected void setCrawlMode(int crawlMode) {
		m_crawlMode = crawlMode;
	}

	protected void setDataSourceType(String dsType) {
		m_dataSourceType = dsType;
	}

	protected void setDescription(String description) {
		m_description = description;
	}

	/**
	 * Replaces the whole property set, discarding anything added earlier through addProperty.
	 */
	protected void setOtherProps(Properties otherProps) {
		m_otherProps = otherProps;
	}

	protected void setParsingRSS(boolean isParsingRSS) {
		m_isParsingRSS = isParsingRSS;
	}

	protected void setServerID(String serverID) {
		m_serverID = serverID;
	}

	protected void setServerName(String serverName) {
		m_serverName = serverName;
	}

	protected void setSupportRSS_ATOM(boolean supportRSS) {
		m_isSupportRSS_ATOM = supportRSS;
	}
}
