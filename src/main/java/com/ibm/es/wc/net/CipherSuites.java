/*
 * Records the cipher suites enabled on an SSL socket and keeps the first list obtained until
 * clear() resets it. Every read and write of the list is synchronized on the instance, and a
 * failure while reading the socket goes to the audit log instead of propagating.
 */
package com.ibm.es.wc.net;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;

import javax.net.ssl.SSLSocket;

public class CipherSuites  {

    private static Logger logger = LogManager.instance().getLogger(CipherSuites.class);
    private String[] cipherList;

    public CipherSuites() {
        clearFields();
    }

    public void clear() {
        clearFields();
    }

    private synchronized void clearFields() {
        cipherList = null;
    }

    public synchronized String[] getCipherList() {
        return cipherList;
    }

    /**
     * Only the first successful call fills the list, and later sockets are ignored until clear().
     * A thrown error leaves the list null, so the next call tries again.
     */
    public synchronized void collectCiphers(SSLSocket ssl) {
        try {
            if (cipherList == null)
                cipherList = ssl.getEnabledCipherSuites();
        }
        catch (Throwable t) {
            _auditlog("failed to getEnabledCipherSuites.", 0x40000AE7);
            _auditlog(t.getMessage(), 0x40000AE7);
        }
    }

    private static void _auditlog(String s, int msgNum) {
        Message m = new Message(msgNum, 0x180004B8, s);
        logger.audit(m);
    }
}
