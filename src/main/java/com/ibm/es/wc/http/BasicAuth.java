/*
 * Holds HTTP Basic credentials read from a comma-separated configuration file and finds the entry
 * that applies to a requested URL. Each parsed line becomes a BasicAuth, stored in a static table
 * keyed by the host hash of its root URL. Entries on the same host are linked through m_next,
 * newest first. getAuthFor answers only after s_init has loaded httpauth.ini, which turns client
 * authentication on. s_init also loads the cookie table from the data directory, and s_release,
 * which uses the data path that s_init records, saves it back.
 */
package com.ibm.es.wc.http;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.util.Base64;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.adm.FeatureEnabledFromFileNotice;
import com.ibm.es.wc.err.adm.FeatureInitFromFileFailedException;
import com.ibm.es.wc.err.adm.FeatureNotEnabledNotice;
import com.ibm.es.wc.err.cfg.ConfigFileLoadFailedException;
import com.ibm.es.wc.err.http.BadBasicAuthLineException;
import com.ibm.es.wc.err.http.BasicAuthLineDecryptionException;
import com.ibm.es.wc.err.http.CantCreateCookieDirectoryException;
import com.ibm.es.wc.err.http.CookieFileNotReadNotice;
import com.ibm.es.wc.err.http.CookieFileReadNotice;
import com.ibm.es.wc.err.http.CookieTableInitFailedException;
import com.ibm.es.wc.err.http.CookieTableSaveFailedException;
import com.ibm.es.wc.err.http.CookieTableSaveOkayNotice;
import com.ibm.es.wc.http.cookie.CookieManager;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Hash64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Line format: Root URL,Username,Password,ACL String
 */

public class BasicAuth {
    private static Logger logger = LogManager.instance().getLogger (BasicAuth.class);
    
    public static final String s_initFilename     = "httpauth.ini";
    public static final String s_cookieFilename   = "cookies.ini";
    
    /**
     * With two arguments, first prints the encrypted form of the second, the form the constructor
     * decrypts, and then reloads the table from httpauth.ini in the directory given first. load
     * alone does not enable client authentication.
     */
    public static void main (String [] argv) {
        try {
        	if (argv.length > 1) { // Method for encrypting a password
        		System.out.println("Encrypted password is " + Cryption.encrypt(argv[1]));
        	}
        	
        	BasicAuth.clear();
        	BasicAuth.load(new File(argv[0], "httpauth.ini"));
        }
        catch (Exception ex) {
        	System.err.println("Exception in BasicAuth.main():");
        	ex.printStackTrace();
        }
    }

    private static String s_configDirPath = null;
    private static String s_dataDirPath   = null;
    
    /**
     * Set only by s_init after a successful load; while it is false, getAuthFor returns null for
     * every URL.
     */
    private static boolean s_clientAuthenticationEnabled = false;

    protected String m_rootURLString;
    protected String m_username;
    protected String m_password;
    protected String m_aclString;
    protected CURL   m_rootURL;
    protected String m_authorizationString;
    /**
     * Next entry with the same host hash; _addAuth builds the chain, and getAuthFor, _deleteAuth
     * and _getAllAuth walk it.
     */
    protected BasicAuth m_next; // Allows chaining of authentication objects

    
    /**
     * Maps a host hash to the head of that host's chain.
     */
    protected static final HashMap<Hash64, BasicAuth> s_httpAuthTable = new HashMap<Hash64, BasicAuth>();
    
    /**
     * Because this is true, _isEncryptionUsed returns true and every password field is decrypted
     * when a line is parsed.
     */
    protected static final boolean s_encryptionUsed = true;  /* Will passwords be encrypted? */
    protected static final boolean s_encryptionUsedChecked = true; /* Determines whether encryption requirement checking has taken place */
    protected static final Object  s_encryptionUsedLock = new Object();

    // Creates an entry from a single line of the auth ini file
    public static BasicAuth getBasicAuth (String input) throws WebCrawlerException {
        return new BasicAuth(input);
    }
    
