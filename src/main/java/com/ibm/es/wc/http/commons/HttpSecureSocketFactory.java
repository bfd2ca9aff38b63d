/*
 * Supplies TLS sockets to commons-httpclient. The constructor builds an SSLContext for the
 * protocol named in the configuration and initialises it with an HttpTrustManager over a JKS
 * keystore and the crawl bucket, then logs the default and supported cipher suites. Each
 * createSocket variant takes a socket from the context's factory and limits its enabled protocols
 * to the configured list. When a bucket is present, it then lets the bucket set the socket's
 * cipher suites. The keystore file is the configured cacerts path if readable, else the JRE's own
 * cacerts, opened with the configured password or a built-in default.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.scan.Bucket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class HttpSecureSocketFactory implements SecureProtocolSocketFactory {

    private static Logger logger = LogUtil.getLogger(HttpSecureSocketFactory.class);
    
    private SSLContext context;
    private SSLSocketFactory factory;
    /**
     * May be null; sockets then keep the factory's cipher suites, and the trust manager gets no
     * hostname to compare against.
     */
    private Bucket bucket;


    public HttpSecureSocketFactory(Bucket bucket) throws WebCrawlerException {
        
        super();
        try {
            this.bucket = bucket;
            
            String ctxstr = Config.instance().getSSLContext();
            // An unknown protocol name throws NoSuchAlgorithmException, which is turned into a
            // WebCrawlerException below.
            context = SSLContext.getInstance(ctxstr);
            logger.audit("ssl context: " + ctxstr);

            TrustManager tm[] = new TrustManager[] {
                new HttpTrustManager(loadKeyStore(), bucket)
            };
            
            // Null key managers and a null random source leave those parts to the JSSE provider
            // defaults; only the trust decisions are customised.
            context.init(null, tm, null);
            factory = context.getSocketFactory();
            
            // The suite lists go to the audit log only, as one space-separated line each.
            StringBuilder cipher = new StringBuilder();
            cipher.append("defualt cipher: ");
            for ( String cs : factory.getDefaultCipherSuites() ) {
                cipher.append(cs).append(" ");
            }
            logger.audit(cipher.toString());
            
            cipher = new StringBuilder();
            cipher.append("supproted cipher: ");
            for ( String cs : factory.getSupportedCipherSuites() ) {
                cipher.append(cs).append(" ");
            }
            logger.audit(cipher.toString());
            
        } catch (NoSuchAlgorithmException e) {
            throw LogUtil.getException(0, "failed to get instance of SSLContext", e);
        } catch (KeyManagementException e ) {
            throw LogUtil.getException(0, "failed to initialzie TrustManager", e);
        }
    }

    /**
     * Loads the keystore as JKS from getKeystoreFile with getKeystorePassword. Any exception,
     * including the NullPointerException from a null file when no readable cacerts exists, becomes
     * a WebCrawlerException.
     */
    private KeyStore loadKeyStore() throws WebCrawlerException {

        FileInputStream fis = null;
        
        try {
            
            KeyStore ks = KeyStore.getInstance("JKS");
            logger.debug(0, "KeyStore is " + ks);
            if ( ks != null ) {
                fis = new FileInputStream(getKeystoreFile());
                ks.load(fis, getKeystorePassword());
                logger.debug(0, "KeyStore provider: " + ks.getProvider());
            }
            
            logger.debug(0, "KeyStore loaded");
            return ks;
            
           
        } catch ( Exception e ) {
            throw LogUtil.getException(0, "failed to load the keysotre");
        } finally {
            try {
                if ( fis != null ) fis.close();
            } catch ( IOException e ) {
            }
        }
    }
    
    /**
     * Tries the configured path first and then the JRE's lib/security/cacerts, each only if
     * readable. If neither works, it logs an error and returns null.
     */
    private static File getKeystoreFile() {
    
        if ( Config.instance().getCacertsPath() != null ) {
            File f = new File(Config.instance().getCacertsPath()); 
            if ( f.canRead() ) return f;
        }
        
        try {
            File f;
            f = new File(ProductInfo.getJREDirectory()+ "/lib/security/cacerts");
            if ( f.canRead() ) return f;
        } catch (BaseException e) {
            logger.error(new Message(0, 67113680, new String[] {"get keystore"}, e));
        }
        
        logger.error(new Message(0, 67113680, new String[] {"get keystore"}));
        
        return null;
    }
    
    private static char[] getKeystorePassword() {
        
        String password = Config.instance().getCacertsPassword();
        // A null or empty configured password falls back to a built-in default password, and an
        // audit entry records that.
        if ( password == null || password.length() == 0 ) {
            logger.audit("keystore password not found, a default password will be used");
            return "changeit".toCharArray();
        }
        
        return password.toCharArray();
    }
    
    private void enableProtocols(SSLSocket socket) {
        
        // Every socket is limited to the configured protocol list; names the provider does not
        // support make setEnabledProtocols throw IllegalArgumentException.
        socket.setEnabledProtocols(Config.instance().getSSLEnabledProtocols());

        // The level check avoids building the protocol list string when it would not be logged.
        if ( logger.wouldLog(8) ) {
        
            StringBuilder builder = new StringBuilder();
            builder.append("enabled protocols: ");
            for ( String protocol : socket.getEnabledProtocols() )
                builder.append(protocol).append(' ');
            logger.audit(builder.toString());
        }
        
    }
    
    /* (non-Javadoc)
     * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int)
     */
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        // The SSLSocket cast in enableProtocols relies on the JSSE factory returning SSLSocket
        // instances.
        Socket s = factory.createSocket(host, port);
        enableProtocols((SSLSocket)s);
        // The bucket adjusts cipher suites after protocols are set and before any data is
        // exchanged, so its choice applies to the handshake.
        if ( bucket != null  && s instanceof SSLSocket) {
            bucket.setCipherSuites((SSLSocket)s);
        }
        return s;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
     */
    public Socket createSocket(String host, int port, InetAddress clientHost,
            int clientPort) throws IOException, UnknownHostException { 
                
        Socket s = (Socket) factory.createSocket(host, port, clientHost, clientPort);
        enableProtocols((SSLSocket)s);
       
        if ( bucket != null  && s instanceof SSLSocket) {
            bucket.setCipherSuites((SSLSocket)s);
        }
        return s;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int, org.apache.commons.httpclient.params.HttpConnectionParams)
     */
    public Socket createSocket(String host, int port, InetAddress clientHost,
            int clientPort, HttpConnectionParams params) throws IOException,
            UnknownHostException, ConnectTimeoutException {
        
        // Connection parameters are required here because they carry the connect timeout.
        if ( params == null)
            throw new IllegalArgumentException("http connection params is null");

        Socket s = null;

        int timeout = params.getConnectionTimeout();
        // A zero timeout means wait without limit, so a connected socket comes straight from the
        // factory. Otherwise an unconnected socket is bound to the local address and then
        // connected with the timeout in milliseconds, and a timeout raises SocketTimeoutException.
        if ( timeout == 0) {
            s = (Socket) factory.createSocket(host, port, clientHost, clientPort);
            enableProtocols((SSLSocket)s);
        } else {
            s = (Socket) factory.createSocket();
            enableProtocols((SSLSocket)s);
            // Under java.net rules, a null clientHost binds the wildcard address and a clientPort
            // of 0 picks an ephemeral port.
            s.bind(new InetSocketAddress(clientHost, clientPort));
            s.connect(new InetSocketAddress(host, port), timeout);
        }
        
        if ( bucket != null  && s instanceof SSLSocket) {
            bucket.setCipherSuites((SSLSocket)s);
        }

        return s;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException {
        
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        Socket s = (Socket) factory.createSocket(socket, host, port, autoClose);
        enableProtocols((SSLSocket)s);
       
        if ( bucket != null && s instanceof SSLSocket) {
            bucket.setCipherSuites((SSLSocket)s);
        }
        return s;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Each instance equals only itself, and hashCode stays the identity hash so the two agree.
        return this == obj;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
