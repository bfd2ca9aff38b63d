/*
 * Collects fixed keyword strings in one interface, so a class can refer to them through the
 * interface name or inherit them by implementing it.
 */
package com.ibm.es.wc.cfg;

/**
 * Every field is a compile-time constant, so classes that use one copy its value when they are
 * built; changing a string here means recompiling those classes as well.
 */
public interface ElementTypes
{
    public static final String SUPPORT_FOLLOW_PARSER_RSS_ATOM_ELEM = "IsFollowsParsesRssAtom";
    public static final String SUPPORT_PARSER_RSS_ELEM = "IsParsesRSS";

    public static final String SERVER_ELEM = "Server";
    public static final String DISABLE_URL_SCHEDULE_ATTR = "URLBasedSchedule";
    public static final String NAME_ATTR = "Name";
    public static final String SERVERID_ATTR = "ID";
    public static final String CRAWLER_ELEM = "Crawler";
    public static final String VERSION_ATTR = "Version";
    public static final String DSTYPE_ATTR = "DataSourceType";
    public static final String DATASOURCE_ELEM = "DataSources";
    public static final String SCHEDULE_ELEM = "Schedule";
    public static final String SCHEDULE_SCHEDULELIST_ELEM = "ScheduleList";
    public static final String SCHEDULE_SCHEDULEITEM_ELEM = "ScheduleItem";
    public static final String SCHEDULE_MODE_ELEM = "Mode";
    public static final String SCHEDULE_WEEKLY_ELEM = "Weekly";
    public static final String SCHEDULE_DAYOFWEEK_ELEM = "DayOfWeek";
    public static final String SCHEDULE_STARTDATE_ELEM = "StartDate";
    /**
     * Seven day-name values, one for each weekday, each written with a capital first letter; a
     * case-sensitive comparison would not match lowercase input such as monday.
     */
    public static final String SCHEDULE_DAYOFWEEK_VAL_MONDAY = "Monday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_TUESDAY = "Tuesday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_WEDNESDAY = "Wednesday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_THURSDAY = "Thursday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_FRIDAY = "Friday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_SATURDAY = "Saturday";
    public static final String SCHEDULE_DAYOFWEEK_VAL_SUNDAY = "Sunday";
    public static final String DATE_ELEM = "Date";
    public static final String INTERVAL_ELEM = "Interval";
    /**
     * Four crawl mode values, kept beside CRAWLMODE_ELEM, which follows them.
     */
    public static final String CRAWLMODE_VAL_AUTO = "Auto";
    public static final String CRAWLMODE_VAL_NORMAL = "Normal";
    public static final String CRAWLMODE_VAL_FORCE = "Force";
    public static final String CRAWLMODE_VAL_QUICK = "Quick";
    public static final String CRAWLMODE_ELEM = "CrawlMode";
    public static final String ENABLING_ATTR = "Enabling";
}
