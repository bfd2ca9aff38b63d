package mata.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock for log lines and running system commands.
 */
public class SystemControl {

	/**
	 * Current local time as a log-line prefix, for example "2024-05-17 10:30:00".
	 */
	public static String getCurrentTime() {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe. The time is
		// in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Runs a command line (split at spaces) and waits for it to end.
	 */
	public void runExec(String command) {
		try {
			// exec(String) splits at whitespace with no quoting, so an argument cannot contain a
			// space.
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