    // Parses a single line of the auth ini file
    BasicAuth (String input) throws WebCrawlerException {
        // The limit of -1 keeps trailing empty fields, so "url,user,pass," yields four tokens with
        // an empty ACL rather than three tokens.
        String [] tokens = input.split(",",-1);
        String    rootURLString, username, password, aclString;

        switch (tokens.length) {
        	case 3: // Root URL, username, password
        		rootURLString = tokens[0].trim(); /* Root URL */
                username      = tokens[1].trim(); /* Username */
                password      = tokens[2].trim(); /* Password */
                aclString      = ""; /* No ACL String */
                break;
        	case 4: // Root URL, username, password, ACLs
                rootURLString = tokens[0].trim(); /* Root URL */
                username      = tokens[1].trim(); /* Username */
                password      = tokens[2].trim(); /* Password */
                aclString      = tokens[3].trim(); /* ACLs */
                break;
        	// In the five- and six-field forms the second and fifth fields are skipped; the sixth
        	// field, when present, is the ACL string.
        	case 5: // Root URL, unreserved1, username, password, unreserved2
                rootURLString = tokens[0].trim(); /* Root URL */
                username      = tokens[2].trim(); /* Username */
                password      = tokens[3].trim(); /* Password */
                aclString      = ""; /* No ACLs */
                break;
        	case 6: // Root URL, unreserved1, username, password, unreserved2, ACLs
                rootURLString = tokens[0].trim(); /* Root URL */
                username      = tokens[2].trim(); /* Username */
                password      = tokens[3].trim(); /* Password */
                aclString      = tokens[5].trim(); /* ACLs */
                break;
        	default:
        		throw new BadBasicAuthLineException(1073742778, input);
        }

        // The test runs after trimming, so a field of only spaces counts as missing; an empty ACL
        // is allowed.
        if ((rootURLString.length() == 0) || (username.length() == 0) || (password.length() == 0)) {
            throw new BadBasicAuthLineException(1073742778, input);
        }
       
        try {
            // The stored password is the decrypted text; a decryption failure is rethrown wrapped
            // together with the offending line.
            if (_isEncryptionUsed()) {
                password = Cryption.decrypt(password);
            }
        }
        catch (BaseException ex) {
            throw new BasicAuthLineDecryptionException(1073742778, input, ex);
        }

        m_rootURL = new CURL(rootURLString);
        // The root string is kept in the form CURL.toString returns, and both the prefix test in
        // getAuthFor and the equality test in _deleteAuth compare against that form.
        m_rootURLString = m_rootURL.toString();
        m_username = username;
        m_password = password;
        m_aclString = aclString;
        
        // Validity is checked only after parsing and decryption; an invalid URL still makes the
        // constructor throw.
        if (m_rootURL.isValid() == false) {
        	throw new BadBasicAuthLineException(1073742778, input);
        }
    }

    public String getACLString () {
        return m_aclString;
    }

    public String getHTTPBasicAuthorization () {
        return _getAuthorizationString();
    }

    public String getPassword () {
        return m_password;
    }

    public Hash64 getHash64() {    	
        return m_rootURL.getHostHash();
    }

    public String getRootURLString () {
        return m_rootURLString;
    }

    public synchronized String getUsername () {
        return m_username;
    }

    @Override
    public String toString () {
        StringBuffer buffer = new StringBuffer();

        buffer.append(m_rootURLString).append(",")
              .append(m_username).append(",")
              .append(m_password).append(",")
              .append(m_aclString);

        return buffer.toString();
    }

    /**
     * Same layout as toString but with the password encrypted again, which gives the four-field
     * line the constructor parses.
     */
    public String toStringEncrypted () throws BaseException {
        StringBuffer buffer = new StringBuffer();

        buffer.append(m_rootURLString).append(",")
              .append(m_username).append(",")
              .append(Cryption.encrypt(m_password)).append(",")
              .append(m_aclString);

        return buffer.toString();
    }

