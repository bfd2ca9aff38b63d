package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.util.ExtendedProperties;
import com.ibm.es.util.PropertiesException;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.ConfigurationException;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.FeatureEnabledFromFileNotice;
import com.ibm.es.wc.err.adm.FeatureNotEnabledNotice;
import com.ibm.es.wc.err.cfg.InvalidFileContentLineException;
import com.ibm.es.wc.err.cfg.InvalidFileContentLineWarning;
import com.ibm.es.wc.filt.FileChecksum;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.scan.URLSorter;
import com.ibm.es.wc.schedule.HostScheduleItem;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * WCRunnableImpl implementation for handling
 * crawler configuration parameters.  Note that the PolitenessManager is part
 * of the configuration data and is reloaded by this class.
 */
public class Config extends WCRunnableImpl
{
	private static Logger logger = LogManager.instance().getLogger(Config.class);

	// Singleton design pattern to ensure single instance.
	private Config()  throws WebCrawlerException
	{
		super("Config");
		// An empty XMLConfig exists from construction on, so the RSS/Atom and schedule getters do
		// not hit a null before the first load.
		m_xmlConfig = new XMLConfig();

		// The object starts unconfigured. configure() must supply both directory paths.
		_setConfigured(false);
	}

	public static Config instance()
	{
		// A fresh lock object is taken each call, so only the first successful caller constructs
		// the instance.
		Object lock = s_instanceLock;
		synchronized(lock)
		{
			try
			{
				if(s_instance==null)
					s_instance = new Config();
			}
			catch(WebCrawlerException e)
			{
				// If construction fails the error is only logged and null is returned. A later
				// call tries to construct again.
				logger.error(e.getCrawlerMessage());
			}
		}
		return s_instance;
	}

	private static Config s_instance = null;
	private static Object s_instanceLock = new Object();

	/**
	 * Standard config directory constants
	 */
	public static final String S_GENERIC_PROPS_FILENAME = "crawl.properties";
	public static final String S_RDS_PROPS_FILENAME = "rds.ini";
	public static final String S_LOG_PROPS_FILENAME = "log.prp";
	public static final String S_START_URLS_FILE = "start_urls";
	public static final String S_OTFR_SEED_URLS = "seed URLs";

	/**
	 * Sets the configuration and data directories.  The Config object is
	 * considered configured when both paths are non-null.
	 */
	public void configure(String configDirPath, String dataDirPath) throws WebCrawlerException
	{
		Object lock = m_lock;
		synchronized(lock)
		{
			m_configDirPath = configDirPath;
			m_dataDirPath = dataDirPath;

			// Configured only when both paths are non-null. Passing null for either clears the
			// state again.
			_setConfigured(m_configDirPath!=null && m_dataDirPath!=null);
		}
	}

	public String getConfigDirPath()
	{
		return m_configDirPath;
	}

	public String getDataDirPath()
	{
		return m_dataDirPath;
	}

	private String m_configDirPath = null;
	private String m_dataDirPath = null;

	@Override
	public void _clientInit() throws WebCrawlerException
	{
		Object lock = m_lock;
		synchronized(lock)
		{
			// Loading happens under m_lock, so it cannot interleave with an otfReconfig reload.
			_loadFiles();
		}
	}

	public void otfReconfig() throws Exception
	{
		Object lock = m_lock;
		synchronized(lock)
		{
			// The set is dropped first so that only parameters changed by this reload reach
			// URLSorter. _getOTFRParams creates a fresh set on first use.
			m_otfrParams = null;

			// The files are reloaded before notifying the other components. Ant, BucketManager,
			// the web spaces, URLSorter and PluginManager read their new values from this object
			// during their own otfReconfig.
			_loadFiles();

			Ant.instance().otfReconfig();

			BucketManager.instance().otfReconfig();

			// Either web space may be absent from Glob. A missing one is skipped.
			WebSpace ws = (WebSpace)Glob.get("WSLocal");
			if(ws!=null)
				ws.otfReconfig();
	
			ws = (WebSpace)Glob.get("WSGlobal");
			if(ws!=null)
				ws.otfReconfig();

			// The set passed here may be empty, for example when start_urls did not change.
			URLSorter.instance().otfReconfig(m_otfrParams);

			PluginManager.instance().otfReconfig();
		}
	}

	private Object m_otfrParamsLock = new Object();

	/**
	 * Gets set of parameters which were changed during On-The-Fly Reconfig.
	 * 
	 * @return HashSet of parameter names whose value was changed during the
	 *         current On-The-Fly Reconfig operation.
	 */
	private HashSet<String> _getOTFRParams()
	{
		// This uses its own lock, separate from m_lock, because _loadFiles calls it while m_lock
		// is already held.
		Object lock = m_otfrParamsLock;
		synchronized(lock)
		{
			if(m_otfrParams==null)
			{
				m_otfrParams = new HashSet<String>();
			}
			return m_otfrParams;
		}
	}

	private HashSet<String> m_otfrParams;

	/**
	 * Property name string for the Maximum Link Hops to follow during the
	 * discovery process.
	 */
	public static final String S_PROP_MAX_LINK_HOPS = "max_link_hops";

	/**
	 * Gets the Maximum Link Hops to follow during the discovery process.
	 * @return the maximum number of "hops" from a start URL
	 * to follow during discovery, or -1 for no limit.
	 */
	public int getMaxLinkHops()
	{
		return m_maxLinkHops;
	}

