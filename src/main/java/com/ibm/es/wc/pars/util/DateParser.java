package com.ibm.es.wc.pars.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Locale;

/**
 * Reads the dates found in feeds: RFC 822 dates of RSS 2.0 pubDate
 * ("Sat, 07 Sep 2002 00:00:01 GMT", day name and seconds optional, two or four digit year,
 * zone name, military letter or +hhmm) and W3C/ISO 8601 dates of RSS 1.0 and Atom
 * ("2002-09-07T00:00:01Z", "2002-09-07T09:00+09:00", "2002-09-07").
 * A date without zone is taken as UTC.
 */
public class DateParser {

	private static final String[] S_MONTHS = {
		"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"
	};

	private static final String[] S_ZONES = {
		"ut", "gmt", "utc", "z", "est", "edt", "cst", "cdt", "mst", "mdt", "pst", "pdt"
	};

	private static final int[] S_ZONE_HOURS = {
		0, 0, 0, 0, -5, -4, -6, -5, -7, -6, -8, -7
	};

	/**
	 * @param date date text
	 * @return the date in Unix seconds, 0 when the text is no date this parser reads
	 */
	public static int parse(String date) {
		if (date == null) {
			return 0;
		}
		String s = date.trim();
		if (s.length() == 0) {
			return 0;
		}
		long seconds;
		try {
			// Four leading digits mark a W3C year; anything else, such as a day name or a one or
			// two digit day, goes to the RFC 822 reader.
			if (Character.isDigit(s.charAt(0)) && s.length() >= 4
					&& Character.isDigit(s.charAt(1)) && Character.isDigit(s.charAt(2))
					&& Character.isDigit(s.charAt(3))) {
				seconds = _parseW3C(s);
			} else {
				seconds = _parseRFC822(s);
			}
		}
		catch (RuntimeException e) {
			// out-of-range fields and the like: not a readable date
			return 0;
		}
		// Long.MIN_VALUE is the readers' own mark for no date. Values outside the int range also
		// give 0, so dates after January 2038 read as none.
		if (seconds == Long.MIN_VALUE || seconds > Integer.MAX_VALUE || seconds < Integer.MIN_VALUE) {
			return 0;
		}
		return (int) seconds;
	}

	/**
	 * YYYY[-MM[-DD[Thh:mm[:ss[.fraction]][Z|+hh:mm|-hh:mm]]]]
	 */
	private static long _parseW3C(String s) {
		int[] pos = { 0 };
		int year = _digits(s, pos, 4, 4);
		int month = 1;
		int day = 1;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int offset = 0;
		if (_accept(s, pos, '-')) {
			month = _digits(s, pos, 2, 2);
			if (_accept(s, pos, '-')) {
				day = _digits(s, pos, 2, 2);
				// A space is accepted in place of T, as in "2002-09-07 00:00:01".
				if (_accept(s, pos, 'T') || _accept(s, pos, 't') || _accept(s, pos, ' ')) {
					hour = _digits(s, pos, 2, 2);
					if (!_accept(s, pos, ':')) {
						return Long.MIN_VALUE;
					}
					minute = _digits(s, pos, 2, 2);
					if (_accept(s, pos, ':')) {
						second = _digits(s, pos, 2, 2);
						if (_accept(s, pos, '.') || _accept(s, pos, ',')) {
							// The fraction must have one to nine digits and is read and dropped;
							// seconds stay whole.
							_digits(s, pos, 1, 9);
						}
					}
					// Without a zone designator the offset stays 0, so the time is taken as UTC.
					if (pos[0] < s.length()) {
						char c = s.charAt(pos[0]);
						if (c == 'Z' || c == 'z') {
							pos[0]++;
						} else if (c == '+' || c == '-') {
							pos[0]++;
							int oh = _digits(s, pos, 2, 2);
							// The colon in the offset is optional, so "+0900" reads like "+09:00".
							_accept(s, pos, ':');
							int om = _digits(s, pos, 2, 2);
							if (oh < 0 || om < 0) {
								return Long.MIN_VALUE;
							}
							// "+09:00" gives 32400. _epoch subtracts it, so "09:00+09:00" is 00:00
							// UTC.
							offset = (oh * 60 + om) * 60;
							if (c == '-') {
								offset = -offset;
							}
						}
					}
				}
			}
		}
		// A field that failed reads -1 here. Any text left after the last field also rejects the
		// date.
		if (year < 0 || month < 0 || day < 0 || hour < 0 || minute < 0 || second < 0
				|| pos[0] != s.length()) {
			return Long.MIN_VALUE;
		}
		return _epoch(year, month, day, hour, minute, second, offset);
	}

