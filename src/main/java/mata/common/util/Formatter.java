package mata.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and text clean-up for crawled values.
 */
public class Formatter {

	/** Local (Indonesian) month names and short forms, each followed by its English form. */
	private static final String[][] MONTHS = {
		{"Januari", "January"}, {"Februari", "February"}, {"Pebruari", "February"},
		{"Maret", "March"}, {"Mei", "May"}, {"Juni", "June"}, {"Juli", "July"},
		{"Agustus", "August"}, {"Oktober", "October"}, {"Nopember", "November"},
		{"Desember", "December"}, {"Peb", "Feb"}, {"Agt", "Aug"}, {"Agu", "Aug"},
		{"Okt", "Oct"}, {"Nop", "Nov"}, {"Des", "Dec"}
	};

	/**
	 * Turns local month names into English ones so an English date pattern can read the value.
	 * Other text is left as it is.
	 */
	public String dateConverter(String value) {
		// Full month names come before their short forms. Otherwise "Agu" would turn "Agustus"
		// into "Augstus" and "Peb" would turn "Pebruari" into "Februari", and neither could then
		// be read. Case is ignored.
		for (String[] month : MONTHS) {
			value = value.replaceAll("(?i)" + month[0], month[1]);
		}
		return value;
	}

	/**
	 * Reads the value with inPattern and writes it with outPattern. A value the pattern cannot read
	 * is returned unchanged.
	 */
	public String dateFormat(String value, String inPattern, String outPattern) {
		try {
			// Locale.ENGLISH lets the English month names from dateConverter parse whatever the
			// default locale is.
			SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
			// DateFormat.parse may stop before the end of the text, so trailing text after the
			// date is dropped rather than rejected.
			return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(in.parse(value));
		} catch (ParseException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * Drops the characters an XML document cannot hold and trims the text.
	 */
	public static String normalizeFromXML(String text) {
		// Keeps tab, LF, CR and the XML 1.0 character ranges. The \x{...} range keeps a
		// supplementary character whole instead of splitting its surrogate pair.
		return text.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "").trim();
	}
}