	private void _setMaxLinkHops(int maxLinkHops)
	{
		try
		{
			// The range is -1 to Integer.MAX_VALUE, where -1 means no hop limit. For example, -2
			// falls back to the default, which is also -1.
			ArgCheck.inRange(0, S_PROP_MAX_LINK_HOPS, maxLinkHops, -1, Integer.MAX_VALUE);
			m_maxLinkHops = maxLinkHops;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(0, S_PROP_MAX_LINK_HOPS, "" + maxLinkHops).getCrawlerMessage());
			// The invalid-config audit line is written before the fallback is assigned.
			_auditlog(S_PROP_MAX_LINK_HOPS + " (invalid config):" + m_maxLinkHops, 0);
			m_maxLinkHops = s_maxLinkHopsDefault;
		}
		_auditlog(S_PROP_MAX_LINK_HOPS + ":" + m_maxLinkHops, 0);
	}

	private int m_maxLinkHops = s_maxLinkHopsDefault;
	private static final int s_maxLinkHopsDefault = -1;

	/**
	 * Property name string for the list of MIME types to accept.
	 */
	public static final String S_PROP_ACCEPT = "accepts";

	/**
	 * Gets the list of MIME types to accept.
	 * @return the list of MIME (Multi-purpose Internet Mail Extension)
	 * types to accept.
	 */
	public String getAccept()
	{
		return m_accept;
	}

	private void _setAccept(String accept)
	{
		try
		{
			// The trimmed text returned by ArgCheck is stored. A WSN value falls back to the
			// built-in MIME list.
			m_accept = ArgCheck.nonWSArg(1073741995, "'accept' string", accept);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073741995, S_PROP_ACCEPT, accept).getCrawlerMessage());
			_auditlog(S_PROP_ACCEPT + " (invalid config):" + m_accept, 1073741995);
			m_accept = s_acceptDefault;
		}
		_auditlog(S_PROP_ACCEPT + ":" + m_accept, 1073741995);
	}

	private String m_accept = s_acceptDefault;
	private static final String s_acceptDefault = "text/*,application/pdf,application/msword,application/rtf,application/x-msexcel,application/x-mspowerpoint,application/vnd.ms-powerpoint,application/xml,application/vnd.lotus-1-2-3,application/vnd.lotus-freelance,application/vnd.lotus-wordpro,application/vnd.ms-excel";

	/**
	 * Property name string for the maximum number of active buckets.
	 */
	public static final String S_PROP_ACTIVE_BUCKETS = "active_buckets";

	/**
	 * Gets the maximum number of active buckets.
	 * @return the maximum number of active buckets.
	 */
	public int getMaxActiveBuckets()
	{
		return m_maxActiveBuckets;
	}

	private void _setMaxActiveBuckets(int maxActiveBuckets)
	{
		try
		{
			// Zero and negative counts are rejected and replaced with 200.
			ArgCheck.positive(1073741997, "max active buckets", maxActiveBuckets);
			m_maxActiveBuckets = maxActiveBuckets;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073741997, S_PROP_ACTIVE_BUCKETS, "" + maxActiveBuckets).getCrawlerMessage());
			m_maxActiveBuckets =s_maxActiveBucketsDefault;
			_auditlog(S_PROP_ACTIVE_BUCKETS + " (invalid config):" + maxActiveBuckets, 1073741997);
		}
		_auditlog(S_PROP_ACTIVE_BUCKETS + ":" + m_maxActiveBuckets, 1073741997);
	}

	private int m_maxActiveBuckets = s_maxActiveBucketsDefault;
	private static final int s_maxActiveBucketsDefault = 200;

	/**
	 * Property name string for policy specifying whether to accept SSL
	 * certificates.
	 */
	public static final String S_PROP_ALL_CERTS_OKAY = "all_certs_okay";
	private boolean m_allCertsOkay;

	/**
	 * Property name string for policy specifying whether to attempt
	 * automatic CodePage Detection.
	 */
	public static final String S_PROP_AUTO_CODE_PAGE_DETECT = "auto_code_page_detect";

	/**
	 * Gets policy specifying whether to accept SSL certificates.
	 * @return true if URLs with invalid SSL certificates should be fetched
	 */
	public boolean getAllCertsOkay()
	{
		return m_allCertsOkay;
	}

	private void _setAllCertsOkay(boolean b)
	{
		m_allCertsOkay = b;
		_auditlog(S_PROP_ALL_CERTS_OKAY + ":" + b, 1073741999);
	}

	/**
	 * Gets policy specifying whether to attempt automatic
	 * codePage detection.
	 * @return true if codePage detection should be attempted
	 */
	public boolean getAutoCodePageDetect()
	{
		return m_autoCodePageDetect;
	}

	private void _setAutoCodePageDetect(boolean b)
	{
		m_autoCodePageDetect = b;
		_auditlog(S_PROP_AUTO_CODE_PAGE_DETECT + ":" + b, 1073742001);
	}

	private boolean m_autoCodePageDetect = true;

	/**
	 * Property name string for policy specifying whether to attempt
	 * automatic language detection.
	 */
	public static final String S_PROP_AUTO_LANGUAGE_DETECT = "auto_language_detect";

	/**
	 * Gets policy specifying whether to attempt automatic
	 * language detection.
	 * @return true if language detection should be attempted
	 */
	public boolean getAutoLanguageDetect()
	{
		return m_autoLanguageDetect;
	}

	private void _setAutoLanguageDetect(boolean b)
	{
		m_autoLanguageDetect = b;
		_auditlog(S_PROP_AUTO_LANGUAGE_DETECT + ":" + b, 1073742003);
	}

	private boolean m_autoLanguageDetect = true;

	/**
	 * Property name string for policy specifying the first threshold for
	 * bucket processing.
	 */
	public static final String S_PROP_BUCKET_THRESHOLD_1 = "bucket_threshold_1";

	/**
	 * Gets the threshold for the first tier of bucket processing.
	 * @return number of URLs for the first tier bucket threshold
	 */
	public int getBucketThreshold1()
	{
		return this.m_bucketThreshold1;
	}

	private void _setBucketThreshold1(int bucketThreshold1)
	{
		try
		{
			// Must be positive. 0 or a negative value falls back to 200.
			ArgCheck.positive(1073742005, "bucket threshold 1", bucketThreshold1);
			this.m_bucketThreshold1 = bucketThreshold1;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742005, S_PROP_BUCKET_THRESHOLD_1, "" + bucketThreshold1).getCrawlerMessage());
			this.m_bucketThreshold1 = s_bucketThreshold1Default;
		}
		_auditlog(S_PROP_BUCKET_THRESHOLD_1 + ":" + bucketThreshold1, 1073742005);
	}

	/**
	 * URLs per bucket process threshold for bucket processing tier 1
	 */
	private int m_bucketThreshold1 = s_bucketThreshold1Default;
	private static final int s_bucketThreshold1Default = 200;

	/**
	 * Property name string for policy specifying the second
	 * threshold for bucket processing.
	 */
	public static final String S_PROP_BUCKET_THRESHOLD_2 = "bucket_threshold_2";

	/**
	 * Gets the threshold for the second tier of bucket processing.
	 * @return number of URLs for the second tier bucket threshold
	 */
	public int getBucketThreshold2()
	{
		return this.m_bucketThreshold2;
	}

	private void _setBucketThreshold2(int bucketThreshold2)
	{
		try
		{
			// Must be positive. 0 or a negative value falls back to 400.
			ArgCheck.positive(1073742007, "bucket threshold 2", bucketThreshold2);
			this.m_bucketThreshold2 = bucketThreshold2;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742007, S_PROP_BUCKET_THRESHOLD_2, "" + bucketThreshold2).getCrawlerMessage());
			this.m_bucketThreshold2 = s_bucketThreshold2Default;
		}
		_auditlog(S_PROP_BUCKET_THRESHOLD_2 + ":" + bucketThreshold2, 1073742007);
	}

	/**
	 * URLs per bucket process threshold for bucket processing tier 2
	 */
	private int m_bucketThreshold2 = s_bucketThreshold2Default;
	private static final int s_bucketThreshold2Default = 400;

	/**
	 * Property name string for policy specifying the third
	 * threshold for bucket processing.
	 */
	public static final String S_PROP_BUCKET_THRESHOLD_3 = "bucket_threshold_3";

	/**
	 * Gets the threshold for the third tier of bucket processing,
	 * clamped between 100 and 100000.
	 * @return number of URLs for the third tier bucket threshold
	 */
	public int getBucketThreshold3()
	{
		return this.m_bucketThreshold3;
	}

	private void _setBucketThreshold3(int bucketThreshold3)
	{
		try
		{
			// Must be positive. Failures fall back to 500 and are then clamped like any other
			// value.
			ArgCheck.positive(1073742009, "bucket threshold 3", bucketThreshold3);
			this.m_bucketThreshold3 = bucketThreshold3;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742009, S_PROP_BUCKET_THRESHOLD_3, "" + bucketThreshold3).getCrawlerMessage());
			this.m_bucketThreshold3 = s_bucketThreshold3Default;
		}

		// The clamp applies to the accepted value and to the fallback alike. For example, 50
		// becomes 100 and 250000 becomes 100000.
		if(m_bucketThreshold3<s_bucketThreshold3Min)
			m_bucketThreshold3 = s_bucketThreshold3Min;
		if(m_bucketThreshold3>s_bucketThreshold3Max)
			m_bucketThreshold3 = s_bucketThreshold3Max;

		_auditlog(S_PROP_BUCKET_THRESHOLD_3 + ":" + bucketThreshold3, 1073742009);
	}

	/**
	 * URLs per bucket process threshold for bucket processing tier 3
	 */
	private int m_bucketThreshold3 = s_bucketThreshold3Default;
	private static final int s_bucketThreshold3Default = 500;
	private static final int s_bucketThreshold3Min = 100;
	private static final int s_bucketThreshold3Max = 100000;

	/**
	 * Property name string for policy specifying the bucket processing
	 * timeout threshold.
	 */
	public static final String S_PROP_BUCKET_TIMEOUT = "bucket_timeout";

	/**
	 * Gets the bucket processing timeout.
	 * @return the number of seconds until the bucket times out
	 */
	public int getBucketTimeout()
	{
		return this.m_bucketTimeout;
	}

	private void _setBucketTimeout(int bucketTimeout)
	{
		try
		{
			// Must be positive. 0 or a negative value falls back to 600 seconds.
			ArgCheck.positive(1073742011, "bucket timeout", bucketTimeout);
			this.m_bucketTimeout = bucketTimeout;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742011, S_PROP_BUCKET_TIMEOUT, "" + bucketTimeout).getCrawlerMessage());
			this.m_bucketTimeout = s_bucketTimeoutDefault;
		}
		_auditlog(S_PROP_BUCKET_TIMEOUT + ":" + bucketTimeout, 1073742011);
	}

	/**
	 * The timeout length for the bucket processing loop.
	 */
	private int m_bucketTimeout = s_bucketTimeoutDefault;
	/**
	 * The default of 600 is ten minutes, since the getter reports seconds.
	 */
	private static final int s_bucketTimeoutDefault = 600;

	/**
	 * Property name string for Path to the 'cacerts' file which
	 * the temporary keystore will be based.
	 */
	public static final String S_PROP_CACERTS_PATH = "cacerts_path";
	private String m_cacertsPath;

	/**
	 * Property name string for Password for the 'cacerts' file which
	 * the temporary keystore will be based.
	 */
	public static final String S_PROP_CACERTS_PASSWORD = "cacerts_password";
	private String m_cacertsPassword;

	/**
	 * Property name string for Indication of how restrictive cookie
	 * validity acceptance should be. Zero is very flexible, 100 is
	 * very strict.
	 */
	public static final String S_PROP_COOKIE_QUALITY_CONTROL = "cookie_quality_control";

	/**
	 * Gets path to the 'cacerts' file which
	 * the temporary keystore will be based. 
	 * @return path to a keystore file, typically initialized from 'cacerts'.
	 */
	public String getCacertsPath()
	{
		return this.m_cacertsPath;
	}

	private void _setCacertsPath(String cacertsPath)
	{
		m_cacertsPath = cacertsPath;
		_auditlog(S_PROP_CACERTS_PATH + ":" + cacertsPath, 1073742013);
	}

	/**
	 * Gets password for the 'cacerts' file which
	 * the temporary keystore will be based. 
	 * @return the keystore password.
	 */
	public String getCacertsPassword()
	{
		return this.m_cacertsPassword;
	}

	private void _setCacertsPassword(String cacertsPassword, boolean decrypt)
	{
		// A null property leaves the password null, and decryption is not attempted.
		if(cacertsPassword==null)
			m_cacertsPassword = null;
		else
			if(decrypt)
				try
				{
					// The caller passes decrypt=true, so the property holds encrypted text.
					m_cacertsPassword = Cryption.decrypt(cacertsPassword);
				}
				catch(BaseException e)
				{
					logger.error(new ConfigurationException(1073742015, e).getCrawlerMessage());
					m_cacertsPassword = "changeit";		// Use the JSSE default
						// password as a last
						// resort.
				}
			else
				m_cacertsPassword = cacertsPassword;
	}

	/**
	 * Gets how restrictive cookie validity acceptance should be.
	 * Zero is very flexible, 100 is very strict.  'off' is mapped to zero,
	 * 'strict' to 100, and invalid values fall back to 100.
	 * @return indication of how restrictive cookie validity
	 *  acceptance should be.
	 */
	public int getCookieQualityControl()
	{
		return this.m_cookieQualityControl;
	}

	private void _setCookieQualityControl(String cookieQualityControl)
	{
		try
		{
			// A WSN value throws here and ends up at the strict default of 100.
			ArgCheck.nonWSArg(1073742017, "'cookie_quality_control' string", cookieQualityControl);
			// Only "off" (0) and "strict" (100) are accepted, case-insensitively. Any other word,
			// even a number, is treated as invalid and also yields 100.
			if(cookieQualityControl.equalsIgnoreCase("off"))
				m_cookieQualityControl = 0;
			else
				if(cookieQualityControl.equalsIgnoreCase("strict"))
					m_cookieQualityControl = 100;
				else
					throw new InvalidFileContentLineException(1073742017, S_PROP_COOKIE_QUALITY_CONTROL, cookieQualityControl);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			m_cookieQualityControl = s_cookieQualityControlDefault;
		}
		// The audit line records the string as read, not the mapped number.
		_auditlog(S_PROP_COOKIE_QUALITY_CONTROL + ":" + cookieQualityControl, 1073742017);
	}

	/**
	 * Indication of how restrictive cookie validity acceptance
	 * should be. Zero is very flexible, 100 is very strict.
	 */
	private int m_cookieQualityControl = s_cookieQualityControlDefault;
	private static final int s_cookieQualityControlDefault = 100;
	private static final String s_cookieQualityControlDefaultString = "strict";

	/**
	 * Property name string for Default character set used for decoding
	 * of documents that do not specify charset information.
	 */
	public static final String S_PROP_DEFAULT_CODE_PAGE = "default_code_page";

	/**
	 * Gets default character set used for decoding of documents
	 * that do not specify charset information.
	 * @return default page code name set for when detection fails
	 */
	public String getDefaultCodePage()
	{
		return this.m_defaultCodePage;
	}

	private void _setDefaultCodePage(String defaultCodePage)
	{
		try
		{
			// A WSN value falls back to ISO-8859-1.
			this.m_defaultCodePage = ArgCheck.nonWSArg(1073742019, "'default_code_page' string", defaultCodePage);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742019, S_PROP_DEFAULT_CODE_PAGE, defaultCodePage).getCrawlerMessage());
			this.m_defaultCodePage = s_defaultCodePageDefault;
		}
		_auditlog(S_PROP_DEFAULT_CODE_PAGE + ":" + defaultCodePage, 1073742019);
	}

	/**
	 * Default character set used for decoding of documents
	 * that do not specify charset information.
	 */
	private String m_defaultCodePage = s_defaultCodePageDefault;
	private static final String s_defaultCodePageDefault = "ISO-8859-1";

	/**
	 * Property name string for Default language used for parsing of
	 * documents that do not specify language information.
	 */
	public static final String S_PROP_DEFAULT_LANGUAGE = "default_language";

	/**
	 * Gets default language used for parsing of documents
	 * that do not specify language information.
	 * @return default two-letter language name set for when detection fails
	 */
	public String getDefaultLanguage()
	{
		return this.m_defaultLanguage;
	}

	private void _setDefaultLanguage(String language)
	{
		try
		{
			// A WSN value falls back to "en".
			this.m_defaultLanguage = ArgCheck.nonWSArg(1073742021, "'default_language' string", language);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742021, S_PROP_DEFAULT_LANGUAGE, language).getCrawlerMessage());
			this.m_defaultLanguage = s_defaultLanguageDefault;
		}
		_auditlog(S_PROP_DEFAULT_LANGUAGE + ":" + language, 1073742021);
	}

	/**
	 * Default language
	 */
	private String m_defaultLanguage = s_defaultLanguageDefault;
	private static final String s_defaultLanguageDefault = "en";

	/**
	 * Property name string for Email-from address for complaints.
	 */
	public static final String S_PROP_FROM = "complaint_email";
	private String m_from;

	/**
	 * Property name string for Whether to compress data stored
	 * in the database.
	 */
	public static final String S_PROP_COMPRESS_DATA = "CompressData";

	/**
	 * Gets email address for complaints.
	 * @return the exemplar email-from address used by complainers
	 */
	public String getFrom()
	{
		return m_from;
	}

	private void _setFrom(String from) throws WebCrawlerException
	{
		// There is no default for this setter. A WSN address throws to the caller.
		ArgCheck.nonWSArg(1073742023, "'from' string", from);
		m_from = from;
		_auditlog(S_PROP_FROM + ":" + from, 1073742023);
	}

	/**
	 * Gets whether to compress data stored in the database.
	 * @return true if data is to be compressed before database storage
	 */
	public boolean compressData()
	{
		return m_compressData;
	}

	private void _setCompressData(boolean compressData)
	{
		m_compressData = compressData;
		_auditlog(S_PROP_COMPRESS_DATA+":"+compressData, 1073742025);
	}

	/**
	 * Whether to compress data stored in the database.
	 */
	private boolean m_compressData = true;

	/**
	 * Property name string for unique id of this crawler.
	 */
	public static final String S_PROP_CRAWLER_ID = "CrawlerId";

	/**
	 * Gets unique id of this crawler.
	 * @return the crawler ID of this crawler
	 */
	public String getCrawlerID()
	{
		return this.m_crawlerID;
	}

	private void _setCrawlerID(String crawlerID)
	{
		// A WSN crawler ID is replaced by the default instead of being rejected.
		if(Strings.isWSN(crawlerID))
			crawlerID = s_crawlerIDDefault;
		m_crawlerID = crawlerID;
		_auditlog(S_PROP_CRAWLER_ID + ":" + crawlerID, 1073742027);
	}

	private String m_crawlerID = s_crawlerIDDefault;
	private static final String s_crawlerIDDefault = "";

	/**
	 * Property name string for the name of this crawler.
	 */
	public static final String S_PROP_CRAWLER_NAME = "crawler_name";

	/**
	 * Gets the name of this crawler.
	 * @return the crawler name of this crawler
	 */
	public String getCrawlerName()
	{
		return m_crawlerName;
	}

	private void _setCrawlerName(String crawlerName)
	{
		// A WSN crawler name is replaced by the default instead of being rejected.
		if(Strings.isWSN(crawlerName))
			crawlerName = s_crawlerNameDefault;
		m_crawlerName = crawlerName;
		_auditlog(S_PROP_CRAWLER_NAME + ":" + crawlerName, 1073742029);
	}

	private String m_crawlerName = s_crawlerNameDefault;
	private static final String s_crawlerNameDefault = "";

	/**
	 * Property name string for Maximum rate of fetched URLs, per second.
	 */
	public static final String S_PROP_CRAWLRATE = "crawlrate";

	/**
	 * Gets maximum rate of fetched URLs, per second.
	 * @return the number of URLs per second that URLs should be crawled
	 */
	public int getCrawlRate()
	{
		return m_crawlRate;
	}

	private void _setCrawlRate(int crawlRate)
	{
		try
		{
			// Must be positive. 0 or a negative value falls back to 5 URLs per second.
			ArgCheck.positive(1073742031, "crawl rate", crawlRate);
			m_crawlRate = crawlRate;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742031, S_PROP_CRAWLRATE, "" + crawlRate).getCrawlerMessage());
			m_crawlRate = s_crawlRateDefault;
		}
		_auditlog(S_PROP_CRAWLRATE + ":" + crawlRate, 1073742031);
	}

	private int m_crawlRate = s_crawlRateDefault;
	private static final int s_crawlRateDefault = 5;

	/**
	 * Property name string for the Database Name.
	 */
	public static final String S_PROP_DATABASE_NAME = "DBName";

	/**
	 * Gets the database name.
	 * @return the name of the RDS database
	 */
	public String getDatabaseName()
	{
		return this.m_databaseName;
	}

	private void _setDatabaseName(String databaseName)
	{
		try
		{
			// A WSN name falls back to the built-in database name.
			m_databaseName = ArgCheck.nonWSArg(1073742033, "database name", databaseName);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742033, S_PROP_DATABASE_NAME, databaseName).getCrawlerMessage());
			m_databaseName = s_databaseNameDefault;
		}
		_auditlog(S_PROP_DATABASE_NAME + ":" + databaseName, 1073742033);
	}

	/**
	 * private database name string
	 */
	private String m_databaseName = s_databaseNameDefault;

	/**
	 * The default database name
	 */
	private static final String s_databaseNameDefault = "fountain";

	/**
	 * Property name string for the database password for the database user.
	 */
	public static final String S_PROP_DATABASE_PASSWORD = "DBPassword";
	private String m_databasePassword;

	/**
	 * Property name string for the database schema name.
	 */
	public static final String S_PROP_DATABASE_SCHEMA = "DBSchema";
	private String m_databaseSchema;

	/**
	 * Property name string for the database user name.
	 */
	public static final String S_PROP_DATABASE_USER_NAME = "DBUsername";
	private String m_databaseUserName;

	/**
	 * Gets the password for the database user.
	 * @return the password for the database user
	 */
	public String getDatabasePassword()
	{
		return m_databasePassword;
	}

	private void _setDatabasePassword(String value)
	{
		// WSN input leaves the password null, and decryption is not attempted.
		if(Strings.isWSN(value))
		{
			m_databasePassword = null;
		}
		else
		{
			try
			{
				// The property holds encrypted text. Only the decrypted form is kept.
				m_databasePassword = Cryption.decrypt(value);
			}
			catch(BaseException e)
			{
				logger.error(new ConfigurationException(1073742035, e).getCrawlerMessage());
				logger.error(new InvalidFileContentLineException(1073742035, S_PROP_DATABASE_PASSWORD, "****").getCrawlerMessage());
				// A failed decryption leaves the password null instead of keeping the encrypted
				// text.
				m_databasePassword = null;
			}
		}

		// The audit line never carries the password, only "null" or a mask.
		String value2log = (m_databasePassword==null) ? "null" : "****";

		_auditlog(S_PROP_DATABASE_PASSWORD + ":" + value2log, 1073742035);
	}

	/**
	 * Gets the database schema name. 
	 * @return the database schema name
	 */
	public String getDatabaseSchema()
	{
		return m_databaseSchema;
	}

	private void _setDatabaseSchema(String databaseSchema) throws WebCrawlerException
	{
		ArgCheck.nonWSArg(1073742037, "database schema", databaseSchema);
		m_databaseSchema = databaseSchema;
		_auditlog(S_PROP_DATABASE_SCHEMA + ":" + databaseSchema, 1073742037);
	}

	/**
	 * Gets the database user name. 
	 * @return the database user name
	 */
	public String getDatabaseUserName()
	{
			return m_databaseUserName;
	}

	private void _setDatabaseUserName(String databaseUserName)
	{
		// A WSN user name is stored as null, not as the raw whitespace.
		if(Strings.isWSN(databaseUserName))
		{
			databaseUserName = null;
		}
		m_databaseUserName = databaseUserName;
		_auditlog(S_PROP_DATABASE_USER_NAME + ":" + databaseUserName, 1073742039);
	}

	/**
	 * Property name string for Minimum update time between queries on
	 * the same exchange.
	 */
	public static final String S_PROP_DNS_CHECK_INTERVAL = "dns_check_interval";

	/**
	 * Indicates the minimum interval of time that can elapse
	 * between consecutive DNS queries with the same hostname. 
	 * @return time interval in seconds.
	 */
	public int getDNSCheckInterval()
	{
		// This is in seconds. The default of 604800 is 7 days (7 × 86400).
		return m_dnsCheckInterval;
	}

	private void _setDNSCheckInterval(int dnsCheckInterval)
	{
		try
		{
			// Zero is accepted. Only negative values fall back to the default.
			ArgCheck.nonnegative(1073742041, "DNS check interval", dnsCheckInterval);
			m_dnsCheckInterval = dnsCheckInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742041, S_PROP_DNS_CHECK_INTERVAL, "" + dnsCheckInterval).getCrawlerMessage());
			m_dnsCheckInterval = s_dnsCheckIntervalDefault;
		}
		_auditlog(S_PROP_DNS_CHECK_INTERVAL + ":" + dnsCheckInterval, 1073742041);
	}

	/**
	 * The minimum interval, in seconds, between consecutive DNS queries.
	 */
	private int m_dnsCheckInterval = s_dnsCheckIntervalDefault;

	/**
	 * The default value for the DNS checking interval.
	 */
	private static final int s_dnsCheckIntervalDefault = 604800;

	/**
	 * Property name string for Maximum number of times a DNS query is
	 * attempted without success.
	 */
	public static final String S_PROP_DNS_MAX_FAIL_COUNT = "dns_max_fail_count";

	/**
	 * Gets the maximum number of times a DNS query 
	 * is attempted (unsuccessfully) before it is abandoned.
	 * @return maximum number of attempts
	 */
	public int getDNSMaxFailCount()
	{
		return m_dnsMaxFailCount;
	}

	private void _setDNSMaxFailCount(int dnsMaxFailCount)
	{
		try
		{
			ArgCheck.nonnegative(1073742043, "DNS max fail count", dnsMaxFailCount);
			m_dnsMaxFailCount = dnsMaxFailCount;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742043, S_PROP_DNS_MAX_FAIL_COUNT, "" + dnsMaxFailCount).getCrawlerMessage());
			m_dnsMaxFailCount = s_dnsMaxFailCountDefault;
		}
		_auditlog(S_PROP_DNS_MAX_FAIL_COUNT + ":" + dnsMaxFailCount, 1073742043);
	}

	/**
	 * The maximum number of failed DNS queries.
	 */
	private int m_dnsMaxFailCount = s_dnsMaxFailCountDefault;

	/**
	 * The default DNS Max Fail Count value.
	 */
	private static final int s_dnsMaxFailCountDefault = 3;

	/**
	 * Property name string for minimum retry time between failed queries on
	 * the same host.
	 */
	public static final String S_PROP_DNS_RETRY_INTERVAL = "dns_retry_interval";

	/**
	 * Indicates the minimum time which must elapse between consecutive attempts
	 * at querying the same hostname.
	 * @return minimum wait interval in seconds.
	 */
	public int getDNSRetryInterval()
	{
		// This is in seconds. The default of 600 is ten minutes.
		return m_dnsRetryInterval;
	}

	private void _setDNSRetryInterval(int dnsRetryInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742045, "DNS retry interval", dnsRetryInterval);
			m_dnsRetryInterval = dnsRetryInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742045, S_PROP_DNS_RETRY_INTERVAL, "" + dnsRetryInterval).getCrawlerMessage());
			m_dnsRetryInterval = s_dnsRetryIntervalDefault;
		}
		_auditlog(S_PROP_DNS_RETRY_INTERVAL + ":" + dnsRetryInterval, 1073742045);
	}

	/**
	 * The minimum wait time for successive retries of DNS queries of the
	 * same hostname.
	 */
	private int m_dnsRetryInterval = s_dnsRetryIntervalDefault;

	/**
	 * The default value for the DNS retry interval
	 */
	private static final int s_dnsRetryIntervalDefault = 600;

	/**
	 * Property name string for compiled exclusion pattern initialized with 
	 * the Domino servers to exclude from links extraction at the base page 
	 * level.
	 */
	public static final String S_PROP_DOMINO_BASE_EXCLUDES = "domino_link_extraction_base_excludes";

	/**
	 * Initializes the list of Domino servers to exclude from the URL modification
	 * performed at the link extraction stage for base pages. 
	 * @param dominoBaseExcludes the list of Domino servers to be excluded
	 * from links extraction  at the base page
	 */
	private void _setDominoBaseExcludePattern(String dominoBaseExcludes)
	{
		// The pattern is cleared first, so removing the property or giving an unusable regex
		// disables matching instead of keeping the last pattern.
		m_dominoBaseExcludePattern = null;
		try
		{
			if(!Strings.isWSN(dominoBaseExcludes))
			{
				// The property is one case-insensitive regular expression, not a list. For
				// example, "host1|host2" matches either name.
				m_dominoBaseExcludePattern = Pattern.compile(dominoBaseExcludes, Pattern.CASE_INSENSITIVE);
			}
		}
		catch(Exception e)
		{
			// Unable to create a Pattern for the specified regex.
			logger.error(new GenericException(1073742046,
				"Pattern.compile()", e).getCrawlerMessage());
			// After a compile failure the pattern stays null and isExcludedBaseDominoURL returns
			// false for every URL.
			logger.error(new InvalidFileContentLineException(1073742046, 
				S_PROP_DOMINO_BASE_EXCLUDES, dominoBaseExcludes).getCrawlerMessage());
		}
		_auditlog(S_PROP_DOMINO_BASE_EXCLUDES + ":" + dominoBaseExcludes, 
			1073742046);
	}

	/**
	 * Determines whether the specified Domino Server URL is part of the list
	 * of servers excluded from the URL modification performed at the 
	 * links extraction stage for base pages.
	 * @param url Domino Server URL to be checked.
	 * @return <b>true</b> if the exclusion pattern is found in the URL.
	 * Otherwise, it returns <b>false</b>. 
	 */
	public boolean isExcludedBaseDominoURL(String url)
	{
		// find() matches anywhere in the URL, not the whole string. A null URL or an unset pattern
		// returns false.
		if(url!=null && m_dominoBaseExcludePattern!=null)
			return m_dominoBaseExcludePattern.matcher(url).find();
		else
			return false;
	}

	/**
	 * The compiled exclusion pattern for Domino servers to exclude from the
	 * links extraction stage for base pages.
	 */
	private Pattern m_dominoBaseExcludePattern = null;

	/**
	 * Property name string for compiled exclusion pattern initialized with 
	 * the Domino servers to exclude from links extraction at the 
	 * ref-relative-URL-processing level.
	 */
	public static final String S_PROP_DOMINO_REL_EXCLUDES = "domino_link_extraction_rel_excludes";

	/**
	 * Initializes the list of Domino servers to exclude from the URL modification
	 * performed at the link extraction stage for ref-relative-URL-processing. 
	 * @param dominoRelExcludes the list of Domino servers to be excluded
	 * from links extraction  at the ref-relative-URL-processing
	 */
	private void _setDominoRelExcludePattern(String dominoRelExcludes)
	{
		// The pattern is cleared first, so removing the property or giving an unusable regex
		// disables matching.
		m_dominoRelExcludePattern = null;
		try
		{
			if(!Strings.isWSN(dominoRelExcludes))
			{
				m_dominoRelExcludePattern = Pattern.compile(dominoRelExcludes, Pattern.CASE_INSENSITIVE);
			}
		}
		catch(Exception e)
		{
			// Unable to create a Pattern for the specified regex.
			logger.error(new GenericException(1073742048,
				"Pattern.compile()", e).getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742048, 
				S_PROP_DOMINO_REL_EXCLUDES, dominoRelExcludes).getCrawlerMessage());
		}
		_auditlog(S_PROP_DOMINO_REL_EXCLUDES + ":" + dominoRelExcludes, 
			1073742048);
	}

	/**
	 * Determines whether the specified Domino Server URL is part of the list
	 * of servers excluded from the URL modification performed at the 
	 * links extraction stage for ref-relative-URL-processing.
	 * @param url Domino Server URL to be checked.
	 * @return <b>true</b> if the exclusion pattern is found in the URL.
	 * Otherwise, it returns <b>false</b>. 
	 */
	public boolean isExcludedRelDominoURL(String url)
	{
		// This matches anywhere in the URL. A null URL or an unset pattern returns false.
		if(url!=null && m_dominoRelExcludePattern!=null)
			return m_dominoRelExcludePattern.matcher(url).find();
		else
			return false;
	}

	/**
	 * The compiled exclusion pattern for Domino servers that should be excluded from
	 * being modified at the links extraction stage for links relative to a directory
	 * level (ref-relative-URL-processing).
	 */
	private Pattern m_dominoRelExcludePattern = null;

	/**
	 * Property name string for compiled inclusion pattern initialized with 
	 * the Domino servers to exclude from both links extraction at the 
	 * base page and ref-relative-URL-processing levels.
	 */
	public static final String S_PROP_UNRESTRICTED_DOMINO_SERVERS = "domino_link_extraction_unrestricted_servers";

	/**
	 * Initializes the list of Domino servers that should be excluded from
	 * the URL modification performed at both the link extraction stage for base
	 * pages and leaf pages. 
	 * @param unrestrictedServers the list of Domino servers that should be excluded from
	 * the URL modification performed at both levels.
	 */
	private void _setUnrestrictedDominoServers(String unrestrictedServers)
	{
		// The pattern is cleared first, so removing the property or giving an unusable regex
		// disables matching.
		m_unrestrictedDominoServers = null;
		try
		{
			if(!Strings.isWSN(unrestrictedServers))
			{
				m_unrestrictedDominoServers = Pattern.compile(unrestrictedServers, Pattern.CASE_INSENSITIVE);
			}
		}
		catch(Exception e)
		{
			// Unable to create a Pattern for the specified regex.
			logger.error(new GenericException(1073742050,
				"Pattern.compile()", e).getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742050, 
				S_PROP_UNRESTRICTED_DOMINO_SERVERS, unrestrictedServers).getCrawlerMessage());
		}
		_auditlog(S_PROP_UNRESTRICTED_DOMINO_SERVERS + ":" + unrestrictedServers, 
			1073742050);
	}

	/**
	 * Determines whether the specified Domino Server URL is part of the list
	 * of servers excluded from the URL modification performed at the 
	 * links extraction stage for both base pages and ref-relative-URL-processing.
	 * @param url Domino Server URL to be checked.
	 * @return <b>true</b> if the pattern is found in the URL.
	 * Otherwise, it returns <b>false</b>. 
	 */
	public boolean isUnrestrictedDominoServer(String url)
	{
		// This matches anywhere in the URL. A null URL or an unset pattern returns false.
		if(url!=null && m_unrestrictedDominoServers!=null)
			return m_unrestrictedDominoServers.matcher(url).find();
		else
			return false;
	}

	/**
	 * The compiled inclusion pattern for Domino servers that should be excluded 
	 * from URL modification at both the links extraction stage for base pages and
	 * ref-relative-URL-processing.
	 */
	private Pattern m_unrestrictedDominoServers = null;

	/**
	 * Property name string for compiled exclusion pattern.
	 */
	public static final String S_PROP_EXCLUDE_PATTERNS = "exclude_patterns";

	/**
	 * Gets exclusion string.  Provides the ability to omit URLs having
	 * certain words within the URL string.  It is assumed that the words
	 * will be alternated, such as "bmp|jpg|gif".
	 * @return alternation string of 'or'-be-divided words to omit
	 */
	public String getExcludePatterns()
	{
		return this.m_excludePatterns;
	}

	private void _setExcludePatterns(String excludePatterns)
	{
		try
		{
			// A WSN value falls back to the built-in alternation of file extensions.
			m_excludePatterns = ArgCheck.nonWSArg(1073742053, "exclude patterns", excludePatterns);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742053, S_PROP_EXCLUDE_PATTERNS, excludePatterns).getCrawlerMessage());
			m_excludePatterns = s_excludePatternsDefault;
		}
		_auditlog(S_PROP_EXCLUDE_PATTERNS + ":" + excludePatterns, 1073742053);
	}

	/**
	 * Alternation of patterns excluding URLs.
	 */
	private String m_excludePatterns = s_excludePatternsDefault;
	private static final String s_excludePatternsDefault = "\\.tar|\\.jar|\\.ear|\\.war|\\.pkg|\\.bmp|\\.png|\\.wmv|\\.jpg|\\.jpeg|\\.gif|\\.bz2|\\.dvi|\\.rpm|\\.swf|\\.ram|\\.rm|\\.ra|\\.wav|\\.mp3|\\.mp2|\\.vrml|\\.mpeg|\\.mpg|\\.mov|\\.avi|\\.tif|\\.gz|\\.tgz|\\.Z|\\.eps|\\.class|\\.exe|\\.asx|\\.asf|\\.zip|\\.c|\\.o|\\.h|\\.dll|\\.so|\\.a";

	/**
	 * Property name string for Maximum number of URLs to expect from the discovery process
	 */
	public static final String S_PROP_EXPECTED_URLS = "expected_urls";

	/**
	 * Number of URLs which should be expected from the discovery process.
	 */
	public int getExpectedURLs()
	{
		return this.m_expectedURLs;
	}

	private void _setExpectedURLs(int expectedURLs)
	{
		try
		{
			// Must be positive. Failures fall back to 100000000.
			ArgCheck.positive(1073742055, "expected URLs", expectedURLs);
			this.m_expectedURLs = expectedURLs;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742055, S_PROP_EXPECTED_URLS, "" + expectedURLs).getCrawlerMessage());
			this.m_expectedURLs = s_expectedURLsDefault;
		}
		_auditlog(S_PROP_EXPECTED_URLS + ":" + expectedURLs, 1073742055);
	}

	/**
	 * The expected number of URLs for the crawl
	 */
	private int m_expectedURLs = s_expectedURLsDefault;
	/**
	 * Default number of URLs expected.
	 */
	private static final int s_expectedURLsDefault = 100000000;

	/**
	 * Property name string for Maximum number of in-flight URLs to expect from F1 processing
	 */
	public static final String S_PROP_EXPECTED_URLS_F1 = "expected_urls_f1";

	/**
	 * Number of in-flight URLs which should be expected from F1 processing.
	 */
	public int getExpectedURLsF1()
	{
		return this.m_expectedURLsF1;
	}

	private void _setExpectedURLsF1(int expectedURLsF1)
	{
		try
		{
			// Must be positive. Failures fall back to 24.
			ArgCheck.positive(1073742057, "expected URLs F1", expectedURLsF1);
			this.m_expectedURLsF1 = expectedURLsF1;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742057, S_PROP_EXPECTED_URLS_F1, "" + expectedURLsF1).getCrawlerMessage());
			this.m_expectedURLsF1 = s_expectedURLsF1Default;
		}
		_auditlog(S_PROP_EXPECTED_URLS_F1 + ":" + expectedURLsF1, 1073742057);
	}

	/**
	 * The expected number of in-flight URLs for F1 processing.
	 */
	private int m_expectedURLsF1 = s_expectedURLsF1Default;
	/**
	 * Default number of URLs expected.
	 */
	private static final int s_expectedURLsF1Default = 24;

	/**
	 * Property name string for Maximum number of in-flight URLs to expect from F2 processing
	 */
	public static final String S_PROP_EXPECTED_URLS_F2 = "expected_urls_f2";

	/**
	 * Number of in-flight URLs which should be expected from F2 processing.
	 */
	public int getExpectedURLsF2()
	{
		return this.m_expectedURLsF2;
	}

	private void _setExpectedURLsF2(int expectedURLsF2)
	{
		try
		{
			// Must be positive. Failures fall back to 8.
			ArgCheck.positive(1073742059, "expected URLs F2", expectedURLsF2);
			this.m_expectedURLsF2 = expectedURLsF2;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742059, S_PROP_EXPECTED_URLS_F2, "" + expectedURLsF2).getCrawlerMessage());
			this.m_expectedURLsF2 = s_expectedURLsF2Default;
		}
		_auditlog(S_PROP_EXPECTED_URLS_F2 + ":" + expectedURLsF2, 1073742059);
	}

	/**
	 * The expected number of in-flight URLs for F2 processing.
	 */
	private int m_expectedURLsF2 = s_expectedURLsF2Default;
	/**
	 * Default number of URLs expected.
	 */
	private static final int s_expectedURLsF2Default = 8;

	/**
	 * Property name string for Maximum number of hosts to query per DNS
	 * interval
	 */
	public static final String S_PROP_HOSTS_LIMIT = "hosts_limit";

	/**
	 * Maximum number of hosts to query per DNS query interval.
	 * @return the maximum number of hosts to query DNS
	 */
	public int getHostsLimit()
	{
		return m_hostsLimit;
	}

	private void _setHostsLimit(int hostsLimit)
	{
		try
		{
			// Zero is accepted. Negative values fall back to 10000.
			ArgCheck.nonnegative(1073742061, "hosts limit", hostsLimit);
			this.m_hostsLimit = hostsLimit;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742061, S_PROP_HOSTS_LIMIT, "" + hostsLimit).getCrawlerMessage());
			this.m_hostsLimit = s_hostsLimitDefault;
		}
		_auditlog(S_PROP_HOSTS_LIMIT + ":" + hostsLimit, 1073742061);
	}

	/**
	 * hostsLimit is the maximum number of hosts queried per interval.
	 */
	private int m_hostsLimit = s_hostsLimitDefault;

	/**
	 * The default value for the hostsLimit
	 */
	private static final int s_hostsLimitDefault = 10000;

	/**
	 * Property name string for header inclusion in crawled page data appended
	 * to responses
	 */
	public static final String S_PROP_INCLUDE_RESPONSE_HEADER = "include_response_header";

	/**
	 * Gets policy on including headers in the saved document.
	 * @return true if headers should be appended to responses
	 */
	public boolean doIncludeResponseHeader()
	{
		return m_includeResponseHeader;
	}

	private void _setIncludeResponseHeader(boolean include)
	{
		m_includeResponseHeader = include;
		_auditlog(S_PROP_INCLUDE_RESPONSE_HEADER+":"+include, 1073742063);
	}

	/**
	 * A private boolean denoting whether to include the response header with
	 * content
	 */
	private boolean m_includeResponseHeader = false;

	/**
	 * Property name string for Comma delimited fully qualified class names
	 * of the JDBC drivers to use to access the RDS database.
	 */
	public static final String S_PROP_JDBC_DRIVERS = "jdbc_drivers";
	private String [] m_jdbcDrivers;
	private static final String s_jdbcDriversDefault = "org.apache.derby.jdbc.EmbeddedDriver";
	/**
	 * Property name string for Comma delimited fully qualified class names
	 * of the JDBC drivers to use to access an AddURL database.
	 */
	public static final String S_PROP_JDBC_ADDURL_DRIVERS = "jdbc_addurl_drivers";
	private String [] m_jdbcAddURLDrivers;
	private static final String s_jdbcAddURLDriversDefault = "org.apache.derby.jdbc.ClientDriver";
	/**
	 * Property name string for Comma delimited fully qualified class names
	 * of the JDBC drivers to use for migration.
	 */
	public static final String S_PROP_JDBC_MIGRATION_DRIVERS = "jdbc_migration_drivers";
	private String [] m_jdbcMigrationDrivers;
	private static final String s_jdbcMigrationDriversDefault = "com.ibm.db2.jcc.DB2Driver";

	/**
	 * Returns a list of class names of JDBC drives to use to access
	 * the RDS database.
	 * @return array of drivers for the RDS database.
	 */
	public String [] getJDBCDrivers()
	{
		return m_jdbcDrivers;
	}

	private void _setJDBCDrivers(String driversList) throws WebCrawlerException
	{
		String [] drivers;
		int count;

		// A WSN property means the built-in single driver class is used.
		if(Strings.isWSN(driversList))
			driversList = s_jdbcDriversDefault;
			
		// One or more commas, spaces or tabs separate names, and trailing separators are dropped.
		// For example, "a.B, c.D," gives ["a.B", "c.D"].
		drivers = driversList.split("[, \t]+", 0);
		count = drivers==null ? 0 : drivers.length;

		// This count is zero only when the value consists of separators alone, such as ",,". That
		// case throws, and the previous driver array is kept.
		if(count==0)
		{
			throw new InvalidFileContentLineException(1073742065, S_PROP_JDBC_DRIVERS, driversList);
		}
		else
		{
			m_jdbcDrivers = new String[count];
			for(int ii=0; ii<count; ii++)
			{
				// Each driver gets its own audit line.
				m_jdbcDrivers[ii] = drivers[ii];
				_auditlog(S_PROP_JDBC_DRIVERS+":" + m_jdbcDrivers[ii], 1073742065);
			}
		}
	}

	/**
	 * Returns a list of class names of JDBC drives to use to access
	 * an AddURL database.
	 * @return array of drivers for the AddURL database.
	 */
	public String [] getJDBCAddURLDrivers()
	{
		return m_jdbcAddURLDrivers;
	}

	private void _setJDBCAddURLDrivers(String driversList) throws WebCrawlerException
	{
		String [] drivers;
		int count;

		// A WSN property means the built-in single driver class is used.
		if(Strings.isWSN(driversList))
			driversList = s_jdbcAddURLDriversDefault;
			
		// The same splitting rule applies as for the RDS drivers.
		drivers = driversList.split("[, \t]+", 0);
		count = drivers==null ? 0 : drivers.length;

		// A value made only of separators throws, and the previous array is kept.
		if(count==0)
		{
			throw new InvalidFileContentLineException(1073744262, S_PROP_JDBC_ADDURL_DRIVERS, driversList);
		}
		else
		{
			m_jdbcAddURLDrivers = new String[count];
			for(int ii=0; ii<count; ii++)
			{	
				m_jdbcAddURLDrivers[ii] = drivers[ii];
				_auditlog(S_PROP_JDBC_ADDURL_DRIVERS+":" + m_jdbcAddURLDrivers[ii], 1073744262);
			}
		}
	}

	/**
	 * Returns a list of class names of JDBC drives to use for migration.
	 * @return array of migration drivers.
	 */
	public String [] getJDBCMigrationDrivers()
	{
		return m_jdbcMigrationDrivers;
	}

	private void _setJDBCMigrationDrivers(String driversList) throws WebCrawlerException
	{
		String [] drivers;
		int count;

		// A WSN property means the built-in single driver class is used.
		if(Strings.isWSN(driversList))
			driversList = s_jdbcMigrationDriversDefault;
			
		drivers = driversList.split("[, \t]+", 0);
		count = drivers==null ? 0 : drivers.length;

		// A value made only of separators throws, and the previous array is kept.
		if(count==0)
		{
			throw new InvalidFileContentLineException(1073742067, S_PROP_JDBC_MIGRATION_DRIVERS, driversList);
		}
		else
		{	
			m_jdbcMigrationDrivers = new String[count];
			for(int ii=0; ii<count; ii++)
			{	
				m_jdbcMigrationDrivers[ii] = drivers[ii];
				_auditlog(S_PROP_JDBC_MIGRATION_DRIVERS+":" + m_jdbcMigrationDrivers[ii], 1073742067);
			}
		}
	}

	/**
	 * Property name string for Permits or disables internal JS text scanning.
	 */
	public static final String S_PROP_JS0_SCAN_ENABLED = "js0_scan_enabled";

	/**
	 * Indication whether or not internal JS URL scanning is enabled.
	 * @return true if scanning is enabled for internal marked JS URLs
	 */
	public boolean isJS0ScanEnabled()
	{
		return m_js0ScanEnabled;
	}

	private void _setJS0ScanEnabled(boolean scanningEnabled)
	{
		m_js0ScanEnabled  = scanningEnabled;
		_auditlog(S_PROP_JS0_SCAN_ENABLED+":" + m_js0ScanEnabled, 1073742069);
	}

	private boolean m_js0ScanEnabled = true;

	/**
	 * Property name string for number of URLs a crawler should remember in
	 * logging/reporting the crawl profile.
	 */
	public static final String S_PROP_MAX_RECENTLY_CRAWLED_URLS = "logcapacity";

	/**
	 * Gets number of URLs a crawler should remember in logging/reporting
	 * the crawl profile.
	 * @return the URLs logging capacity
	 */
	public int getMaxRecentlyCrawledURLs()
	{
		return this.m_maxRecentlyCrawledURLs;
	}

	private void _setMaxRecentlyCrawledURLs(int maxRecentlyCrawledURLs)
	{
		try
		{
			// Zero is accepted. Negative values fall back to 40.
			ArgCheck.nonnegative(1073742071, "logcapacity", maxRecentlyCrawledURLs);
			this.m_maxRecentlyCrawledURLs = maxRecentlyCrawledURLs;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742071, S_PROP_MAX_RECENTLY_CRAWLED_URLS, "" + maxRecentlyCrawledURLs).getCrawlerMessage());
			this.m_maxRecentlyCrawledURLs =s_maxRecentlyCrawledURLsDefault;
		}
		_auditlog(S_PROP_MAX_RECENTLY_CRAWLED_URLS + ":" + maxRecentlyCrawledURLs, 1073742071);
	}

	/**
	 * The number of recently crawled URLs that are retained for logging and
	 * reporting
	 */
	private int m_maxRecentlyCrawledURLs = s_maxRecentlyCrawledURLsDefault;
	private static final int s_maxRecentlyCrawledURLsDefault = 40;

	/**
	 * Property name string for Maximum number of URL path components.
	 */
	public static final String S_PROP_MAX_PATH_DEPTH = "max_path_depth";

	/**
	 * Gets the maximum number of URL path components.
	 * @return maximum number of URL path components accepted during discovery
	 */
	public int getMaxPathDepth()
	{
		return this.m_maxPathDepth;
	}

	private void _setMaxPathDepth(int maxPathDepth)
	{
		try
		{
			// Zero is accepted. Negative values fall back to 16.
			ArgCheck.nonnegative(1073742073, "max path depth", maxPathDepth);
			this.m_maxPathDepth = maxPathDepth;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742073, S_PROP_MAX_PATH_DEPTH, "" + maxPathDepth).getCrawlerMessage());
			this.m_maxPathDepth =s_maxPathDepthDefault;
		}
		_auditlog(S_PROP_MAX_PATH_DEPTH + ":" + maxPathDepth, 1073742073);
	}

	/**
	 * Max path depth in the URLs.
	 */
	private int m_maxPathDepth = s_maxPathDepthDefault;
	private static final int s_maxPathDepthDefault = 16;

	/**
	 * Property name string for maximum re-crawl wait interval length, in
	 * seconds.
	 */
	public static final String S_PROP_MAX_RECRAWL_INTERVAL = "max_recrawl_interval";

	/**
	 * Gets the maximum re-crawl wait interval, in seconds.
	 * @return the re-crawl wait interval, in seconds
	 */
	public int getMaxRecrawlInterval()
	{
		// This is in seconds. The default of 1209600 is 14 days (14 × 86400).
		return m_maxRecrawlInterval;
	}

	private void _setMaxRecrawlInterval(int maxRecrawlInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742075, S_PROP_MAX_RECRAWL_INTERVAL, maxRecrawlInterval);
			m_maxRecrawlInterval = maxRecrawlInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742075, S_PROP_MAX_RECRAWL_INTERVAL, "" + maxRecrawlInterval).getCrawlerMessage());
			m_maxRecrawlInterval = s_maxRecrawlIntervalDefault;
		}
		_auditlog(S_PROP_MAX_RECRAWL_INTERVAL + ":" + maxRecrawlInterval, 1073742075);
	}

	/**
	 * maximum re-crawl interval
	 */
	private int m_maxRecrawlInterval = s_maxRecrawlIntervalDefault;

	/**
	 * default max re-crawl interval
	 */
	private static final int s_maxRecrawlIntervalDefault = 1209600;

	/**
	 * Property name string for maximum URL length, in bytes.
	 */
	public static final String S_PROP_MAX_URL_LENGTH_BYTES = "max_url_length_bytes";

	/**
	 * Gets the maximum URL length, in bytes.
	 * @return the maximum number of bytes a URL can contain and be processed
	 */
	public int getMaxURLLengthBytes()
	{
		return m_maxURLLengthBytes;
	}

	private void _setMaxURLLengthBytes(int maxURLLengthBytes)
	{
		try
		{
			ArgCheck.nonnegative(1073742077, S_PROP_MAX_URL_LENGTH_BYTES, maxURLLengthBytes);
			m_maxURLLengthBytes = maxURLLengthBytes;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742077, S_PROP_MAX_URL_LENGTH_BYTES, "" + maxURLLengthBytes).getCrawlerMessage());
			m_maxURLLengthBytes = s_maxURLLengthBytesDefault;
		}
		_auditlog(S_PROP_MAX_URL_LENGTH_BYTES + ":" + maxURLLengthBytes, 1073742077);
	}

	/**
	 * maximum length for a URL
	 */
	private int m_maxURLLengthBytes = s_maxURLLengthBytesDefault;

	/**
	 * default for maximum URL length
	 */
	private static final int s_maxURLLengthBytesDefault = 1024;

	/**
	 * Property name string for minimum re-crawl wait interval length, in
	 * seconds.
	 */
	public static final String S_PROP_MIN_RECRAWL_INTERVAL = "min_recrawl_interval";

	/**
	 * Gets the minimum re-crawl wait interval, in seconds.
	 * @return the re-crawl wait interval, in seconds
	 */
	public int getMinRecrawlInterval()
	{
		// This is in seconds. The default of 86400 is one day.
		return m_minRecrawlInterval;
	}

	private void _setMinRecrawlInterval(int minRecrawlInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742079, S_PROP_MIN_RECRAWL_INTERVAL, minRecrawlInterval);
			m_minRecrawlInterval = minRecrawlInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742079, S_PROP_MIN_RECRAWL_INTERVAL, "" + minRecrawlInterval).getCrawlerMessage());
			m_minRecrawlInterval = s_minRecrawlIntervalDefault;
		}
		_auditlog(S_PROP_MIN_RECRAWL_INTERVAL + ":" + minRecrawlInterval, 1073742079);
	}

	/**
	 * minimum re-crawl interval
	 */
	private int m_minRecrawlInterval = s_minRecrawlIntervalDefault;

	/**
	 * default minimum re-crawl interval
	 */
	private static final int s_minRecrawlIntervalDefault = 86400;

	/**
	 * Property name string for maximum page size length, in bytes.
	 */
	public static final String S_PROP_MAX_PAGE_SIZE = "page_max_size";

	/**
	 * Gets the maximum allowed page size, in bytes.
	 * @return the maximum allowed page size
	 */
	public int getMaxPageSize()
	{
		return this.m_maxPageSize;
	}

	private void _setMaxPageSize(int maxPageSize)
	{
		try
		{
			// Zero is accepted. Negative values fall back to 1000000 bytes.
			ArgCheck.nonnegative(1073742081, "max page size", maxPageSize);
			m_maxPageSize = maxPageSize;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742081, S_PROP_MAX_PAGE_SIZE, String.valueOf(maxPageSize)).getCrawlerMessage());
			m_maxPageSize = s_maxPageSizeDefault;
		}
		// The stored value is audited, so a fallback shows up as 1000000.
		_auditlog(S_PROP_MAX_PAGE_SIZE + ":" + m_maxPageSize, 1073742081);
	}

	/**
	 * maximum length for a page size
	 */
	private int m_maxPageSize = s_maxPageSizeDefault;

	/**
	 * default for maximum page size
	 */
	private static final int s_maxPageSizeDefault = 1000000;

	/**
	 * Property name string for the percentage of new URLs.
	 */
	public static final String S_PROP_PERCENT_NEW = "percent_new";

	/**
	 * Gets the configured percentage of new URLs.
	 * @return the percent_new value, between 0 and 100
	 */
	public int getPercentNew()
	{
		return this.m_percentNew;
	}

	private void _setPercentNew(int percentNew)
	{
		try
		{
			// The range is 0 to 100 inclusive. For example, 101 falls back to 75.
			ArgCheck.inRange(1073742083, "percent new", percentNew, 0, 100);
			this.m_percentNew = percentNew;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742083, S_PROP_PERCENT_NEW, "" + percentNew).getCrawlerMessage());
			this.m_percentNew = s_percentNewDefault;
		}
		_auditlog(S_PROP_PERCENT_NEW + ":" + percentNew, 1073742083);
	}

	/**
	 * The percentage of new URLs
	 */
	private int m_percentNew = s_percentNewDefault;
	private static final int s_percentNewDefault = 75;

	/**
	 * Property name string for Minimum interval between pings.
	 */
	public static final String S_PROP_PING_INTERVAL = "ping_url_fetcher_interval";

	/**
	 * Gets minimum time interval in fetcher pinging.
	 * @return the interval between pings
	 */
	public int getPingInterval()
	{
		return this.m_pingInterval;
	}

	private void _setPingInterval(int pingInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742085, "ping interval", pingInterval);
			this.m_pingInterval = pingInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742085, S_PROP_PING_INTERVAL, "" + pingInterval).getCrawlerMessage());
			this.m_pingInterval =s_pingIntervalDefault;
		}
		_auditlog(S_PROP_PING_INTERVAL + ":" + pingInterval, 1073742085);
	}

	/**
	 * Ping interval
	 */
	private int m_pingInterval = s_pingIntervalDefault;
	private static final int s_pingIntervalDefault = 60;

	/**
	 * Property name string for Minimum interval between site visits.
	 */
	public static final String S_PROP_POLITENESS_INTERVAL = "politeness";

	/**
	 * Gets minimum time interval in seconds between multple fetches to the
	 * same Web site.
	 * @return the minimum between fetches to the same site
	 */
	public int getPolitenessInterval()
	{
		return this.m_politenessInterval;
	}

	private void _setPolitenessInterval(int politenessInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742087, "politeness interval", politenessInterval);
			this.m_politenessInterval = politenessInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742087, S_PROP_POLITENESS_INTERVAL, "" + politenessInterval).getCrawlerMessage());
			this.m_politenessInterval =s_politenessIntervalDefault;
		}
		_auditlog(S_PROP_POLITENESS_INTERVAL + ":" + politenessInterval, 1073742087);
	}

	/**
	 * Politeness interval
	 */
	private int m_politenessInterval = s_politenessIntervalDefault;
	private static final int s_politenessIntervalDefault = 2;

	/**
	 * Property name string for Preference for grabbing URLs with shorter
	 * re-crawl intervals.
	 */
	public static final String S_PROP_PREFER_VOLATILE_DIVISOR = "prefer_volatile_divisor";

	/**
	 * Gets the preference for grabbing URLs with shorter re-crawl intervals.
	 * A setting of 1 means no preference.
	 * @return preference divisor for URLs with short re-crawl intervals
	 */
	public int getPreferVolatileDivisor()
	{
		return this.m_preferVolatileDivisor;
	}

	private void _setPreferVolatileDivisor(int preferVolatileDivisor)
	{
		try
		{
			// Must be positive, since the value is used as a divisor. 1 means no preference, and 0
			// falls back to 2.
			ArgCheck.positive(1073742089, "prefer volatile divisor", preferVolatileDivisor);
			this.m_preferVolatileDivisor = preferVolatileDivisor;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742089, S_PROP_PREFER_VOLATILE_DIVISOR, "" + preferVolatileDivisor).getCrawlerMessage());
			this.m_preferVolatileDivisor =s_preferVolatileDivisorDefault;
		}
		_auditlog(S_PROP_PREFER_VOLATILE_DIVISOR + ":" + preferVolatileDivisor, 1073742089);
	}

	/**
	 * Preference for volatile URLs
	 */
	private int m_preferVolatileDivisor = s_preferVolatileDivisorDefault;
	private static final int s_preferVolatileDivisorDefault = 2;

	/**
	 * Property name string for the RDS limit
	 */
	public static final String S_PROP_RDS_LIMIT = "rds_limit";

	/**
	 * Gets the upper limit for the RDS.
	 * @return the RDS limit.
	 */
	public int getRDSLimit()
	{
		return m_rdsLimit;
	}

	private void _setRDSLimit(int rdsLimit)
	{
		try
		{
			// Zero is accepted. Negative values fall back to 500000.
			ArgCheck.nonnegative(1073742091, "RDS limit", rdsLimit);
			this.m_rdsLimit = rdsLimit;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742091, S_PROP_RDS_LIMIT, "" + rdsLimit).getCrawlerMessage());
			this.m_rdsLimit = s_rdsLimitDefault;
		}
		_auditlog(S_PROP_RDS_LIMIT + ":" + rdsLimit, 1073742091);
	}

	/**
	 * The upper limit for the RDS
	 */
	private int m_rdsLimit = s_rdsLimitDefault;

	/**
	 * The default value for the RDS Limit property
	 */
	private static final int s_rdsLimitDefault = 500000;

	/**
	 * Property name string for the interval of the revisit URLs scanner.
	 */
	public static final String S_PROP_REVISIT_INTERVAL = "revisit_urls_scanner_interval";

	/**
	 * Gets the interval of the revisit URLs scanner.
	 * @return the revisit interval
	 */
	public int getRevisitInterval()
	{
		return this.m_revisitInterval;
	}

	private void _setRevisitInterval(int revisitInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742093, "revisit interval", revisitInterval);
			this.m_revisitInterval = revisitInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742093, S_PROP_REVISIT_INTERVAL, "" + revisitInterval).getCrawlerMessage());
			this.m_revisitInterval =s_revisitIntervalDefault;
		}
		_auditlog(S_PROP_REVISIT_INTERVAL + ":" + revisitInterval, 1073742093);
	}

	/**
	 * Revisit interval.
	 */
	private int m_revisitInterval = s_revisitIntervalDefault;
	private static final int s_revisitIntervalDefault = 5;

	/**
	 * Property name string for Interval, in seconds, between robots exclusion file
	 * re-checks.
	 */
	public static final String S_PROP_ROBOTS_CHECK_INTERVAL = "robots_check_interval";

	/**
	 * Gets interval between robots exclusion file rechecks.
	 * @return the robots exclusion file re-check interval
	 */
	public int getRobotsCheckInterval()
	{
		// This is in seconds. The default of 86400 is one day.
		return this.m_robotsCheckInterval;
	}

	private void _setRobotsCheckInterval(int robotsCheckInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742095, "robots check interval", robotsCheckInterval);
			this.m_robotsCheckInterval = robotsCheckInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742095, S_PROP_ROBOTS_CHECK_INTERVAL, "" + robotsCheckInterval).getCrawlerMessage());
			this.m_robotsCheckInterval =s_robotsCheckIntervalDefault;
		}
		_auditlog(S_PROP_ROBOTS_CHECK_INTERVAL + ":" + robotsCheckInterval, 1073742095);
	}

	/**
	 * Interval in seconds between re-downloading the robots exclusion file.
	 */
	private int m_robotsCheckInterval = s_robotsCheckIntervalDefault;

	/**
	 * default re-read interval, in seconds
	 */
	private static final int s_robotsCheckIntervalDefault = 86400;

	/**
	 * Property name string for Status code indicating complete failure of crawl
	 * following a delay of inability to retrieve the robots exclusion file.
	 */
	public static final String S_PROP_ROBOTS_EXCLUSION_RETURN_CODE = "robots_exclusion_return_code";

	/**
	 * Gets status code indicating complete failure of the crawl following a
	 * period of inability to successfully retrieve the robots exclusion file.
	 * @return the code issued when the robots exclusion file is finally not found
	 */
	public int getRobotsExclusionReturnCode()
	{
		return this.m_robotsExclusionReturnCode;
	}

	private void _setRobotsExclusionReturnCode(int robotsExclusionReturnCode)
	{
		try
		{
			// Only 740 and 4044 are accepted.
			if(robotsExclusionReturnCode==740 || robotsExclusionReturnCode==4044)
			{
				m_robotsExclusionReturnCode = robotsExclusionReturnCode;
			}
			else
			{
				throw new InvalidFileContentLineException(1073742097, S_PROP_ROBOTS_EXCLUSION_RETURN_CODE, "" + robotsExclusionReturnCode);
			}
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			// Every value other than the two accepted codes ends up as 740.
			this.m_robotsExclusionReturnCode =s_robotsExclusionReturnCodeDefault;
		}
		_auditlog(S_PROP_ROBOTS_EXCLUSION_RETURN_CODE + ":" + robotsExclusionReturnCode, 1073742097);
	}

	/**
	 * HTTP failure code returned following too many contiguous robots exclusion
	 * file failures.
	 */
	private int m_robotsExclusionReturnCode = s_robotsExclusionReturnCodeDefault;

	/**
	 * default failure code for robots exclusion file failure
	 */
	private static final int s_robotsExclusionReturnCodeDefault = 740;

	/**
	 * Property name string for Maximum number of tries for each robots exclusion
	 * file GET.
	 */
	public static final String S_PROP_ROBOTS_MAX_FAIL_COUNT = "robots_max_fail_count";

	/**
	 * Gets the maximum number of tries at retrieving a robots exclusion file
	 * which can fail before giving up.
	 * @return the maximum number of attempts at successfully retrieving a
	 * robots exclusion file
	 */
	public int getRobotsMaxFailCount()
	{
		return m_robotsMaxFailCount;
	}

	private void _setRobotsMaxFailCount(int robotsMaxFailCount)
	{
		try
		{
			ArgCheck.nonnegative(1073742099, "robots max fail count", robotsMaxFailCount);
			this.m_robotsMaxFailCount = robotsMaxFailCount;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742099, S_PROP_ROBOTS_MAX_FAIL_COUNT, "" + robotsMaxFailCount).getCrawlerMessage());
			this.m_robotsMaxFailCount = s_robotsMaxFailCountDefault;
		}
		_auditlog(S_PROP_ROBOTS_MAX_FAIL_COUNT + ":" + robotsMaxFailCount, 1073742099);
	}

	/**
	 * Maximum fail count for retrieving the robots exclusion file.
	 */
	private int m_robotsMaxFailCount = s_robotsMaxFailCountDefault;

	/**
	 * Default robots exclusion file download retry count
	 */
	private static final int s_robotsMaxFailCountDefault = 3;

	/**
	 * Property name string for Maximum size, in bytes, to read for the
	 * robots file.
	 */
	public static final String S_PROP_ROBOTS_MAX_PAGE_SIZE = "robots_max_page_size";

	/**
	 * Gets maximum number of bytes for the robots exclusion file.
	 * @return the maximum size, in bytes to read for a robots exclusion
	 * file before giving up
	 */
	public int getRobotsMaxPageSize()
	{
		return m_robotsMaxPageSize;
	}

	private void _setRobotsMaxPageSize(int robotsMaxPageSize)
	{
		// Preset to the page limit just loaded, so a negative robots_max_page_size leaves the
		// robots limit equal to page_max_size. For example, page_max_size=500000 with
		// robots_max_page_size=-1 gives 500000. An accepted value replaces the preset below.
		m_robotsMaxPageSize = this.getMaxPageSize();
		try
		{
			ArgCheck.nonnegative(1073744026, "robots max page size", robotsMaxPageSize);
			m_robotsMaxPageSize = robotsMaxPageSize;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073744026, S_PROP_ROBOTS_MAX_PAGE_SIZE, String.valueOf(robotsMaxPageSize)).getCrawlerMessage());
		}
		_auditlog(S_PROP_ROBOTS_MAX_PAGE_SIZE + ":" + String.valueOf(robotsMaxPageSize), 1073744026);
	}

	/**
	 * Maximum number of bytes downloaded for a robots exclusion file
	 */
	private int m_robotsMaxPageSize = 1000000;

	/**
	 * Property name string for Number of seconds to elapse before retrying
	 * a failed retrieval of a robots exclusion file.
	 */
	public static final String S_PROP_ROBOTS_RETRY_INTERVAL = "robots_min_retry_age";

	/**
	 * Gets minimum inter-retry delay for robots exclusion file retrieval
	 * following robots exclusion file retrieval failure.
	 * @return the minimum inter-retry wait time for robots exclusion file
	 * retrieval, in seconds
	 */
	public int getRobotsRetryInterval()
	{
		// This is in seconds. The default of 600 is ten minutes.
		return this.m_robotsRetryInterval;
	}

	private void _setRobotsRetryInterval(int robotsRetryInterval)
	{
		try
		{
			ArgCheck.nonnegative(1073742101, "robots min retry interval", robotsRetryInterval);
			this.m_robotsRetryInterval = robotsRetryInterval;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742101, S_PROP_ROBOTS_RETRY_INTERVAL, "" + robotsRetryInterval).getCrawlerMessage());
			this.m_robotsRetryInterval =s_robotsRetryIntervalDefault;
		}
		_auditlog(S_PROP_ROBOTS_RETRY_INTERVAL + ":" + robotsRetryInterval, 1073742101);
	}

	/**
	 * Minimum delay before retrying retrieving of robots exclusion file
	 */
	private int m_robotsRetryInterval = s_robotsRetryIntervalDefault;

	/**
	 * default delay to elapse before retrying retrieval of robots exclusion file
	 */
	private static final int s_robotsRetryIntervalDefault = 600;

	/**
	 * Property name string for Minimum delay, in seconds, between
	 * succesive scans for robots.txt URLs that need to be checked.
	 */
	public static final String S_PROP_ROBOTS_SCAN_INTERVAL_SEC = "robots_scan_interval";

	/**
	 * Gets minimum number of seconds between succesive scans of the
	 * URL store for robots exclusion files to read in.
	 * @return minimum delay, in seconds, between succesive scans for robots.txt
	 * URLs that need to be checked.
	 */
	public int getRobotsScanIntervalSec()
	{
		return this.m_robotsScanIntervalSec;
	}

	private void _setRobotsScanIntervalSec(int robotsScanIntervalSec)
	{
		try
		{
			ArgCheck.nonnegative(1073742103, "robots scan interval", robotsScanIntervalSec);
			this.m_robotsScanIntervalSec = robotsScanIntervalSec;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742103, S_PROP_ROBOTS_SCAN_INTERVAL_SEC, "" + robotsScanIntervalSec).getCrawlerMessage());
			this.m_robotsScanIntervalSec =s_robotsScanIntervalSecDefault;
		}
		_auditlog(S_PROP_ROBOTS_SCAN_INTERVAL_SEC + ":" + robotsScanIntervalSec, 1073742103);
	}

	/**
	 * Seconds between successive scans of the URL store checking for URLs
	 * with no robots exclusion file yet fully checked.
	 */
	private int m_robotsScanIntervalSec = s_robotsScanIntervalSecDefault;

	/**
	 * default for Seconds between successive scans of the URL store checking for URLs
	 * with no robots exclusion file yet fully checked.
	 */
	private static final int s_robotsScanIntervalSecDefault = 5;

	/**
	 * Gets the list of seed URLs.
	 * @return instance data ArrayList of seed URLs.<br>
	 * Element type: CURL.
	 */
	public ArrayList getSeedURLs()
	{
		// The internal list itself is returned, not a copy. It is cleared and refilled in place
		// when start_urls changes.
		return m_seedURLs;
	}

	/**
	 * private seed URL list
	 */
	private ArrayList<CURL> m_seedURLs = new ArrayList<CURL>();

	/**
	 * Property name string for a text string to match with security tokens.
	 */
	public static final String S_PROP_SECURITY_TOKEN_GLOBAL = "security_token_global";
	private String m_globalSecurityACLs;

	/**
	 * Property name string for HTML META tag names which contain security-related
	 * ACL information.
	 */
	public static final String S_PROP_SECURITY_META_TAGS = "security_meta_tags";
	private ArrayList<String> m_securityMetaTags;

	/**
	 * Property name string for Whether to accept self-signed SSL
	 * certificates.
	 */
	public static final String S_PROP_SELF_SIGNED_OKAY = "self_signed_okay";

	/**
	 * Gets a text string to match security tokens.
	 * @return text string to match security tokens, or null
	 */
	public String getGlobalSecurityACLs()
	{
		return m_globalSecurityACLs;
	}

	private void _setGlobalSecurityACLs(String acls)
	{
		m_globalSecurityACLs = acls;
		_auditlog(S_PROP_SECURITY_TOKEN_GLOBAL + ":" + acls, 1073742106);
	}

	/**
	 * Tests the string for whether it is a META HTML tag containing security
	 * ACL tokens.  The name/value configuration items are separated by spaces
	 * or commas.
	 * @param tag tag name.
	 * @return true if the tag represents a security token ACL, false if not.
	 */
	public boolean isASecurityMetaTag(String tag)
	{
		if(tag==null)
			return false;

		int count;

		// Before the first load, or with a WSN property, the list is null and no tag matches.
		count = m_securityMetaTags==null ? 0 : m_securityMetaTags.size();

		for(int ii=0; ii<count; ii++)
		{
			// Tag names compare without regard to case.
			if(tag.equalsIgnoreCase(m_securityMetaTags.get(ii)))
				return true;
		}
		return false;
	}

	private void _setSecurityMetaTags(String stmString)
	{
		String attrString = stmString;
		String [] wsnCheckArray = new String[1];
		boolean wsn;

		// This is cleared first, so a removed property leaves no tags from the earlier load.
		m_securityMetaTags = null;
		wsn = Strings.isWSN(attrString, wsnCheckArray);

		if(!wsn)
		{
			String [] tokens;

			m_securityMetaTags = new ArrayList<String>(10);
			attrString = wsnCheckArray[0];
			// The limit of -1 keeps empty tokens, such as those between ", ". The WSN check below
			// drops them. For example, "a, b" gives the tags [a, b].
			tokens = attrString.split("[ \t,]", -1);
			for(int ii=0; ii<(tokens==null ? 0 : tokens.length); ii++)
			{
				if(!Strings.isWSN(tokens[ii]))
					m_securityMetaTags.add(tokens[ii]);
			}
		}
		_auditlog(S_PROP_SECURITY_META_TAGS + ":" + stmString, 1073742110);
	}

	/**
	 * Gets policy specifying whether to accept self-signed SSL certificates.
	 * @return true if SSL certificates which are self-signed should be
	 * accepted
	 */
	public boolean getSelfSignedCertsOkay()
	{
		return m_selfSignedCertsOkay;
	}

	private void _setSelfSignedCertsOkay(boolean b)
	{
		m_selfSignedCertsOkay = b;
		_auditlog(S_PROP_SELF_SIGNED_OKAY + ":" + b, 1073742112);
	}

	/**
	 * This defaults to true before the first load. The property default is also true.
	 */
	private boolean m_selfSignedCertsOkay = true;

	/**
	 * Property name string for Permitted versions of SSL/TLS to use in
	 * connecting with HTTPS servers.
	 */
	public static final String S_PROP_SSL_ENABLED_PROTOCOLS = "ssl_enabled_protocols";
	/**
	 * The default is a single protocol, TLSv1.
	 */
	private static final String [] s_sslEnabledProtocolsDefault = {"TLSv1"};
	private String [] m_sslEnabledProtocols = s_sslEnabledProtocolsDefault;

	/**
	 * Property name string for Type of SSL provider to use.
	 */
	public static final String S_PROP_SSL_CONTEXT = "ssl_context";
	private static final String s_sslContextDefault = "TLS";

	/**
	 * Gets permitted versions of SSL/TLS to use in connecting with
	 * HTTPS servers.
	 * @return the array of protocol names permitted for this crawler
	 */
	public String [] getSSLEnabledProtocols()
	{
		return m_sslEnabledProtocols;
	}

	private void _setSSLEnabledProtocols(String [] protocols)
	{
		StringBuilder sb;

		// The array is stored as given, not copied.
		m_sslEnabledProtocols = protocols;

		sb = new StringBuilder();
		sb.append(S_PROP_SSL_ENABLED_PROTOCOLS).append(':');
		// Names are joined with single spaces, leaving a trailing space in the audit line.
		for(String next : protocols)
			sb.append(next).append(' ');
		_auditlog(sb.toString(), 0);
	}

	/**
	 * This starts as "TLS" until crawl.properties has been read.
	 */
	private String m_sslContext = s_sslContextDefault;

	/**
	 * Property name string for Whether to set the FBA_FAIL flag on pages
	 * which are -not- FBA sites.
	 */
	public static final String S_PROP_SET_FBA_FAILS = "set_fba_fails";

	/**
	 * Gets type of SSL provider to use.  "TLS" is the default.
	 * @return the Type of SSL provider to use.
	 */
	public String getSSLContext()
	{
		return m_sslContext;
	}

	private void _setSSLContext(String s)
	{
		m_sslContext = s;
		_auditlog(S_PROP_SSL_CONTEXT + ":" + m_sslContext, 0);
	}

	/**
	 * Gets policy specifying whether to set the FBA_FAIL flag on pages which
	 * are -not- FBA sites.
	 * @return whether a document should be flagged as unreachable by an
	 * FBA fetcher when the document is actually a non-FBA site
	 */
	public boolean shouldSetFBAFails()
	{
		return m_setFBAFails;
	}

	private void _setSetFBAFails(boolean b)
	{
		m_setFBAFails = b;
		_auditlog(S_PROP_SET_FBA_FAILS + ":" + b, 1073742114);
	}

	private boolean m_setFBAFails = false;

	/**
	 * Property name string for Maximum time to wait on socket connection.
	 */
	public static final String S_PROP_SOCKET_TIMEOUT = "timeout";

	/**
	 * Gets maximum time to wait on socket connection.
	 * @return the maximum time to wait on the socket for a connection to be
	 * established
	 */
	public int getSocketTimeout()
	{
		return m_socketTimeout;
	}

	private void _setSocketTimeout(int socketTimeout)
	{
		try
		{
			ArgCheck.nonnegative(1073742116, "socket timeout", socketTimeout);
			m_socketTimeout = socketTimeout;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742116, S_PROP_SOCKET_TIMEOUT, "" + socketTimeout).getCrawlerMessage());
			m_socketTimeout = s_socketTimeoutDefault;
		}
		_auditlog(S_PROP_SOCKET_TIMEOUT + ":" + socketTimeout, 1073742116);
	}

	/**
	 * Socket connection timeout
	 */
	private int m_socketTimeout = s_socketTimeoutDefault;
	private static final int s_socketTimeoutDefault = 20;

	/**
	 * Property name string for strict require that hostnames match those
	 * specified in HTTPS certificates.
	 */
	public static final String S_PROP_STRICT_HOSTNAME_VALIDATION = "hostname_validation_strict";

	/**
	 * Gets policy specifying whether to strictly require that hostnames match
	 * those specified in HTTPS certificates.
	 * @return true if hostnames must match SSL certificates
	 */
	public boolean strictHostnameValidation()
	{
		return m_strictHostnameValidation;
	}

	private void _setStrictHostnameValidation(boolean b)
	{
		m_strictHostnameValidation = b;
		_auditlog(S_PROP_STRICT_HOSTNAME_VALIDATION + ":" + b, 1073742118);
	}

	private boolean m_strictHostnameValidation = false;

	/**
	 * Property name string for Maximum number of URLs to discover
	 */
	public static final String S_PROP_DISCOVERED_URL_LIMIT = "url_limit";

	/**
	 * Maximum limit to the count of URLs to discover.
	 * @return the maximum number of discovered URLs to handle.
	 */
	public int getDiscoveredURLLimit()
	{
		return m_discoveredURLLimit;
	}

	private void _setDiscoveredURLLimit(int discoveredURLLimit)
	{
		try
		{
			ArgCheck.nonnegative(1073742120, "discovered URL limit", discoveredURLLimit);
			m_discoveredURLLimit = discoveredURLLimit;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742120, S_PROP_DISCOVERED_URL_LIMIT, "" + discoveredURLLimit).getCrawlerMessage());
			m_discoveredURLLimit = s_discoveredURLLimitDefault;
		}
		// The stored value is audited, so a fallback shows up as 20000000.
		_auditlog(S_PROP_DISCOVERED_URL_LIMIT + ":" + m_discoveredURLLimit, 1073742120);
	}

	/**
	 * Maximum number of discovered URLs
	 */
	private int m_discoveredURLLimit = s_discoveredURLLimitDefault;
	private static final int s_discoveredURLLimitDefault = 20000000;

	/**
	 * Property name string for User-agent name.
	 */
	public static final String S_PROP_USER_AGENT = "user_agent";

	/**
	 * Gets user-agent name string which tells a server who crawled it.
	 * @return the name in the HTTP query's 'user-agent' property
	 */
	public String getUserAgent()
	{
		return m_userAgent;
	}

	private void _setUserAgent(String userAgent)
	{
		try
		{
			m_userAgent = ArgCheck.nonWSArg(1073742122, "'user-agent' string", userAgent);
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742122, S_PROP_USER_AGENT, userAgent).getCrawlerMessage());
			m_userAgent = s_userAgentDefault;
		}
		_auditlog(S_PROP_USER_AGENT + ":" + userAgent, 1073742122);
	}

	/**
	 * The user agent string contents
	 */
	private String m_userAgent = s_userAgentDefault;
	private static final String s_userAgentDefault = "omnifind";

	/**
	 * Property name string for Maximum number of valid URLs to allow.
	 */
	public static final String S_PROP_VALID_URL_LIMIT = "valid_url_limit";

	/**
	 * Maximum limit to the count of valid URLs in the URL store.
	 * @return number of URLs to which to limit the URL store.
	 */
	public int getValidURLLimit()
	{
		return m_validURLLimit;
	}

	private void _setValidURLLimit(int validURLLimit)
	{
		try
		{
			ArgCheck.nonnegative(1073742124, "valid URL limit", validURLLimit);
			m_validURLLimit = validURLLimit;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742124, S_PROP_VALID_URL_LIMIT, "" + validURLLimit).getCrawlerMessage());
			m_validURLLimit = s_validURLLimitDefault;
		}
		_auditlog(S_PROP_VALID_URL_LIMIT + ":" + validURLLimit, 1073742124);
	}

	/**
	 * Maximum number of valid URLs
	 */
	private int m_validURLLimit = s_validURLLimitDefault;
	private static final int s_validURLLimitDefault = 7000000;

	/**
	 * Property name string for Date used to set document date at indexing time.
	 */
	public static final String S_PROP_WHICH_DATE = "which_date";

	/**
	 * Gets whether the document date is taken from the last-modified date.
	 * @return true if the last-modified date should be used
	 */
	public boolean useLastModifiedDate()
	{
		// Only the value 1, set for "lastmodified", makes this true.
		return m_whichDate!=0;
	}

	private void _setWhichDate(String whichDate)
	{
		// This starts from the crawl-date value, so any text other than "lastmodified"
		// (case-insensitive) selects the crawl date.
		m_whichDate = 0;

		String [] wsnCheckArray = new String[1];
		boolean wsn;

		wsn = Strings.isWSN(whichDate, wsnCheckArray);

		if(!wsn && "lastmodified".equalsIgnoreCase(wsnCheckArray[0]))
		{
			m_whichDate = 1;
		}
		_auditlog(S_PROP_WHICH_DATE + ":" + whichDate, 1073742126);
	}

	/**
	 * Whether to use crawl date instead of last modified date
	 */
	private int m_whichDate = s_whichDateDefault;
	private static final int s_whichDateDefault = 0;
	private static final String s_whichDateDefaultString = "crawl";

	private boolean m_fbaEnabled;
	private boolean m_proxyServiceEnabled;

	/**
	 * Property name string for HTTP Trace Log Mode.
	 */
    public static final String S_PROP_HTTP_LOGTYPE = "http_trace";

	/**
	 * Determines whether there is FBA information which applies to the 
	 * specified URL.
	 * @param curl specified URL to find matching FBA records for.
	 * @return the first FBA record, if any, matching the specified URL.
	 * Otherwise, this method returns null.
	 */
	public FBA getFBAFor(CURL curl)
	{
		int count;
		ArrayList fbas;
		FBA fba;

		if(curl==null)
			return null;

		// FBA lookups return null whenever fba.xml is absent or failed to parse, even if older
		// records remain in the parser.
		if(m_fbaEnabled==false)
			return null;

		if(m_xmlParser==null)
			return null;

		fbas = m_xmlParser.getFBA();

		if(fbas==null)
			return null;

		count = fbas.size();

		for(int ii=0; ii<count; ii++)
		{
			fba = (FBA)fbas.get(ii);

			// Records are tried in list order and the first match wins, so an earlier broader
			// entry hides later ones.
			if(fba.matches(curl))
				return fba;
		}
		return null;
	}

	/**
	 * Returns a list of the plugin configurations corresponding to
	 * the contents of the webCrawlerPlugin.xml file.
	 * @return An ArrayList of plugin configurations parsed from the
	 * webCrawlerPlugin.xml file, or null if no parser exists yet.
	 */
	public ArrayList getPluginConfigurations()
	{
		// This is null until _loadFiles has created the parser.
		return m_xmlParser==null ? null : m_xmlParser.getPluginConfigurations();
	}

	public boolean isFBAEnabled()
	{
		return m_fbaEnabled;
	}

	/**
	 * Determines whether there is proxy information which applies to the 
	 * specified URL.
	 * @param url specified URL to find matching proxy records for.
	 * @return the socket address of the first proxy record, if any, matching
	 * the specified URL string.  Otherwise, this method returns null.
	 */
	public InetSocketAddress getProxyAddressFor(String url)
	{
		int count;
		ArrayList proxies;
		HTTPProxy proxy;

		// Proxy lookups return null whenever proxy.xml is absent or failed to parse.
		if(m_proxyServiceEnabled==false)
			return null;

		if(m_xmlParser==null)
			return null;

		proxies = m_xmlParser.getProxies();

		if(proxies==null)
			return null;

		count = proxies.size();

		for(int ii=0; ii<count; ii++)
		{
			proxy = (HTTPProxy)proxies.get(ii);

			// The first matching proxy in list order wins.
			if(proxy.matches(url))
				return proxy.getSocketAddress();
		}
		return null;
	}

	/**
	 * Determines whether there is proxy information which applies to the 
	 * specified URL.  The proxy record is unaltered from the WCConfigParser's
	 * copy.
	 * @param url specified URL to find matching proxy records for.
	 * @return the first proxy record, if any, matching the specified URL string.
	 * Otherwise, this method returns null.
	 */
	public HTTPProxy getProxyRecordFor(String url)
	{
		int count;
		ArrayList proxies;
		HTTPProxy proxy;

		if(m_proxyServiceEnabled==false)
			return null;

		if(m_xmlParser==null)
			return null;

		proxies = m_xmlParser.getProxies();

		if(proxies==null)
			return null;

		count = proxies.size();

		for(int ii=0; ii<count; ii++)
		{
			proxy = (HTTPProxy)proxies.get(ii);

			// The record returned is the parser's own object, not a copy.
			if(proxy.matches(url))
				return proxy;
		}
		return null;
	}

    public int getHttpLogType() {
        return httpLogType;
    }

    private void _setHttpLogType(String tracelevel) {
        // Matching is case-insensitive. Any unrecognized value turns HTTP tracing off.
        if(tracelevel.equalsIgnoreCase("URL")) httpLogType = HTTP_LOGTYPE_URL;
        else if(tracelevel.equalsIgnoreCase("HEADER")) httpLogType = HTTP_LOGTYPE_HEADER;
        else if(tracelevel.equalsIgnoreCase("CONTENT")) httpLogType = HTTP_LOGTYPE_CONTENT;
        else httpLogType = HTTP_LOGTYPE_OFF;
        _auditlog("The HTTP Trace Mode:" + httpLogType, 1073744420);
    }

    private int httpLogType = HTTP_LOGTYPE_OFF;

	/**
	 * Constants for HTTP Trace Log Type Mode
	 */
    public static final int HTTP_LOGTYPE_OFF = 0;//turn off
    public static final int HTTP_LOGTYPE_URL = 1;//URL
    public static final int HTTP_LOGTYPE_HEADER = 2;//HEADER
    public static final int HTTP_LOGTYPE_CONTENT = 3;//CONTENT

    private static String s_httpLogTypeDefault = "OFF";

    /**
     * Property name string for Trace Log Mode for the extended log mode.
     * value(OFF, FINE, FINER, FINEST)
     */
    public static final String S_PROP_TRACE_MODE = "trace_mode";

	/**
	 * Gets Extend trace log mode.
	 * @return trace mode (OFF, FINE, FINER, FINEST)
	 */
    public int getTraceMode() {
        return traceMode;
    }

    private void _setTraceMode(String tracelevel) {
        // "true" is accepted as an alias for FINE. Any unrecognized value means OFF.
        if(tracelevel.equalsIgnoreCase("FINE")||tracelevel.equalsIgnoreCase("true")) traceMode = TRACE_FINE;
        else if(tracelevel.equalsIgnoreCase("FINER")) traceMode = TRACE_FINER;
        else if(tracelevel.equalsIgnoreCase("FINEST")) traceMode = TRACE_FINEST;
        else traceMode = TRACE_OFF;
        _auditlog("The Extended Trace Mode:" + traceMode, 1073744422);
    }

    private int traceMode = TRACE_OFF;
    
	/**
	 * Constants for Extend Trace Log Mode
	 */
    public static final int TRACE_OFF = 0;//turn off
    public static final int TRACE_FINE = 1;//FINE
    public static final int TRACE_FINER = 2;//FINER
    public static final int TRACE_FINEST = 3;//FINEST

    private static final String s_traceModeDefault = "OFF";

    /**
     * Property name string for Trace Log Crawl Configuration File.
     */
    public static final String S_PROP_TRACE_PARAMS = "trace_params";

    /**
     * paramsTraced is boolean that indicates whether we've done the trace for
     * all the handling crawl configuration parameters or not.
     */
    private boolean paramsTraced;

    /**
     * Property name string for Policy of changing documents' charsets
     * and computing language of documents from WEB detection modules' results.
     * value(old, http, meta)
     */
    public static final String S_PROP_WEIGHTED_CHARSET = "weighted_charset";

    /**
     * m_weightedCharsetType indicates the weighted charset type
     * (old weighted or http weighted or meta weighted)
     */
    private int m_weightedCharsetType;

	/**
	 * constants for weighted type
	 */
    private static final int S_OLD_WEIGHTED_TYPE = 0;// old type
    private static final int S_HTTP_WEIGHTED_TYPE = 1;// http
    private static final int S_META_WEIGHTED_TYPE = 2;// meta

	/**
	 * Constants for string for http and meta of weighted type
	 */
    private static final String S_HTTP_WEIGHTED_STRING = "http";
    private static final String S_META_WEIGHTED_STRING = "meta";

    /**
     * Property name string for Policy of memory model.
     * value(Small, Medium)
     */
    public static final String S_PROR_MEMORY_MODEL = "memory_model_selection";

    /**
     * test truth of the paramsTraced
     */
    public boolean isParamsTraced() {
        return paramsTraced;
    }

    private void _setParamsTraced(boolean paramsTraced) {
        this.paramsTraced = paramsTraced;
    }

	/**
	 * Gets use old web detector type for weighted charset.
     * (old or http or meta)
	 * @return this value  indicates true or false
	 */
    public boolean useOldWeightedCharset() {
        // When the property is absent or unrecognized, the old weighted type is in effect.
        return m_weightedCharsetType==S_OLD_WEIGHTED_TYPE;
    }
    
	/**
	 * Gets use http type for weighted charset. (old or http or meta)
	 * @return this value indicates true or false
	 */
    public boolean useHTTPAsWeightedCharset() {
        return m_weightedCharsetType==S_HTTP_WEIGHTED_TYPE;
    }
    
    private void _setWeightedCharset(String weighted) {
        // The default is set first, so any value other than "http" or "meta" selects the old type.
        m_weightedCharsetType = S_OLD_WEIGHTED_TYPE;// default type

        String [] wsnCheckArray = new String[1];
        boolean wsn;

        wsn = Strings.isWSN(weighted, wsnCheckArray);

        if (!wsn)// trim 
        {
            if(wsnCheckArray[0].equalsIgnoreCase(S_HTTP_WEIGHTED_STRING))
            	m_weightedCharsetType = S_HTTP_WEIGHTED_TYPE; //use http
            else if(wsnCheckArray[0].equalsIgnoreCase(S_META_WEIGHTED_STRING))
                m_weightedCharsetType = S_META_WEIGHTED_TYPE;//use meta
        }
        _auditlog("weighted_charset:" + weighted, 1073744469);
    }

	/**
	 * Gets small memory model of this crawler. (small or medium or large)
	 */
    public boolean isSmallMemoryModel() {
        return m_memoryModel==S_MEMORY_SMALL;
    }

	/**
	 * Gets large memory model of this crawler. (small or medium or large)
	 */
    public boolean isLargeMemoryModel() {
        return m_memoryModel==S_MEMORY_LARGE;
    }
    
    private void _setMemoryModel(String memory_model) {
        // Once loaded, a WSN or unrecognized value selects the large model. Before the first load
        // the field reads as small.
        m_memoryModel = S_MEMORY_LARGE;// default type

        String [] wsnCheckArray = new String[1];
        boolean wsn;

        wsn = Strings.isWSN(memory_model, wsnCheckArray);

        if(!wsn)
        {
            if(wsnCheckArray[0].equalsIgnoreCase(S_MEMORY_SMALL_STRING))
            	m_memoryModel = S_MEMORY_SMALL; //use Small
            else if(wsnCheckArray[0].equalsIgnoreCase(S_MEMORY_MEDIUM_STRING))
            	m_memoryModel = S_MEMORY_MEDIUM;//use Medium
        }
        _auditlog("memory_model_selection:" + memory_model, 1073744505);
    }

    private int m_memoryModel = S_MEMORY_SMALL;
    private static final int S_MEMORY_SMALL = 0;
    private static final int S_MEMORY_MEDIUM = 1;
    private static final int S_MEMORY_LARGE = 2;
    private static final String S_MEMORY_SMALL_STRING = "Small";
    private static final String S_MEMORY_MEDIUM_STRING = "Medium";

    private static final String S_PROR_FOOTPRINT_FILTER = "fp_filter";

    /**
     * Whether the fp_filter is enabled.
     */
    private boolean fpFilter = false;

    /**
     * Property name string for JSSE library to use.
     */
    public static final String S_PROR_JSSE_LIBRARY = "jsse_library";

    /**
     * Name of the JSSE provider to use.
     * "1" maps to "com.ibm.jsse.IBMJSSEProvider", "2" to
     * "com.ibm.jsse2.IBMJSSEProvider2"; other values are taken as given.
     */
    private String m_jsseLibraryName;

	/**
	 * type of JSSEProvider (1.0 and 2.0)
	 */
    private static final String S_PROP_JSSE_1 = "1";
    private static final String S_PROP_JSSE_2 = "2";

	public static final String S_PROR_SSLENC_USED = "plugin_ssl_cipher";

    /**
     * Whether the plugin SSL cipher is used.
     */
    private boolean m_isPluginSSLCipher;

	/**
	 * Property name string for Whether or not to separate the values of
	 * the security_token tag.
	 */
    public static final String S_PROP_SECURITY_TOKEN_USE_SEP = "security_token_use_separator";

    /**
     * To return whether the fp_filter is configured or not.
     */
    public boolean isFPFilter() {
        return fpFilter;
    }

    private void _setFPFilter(String fpfilter) {
        String [] wsnCheckArray = new String[1];
        boolean wsn;

        wsn = Strings.isWSN(fpfilter, wsnCheckArray);

        if(!wsn && wsnCheckArray[0].equalsIgnoreCase("true"))
            fpFilter = true;

        _auditlog(S_PROR_FOOTPRINT_FILTER + ":" + fpfilter, 1073744507);
    }

    /**
     * To return the name of the JSSE provider to use, or null.
     */
    public String getJSSELibrary() {
        return m_jsseLibraryName;
    }
    
    /**
     * "1" and "2" are shorthands for two fixed provider class names. Any other non-empty value is
     * taken as a class name as written.
     */
    private void _setJSSELibrary(String strJSSELibrary) {
        if(strJSSELibrary == null)
        	m_jsseLibraryName = null;
        else
        {
            String str = strJSSELibrary.trim();
            // A value that is empty after trimming leaves no provider name, so the getter returns
            // null.
            if(str.equalsIgnoreCase(""))
            	m_jsseLibraryName = null;
            else if(str.equalsIgnoreCase(S_PROP_JSSE_1))
            	m_jsseLibraryName = "com.ibm.jsse.IBMJSSEProvider";
            else if(str.equalsIgnoreCase(S_PROP_JSSE_2))
            	m_jsseLibraryName = "com.ibm.jsse2.IBMJSSEProvider2";
            else
            	m_jsseLibraryName = str;
        }
        _auditlog("jsse_library:" + strJSSELibrary, 1073744509);
    }

    public boolean isPluginSSLCipher() {
        return m_isPluginSSLCipher;
    }

    private void _setPluginSSLCipher(String encrypted) {
        // This is reset on each load. Only a value equal to "true" (case-insensitive) enables it.
        m_isPluginSSLCipher = false;

        String [] wsnCheckArray = new String[1];
        boolean wsn;

        wsn = Strings.isWSN(encrypted, wsnCheckArray);

        if(!wsn && wsnCheckArray[0].equalsIgnoreCase("true"))
        {
            m_isPluginSSLCipher = true;
        }

        _auditlog(S_PROR_SSLENC_USED + ":" + encrypted, 1073744570);
    }

    /**
     * To be notified whether security_token should be processed as multiple tokens or not.
     */
    public boolean isSeparatorUsedForSecurityTokens() {
        return m_separatorUsedForSecurityTokens;
    }
    
    private void _setSeparatorUsedForSecurityTokens(boolean m_separatorUsedForSecurityTokens) {
        this.m_separatorUsedForSecurityTokens = m_separatorUsedForSecurityTokens;
        _auditlog(S_PROP_SECURITY_TOKEN_USE_SEP + ":" + this.m_separatorUsedForSecurityTokens,
            1073744670);
    }

    /**
     * separatorUsedForSecurityTokens is the value for security_token_use_separator.
     * It marks to process value of SECURITY_TOKEN META tag as multiple tokens.
     */
    private boolean m_separatorUsedForSecurityTokens = true;

	/**
	 * The property name of separator used for security tokens in META tag.
	 */
    public static final String S_PROP_SECURITY_TOKEN_SEP_META = "security_token_meta_tags_separator";

    /**
     * separatorForSecurityTokensInMetadata is the string to separate multiple tokens
     * in metadata which is extracted from SECURITY_TOKEN META tag in HTML files.
     */
    private String m_separatorForSecurityTokensInMetadata;

    /**
     * The default separator string of tokens in metadata.
     */
    private static final String S_DEFAULT_TOKENS_SEPARATOR = ",";

	public static final String S_PROR_BLOOM_URL_FILTER = "url_filter";

    /**
     * Gets the separator to separate multiple tokens in metadata which is extracted
     * from SECURITY_TOKEN tag in HTML files.
     * @return the separator used for security tokens
     * as dynamic metadata.
     */
    public String getSeparatorForSecurityTokensInMetadata() {
        return m_separatorForSecurityTokensInMetadata;
    }

    /**
     * The separator must be quoted in the property. A missing or empty property gives ",", and any
     * malformed value also gives "," after an error is logged.
     */
    private void _setSeparatorForSecurityTokensInMetadata(String separator) {
        boolean error = false;
        if(separator==null)
        {
            m_separatorForSecurityTokensInMetadata = S_DEFAULT_TOKENS_SEPARATOR;
        }
        else
        {
            String sep = separator.trim();

            if(sep.length()==0)
            {
                m_separatorForSecurityTokensInMetadata = S_DEFAULT_TOKENS_SEPARATOR;
            }
            else
            {
                // The separator must be enclosed in single or double quotes.
                int left, right;
                // A leading single quote is tried first, then a leading double quote. Text after a
                // quote in another position is rejected.
                left = sep.indexOf("'");

                if(left==0)
                {
                    right = sep.lastIndexOf("'");
                    // The text between the first and the last quote of the same kind is used, so
                    // inner quotes are kept. For example, "'a'b'" gives "a'b" and "';'" gives ";".
                    // Two adjacent quotes give an empty separator.
                    if(right!=-1&&left<right)
                        m_separatorForSecurityTokensInMetadata = sep.substring(left+1, right);
                    else
                        error = true;
                }
                else
                {
                    left = sep.indexOf("\"");
                    // This branch is reached only when no single quote starts the value. For
                    // example, "\"|\"" gives "|".
                    if(left==0)
                    {
                        right = sep.lastIndexOf("\"");
                        if(right!=-1&&left<right)
                            m_separatorForSecurityTokensInMetadata = sep.substring(left+1, right);
                        else
                            error = true;
                    }
                    else
                    {
                        error = true;
                    }
                }
            }
        }

        if(error)
        {
            logger.error(new GenericException(1073744672,
                "A separator is not valid.").getCrawlerMessage());
            logger.error(new InvalidFileContentLineException(1073744672,
                S_PROP_SECURITY_TOKEN_SEP_META, separator).getCrawlerMessage());
            m_separatorForSecurityTokensInMetadata = S_DEFAULT_TOKENS_SEPARATOR;
        }
        // The audit line shows the separator actually stored, not the raw property.
        _auditlog(S_PROP_SECURITY_TOKEN_SEP_META + ":" + m_separatorForSecurityTokensInMetadata,
            1073744672);
    }

	/**
	 * To get configuration for the URL filter.
	 */
    public boolean isURLFilter() {
        return urlFilter;
    }

    private void _setURLFilter(String somefilter) {
        // This is reset on each load. Only "true" (case-insensitive) enables the filter.
        urlFilter = false;

        String [] wsnCheckArray = new String[1];
        boolean wsn;

        wsn = Strings.isWSN(somefilter, wsnCheckArray);
        if(!wsn&&wsnCheckArray[0].equalsIgnoreCase("true"))
        {
            urlFilter = true;
        }
        _auditlog(S_PROR_BLOOM_URL_FILTER + ":" + somefilter,
                1073744749);
    }

    /**
     * Whether the URL filter is enabled.
     */
    private boolean urlFilter = false;

    public static final String S_PROR_RETRY_FOR_DELETE = "httpcode_for_removal";

	/**
	 * To get whether any http codes are configured for removing
	 * the url from the index.
	 */
    public boolean isNeededRemoveURL() {
        // A null list and an empty list both mean that no HTTP code triggers removal.
        if(httpCodeListOfRemoval!=null&&httpCodeListOfRemoval.isEmpty()==false)
            return true;
        else
            return false;
    }

	/**
	 * To return the codes http for removal.
	 *@return ArrayList http codes for removal
	 */
    public ArrayList getHttpCodesForRemoval() {
        return httpCodeListOfRemoval;
    }

    private void _setHttpCodesForRemoval(String httpCodesForRemoval) {
        String [] wsnCheckArray = new String[1];
        boolean wsn;

        // The list is cleared first, so removing the property also drops codes from an earlier
        // load.
        httpCodeListOfRemoval = null;
        wsn = Strings.isWSN(httpCodesForRemoval, wsnCheckArray);
        if(!wsn)
        {
            // The comma-separated text is split as is. The list holds the pieces Strings.split
            // returns, not parsed numbers.
            httpCodeListOfRemoval = Strings.split(wsnCheckArray[0], ",");
        }
        _auditlog(S_PROR_RETRY_FOR_DELETE + ":" + httpCodesForRemoval,
                1073744752);
    }

    /**
     * httpCodeListOfRemoval indicate the list of http codes to remove the url from index.
     *
     */
    private ArrayList httpCodeListOfRemoval = null;

    public static final String S_PROP_CRAWL_ORDER = "crawl_order";

	/**
	 * To get configuration for order of crawling.
	 */
    public boolean getCrawlOrder() {
        // The field starts as true, but the property default applied on load is false.
        return crawlOrder;
    }

    private void _setCrawlOrder(boolean configuredOrder) {
        crawlOrder = configuredOrder;
        _auditlog(S_PROP_CRAWL_ORDER + ":" + crawlOrder,
                1073744754);
    }

    /**
     * crawlOrder is the configured order of crawling.
     */
    private boolean crawlOrder = true;

	/**
	 * Property name string for Ignore any fetcher robots.txt file.
	 */
    public static final String S_PROP_ROBOTS_IGNORE = "robots_ignore";

    /**
     * To have indication for ignore the robots.txt rules
     */
    public boolean isIgnoreRobotsTxt() {
        return m_isIgnoreRobotsTxt;
    }

    private void _setRobotsIgnore(boolean ignore) {
        m_isIgnoreRobotsTxt = ignore;
        // Only an enabled setting is written to the audit log.
        if(m_isIgnoreRobotsTxt)
            _auditlog(S_PROP_ROBOTS_IGNORE + ":" + m_isIgnoreRobotsTxt,
                    1073744770);
    }

    /**
     * isIgnoreRobotsTxt indicates that the robots.txt rules are ignored.
     */
    private boolean m_isIgnoreRobotsTxt = false;

	/**
	 * Property name string for Add default port to host name field in URL.
	 */
    public static final String S_PROP_ADD_DEFAULT_PORT_IN_HOST = "add_default_port_in_host_field";

	/**
     * To have indication for to append default port to host_names
	 */
    public boolean getAddDefaultPortInHost() {
        return m_addDefaultPortInHost;
    }

    private void _setAddDefaultPortInHost(boolean flag) {
        m_addDefaultPortInHost = flag;
        _auditlog(S_PROP_ADD_DEFAULT_PORT_IN_HOST + ":" + m_addDefaultPortInHost, 0);
    }

    /**
     * is true if default ports should be appended to host_name in URL.
     */
    private boolean m_addDefaultPortInHost = true;

    /**
     * Property name string for List of non HTML extensions.
     */
    public static final String S_PROP_NON_HTML_EXTENSIONS = "non_html_extensions";

    /**
     * Set of non HTML extensions.
     */
    private HashSet<String> m_nonHTMLExtensions;

    /**
     * Property default value for List of non HTML extensions.
     */
    private static final String S_DEFAULT_NON_HTML_EXTENSIONS = "doc,xls,pdf,prz,ps,ppt,zip,tar,tgz,gz,rar";

    /**
     * Property name string for Pure-Text extensions.
     */
    public static final String S_PROP_PURE_TEXT_EXTENSIONS = "pure_text_extensions";

    /**
     * Set of Pure-Text extensions.
     */
    private HashSet<String> m_pureTextExtensions;

    /**
     * Property default value for List of Pure-Text extensions.
     */
    private static final String S_DEFAULT_PURE_TEXT_EXTENSIONS = "html,htm,txt,xml";

    /**
     * Checksums of the configuration files at their last load.
     */
    private Long m_fcCrawlProperties;
    private Long m_fcProxy;
    private Long m_fcFBA;
    private Long m_fcPoliteness;
    private Long m_fcPlugin;
    private Long m_fcStartURLs;
    
	/**
	 * Whether the extension is configured as a non HTML extension.
	 */
    public boolean isNonHTMLExtension(String extension) {
        // The set is created by the first load. Calling this earlier throws NullPointerException.
        return m_nonHTMLExtensions.contains(extension);
    }

    private void _setNonHTMLExtensions(String extensions) {
        if(m_nonHTMLExtensions==null)
            m_nonHTMLExtensions = new HashSet<String>();

        if(!Strings.isWSN(extensions))
        {
            // Entries are comma-separated and trimmed, and empty pieces are skipped. Matching is
            // exact and case-sensitive. For example, "doc, pdf," adds doc and pdf.
            String [] parts = extensions.split(",");
            String T;

            for(int ii=0; ii<parts.length; ii++)
            {
                T = parts[ii].trim();
                if(T.length()>0)
                    m_nonHTMLExtensions.add(T);
            }
        }
        _auditlog(S_PROP_NON_HTML_EXTENSIONS + ":" + m_nonHTMLExtensions.toString(), 1073744777);
    }
    
	/**
	 * Whether the extension is configured as a Pure-Text extension.
	 */
    public boolean isPureTextExtension(String extension) {
        // The set is created by the first load. Calling this earlier throws NullPointerException.
        return m_pureTextExtensions.contains(extension);
    }

    private void _setPureTextExtensions(String extensions) {
        if(m_pureTextExtensions==null)
            m_pureTextExtensions = new HashSet<String>();

        if(!Strings.isWSN(extensions))
        {
            // The same parsing rule applies as for the non-HTML extensions. Entries such as "html"
            // carry no leading dot.
            String [] parts = extensions.split(",");
            String T;

            for(int ii=0; ii<parts.length; ii++)
            {
                T = parts[ii].trim();
                if(T.length()>0)
                    m_pureTextExtensions.add(T);
            }
        }
        _auditlog(S_PROP_PURE_TEXT_EXTENSIONS + ":" + m_pureTextExtensions.toString(), 1073744779);
    }

    public boolean isSupportAtomRSS()
    {
        // This reads the XMLConfig parsed from webcrawler.xml, which is not refreshed by
        // otfReconfig.
        return m_xmlConfig.isSupportRSS_ATOM();
    }
    
    public boolean isIndexRSSAtom()
    {
        return m_xmlConfig.isParsingRSS();
    }

    /**
     * Gets the List of server to be crawled at any specified time.
     *
     * @return List of <code>com.ibm.es.wc.schedule.HostScheduleItem</code>.
     */
    public List<HostScheduleItem> getSheduleList()
    {
        // This is the schedule from webcrawler.xml, fixed after the first load.
        return m_xmlConfig.getScheduleList();
    }
    
    /**
     * Loads all configuration files into memory for processing:
     * crawl.properties, webcrawler.xml, proxy.xml, fba.xml,
     * site_politeness, webCrawlerPlugin.xml and start_urls.
     * @throws ConfigurationException wrapping an exception which interferes
     * with successful reading of the configuration files.
     */
    private void _loadFiles() throws WebCrawlerException
	{
		//
		// Load the main 'crawl.properties' file, only when its checksum
		// has changed.
		//
		try
		{
			File iniFile;
			long ini2Checksum;

			iniFile = new File(m_configDirPath, S_GENERIC_PROPS_FILENAME);

			ini2Checksum = (new FileChecksum(iniFile)).getValue();

			// crawl.properties is re-read only when its checksum differs from the last load, or on
			// the first load when no checksum is held. If the checksum is unchanged, the previous
			// ExtendedProperties is reused, but every setter still runs again and re-audits its
			// value.
			if(m_fcCrawlProperties==null ||
				ini2Checksum!=m_fcCrawlProperties.longValue())
			{
				// The checksum is stored before the file is parsed.
				m_fcCrawlProperties = ini2Checksum;

				m_genericProperties = new ExtendedProperties(iniFile.getPath());
			}
		}
		catch(BaseException e)
		{
			// Both handlers wrap with the same message number. Callers see a
			// ConfigurationException whatever failed while reading crawl.properties.
			throw new ConfigurationException(1073742132, e);
		}
		catch(Exception e)
		{
			throw new ConfigurationException(1073742132, e);
		}

		// Load the webcrawler.xml file.
		if(m_xmlConfigParser == null)
		{
			// webcrawler.xml is parsed only while m_xmlConfigParser is null, which means once per
			// process. otfReconfig does not pick up edits to it.
			try
			{
				m_xmlConfigParser = new WCConfigFileParser();
				// This replaces the placeholder XMLConfig created in the constructor. The getters
				// that delegate to m_xmlConfig see the parsed values only after this point.
				m_xmlConfig = new com.ibm.es.wc.cfg.XMLConfig();

				File webCrawlerConfigFile = new File(m_configDirPath, "webcrawler.xml");
				m_xmlConfigParser.loadCrawlerConfig(webCrawlerConfigFile, false, m_xmlConfig);
			}
			catch(BaseException e)
			{
				throw new ConfigurationException(1073742132, e);
			}
			catch(Exception e)
			{
				throw new ConfigurationException(1073742132, e);
			}
		}

		// SIAPI is always enabled.
		Glob.put("SIAPI_USED", Boolean.valueOf(true));

		// This reads the "SIAPI_USED" entry stored just above, so it must run after that put.
		// Because the entry is always true on this path, the session-info branches inside are the
		// ones taken and m_rdsProperties is not consulted.
		_copyPropertiesToMemberData();

		// A single WCConfigParser is created once and kept. The proxy, FBA and plugin files below
		// are all parsed into this same instance, so it must exist before those blocks.
		if(m_xmlParser == null)
		{
			try
			{
				m_xmlParser = new WCConfigParser(false);
				m_xmlParser.setConfigDirPath(m_configDirPath);
			}
			catch(WebCrawlerException e)
			{
				throw new ConfigurationException(1073742132, e);
			}
		}

		/*
		 * HTTP proxy services configuration.
		 */
		try
		{
			File proxyFile;
			long proxy2Checksum;

			proxyFile = new File(m_configDirPath, "proxy.xml");

			// A missing or unreadable proxy.xml disables proxying outright. The parser's earlier
			// proxy records are left in place but are no longer consulted, because
			// getProxyAddressFor checks the flag first.
			if(proxyFile.exists()&&proxyFile.canRead())
			{
				proxy2Checksum = (new FileChecksum(proxyFile)).getValue();

				// When the file exists but its checksum is unchanged, nothing is reparsed and
				// m_proxyServiceEnabled keeps the value from the earlier load.
				if(m_fcProxy==null ||
					proxy2Checksum!=this.m_fcProxy.longValue())
				{
					this.m_fcProxy = Long.valueOf(proxy2Checksum);

					m_xmlParser.parse(proxyFile);

					this.m_proxyServiceEnabled = true;

					logger.info(new FeatureEnabledFromFileNotice(1073742132,
						"HTTP proxying", "proxy.xml").getCrawlerMessage());
				}
			}
			else
			{
				// There were no proxies found
				this.m_proxyServiceEnabled = false;

				logger.info(new FeatureNotEnabledNotice(1073742132,
					"HTTP proxying", "proxy.xml").getCrawlerMessage());
			}
		}
		catch(WebCrawlerException e)
		{
			// Any parse failure turns proxying off before the error propagates, so a half-read
			// file is never used for lookups.
			this.m_proxyServiceEnabled = false;

			throw e;
		}
		catch(IOException e)
		{
			this.m_proxyServiceEnabled = false;

			throw new ConfigurationException(1073742132, e);
		}

		/*
		 * Form-based authentication services configuration.
		 */
		try
		{
			File fbaFile;
			long fba2Checksum;

			fbaFile = new File(m_configDirPath, "fba.xml");

			if(fbaFile.exists()&&fbaFile.canRead())
			{
				fba2Checksum = (new FileChecksum(fbaFile)).getValue();

				// This has the same rule as proxy.xml. The file is reparsed only on a checksum
				// change, and the FBA flag keeps its earlier value otherwise.
				if((m_fcFBA==null ||
					fba2Checksum!=this.m_fcFBA.longValue()))
				{
					m_fcFBA = Long.valueOf(fba2Checksum);

					m_xmlParser.parse(fbaFile);

					this.m_fbaEnabled = true;

					logger.info(new FeatureEnabledFromFileNotice(1073742132,
						"Form-based authentication", "fba.xml").getCrawlerMessage());
				}
			}
			else
			{
				// There were no FBAs found
				this.m_fbaEnabled = false;

				logger.info(new FeatureNotEnabledNotice(1073742132,
					"Form-based authentication", "fba.xml").getCrawlerMessage());
			}
		}
		catch(WebCrawlerException e)
		{
			// Any parse failure turns FBA off before the error propagates, so getFBAFor returns
			// null afterwards.
			this.m_fbaEnabled = false;

			throw e;
		}
		catch(IOException e)
		{
			this.m_fbaEnabled = false;

			throw new ConfigurationException(1073742132, e);
		}

		/*
		 * Politeness policy loading.
		 */
		try
		{
			File polFile;
			long fcPolChecksum;

			polFile = new File(m_configDirPath, "site_politeness");

			if(polFile.exists()&&polFile.canRead())
			{
				fcPolChecksum = (new FileChecksum(polFile)).getValue();

				if(m_fcPoliteness==null ||
					fcPolChecksum!=this.m_fcPoliteness.longValue())
				{
					this.m_fcPoliteness = Long.valueOf(fcPolChecksum);

					// PolitenessManager loads the file itself. This class only decides when to
					// reload, based on the checksum.
					PolitenessManager.instance().load(polFile);

					logger.info(new FeatureEnabledFromFileNotice(1073742132,
						"Politeness exceptions", "site_politeness").getCrawlerMessage());
				}
			}
			else
			{
				logger.info(new FeatureNotEnabledNotice(1073742132,
					"Politeness exceptions", "site_politeness").getCrawlerMessage());
			}
		}
		catch(Exception e)
		{
			throw new ConfigurationException(1073742132, e);
		}

		/*
		 * Plugin service loading.
		 */
		try
		{
			File plugFile;
			long fcPlugChecksum;

			plugFile = new File(m_configDirPath, "webCrawlerPlugin.xml");

			if(plugFile.exists()&&plugFile.canRead())
			{
				fcPlugChecksum = (new FileChecksum(plugFile)).getValue();

				if(m_fcPlugin==null ||
					fcPlugChecksum!=this.m_fcPlugin.longValue())
				{
					// Plugin configurations are cleared just before reparsing. Without that,
					// entries from the earlier file would remain next to the new ones in the
					// shared parser.
					this.m_fcPlugin = Long.valueOf(fcPlugChecksum);

					// Discard the old plugin config.
					m_xmlParser.setPluginConfigurations(null);

					m_xmlParser.parse(plugFile);

					logger.info(new FeatureEnabledFromFileNotice(1073742132,
						"Plug-ins", "webCrawlerPlugin.xml").getCrawlerMessage());
				}
			}
			else
			{
				// The checksum is forgotten when the file is absent. If the same file reappears
				// later it is parsed again, even though its content matches the last load.
				this.m_fcPlugin = null;

				// Discard the old plugin config.
				m_xmlParser.setPluginConfigurations(null);

				logger.info(new FeatureNotEnabledNotice(1073742132,
					"Plug-ins", "webCrawlerPlugin.xml").getCrawlerMessage());
			}
		}
		catch(Exception e)
		{
			throw new ConfigurationException(1073742132, e);
		}

		/*
		 * Start URLs loading
		 */
		try
		{
			File saFile;
			long fcStartURLsChecksum;

			saFile = new File(m_configDirPath, S_START_URLS_FILE);

			if(saFile.exists()&&saFile.canRead())
			{
				fcStartURLsChecksum = (new FileChecksum(saFile)).getValue();

				if(m_fcStartURLs==null ||
					fcStartURLsChecksum!=this.m_fcStartURLs.longValue())
				{
					this.m_fcStartURLs = Long.valueOf(fcStartURLsChecksum);

					// The seed list is emptied before reloading so that removed lines drop out. If
					// _loadSeedURLs then fails, only the URLs read before the failure remain.
					m_seedURLs.clear();
	
					_loadSeedURLs(saFile);

					// "seed URLs" goes into the changed-parameter set that otfReconfig passes to
					// URLSorter. It is added only when start_urls actually changed.
					_getOTFRParams().add(S_OTFR_SEED_URLS);

					logger.info(new FeatureEnabledFromFileNotice(1073742132,
						"Seed URLs", S_START_URLS_FILE).getCrawlerMessage());
				}
			}
			else
			{
				logger.info(new FeatureNotEnabledNotice(1073742132,
					"Seed URLs", S_START_URLS_FILE).getCrawlerMessage());
			}
		}
		catch(Exception e)
		{
			throw new ConfigurationException(1073742132, e);
		}
	}

	/**
	 * Copies the various input properties from the input properties structure
	 * to the instance's data members.
	 * @throws WebCrawlerException if any of the required properties is missing,
	 * or any property which can't be defaulted, if not provided, is missing.
	 */
	private void _copyPropertiesToMemberData() throws WebCrawlerException
	{
		try
		{
			boolean siApiUsed;

			// Throws ClassCastException or NullPointerException if the "SIAPI_USED" entry is
			// missing or not a Boolean. Neither is caught here or by the PropertiesException
			// handler.
			siApiUsed = ((Boolean)Glob.get("SIAPI_USED")).booleanValue();

			// Most properties may be left unspecified and take a default
			// value; the properties files themselves are required.
			if(!siApiUsed)
				ArgCheck.nonnullState(1073742133, "RDS properties", m_rdsProperties);

			// crawl.properties must have been parsed. A null m_genericProperties stops the whole
			// copy before any setter runs.
			ArgCheck.nonnullState(1073742133, "crawler properties", m_genericProperties);
	
			//
			//  Set member data policy to any properties provided.
			//
	
			_setMaxLinkHops(m_genericProperties.getPropertyAsInt(S_PROP_MAX_LINK_HOPS, s_maxLinkHopsDefault));
			_setAccept(m_genericProperties.getProperty(S_PROP_ACCEPT, s_acceptDefault));
	
			_setBucketThreshold1(m_genericProperties.getPropertyAsInt(S_PROP_BUCKET_THRESHOLD_1,
				s_bucketThreshold1Default));
			_setBucketThreshold2(m_genericProperties.getPropertyAsInt(S_PROP_BUCKET_THRESHOLD_2,
				s_bucketThreshold2Default));
			_setBucketThreshold3(m_genericProperties.getPropertyAsInt(S_PROP_BUCKET_THRESHOLD_3,
				s_bucketThreshold3Default));
			_setBucketTimeout(m_genericProperties.getPropertyAsInt(S_PROP_BUCKET_TIMEOUT,
				s_bucketTimeoutDefault));

			if(siApiUsed)
			{
				WCSessionInfo sessionInfo;

				sessionInfo = WCSessionInfo.instance();

				// On the session-info path, compression is forced off whatever crawl.properties
				// says.
				_setCompressData(false);

				// The crawler ID comes from the session, not from a properties file.
				_setCrawlerID(sessionInfo.getCrawlerID());
			}
			else
			{
				_setCompressData(m_rdsProperties.getPropertyAsBoolean(S_PROP_COMPRESS_DATA, true));

				_setCrawlerID(m_rdsProperties.getProperty(S_PROP_CRAWLER_ID, s_crawlerIDDefault));
			}

			_setCrawlerName(m_genericProperties.getProperty(S_PROP_CRAWLER_NAME, s_crawlerNameDefault));
			_setCrawlRate(m_genericProperties.getPropertyAsInt(S_PROP_CRAWLRATE, s_crawlRateDefault));
	
			if(siApiUsed)
			{
				WCSessionInfo sessionInfo;

				sessionInfo = WCSessionInfo.instance();

				_setDatabaseName(sessionInfo.getDatabaseName());
				// On the session-info path, no database user or password is kept. Both setters
				// store null.
				_setDatabaseUserName(null);
				_setDatabasePassword(null);

				// _setDatabaseSchema throws on a WSN schema name. That aborts the copy before the
				// trace, SSL and limit settings below are applied.
				_setDatabaseSchema(sessionInfo.getSchemaName());
			}
			else
			{
				String databaseName;
				String databasePassword;
				String databaseUserName;
				// One holder array serves all three checks. Each isWSN call fills it before its
				// value is read below.
				String [] wsnCheckArray = new String[1];
	
				// If database name is WSN, choose it from ProductInfo
				if(Strings.isWSN(m_rdsProperties.getProperty(S_PROP_DATABASE_NAME),
					wsnCheckArray))
				{
					try
					{
						// Only a WSN property falls back to ProductInfo. A failure there aborts
						// the load.
						databaseName = ProductInfo.getDBName();
					}
					catch(BaseException e)
					{
						throw new ConfigurationException(1073742133, e);
					}
				}
				else
				{
					databaseName = wsnCheckArray[0];
				}
				_setDatabaseName(databaseName);
	
				// If database password is WSN, choose it from ProductInfo
				if(Strings.isWSN(m_rdsProperties.getProperty(S_PROP_DATABASE_PASSWORD),
					wsnCheckArray))
				{
					try
					{
						// Only a WSN property falls back to ProductInfo, and the result still
						// passes through decryption in _setDatabasePassword.
						databasePassword = ProductInfo.getUserPassword();
					}
					catch(BaseException e)
					{
						throw new ConfigurationException(1073742133, e);
					}
				}
				else
				{
					databasePassword = wsnCheckArray[0];
				}
				_setDatabasePassword(databasePassword);
	
				_setDatabaseSchema(m_rdsProperties.getProperty(S_PROP_DATABASE_SCHEMA));
	
				// If database username is WSN, choose it from ProductInfo
				if(Strings.isWSN(m_rdsProperties.getProperty(S_PROP_DATABASE_USER_NAME),
					wsnCheckArray))
				{
					try
					{
						// Only a WSN property falls back to ProductInfo.
						databaseUserName = ProductInfo.getUserName();
					}
					catch(BaseException e)
					{
						throw new ConfigurationException(1073742133, e);
					}
				}
				else
				{
					databaseUserName = wsnCheckArray[0];
				}
				_setDatabaseUserName(databaseUserName);
			}

			_setTraceMode(m_genericProperties.getProperty(S_PROP_TRACE_MODE, s_traceModeDefault));

            //Set trace level for HTTP Trace. Default is OFF
            _setHttpLogType(m_genericProperties.getProperty(S_PROP_HTTP_LOGTYPE, s_httpLogTypeDefault));
            
			_setAutoCodePageDetect(m_genericProperties.getPropertyAsBoolean(S_PROP_AUTO_CODE_PAGE_DETECT, true));
			_setAutoLanguageDetect(m_genericProperties.getPropertyAsBoolean(S_PROP_AUTO_LANGUAGE_DETECT, true));
			_setCacertsPath(m_genericProperties.getProperty(S_PROP_CACERTS_PATH));
			_setCacertsPassword(m_genericProperties.getProperty(S_PROP_CACERTS_PASSWORD), true);
			_setCookieQualityControl(m_genericProperties.getProperty(S_PROP_COOKIE_QUALITY_CONTROL, s_cookieQualityControlDefaultString));
			_setDefaultCodePage(m_genericProperties.getProperty(S_PROP_DEFAULT_CODE_PAGE, s_defaultCodePageDefault));
			_setDefaultLanguage(m_genericProperties.getProperty(S_PROP_DEFAULT_LANGUAGE, s_defaultLanguageDefault));
			_setDiscoveredURLLimit(m_genericProperties.getPropertyAsInt(S_PROP_DISCOVERED_URL_LIMIT, s_discoveredURLLimitDefault));
			_setValidURLLimit(m_genericProperties.getPropertyAsInt(S_PROP_VALID_URL_LIMIT, s_validURLLimitDefault));
			_setDNSCheckInterval(m_genericProperties.getPropertyAsInt(S_PROP_DNS_CHECK_INTERVAL, s_dnsCheckIntervalDefault));
			_setDNSMaxFailCount(m_genericProperties.getPropertyAsInt(S_PROP_DNS_MAX_FAIL_COUNT, s_dnsMaxFailCountDefault));
			_setDNSRetryInterval(m_genericProperties.getPropertyAsInt(S_PROP_DNS_RETRY_INTERVAL, s_dnsRetryIntervalDefault));
			_setUnrestrictedDominoServers(m_genericProperties.getProperty(S_PROP_UNRESTRICTED_DOMINO_SERVERS));
			_setDominoBaseExcludePattern(m_genericProperties.getProperty(S_PROP_DOMINO_BASE_EXCLUDES));
			_setDominoRelExcludePattern(m_genericProperties.getProperty(S_PROP_DOMINO_REL_EXCLUDES));
			_setExcludePatterns(m_genericProperties.getProperty(S_PROP_EXCLUDE_PATTERNS));
			// _setFrom, unlike most setters, has no fallback. A WSN complaint_email makes ArgCheck
			// throw here, so every setter below this line keeps its previous value and the load
			// fails.
			_setFrom(m_genericProperties.getProperty(S_PROP_FROM));
			_setMaxActiveBuckets(m_genericProperties.getPropertyAsInt(S_PROP_ACTIVE_BUCKETS, s_maxActiveBucketsDefault));
			_setMaxPageSize(m_genericProperties.getPropertyAsInt(S_PROP_MAX_PAGE_SIZE, s_maxPageSizeDefault));
			_setMaxPathDepth(m_genericProperties.getPropertyAsInt(S_PROP_MAX_PATH_DEPTH, s_maxPathDepthDefault));
			_setMaxURLLengthBytes(m_genericProperties.getPropertyAsInt(S_PROP_MAX_URL_LENGTH_BYTES, s_maxURLLengthBytesDefault));
			_setMaxRecentlyCrawledURLs(m_genericProperties.getPropertyAsInt(S_PROP_MAX_RECENTLY_CRAWLED_URLS, s_maxRecentlyCrawledURLsDefault));
			_setMaxRecrawlInterval(m_genericProperties.getPropertyAsInt(S_PROP_MAX_RECRAWL_INTERVAL, s_maxRecrawlIntervalDefault));
			_setMinRecrawlInterval(m_genericProperties.getPropertyAsInt(S_PROP_MIN_RECRAWL_INTERVAL, s_minRecrawlIntervalDefault));
			_setPercentNew(m_genericProperties.getPropertyAsInt(S_PROP_PERCENT_NEW, s_percentNewDefault));
			_setPingInterval(m_genericProperties.getPropertyAsInt(S_PROP_PING_INTERVAL, s_pingIntervalDefault));
			_setPolitenessInterval(m_genericProperties.getPropertyAsInt(S_PROP_POLITENESS_INTERVAL, s_politenessIntervalDefault));
			_setPreferVolatileDivisor(m_genericProperties.getPropertyAsInt(S_PROP_PREFER_VOLATILE_DIVISOR, s_preferVolatileDivisorDefault));
			_setRDSLimit(m_genericProperties.getPropertyAsInt(S_PROP_RDS_LIMIT, s_rdsLimitDefault));
			_setRevisitInterval(m_genericProperties.getPropertyAsInt(S_PROP_REVISIT_INTERVAL, s_revisitIntervalDefault));
			_setRobotsCheckInterval(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_CHECK_INTERVAL, s_robotsCheckIntervalDefault));
			_setRobotsExclusionReturnCode(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_EXCLUSION_RETURN_CODE, s_robotsExclusionReturnCodeDefault));
			_setRobotsMaxFailCount(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_MAX_FAIL_COUNT, s_robotsMaxFailCountDefault));
			// This call must stay after _setMaxPageSize. Both the fallback passed here and the
			// preset inside _setRobotsMaxPageSize read getMaxPageSize(), so moving it earlier
			// would pick up the page size from before this load.
			_setRobotsMaxPageSize(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_MAX_PAGE_SIZE, this.getMaxPageSize()));
			_setRobotsRetryInterval(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_RETRY_INTERVAL, s_robotsRetryIntervalDefault));
			_setRobotsScanIntervalSec(m_genericProperties.getPropertyAsInt(S_PROP_ROBOTS_SCAN_INTERVAL_SEC, s_robotsScanIntervalSecDefault));
			_setGlobalSecurityACLs(m_genericProperties.getProperty(S_PROP_SECURITY_TOKEN_GLOBAL));
			_setSecurityMetaTags(m_genericProperties.getProperty(S_PROP_SECURITY_META_TAGS));
			_setAllCertsOkay(m_genericProperties.getPropertyAsBoolean(S_PROP_ALL_CERTS_OKAY, false));
			_setSelfSignedCertsOkay(m_genericProperties.getPropertyAsBoolean(S_PROP_SELF_SIGNED_OKAY, true));
			// If the property is absent, the default array object itself is stored.
			_setSSLEnabledProtocols(m_genericProperties.getPropertyAsStringArray(S_PROP_SSL_ENABLED_PROTOCOLS, s_sslEnabledProtocolsDefault));
			_setSSLContext(m_genericProperties.getProperty(S_PROP_SSL_CONTEXT, s_sslContextDefault));
			_setSetFBAFails(m_genericProperties.getPropertyAsBoolean(S_PROP_SET_FBA_FAILS, false));
			_setSocketTimeout(m_genericProperties.getPropertyAsInt(S_PROP_SOCKET_TIMEOUT, s_socketTimeoutDefault));
			_setStrictHostnameValidation(m_genericProperties.getPropertyAsBoolean(S_PROP_STRICT_HOSTNAME_VALIDATION, false));
			_setUserAgent(m_genericProperties.getProperty(S_PROP_USER_AGENT, s_userAgentDefault));
			_setWhichDate(m_genericProperties.getProperty(S_PROP_WHICH_DATE, s_whichDateDefaultString));
			_setExpectedURLs(m_genericProperties.getPropertyAsInt(S_PROP_EXPECTED_URLS, s_expectedURLsDefault));
			_setExpectedURLsF1(m_genericProperties.getPropertyAsInt(S_PROP_EXPECTED_URLS_F1, s_expectedURLsF1Default));
			_setExpectedURLsF2(m_genericProperties.getPropertyAsInt(S_PROP_EXPECTED_URLS_F2, s_expectedURLsF2Default));
			_setHostsLimit(m_genericProperties.getPropertyAsInt(S_PROP_HOSTS_LIMIT, s_hostsLimitDefault));
			_setJS0ScanEnabled(m_genericProperties.getPropertyAsBoolean(S_PROP_JS0_SCAN_ENABLED, true));
			_setIncludeResponseHeader(m_genericProperties.getPropertyAsBoolean(S_PROP_INCLUDE_RESPONSE_HEADER, false));
			_setJDBCDrivers(m_genericProperties.getProperty(S_PROP_JDBC_DRIVERS));
			_setJDBCAddURLDrivers(m_genericProperties.getProperty(S_PROP_JDBC_ADDURL_DRIVERS));
			_setJDBCMigrationDrivers(m_genericProperties.getProperty(S_PROP_JDBC_MIGRATION_DRIVERS));
	
			// Negative values fall back to 2 seconds.
			_setURLScanIntervalSec(m_genericProperties.getPropertyAsInt(S_PROP_URL_SCAN_INTERVAL_SEC, s_urlScanIntervalSecDefault));
			// This value is stored without any range check, so negative values pass through.
			_setMaxAutoRedirects(m_genericProperties.getPropertyAsInt(S_PROP_MAX_AUTO_REDIRECTS, s_maxAutoRedirectsDefault));

            // The tracer is told after _setHttpLogType has run, so it always receives the level
            // from this load.
            HTTPTracer.instance().setTraceMode(getHttpLogType());
	
	        _setWeightedCharset(m_genericProperties.getProperty(S_PROP_WEIGHTED_CHARSET));
	        this._setFPFilter(m_genericProperties.getProperty(S_PROR_FOOTPRINT_FILTER));
	        this._setJSSELibrary(m_genericProperties.getProperty(S_PROR_JSSE_LIBRARY));
	        _setParamsTraced(m_genericProperties.getPropertyAsBoolean(S_PROP_TRACE_PARAMS, false));
	        
            _setMemoryModel(m_genericProperties.getProperty(S_PROR_MEMORY_MODEL));
            
            _setPluginSSLCipher(m_genericProperties.getProperty(S_PROR_SSLENC_USED));
            
            _setSeparatorUsedForSecurityTokens(
                m_genericProperties.getPropertyAsBoolean(S_PROP_SECURITY_TOKEN_USE_SEP, true));
            _setSeparatorForSecurityTokensInMetadata(
                m_genericProperties.getProperty(S_PROP_SECURITY_TOKEN_SEP_META));
            
            _setURLFilter(m_genericProperties.getProperty(S_PROR_BLOOM_URL_FILTER));
            
            _setHttpCodesForRemoval(m_genericProperties.getProperty(S_PROR_RETRY_FOR_DELETE));
            // The default applied on load is false, unlike the field's initial value of true.
            _setCrawlOrder(m_genericProperties.getPropertyAsBoolean(S_PROP_CRAWL_ORDER, false));
            _setAddDefaultPortInHost(m_genericProperties.getPropertyAsBoolean(S_PROP_ADD_DEFAULT_PORT_IN_HOST, true));

            _setRobotsIgnore(m_genericProperties.getPropertyAsBoolean(S_PROP_ROBOTS_IGNORE, false));
            
            _setNonHTMLExtensions(m_genericProperties.getProperty(S_PROP_NON_HTML_EXTENSIONS,
                S_DEFAULT_NON_HTML_EXTENSIONS));
            _setPureTextExtensions(m_genericProperties.getProperty(S_PROP_PURE_TEXT_EXTENSIONS,
                S_DEFAULT_PURE_TEXT_EXTENSIONS));

        }
		catch(PropertiesException e)
		{
			// Only PropertiesException is wrapped here. WebCrawlerException thrown by _setFrom,
			// _setDatabaseSchema or the JDBC driver setters passes through unchanged.
			throw new ConfigurationException(1073742133, e);
		}
	}

	/**
	 * Loads the specified file, which is expected to be the
	 * list of start URLs for the current crawl.
	 * @param seedURLsFile File object for reading the seed URLs from, typically
	 * 'start_urls'.
	 */
	private void _loadSeedURLs(File seedURLsFile) throws WebCrawlerException
	{
		String action = "load start_urls";
		BufferedReader dataIn = null;
		InputStreamReader reader = null;
		FileInputStream fileStream = null;

		try
		{
			String nextLine, nextURLString;
			CURL nextURL;

			// The file is read as UTF-8 regardless of the platform encoding.
			dataIn = new BufferedReader(
				reader = new InputStreamReader(
					fileStream = new FileInputStream(seedURLsFile), "UTF-8"));
			nextLine = dataIn.readLine();

			while(nextLine!=null)
			{
				// Lines are trimmed before the blank and '#' checks, so an indented "# x" is still
				// a comment.
				nextURLString = nextLine.trim();
				// Skip empty lines and '#' comment lines.
				if(nextURLString.length()!=0 && nextURLString.charAt(0)!='#')
				{
					nextURL = new CURL(nextURLString);

					// Invalid URLs only produce a warning and are skipped. One bad line does not
					// stop the load.
					if(!nextURL.isValid())
					{
						logger.warn(new InvalidFileContentLineWarning(1073742134,
							"start URL", nextURLString).getCrawlerMessage());
					}
					else
					{
						m_seedURLs.add(nextURL);
					}
				}
				nextLine = dataIn.readLine();
			}
		}
		catch(Throwable e)
		{
			// Any failure, including runtime errors, is reported as a single
			// OperationFailedException. Lines read before the failure stay in the list.
			throw new OperationFailedException(1073742134, action, e);
		}
		finally
		{
			// Closing the reader closes the streams beneath it. The extra closes are harmless, and
			// close errors are ignored so they cannot replace the original failure.
			if(dataIn != null) try	{dataIn.close();} catch(Throwable ignored) {}
			if(reader != null) try	{reader.close();} catch(Throwable ignored) {}
			if(fileStream != null) try	{fileStream.close();} catch(Throwable ignored) {}
		}
	}

	/**
	 * Property name string for Minimum delay, in seconds, between
	 * succesive scans for URL ready to be crawled.
	 */
	public static final String S_PROP_URL_SCAN_INTERVAL_SEC = "url_scan_interval";

	/**
	 * Gets minimum number of seconds between succesive scans of the
	 * URL store for URLs ready to be crawled.
	 * @return minimum delay, in seconds, between succesive scans for
	 * URLs which need to be fetched.
	 */
	public int getURLScanIntervalSec()
	{
		return this.m_urlScanIntervalSec;
	}

	private void _setURLScanIntervalSec(int urlScanIntervalSec)
	{
		try
		{
			ArgCheck.nonnegative(1073742103, "url scan interval", urlScanIntervalSec);
			this.m_urlScanIntervalSec = urlScanIntervalSec;
		}
		catch(WebCrawlerException e)
		{
			logger.error(e.getCrawlerMessage());
			logger.error(new InvalidFileContentLineException(1073742103, S_PROP_URL_SCAN_INTERVAL_SEC, "" + urlScanIntervalSec).getCrawlerMessage());
			this.m_urlScanIntervalSec =s_urlScanIntervalSecDefault;
		}
		_auditlog(S_PROP_URL_SCAN_INTERVAL_SEC + ":" + urlScanIntervalSec, 1073742103);
	}

	/**
	 * Seconds between successive scans of the URL store checking for URLs
	 */
	private int m_urlScanIntervalSec = s_urlScanIntervalSecDefault;

	/**
	 * default for Seconds between successive scans of the URL store checking for URLs
	 */
	private static final int s_urlScanIntervalSecDefault = 2;

	/**
	 * Property name string for number of automatic redirects to follow.
	 */
	public static final String S_PROP_MAX_AUTO_REDIRECTS = "max_auto_redirects";

	/**
	 * Gets the maximum number of Web page automatic redirects.
	 * @return maximum URL automatic redirects
	 */
	public int getMaxAutoRedirects()
	{
		return this.m_maxAutoRedirects;
	}

	private void _setMaxAutoRedirects(int maxAutoRedirects)
	{
		m_maxAutoRedirects = maxAutoRedirects;
		_auditlog(S_PROP_MAX_AUTO_REDIRECTS + ":" + maxAutoRedirects, 0);
	}

	private int m_maxAutoRedirects = s_maxAutoRedirectsDefault;
	private static final int s_maxAutoRedirectsDefault = 0;

	
    /**
     * _auditlog creates a logger message for an audit log event and
     * logs the message to the audit log.
     *
     * @param output The contents of the string to log.
     *
     * @param messageNumber A number that identifies the kind of event.
	 */
	private static void _auditlog(String output, int messageNumber)
	{
		// Every audit entry uses the same second number, and only messageNumber and the text vary.
		// Several settings pass 0.
		Message message =
			new Message(
				messageNumber,
				402654392,
				output);

		logger.audit(message);
	}

	/**
	 * Parser for the proxy, FBA and plugin configuration files.
	 */
	private WCConfigParser m_xmlParser = null;

	/**
	 * Parser for the webcrawler.xml file.
	 */
	private WCConfigFileParser m_xmlConfigParser = null;

	private XMLConfig m_xmlConfig = null;
	
	/**
	 * Property set representation of the RDS Properties file.
	 */
	private ExtendedProperties m_rdsProperties;

	/**
	 * Property set representation of the General Properties file.
	 */
	private ExtendedProperties m_genericProperties;

	/**
	 * Mutex object, intended to prevent property changes during matching ops.
	 */
	private Object m_lock = new Object();
}
