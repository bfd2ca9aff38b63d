/*
 * Decides whether certificate chains are trusted for crawler connections by wrapping the
 * platform's default X509 trust manager, built from the given keystore. Client checks and the
 * accepted-issuer list go straight to that default. Server checks follow the configuration: if all
 * certificates are allowed, the check returns at once. If self-signed certificates are allowed, a
 * leaf that is currently valid and passes the name-based self-signed test is accepted, and any
 * other chain goes to the default manager. Otherwise the default manager decides alone.
 */
package com.ibm.es.wc.http.commons;

import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.net.NoDefaultTrustManagerException;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.scan.Bucket;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpTrustManager implements X509TrustManager {

    /** The application logger. */
    private static Logger logger = LogUtil.getLogger(HttpTrustManager.class);
    
    /**
     * The default X509 trust manager.
     */
    private X509TrustManager trustManager = null;
    
    /**
     * May be null, in which case checkSelfSigned skips the hostname comparison.
     */
    private Bucket bucket;
    
    public HttpTrustManager(KeyStore keystore, Bucket bucket) throws WebCrawlerException {
        
        try {
            TrustManagerFactory tmfactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            
            // the default trustmanager must load the keystore
            tmfactory.init(keystore);
            
            TrustManager[] tms = tmfactory.getTrustManagers();
            if (tms != null) {
                // If the factory returns several X509 trust managers, the last one found is kept.
                for (TrustManager tm : tms) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager)tm;
                    }
                }
            }
            
            // The checked exception is caught just below so that every setup failure leaves as a
            // WebCrawlerException.
            if ( trustManager == null )
                throw new NoDefaultTrustManagerException(0);

            this.bucket = bucket;
        
        } catch (NoDefaultTrustManagerException e) {
            throw LogUtil.getException(0, "No trust manager", e);
        } catch (NoSuchAlgorithmException e) {
            throw LogUtil.getException(0, "No such crypt algorithm", e);
        } catch (KeyStoreException e) {
            throw LogUtil.getException(0, "Key store exception", e);
        }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Client chains are always judged by the default manager.
        trustManager.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        if ( Config.instance().getAllCertsOkay() )
            return;

        if ( Config.instance().getSelfSignedCertsOkay() ) {

            if ( chain != null && chain.length > 0 && chain[0] != null ) {

                // Expired or not-yet-valid leaves throw here, so they are rejected even when
                // self-signed certificates are allowed.
                chain[0].checkValidity();

                // Only the leaf's names are examined; a leaf that fails this test still goes
                // through the default manager's full path validation.
                if ( !checkSelfSigned(chain[0]) ) {
                    trustManager.checkServerTrusted(chain, authType);
                }

            } else {
                // A null or empty chain is handed to the default manager so that it reports the
                // error.
                trustManager.checkServerTrusted(chain, authType);
            }

            return;
        }
        
        trustManager.checkServerTrusted(chain, authType);
        
    }
    
    private String getCommonName(String dn) {
        
        // Takes the text after "CN=" up to the next comma or the end of the name:
        // "CN=host.example,O=Org" gives "host.example".
        int startIndex = dn.indexOf("CN=");
        if ( startIndex < 0)
            return null;
        int endIndex = dn.indexOf(",", startIndex);
        if ( endIndex < 0) endIndex = dn.length();

        return dn.substring(startIndex+3, endIndex);
    }
    
    /**
     * Compares names only: the issuer and subject common names must match ignoring case and, when
     * a bucket is present, must also match its hostname. Each failure is logged at info level.
     */
    private boolean checkSelfSigned(X509Certificate cert) {

        String issuer = cert.getIssuerX500Principal().getName();
        String cn1 = getCommonName(issuer);
        if ( cn1 == null ) {
            logger.info(new Message(0, 67113717, new String[] {issuer}));
            return false;
        }

        String subject = cert.getSubjectX500Principal().getName();
        String cn2 = getCommonName(subject);
        // cn2 may be null, and equalsIgnoreCase(null) returns false, so a subject without a common
        // name fails the test.
        if ( !cn1.equalsIgnoreCase(cn2)) {
            logger.info(new Message(0, 67113716, new String[] {issuer, subject}));
            return false;
        }
        
        if ( bucket != null ) {
            String hostname = bucket.getHostname();
            // A certificate whose common name differs from the bucket's hostname fails here and
            // falls back to the default check.
            if ( !cn1.equalsIgnoreCase(hostname)) {
                logger.info(new Message(0, 67113690, new String[] {cn1, hostname}));
                return false;
            }
        }

        return true;
        
    }
    
    /**
     * Reports the default manager's issuers, which come from the keystore.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }

}