    /**
     * put returns the previous head for this host, and the new entry links it behind itself, so
     * newer entries are searched first. A duplicate root URL is kept, and the newer copy shadows
     * the older one.
     */
    static void _addAuth (BasicAuth authObj) {
    	BasicAuth currObj = s_httpAuthTable.put(authObj.getHash64(), authObj);
        
        if (currObj != null) {
        	authObj.m_next = currObj;
        }
    }

    /**
     * Removes the first chained entry whose root string exactly equals the URL's toString; prefix
     * matches are left alone, and an unknown URL leaves the table unchanged.
     */
    static void _deleteAuth (CURL urlObj) {
    	BasicAuth prevObj = null;
    	BasicAuth currObj = s_httpAuthTable.get(urlObj.getHostHash());
        while (currObj != null) {
        	if (currObj.m_rootURLString.equals(urlObj.toString()) == false) {
        		prevObj = currObj;
        		currObj = currObj.m_next;
        	}
        	else {
        		// Removing the head either promotes its successor into the table or, if the head
        		// stood alone, drops the host key.
        		if (prevObj == null) {
        			if (currObj.m_next != null) {
        				s_httpAuthTable.put(urlObj.getHostHash(), currObj.m_next);
        			}
        			else {
        				s_httpAuthTable.remove(urlObj.getHostHash());
        			}
        		}
        		else {
        			prevObj.m_next = currObj.m_next;
        		}
        		break;
        	}
        }

    }

    /**
     * Flattens every chain into one raw list; each chain appears head first, but the order of
     * hosts follows HashMap iteration.
     */
    static ArrayList _getAllAuth() {
    	ArrayList authArray = new ArrayList();
    	
    	BasicAuth toAdd = null;
    	
    	for (BasicAuth nextAuth : s_httpAuthTable.values()) {
    		toAdd = nextAuth;
    		authArray.add(toAdd); // This order isn't absolutely necessary but it's easier to think about
    		while (toAdd.m_next != null) {
    			authArray.add(toAdd.m_next);
    			toAdd = toAdd.m_next;
    		}
    	}
        return authArray;
    }

    protected String _getAuthorizationString () {
        if (m_authorizationString == null) {
        	// Built once from the username and password joined by a colon, for example "u" and "p"
        	// encode the bytes of "u:p"; both fields are assigned only in the constructor.
        	m_authorizationString = "Authorization: Basic " +
              Base64.encode((m_username + ":" + m_password).getBytes());
        }
        
        return m_authorizationString;
    }

    /**
     * A subclass may override this to change whether passwords are decrypted; here it returns the
     * constant true.
     */
    protected boolean _isEncryptionUsed () {
        return s_encryptionUsed;
    }

    /**
     * Empties the table but leaves s_clientAuthenticationEnabled and the recorded paths as they
     * are.
     */
    public static void clear () {
        s_httpAuthTable.clear();
    }

    public static BasicAuth getAuthFor (CURL url) {
    	if (s_clientAuthenticationEnabled == false) {
    		return null;
    	}
    	
    	BasicAuth currObj = s_httpAuthTable.get(url.getHostHash());
    	
        while (currObj != null) {
        	if (url.toString().startsWith(currObj.m_rootURLString)) {
        		return currObj;
        	}
        	else {
        		currObj = currObj.m_next;
        	}
        }
        
        return null;
    }

    public static boolean isClientAuthenticationEnabled() {
    	return s_clientAuthenticationEnabled;
    }
    
