/*
 * Thin helpers over the crawler logging library: getLogManager falls back to a "Simple" manager
 * when no shared instance exists, getLogger goes through that fallback, and getMessage and
 * getException build messages with the fixed second code 67113780, optionally wrapped in a
 * WebCrawlerException.
 */
package com.ibm.es.wc.log;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class LogUtil {
	public static LogManager getLogManager() {
		LogManager lm = LogManager.instance();
		if (lm == null) {
			// Only reached when the shared instance is null, so an existing manager is never
			// replaced.
			lm = LogManager.instance("Simple", new Object[] { null, Integer.valueOf(0)  });
		}
		return lm;
	}

	public static Logger getLogger(Class<?> clazz) {
		return getLogManager().getLogger(clazz);
	}

	public static Message getMessage(int msgID, String msgText, Throwable t) {
		return new Message(msgID, 67113780, msgText, t);
	}

	public static Message getMessage(int msgID, String msgText) {
		return new Message(msgID, 67113780, msgText);
	}

	public static WebCrawlerException getException(int msgID, String msgText, Throwable t) {
		return new WebCrawlerException(getMessage(msgID, msgText, t), t);
	}

	public static WebCrawlerException getException(int msgID, String msgText) {
		return new WebCrawlerException(getMessage(msgID, msgText));
	}
}
