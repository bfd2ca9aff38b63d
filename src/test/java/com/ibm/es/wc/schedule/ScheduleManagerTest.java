package com.ibm.es.wc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Hash64;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScheduleManagerTest {

	/**
	 * Milliseconds in a minute, 60,000; every time in these tests is in epoch milliseconds.
	 */
	private static final long MINUTE = 60L * 1000L;

	private static final String HOST_A = "http://a.example.com/";
	private static final String HOST_B = "http://b.example.com/";

	// Built as WCConfigFileParser builds it for <Server Name=...><ScheduleList>...
	private static HostScheduleItem server(String url) {
		// next() looks items up by CURL.getHostHash, and these tests expect that lookup to find
		// the sid set here from the root URL's Hash64.
		String name = new CURL(url).getRootURLString();
		HostScheduleItem item = new HostScheduleItem();
		item.setServerName(name);
		item.setSid(Long.valueOf(new Hash64(name).longValue()));
		return item;
	}

	private static IntervalEntry interval(long start, long minutes) {
		IntervalEntry e = new IntervalEntry();
		e.setIntervalMills(minutes * MINUTE);
		e.setCrawlMode(0);
		e.setStartTimeMills(start);
		e.setEnabled(true);
		return e;
	}

	private static WeekEntry weekly(long start, int days) {
		WeekEntry e = new WeekEntry();
		e.setDayOfWeek(days);
		e.setCrawlMode(1);
		e.setStartTimeMills(start);
		e.setEnabled(true);
		return e;
	}

	// As Ant._clientInit creates it
	private static ScheduleManager manager(HostScheduleItem... items) {
		ScheduleManager sm = new ScheduleManager(Ant.instance(), Config.instance());
		List<HostScheduleItem> list = new ArrayList<HostScheduleItem>();
		for (HostScheduleItem i : items)
			list.add(i);
		sm.setInitialScheduleList(list);
		return sm;
	}

	// The key Ant.getNextSchedule uses for a bucket name
	private static long next(ScheduleManager sm, String host) {
		return sm.getNextStartTime(new CURL(host).getHostHash().longValue());
	}

	private static long at(LocalDate day, int hour, int minute) {
		return day.atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void intervalEntryComesDueAtItsStartAndThenEveryInterval() {
		// A whole minute one hour ahead, so the start is in the future; e.g. 10:17:42 gives
		// 11:17:00.
		long start = (System.currentTimeMillis() / MINUTE + 60) * MINUTE;
		HostScheduleItem a = server(HOST_A);
		a.addEntry(interval(start, 30));
		ScheduleManager sm = manager(a);

		assertEquals(start, next(sm, HOST_A));
		// One millisecond early leaves the entry waiting.
		sm.checkSchedule(start - 1);
		assertEquals("not due before its start", start, next(sm, HOST_A));
		sm.checkSchedule(start);
		assertEquals(start + 30 * MINUTE, next(sm, HOST_A));
		// occurrences missed in between are not caught up
		sm.checkSchedule(start + 95 * MINUTE);
		// 95 minutes lies between the 90 and 120 marks, so the next run is at 120; the 60 and 90
		// runs are dropped.
		assertEquals(start + 120 * MINUTE, next(sm, HOST_A));
		assertEquals("no schedule for an unknown host", 0L, next(sm, HOST_B));
	}

	@Test
	public void intervalEntryWithPastOrNoStartDateComesDueOnTheNextInterval() {
		long before = System.currentTimeMillis();
		HostScheduleItem a = server(HOST_A);
		a.addEntry(interval(before - 50 * MINUTE, 30));
		HostScheduleItem b = server(HOST_B);
		b.addEntry(interval(0, 30));
		ScheduleManager sm = manager(a, b);
		long after = System.currentTimeMillis();

		// Start 50 minutes back with a 30-minute interval puts the marks at -20 and +10 minutes,
		// so the next run is exactly before + 10.
		assertEquals(before + 10 * MINUTE, next(sm, HOST_A));
		long nb = next(sm, HOST_B);
		// A zero start counts from when the manager reads the list, somewhere between before and
		// after.
		assertTrue(nb >= before + 30 * MINUTE && nb <= after + 30 * MINUTE);
	}

	@Test
	public void weekEntryComesDueOnItsDaysAtTheTimeOfItsStartDate() {
		// At least eight days ahead, then a Wednesday, so every expected run is still in the
		// future.
		LocalDate wed = LocalDate.now().plusDays(8).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
		long start = at(wed, 3, 30);
		HostScheduleItem a = server(HOST_A);
		a.addEntry(weekly(start, 0x02 | 0x20)); // Monday, Friday
		HostScheduleItem b = server(HOST_B);
		b.addEntry(weekly(start, 0)); // no DayOfWeek
		ScheduleManager sm = manager(a, b);

		// The first chosen day on or after the Wednesday start, at its 03:30, is Friday (+2), then
		// Monday (+5), then Friday (+9).
		long friday = at(wed.plusDays(2), 3, 30);
		assertEquals(friday, next(sm, HOST_A));
		sm.checkSchedule(friday - 1);
		assertEquals(friday, next(sm, HOST_A));
		sm.checkSchedule(friday);
		assertEquals(at(wed.plusDays(5), 3, 30), next(sm, HOST_A));
		sm.checkSchedule(at(wed.plusDays(5), 3, 30));
		assertEquals(at(wed.plusDays(9), 3, 30), next(sm, HOST_A));
		assertEquals("no day chosen, never due", 0L, next(sm, HOST_B));
	}

	@Test
	public void disabledScheduleIsNotDueUntilEnabledAgain() throws Exception {
		long start = (System.currentTimeMillis() / MINUTE + 60) * MINUTE;
		HostScheduleItem a = server(HOST_A);
		a.addEntry(interval(start, 30));
		HostScheduleItem b = server(HOST_B);
		b.addEntry(interval(start, 30));
		ScheduleManager sm = manager(a, b);

		sm.disableSchedule(new String[] { HOST_A });
		assertEquals(0L, next(sm, HOST_A));
		sm.checkSchedule(start);
		assertEquals(0L, next(sm, HOST_A));
		assertEquals(start + 30 * MINUTE, next(sm, HOST_B));

		// an unknown host is reported, the known one is still enabled
		try {
			sm.enableSchedule(new String[] { "http://unknown.example.com/", HOST_A });
			fail();
		} catch (WebCrawlerException e) {
			assertEquals(67113801, e.getCrawlerMessage().getMessageCode());
		}
		assertEquals(start, next(sm, HOST_A));
	}
}
