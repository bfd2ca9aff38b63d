/*
 * Creates SSL sockets for the crawler, using either the platform's default SSL factory or a custom
 * context. The custom context's trust manager can, by configuration, accept any server certificate
 * or a self-signed one whose issuer names the connected host. Custom factories are pooled: each
 * creation takes an idle factory or builds one, makes one socket through it, and maps that socket
 * to the factory. unregisterSocket puts the factory back on the idle list. During the handshake
 * the trust manager reads its factory's current socket to learn the peer host. s_init must run
 * before any factory can be constructed.
 */
package com.ibm.es.wc.net;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.NotReadyException;
import com.ibm.es.wc.err.net.DefaultCertCheckException;
import com.ibm.es.wc.err.net.IssuerHostnameMismatchException;
import com.ibm.es.wc.err.net.IssuerHostnameMissingException;
import com.ibm.es.wc.err.net.IssuerSubjectMismatchException;
import com.ibm.es.wc.err.net.NoDefaultTrustManagerException;
import com.ibm.es.wc.err.net.SocketFactoryCreateException;
import com.ibm.es.wc.err.net.TrustManagerCreateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WCSSLSocketFactory {

	private static Logger logger = LogManager.instance().getLogger(WCSSLSocketFactory.class);

    public static final int DEFAULT_TRUST_MGR = 0;
    public static final int CUSTOM_TRUST_MGR = 1;

    /**
     * The trust manager is bound to this factory, so certificate checks can read m_socket.
     */
    private WCX509TrustManager m_trustManager;

    private SSLContext m_ctx;
    private SSLSocketFactory m_delegate;
    /**
     * Holds the socket this factory currently serves. The static creation and unregister methods
     * set and clear it under s_lock, and it is null while the factory sits in the idle pool.
     */
    SSLSocket m_socket;

    protected WCSSLSocketFactory () throws Exception {
        super();
        // Construction is refused until s_init() has run. createSocket then falls back to the
        // default factory, and each such refusal counts towards disabling custom creation.
        if ( ! s_inited )
            throw new NotReadyException ( 1073743097, "SSLSocketFactory", "instantiate" );
        m_trustManager = new WCX509TrustManager(this);

        String ctxProtocol = com.ibm.es.wc.cfg.Config.instance().getSSLContext();
        m_ctx = SSLContext.getInstance(ctxProtocol);
        logger.audit("ssl context: " + ctxProtocol);
        // No key managers are passed, so no client certificate is offered; the null random source
        // lets the context use its default.
        m_ctx.init(null, new TrustManager[]{m_trustManager}, null);
        m_delegate = m_ctx.getSocketFactory();
        // The counter is incremented inside the message argument, so it advances on every
        // construction that reaches this line, whatever the log level.
        logger.debug(1073743097, "Created WCSSLSocketFactory " + ++s_instanceCounter);
    }
    private static int s_instanceCounter = 0;

    public static void s_init () {
        s_inited = true;
    }
    private static boolean s_inited = false;

    // config stuff

    public static int getConfiguredTrustManagerType() {
        // The custom trust manager is chosen if the configuration allows either self-signed
        // certificates or all certificates.
        boolean nonDefault =
            Config.instance().getSelfSignedCertsOkay() ||
            Config.instance().getAllCertsOkay();
        return nonDefault ? CUSTOM_TRUST_MGR : DEFAULT_TRUST_MGR;
    }

    public static File getKeystoreFile() {
        final String action = "get keystore";
        // Lookup order: the configured cacerts path if readable, then the JRE's
        // lib/security/cacerts, otherwise an error is logged and null returned. A null result
        // makes the trust manager's FileInputStream throw, which is reported as a trust manager
        // creation failure.
        if (com.ibm.es.wc.cfg.Config.instance().getCacertsPath() != null) {
            File f = new File(com.ibm.es.wc.cfg.Config.instance().getCacertsPath());
            if (f.canRead()) 
            	return f;
        }
        try {
            String javaHome = ProductInfo.getJREDirectory();
            String filename = javaHome + "/lib/security/cacerts";
            File f = new File(filename);
            if (f.canRead()) 
            	return f;
        }
        catch (Exception e) {
            logger.error(new OperationFailedException(1073743100, action, e).getCrawlerMessage());
        }
        logger.error(new OperationFailedException(1073743100, action, null).getCrawlerMessage());
        return null;
    }

    public static char [] getKeystorePassword() {
        String pw = Config.instance().getCacertsPassword();
        // A null or empty configured password falls back to the JDK's default cacerts password.
        if ((pw == null) || (pw.length() == 0)) 
        	pw = "changeit";
        return pw.toCharArray();
    }

    // factory stuff

    public static SSLSocket createSocket(InetAddress inetAddress, int port, boolean useDefault) throws IOException {
        SSLSocket sock = null;
        // The custom path is taken only when configuration asks for relaxed checks, repeated
        // failures have not disabled custom creation, and the caller did not force the default. If
        // the custom path yields null, the default factory is used instead.
        if (DEFAULT_TRUST_MGR != getConfiguredTrustManagerType() && !s_customCreationDisabled && !useDefault) {
            sock = _createAndRegisterCustomSocket(inetAddress, port);
            if (sock != null) 
            	return sock;
        }
        sock = (SSLSocket) SSLSocketFactory.getDefault().createSocket(inetAddress, port);
        return sock;
    }

    public static SSLSocket createSocket(Socket arg0, String host, int port, boolean useDefault) throws IOException {
        SSLSocket sock = null;
        if (DEFAULT_TRUST_MGR != getConfiguredTrustManagerType() && !s_customCreationDisabled && !useDefault) {
            sock = _createAndRegisterCustomSocket(arg0, host, port);
            if (sock != null) {
                System.out.println("SSLSocket was Created as type1");
                return sock;
            }

        }
        // Layers SSL over the already connected socket; passing true makes closing the SSL socket
        // also close arg0.
        sock = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(arg0, host, port, true);
        return sock;
    }


    // pool of factories whose sockets have been unregistered
    private static LinkedList<WCSSLSocketFactory> s_idle = new LinkedList<WCSSLSocketFactory>();
    /**
     * Guards s_idle, s_map, the failure counter and each pooled factory's m_socket.
     */
    private static Object s_lock = new Object();
    private static int s_customCreationFailCount = 0;
    /**
     * Nothing here ever clears this flag, so once it is set every later socket comes from the
     * default factory.
     */
    private static boolean s_customCreationDisabled = false;

    /**
     * Maps each live custom socket to the factory that made it. The entry stays until
     * unregisterSocket is called with that socket, and until then the factory is not reused.
     */
    private static HashMap<SSLSocket, WCSSLSocketFactory> s_map = new HashMap<SSLSocket, WCSSLSocketFactory>(500);

    private static SSLSocket _createAndRegisterCustomSocket(InetAddress inetAddress, int port) {
        WCSSLSocketFactory fac = null;
        SSLSocket sock = null;
        synchronized (s_lock) {
            // Released factories are appended at the tail, so the oldest idle factory is reused
            // first.
            if (s_idle.size() > 0) 
            	fac = (WCSSLSocketFactory) s_idle.removeFirst();
            if (fac == null) {
                try {
                    fac = new WCSSLSocketFactory();
                }
                catch (Exception e) {
                    // Failures accumulate across calls and a success does not reset the count, so
                    // the eleventh failed construction overall sets the disable flag.
                    s_customCreationFailCount++;
                    if (s_customCreationFailCount > 10) 
                    	s_customCreationDisabled = true;
                    logger.error(new SocketFactoryCreateException(1073743103,e).getCrawlerMessage());
                }
            }
            if (fac == null) 
            	return null;
            try {
                fac.m_socket = (SSLSocket) fac.m_delegate.createSocket(inetAddress, port);
                sock = fac.m_socket;
                s_map.put(sock, fac);
            }
            catch (Exception e) {
                logger.error(new OperationFailedException(1073743103, "Create custom SSLSocket " + inetAddress + ":" + port, e).getCrawlerMessage());
            }
        }
        return sock;
    }

    /**
     * Same pooling and failure counting as the address overload, but it wraps an existing socket
     * and logs a socket-creation failure at info level.
     */
    private static SSLSocket _createAndRegisterCustomSocket(Socket arg0, String host, int port) {
        WCSSLSocketFactory fac = null;
        SSLSocket sock = null;
        synchronized (s_lock) {
            if (s_idle.size() > 0) {
                fac = (WCSSLSocketFactory) s_idle.removeFirst();
            }
            if (fac == null) {
                try {
                    fac = new WCSSLSocketFactory();
                }
                catch (Exception e) {
                    s_customCreationFailCount++;
                    if (s_customCreationFailCount > 10) 
                        s_customCreationDisabled = true;
                    logger.error(new SocketFactoryCreateException(1073744434, e).getCrawlerMessage());
                }
            }
            if (fac == null) 
            	return null;
            try {
                fac.m_socket = (SSLSocket) fac.m_delegate.createSocket(arg0, host, port, true);
                sock = fac.m_socket;
                s_map.put(sock, fac);
            }
            catch (Exception e) {
                logger.info(new OperationFailedException(1073744434, "Create custom SSLSocket " + host + ":" + port, e).getCrawlerMessage());
            }
        }
        return sock;
    }

    /**
     * Null, non-SSL and unregistered sockets are ignored. Passing a default-factory socket, or the
     * same socket twice, therefore has no effect.
     */
    public static void unregisterSocket(Socket sock) {
        if (sock == null)
        	return;
        if (!(sock instanceof SSLSocket))
        	return;
        WCSSLSocketFactory fac = null;
        synchronized (s_lock) {
            fac = (WCSSLSocketFactory) s_map.remove(sock);
            if (fac == null) 
            	return;
            // m_socket is cleared before pooling, so an idle factory holds no socket.
            fac.m_socket = null;
            s_idle.addLast(fac);
        }
    }

    /**
     * Wraps the default X509 trust manager built from the cacerts keystore. Client checks and
     * accepted issuers are delegated unchanged; only server checks are relaxed, according to
     * configuration.
     */
    static class WCX509TrustManager implements X509TrustManager {
        X509TrustManager m_defaultX509TrustManager;
        WCSSLSocketFactory m_factory;

        WCX509TrustManager(WCSSLSocketFactory fac) throws Exception {
            m_factory = fac;
            FileInputStream in = null;
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The keystore is loaded as JKS from getKeystoreFile with getKeystorePassword. The
                // first X509TrustManager produced by the default-algorithm factory becomes the
                // delegate; if there is none, NoDefaultTrustManagerException is raised.
                KeyStore ks = KeyStore.getInstance("jks");
                logger.debug(1073743105, "KeyStore is " + ks);

                if (ks != null) {
                	in = new FileInputStream(getKeystoreFile());
                	ks.load(in, getKeystorePassword());
                	logger.debug(1073743105, "KeyStore provider: " + ks.getProvider());
                }
                logger.debug(1073743105, "KeyStore loaded");
                tmf.init(ks);
                logger.debug(1073743105, "Trust manager factory initialized");
                TrustManager[] trustManagers = tmf.getTrustManagers();
                for (int k = 0; k < (trustManagers == null ? 0 : trustManagers.length); k++) {
                    if (!(trustManagers[k] instanceof X509TrustManager)) 
                    	continue;
                    m_defaultX509TrustManager = (X509TrustManager) trustManagers[k];
                    logger.debug(1073743105, "Trust manager found");
                    break;
                }
                if (m_defaultX509TrustManager == null) {
                    throw new NoDefaultTrustManagerException(1073743105);
                }
            }
            catch (WebCrawlerException e) {
                // Crawler exceptions are logged and rethrown unchanged, while any other exception
                // is wrapped in TrustManagerCreateException. Either way the enclosing factory
                // constructor fails with it.
                logger.warn(e.getCrawlerMessage());
                throw e;
            }
            catch (Exception e) {
                WebCrawlerException wce = new TrustManagerCreateException(1073743105, e);
                logger.warn(wce.getCrawlerMessage());
                throw wce;
            }
            finally {
                // The stream is closed whether or not loading succeeded, and close failures are
                // ignored.
                try {
                	if (in != null) in.close();
                }
                catch (Exception e) {}
            }
        }

        public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
            m_defaultX509TrustManager.checkClientTrusted(cert, authType);
        }

        /**
         * The relaxed policy applies only after the default check rejects the chain. With all
         * certificates allowed, the chain is accepted outright. Otherwise the leaf must be
         * self-signed and its issuer CN must equal the host name of this factory's current socket.
         */
        public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
            try {
                m_defaultX509TrustManager.checkServerTrusted(cert, authType);
                return;
            }
            catch (CertificateException e) {
                if (Config.instance().getAllCertsOkay()) 
                	return;
                // otherwise accept only a self-signed cert whose issuer CN is the connected host
                if ((cert == null)||(cert.length <= 0)||(cert[0] == null)) {
                    logger.info(new GenericException(1073743106,"Invalid cert chain").getCrawlerMessage());
                    throw e;
                }
                String accIssuer = cert[0].getIssuerDN().getName();
                String accSubject = cert[0].getSubjectDN().getName();
                String accHost = m_factory.m_socket.getInetAddress().getHostName();
                if (!accIssuer.equals(accSubject)) {
                    logger.info(new IssuerSubjectMismatchException(1073743106,accIssuer,accSubject).getCrawlerMessage());
                    throw e;
                }
                // For example, issuer "CN=web01, OU=Lab" gives start 0 and end 8, so certHost is
                // "web01". Without a comma the CN runs to the end of the string, and an issuer
                // without a CN leaves start at -1.
                int start = accIssuer.indexOf("CN=");
                int end = accIssuer.indexOf(",", start);
                if (end < 0)
                    end = accIssuer.length();
                if ((start < 0)||(end < 0)) {
                    logger.info(new IssuerHostnameMissingException(1073743106,accIssuer).getCrawlerMessage());
                    throw e;
                }
                String certHost = accIssuer.substring(start + 3, end).trim();
                // The comparison is exact and case-sensitive against the peer's host name.
                if (!certHost.equals(accHost)) {
                    logger.info(new IssuerHostnameMismatchException(1073743106,certHost,accHost).getCrawlerMessage());
                    throw e;
                }
            }
            catch (Exception e) {
                // Exceptions thrown from the CertificateException handler above are not caught
                // here. This handler covers other exceptions raised by the default check: it logs
                // them and throws a WCInternalException.
                logger.info(new DefaultCertCheckException(1073743106, e).getCrawlerMessage());
                throw new WCInternalException("Error in custom cert checking");
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return m_defaultX509TrustManager.getAcceptedIssuers();
        }

    }

    /**
     * Extends CertificateException so it may leave checkServerTrusted, whose signature allows only
     * that checked type.
     */
    public static class WCInternalException extends CertificateException {
    	private static final long serialVersionUID = 3192535253797119798L;
        public WCInternalException(String msg) {
            super(msg);
        }
    }

    /**
     * Builds a new factory outside the pool. It is neither taken from nor returned to s_idle, and
     * it is not entered in s_map.
     */
    public static WCSSLSocketFactory getFactory() throws Exception {
        return new WCSSLSocketFactory();
    }
    
    public SSLSocketFactory getDeligate () { return m_delegate; }
    /**
     * Returns null while the factory is idle.
     */
    public SSLSocket getSocket () { return m_socket; }

}