    public static void load (File file) throws IOException {
        // Improvement could be made by giving requested URL parameter and
        // having this class load the proper section of the configuration file.

    	InputStreamReader inrd = new InputStreamReader(new FileInputStream(file), "UTF-8");
        BufferedReader reader = null;
        String line;
        int    lineno        = 0;

        try {
        	reader = new BufferedReader(inrd);

        	line = reader.readLine();
        	while (line != null) {
        		line = line.trim();
        		// Every line read is counted, blank and comment lines included, so logged numbers
        		// match the lines of the file.
        		++lineno;
        		
        		// Lines are trimmed first, so an indented # still starts a comment.
        		if ((line.length() != 0) && (line.charAt(0) != '#')) { // Ignore empty/comment lines
        			try {
        				_addAuth(new BasicAuth(line));
        			}
        			catch (WebCrawlerException ex) {
        				// A bad line is logged with the file path and line number and skipped; the
        				// remaining lines still load, and only an IOException stops the whole
        				// load.
        				logger.error(new ConfigFileLoadFailedException(1073742795, file.getPath(), lineno, ex).getCrawlerMessage());
        			}
        		}
        		line = reader.readLine();
        	}
        	
        }
        finally {
        	if (reader != null) {
        		reader.close();
        	}
        }
    }

    public static void s_init (String configDirPath, String dataDirPath) throws WebCrawlerException {
    	// Only the first call takes effect: once the config path is recorded, later calls return
    	// without reloading, even with different paths.
    	if (s_configDirPath != null) {
    		return;
    	}
    	
    	s_configDirPath  = configDirPath;
    	s_dataDirPath    = dataDirPath;

    	
    	// Security ini file
    	File initFile = new File(s_configDirPath, s_initFilename);
    	
    	if (initFile.canRead() == false) { 
    		logger.info(new FeatureNotEnabledNotice(1073742796, "HTTP Basic", initFile.getPath()).getCrawlerMessage());
    	}
    	else {
        	try {
        		load(initFile);
        		// Set once load returns without an IOException, even if every line was rejected
        		// and the table is empty.
        		s_clientAuthenticationEnabled = true;
        		logger.info(new FeatureEnabledFromFileNotice(1073742796, "HTTP Basic", initFile.getPath()).getCrawlerMessage());
        	}
        	catch (IOException ex) {
        		logger.error(new FeatureInitFromFileFailedException(1073742796, "HTTP Basic", initFile.getPath(), ex).getCrawlerMessage());
        	}
    	}

    	// Cookie ini file
    	File cookiesFile = new File(s_dataDirPath, s_cookieFilename);
    	
    	if (cookiesFile.canRead() == false) {
    		logger.info(new CookieFileNotReadNotice(1073742796, cookiesFile.getPath()).getCrawlerMessage());
    	}
    	else {
    		try {
    			// Cookie loading does not depend on the auth file; a missing or unreadable cookie
    			// file is only logged.
    			CookieManager.instance().loadCookies(cookiesFile.getPath());
    			logger.info(new CookieFileReadNotice(1073742796, cookiesFile.getPath()).getCrawlerMessage());
    		}
    		catch (IOException ex) {
    			logger.error(new CookieTableInitFailedException(1073742796, cookiesFile.getPath(), ex).getCrawlerMessage());
    		}
    	}
    }
    
    public static void s_release () {
    	// Creates the data directory if it is absent; if that fails, the cookies are not saved.
    	File dataDir = new File(s_dataDirPath);    	
    	if (dataDir.exists() == false) {
    		if (dataDir.mkdirs() == false) {
    			logger.error(new CantCreateCookieDirectoryException(1073742797, dataDir.getPath()).getCrawlerMessage());
    			return;
    		}
    	}
    	
    	File cookiesFile = new File(s_dataDirPath, s_cookieFilename);
    	
    	try {
    		// A save failure is logged rather than thrown to the caller.
    		CookieManager.instance().saveCookies(cookiesFile.getPath());
    		logger.info(new CookieTableSaveOkayNotice(1073742797, cookiesFile.getPath()).getCrawlerMessage());
    	}
    	catch (IOException ex) {
    		logger.error(new CookieTableSaveFailedException(1073742797, cookiesFile.getPath(), ex).getCrawlerMessage());
    	}
    }
}
