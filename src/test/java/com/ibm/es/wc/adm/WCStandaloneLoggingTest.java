/*
 * Checks that a WARN level given to WCStandalone's logger set-up lets error, warn and audit
 * messages through and drops info and debug ones. System.out and System.err both go into one
 * buffer during the calls and are restored in finally before the captured text is checked.
 */
package com.ibm.es.wc.adm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.ibm.es.crawler.command.StandAloneMain;
import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;

public class WCStandaloneLoggingTest {

	@Test
	public void logLevelFiltersWhatReachesTheLog() {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buf, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			// as "-logLevel WARN" with the console logger
			WCStandalone.initializeCommonLogger(null, "WARN");
			Logger logger = LogManager.instance().getLogger(StandAloneMain.class);
			// Under WARN, level 2 passes the filter and level 4 does not.
			assertTrue(logger.wouldLog(2));
			assertFalse(logger.wouldLog(4));
			logger.error(new Message(0xC8, 0x04001343, "error-sample"));
			logger.warn(new Message(0xC8, 0x04001343, "warn-sample"));
			logger.info(new Message(0xC8, 0x04001343, "info-sample"));
			logger.debug(0xC8, "debug-sample");
			logger.audit("audit-sample");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String log = buf.toString();
		// An error line prints the message's code just before its bracketed text.
		assertTrue(log, log.contains("04001343 [error-sample]"));
		assertTrue(log, log.contains("warn-sample"));
		assertTrue(log, log.contains("audit-sample"));
		assertFalse(log, log.contains("info-sample"));
		assertFalse(log, log.contains("debug-sample"));
	}
}