	/**
	 * [Wkd,] DD Mon YY[YY] hh:mm[:ss] [zone]
	 */
	private static long _parseRFC822(String s) {
		// Commas become blanks, so "Sat,07" and "Sat, 07" split alike.
		String[] tokens = s.replace(',', ' ').trim().split("\\s+");
		int t = 0;
		// the day name is optional and not checked against the date
		if (t < tokens.length && !Character.isDigit(tokens[t].charAt(0))) {
			t++;
		}
		if (tokens.length - t < 4) {
			return Long.MIN_VALUE;
		}
		int day = _number(tokens[t++], 1, 2);
		int month = _month(tokens[t++]);
		String y = tokens[t++];
		int year = _number(y, 2, 4);
		// A three digit year is neither form and is rejected.
		if (year < 0 || y.length() == 3) {
			return Long.MIN_VALUE;
		}
		if (y.length() == 2) {
			// "02" gives 2002 and "99" gives 1999; 00..69 map to 2000..2069, 70..99 to 1970..1999.
			year += (year < 70) ? 2000 : 1900;
		}
		String[] hms = tokens[t++].split(":", -1);
		if (hms.length < 2 || hms.length > 3) {
			return Long.MIN_VALUE;
		}
		int hour = _number(hms[0], 1, 2);
		// The hour may have one digit; minutes and seconds need two.
		int minute = _number(hms[1], 2, 2);
		int second = (hms.length == 3) ? _number(hms[2], 2, 2) : 0;
		int offset = 0;
		if (t < tokens.length) {
			offset = _zone(tokens[t++]);
			if (offset == Integer.MIN_VALUE) {
				return Long.MIN_VALUE;
			}
		}
		// A token after the zone makes the whole date unreadable.
		if (t != tokens.length || day < 0 || month < 0 || hour < 0 || minute < 0 || second < 0) {
			return Long.MIN_VALUE;
		}
		return _epoch(year, month, day, hour, minute, second, offset);
	}

	/**
	 * @return zone offset in seconds, Integer.MIN_VALUE if unknown
	 */
	private static int _zone(String z) {
		char c = z.charAt(0);
		if ((c == '+' || c == '-') && z.length() == 5) {
			int hh = _number(z.substring(1, 3), 2, 2);
			int mm = _number(z.substring(3, 5), 2, 2);
			if (hh < 0 || mm < 0) {
				return Integer.MIN_VALUE;
			}
			int off = (hh * 60 + mm) * 60;
			// "-0500" gives -18000 seconds.
			return (c == '-') ? -off : off;
		}
		String lz = z.toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < S_ZONES.length; i++) {
			if (S_ZONES[i].equals(lz)) {
				return S_ZONE_HOURS[i] * 3600;
			}
		}
		// military zones: A..M (without J) east, N..Y west
		if (lz.length() == 1) {
			char m = lz.charAt(0);
			if (m >= 'a' && m <= 'i') {
				// "a" gives +1 hour, "m" +12, "n" -1 and "y" -12. "z" is matched above as UTC.
				return (m - 'a' + 1) * 3600;
			}
			if (m >= 'k' && m <= 'm') {
				return (m - 'k' + 10) * 3600;
			}
			if (m >= 'n' && m <= 'y') {
				return -(m - 'n' + 1) * 3600;
			}
		}
		return Integer.MIN_VALUE;
	}

	private static int _month(String m) {
		if (m.length() < 3) {
			return -1;
		}
		String lm = m.substring(0, 3).toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < S_MONTHS.length; i++) {
			if (S_MONTHS[i].equals(lm)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * @return the number, or -1 if text is not min..max digits
	 */
	private static int _number(String text, int min, int max) {
		if (text.length() < min || text.length() > max) {
			return -1;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits; the '9' bound keeps only '0'..'9'.
			if (!Character.isDigit(text.charAt(i)) || text.charAt(i) > '9') {
				return -1;
			}
		}
		return Integer.parseInt(text);
	}

	/**
	 * Reads min..max digits at pos[0] and advances it.
	 * @return the number, or -1 if there are too few digits
	 */
	private static int _digits(String s, int[] pos, int min, int max) {
		int begin = pos[0];
		int end = begin;
		// Reading stops after max digits, so in "2002123" the year is 2002 and "123" is left for
		// the caller.
		while (end < s.length() && end - begin < max && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
			end++;
		}
		// On failure pos is left unchanged.
		if (end - begin < min) {
			return -1;
		}
		pos[0] = end;
		return Integer.parseInt(s.substring(begin, end));
	}

	private static boolean _accept(String s, int[] pos, char c) {
		if (pos[0] < s.length() && s.charAt(pos[0]) == c) {
			pos[0]++;
			return true;
		}
		return false;
	}

	private static long _epoch(int year, int month, int day, int hour, int minute, int second, int offset) {
		// LocalDate.of and LocalTime.of throw on fields out of range, such as month 13 or hour 24;
		// parse turns that into 0.
		LocalDateTime ldt = LocalDateTime.of(LocalDate.of(year, month, day), LocalTime.of(hour, minute, second));
		return ldt.toEpochSecond(ZoneOffset.UTC) - offset;
	}
}
