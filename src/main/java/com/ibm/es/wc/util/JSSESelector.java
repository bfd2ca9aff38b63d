package com.ibm.es.wc.util;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;

import java.security.Provider;
import java.security.Security;

/**
 * This class provides a mechanism for the crawler to switch between JSSE implementations.
 */
public class JSSESelector {
    
    /**
     * The class logger.
     */
    private static Logger logger = LogManager.instance().getLogger(JSSESelector.class);    

    // JSSE implementation class names
    public static final String IBMJSSE_CLASS = "com.ibm.jsse.IBMJSSEProvider";
    public static final String IBMJSSE2_CLASS = "com.ibm.jsse2.IBMJSSEProvider2";

    /**
     * Setting the JSSE implementation to the IBM JSSE.
     * @throw WebCrawlerException
     */
    public static void switchToIBMJSSE() throws WebCrawlerException {
        switchImpl(IBMJSSE_CLASS);
    }

    /**
     * Setting the JSSE implementation to the IBM JSSE2.
     * @throw WebCrawlerException
     */
    public static void switchToIBMJSSE2() throws WebCrawlerException {
        switchImpl(IBMJSSE2_CLASS);
    }

    /**
     * Given an class name of the JSSE implementation, remove any existing JSSE provider and insert the new implementation.
     * @param className A specified JSSE implementation class name.
     * @throw WebCrawlerException
     */
    public synchronized static void switchImpl(final String className) throws WebCrawlerException {
        try {
            // Loaded reflectively so the crawler has no compile-time dependency on either provider
            // being present.
            final Class impl = Class.forName(className);
            final Provider provider = (Provider)impl.newInstance();
            _auditlog("JSSE implementation class " + className + " successfuly loaded.", 1073744512);
            final String name = provider.getName();
            // Removing by the provider's own name first avoids a duplicate registration; a missing
            // provider is not an error here.
            Security.removeProvider(name);
            _auditlog("JSSE: " + name + " has been removed or does not exist.", 1073744512);
            // Position 1 gives this provider top priority when the JSSE lookups pick an
            // implementation.
            Security.insertProviderAt(provider, 1);        
            _auditlog("JSSE: " + name + " has been inserted.", 1073744512);
        } catch (ClassNotFoundException cnfe) {
            // Every failure is logged, recorded in the crawler status, and rethrown as a
            // WebCrawlerException so callers see a single exception type.
            final Message m = new Message(1073744512, 67111988, className, cnfe);
            logger.error(m);
            final WebCrawlerException wcex = new WebCrawlerException(m);
            Ant.instance().getAntStatus().addMessageStatus(wcex);
            throw wcex;
        } catch (InstantiationException ie) {
            final Message m = new Message(1073744512, 67111988, className, ie);
            logger.error(m);
            final WebCrawlerException wcex = new WebCrawlerException(m);
            Ant.instance().getAntStatus().addMessageStatus(wcex);
            throw wcex;
        } catch (IllegalAccessException iae) {
            final Message m = new Message(1073744512, 67111988, className, iae);
            logger.error(m);
            final WebCrawlerException wcex = new WebCrawlerException(m);
            Ant.instance().getAntStatus().addMessageStatus(wcex);
            throw wcex;
        }
    }

    /**
     * Writing an AUDIT LogRecord to the logger
     * @param message A message string.
     * @param group A numeric log code group.
     */
    private static void _auditlog(final String message, final int group) {
        final Message lr = new Message(group, 402654392, message);
        logger.audit(lr);
    }
}
