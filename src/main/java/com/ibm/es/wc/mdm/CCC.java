package com.ibm.es.wc.mdm;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ConfigurationParseFailedException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.th.WCRunnableImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class gets data from the ward manager when it receives a URL and/or its doc content, to identify the country/region of that URL and/or its doc content
 */
public class CCC extends WCRunnableImpl
{

	// Singleton Requirements
  public static CCC instance() throws WebCrawlerException
  {
    // Creation is locked so that concurrent first calls build only one instance.
    synchronized(s_instanceLock)
    {
      if (s_instance == null)
      {
      	s_instance = new CCC();
      }
    }
    return s_instance;
  }
  protected CCC() throws WebCrawlerException
  {
    super("CCC");
  }

  private static CCC s_instance = null;
  private static Object s_instanceLock = new Object();

  private static final String s_agent = "CCC";

  public void configure(String configDirPath)
  {
  	m_configDirPath = configDirPath;
  }


	/*
	 * Initializes the client, and sets the m_enabled member to true or false if the client
	 * is to be used.
	 */
	public void _clientInit() throws Exception
	{
		// Open the ini file within the ward's profile dir
		File iniFile = new File(m_configDirPath, "ccc.ini");
		if (iniFile.canRead())
			load(iniFile);
		// The client is enabled only if at least one valid entry was loaded; a missing or
		// unreadable file leaves it disabled.
		m_enabled = m_ccTable.size() > 0;
	}

	/**
	 * Allows testing by the ward to see if the ward wants to send the data (URL) to this class and expect a region code.
	 */
	public boolean isEnabled()
	{
		return m_enabled;
	}
	private boolean m_enabled = false;

	/**
	 * Gets the data from this URL which this object determines should be stored with the URL.
	 *
	 * @return NULL if no known country code is found; otherwise {country code, region code, look-in-doc flag},
	 *         with null codes if no matching entry permits looking in the URL
	 */
	public Object[] getURLData(CURL curl)
	{
		if (curl == null)
			return null;
		// Retrieve the first /[cc]/ substring.
		Matcher matcher = s_cc.matcher(curl.getServerLocalPart());
    int end = -1;
    String cctld = null;
    String region = null;
    boolean lookInDoc = false;
    CCEntry cce = null;
    CCEntry cce2 = null;
    // Each search starts one character after the previous match's end, not at it. In "/us/uk/" the
    // shared slash is then skipped, so "/uk/" is not found.
    while (matcher.find(end+1))
    {
      end = matcher.end();
      String cc = matcher.group().substring(1,3); // retrieve the cc tld
      cce = m_ccTable.get(cc.toLowerCase());
      // The first code whose entry permits URL lookup wins. Otherwise the first known code is
      // remembered only for its look-in-doc flag.
      if (cce != null)
      	if (cce.m_lookInURL)
      	{
      		cctld = cce.m_countryCode;
      		region = cce.m_regionCode;
      		lookInDoc = cce.m_lookInDoc;
      		break;
      	}
      	else if (cce2 == null)
      		cce2 = cce;
    }
    // Region is never null for a stored entry, so this branch means a URL-permitted match was
    // found.
    if (region != null)
    	return new Object[] {cctld, region, lookInDoc};
    else if (cce2 != null)
    {
  		return new Object[] {null, null, cce2.m_lookInDoc};
    }
    else
    	return null; // none retrieved
	}

	/*
	 * Retrieves the region from the input string[] of countrycode values.  This method will
	 * return null if no value was found.
	 * @param String[] doccc -- this string contains country code renderings last found in this document.
	 */
	public String getRegion(String[] doccc)
	{
		if (doccc ==null)
			return null;
		if (doccc.length == 0)
			return null;
		// The set removes duplicate regions, and its iteration order is unspecified. For example,
		// codes mapping to "EU" and "NA" may give "NA,EU".
		HashSet<String> h = new HashSet<String>();
		for (int i=0; i<doccc.length; i++)
		{
			// A null element here throws a NullPointerException.
			String cc2 = doccc[i].trim();
			if (cc2.length() == 0)
				continue;
			CCEntry cce = m_ccTable.get(cc2.toLowerCase());
			if (cce != null)
				h.add(cce.m_regionCode);
		}
		if (h.size() == 0)
			return null;
		StringBuffer s = new StringBuffer();
		for (Iterator<String> i = h.iterator(); i.hasNext(); ) {
			if (s.length() > 0)
				s.append(",");
			s.append(i.next());
		}
		return s.toString();

	}

	private static Pattern s_cc = Pattern.compile("/[a-zA-Z][a-zA-Z]/");

	public void load(File config)
	{
		if( config != null && config.canRead() )
		{
			BufferedReader read = null;
			FileReader fr = null;
			try
			{
				read = new BufferedReader( fr = new FileReader( config ) );
				String line = read.readLine();
				//Read data into m_ccTable table
				while( line != null )
				{
					line = line.trim();
					if( line.length() == 0 || line.charAt(0) == '#' )
					{
						line = read.readLine();
						continue;
					}
					// Lines formatted:
					// <country code> , <region code> , <look in URL permit> , <look in doc content permit> 
					String[] fields = line.split(", ", -1 );
					if (fields != null && fields.length >= 2)
					{
            String cc2 = fields[0].trim(); 
            String region = fields[1].trim(); 
            String sUrl = (fields.length > 2) ? fields[2].trim() : "";
            String sDoc = (fields.length > 3) ? fields[3].trim() : "";
            boolean lookInUrl = true;
            boolean lookInDoc = true;
            if (cc2 == null || cc2.length() == 0 || region == null || region.length() == 0)
            {
            	line = read.readLine();
            	continue;
            }
            // Any value other than "no" (case-insensitive), or an absent value, grants the
            // permission.
            if (sUrl != null && sUrl.length() > 0)
            	lookInUrl = !sUrl.equalsIgnoreCase("no");
            if (sDoc != null && sDoc.length() > 0)
            	lookInDoc = !sDoc.equalsIgnoreCase("no");            	            
            // Keys are lower-cased so lookups ignore case. A later line for the same code replaces
            // an earlier one.
            m_ccTable.put(cc2.toLowerCase(), new CCEntry(cc2,region, lookInUrl, lookInDoc));
					}
					line = read.readLine(); // move onto next line
				}
			}catch( Exception e )
			{
				// Problem parsing configuration file:
        logger.error(new ConfigurationParseFailedException(1073743050, e, config.getPath()).getCrawlerMessage());
      } finally {
      	if (read != null)
      		try {
      			read.close();
      		} catch (Exception e2) {}
      	// Closing the BufferedReader already closes the FileReader; the second close is harmless.
      	if (fr != null)
      		try {
      			fr.close();
      		} catch (Exception e2) {}
      }
		}
	}

	// Class to store ccc values
	private static class CCEntry
	{
		public String m_countryCode;
		public String m_regionCode;
		public boolean m_lookInURL;
		public boolean m_lookInDoc;

		public CCEntry(String cc, String region, boolean lookInUrl, boolean lookInDoc)
		{
			m_countryCode = cc;			m_regionCode = region;			m_lookInURL = lookInUrl; m_lookInDoc = lookInDoc;
		}
	}
	private HashMap<String,CCEntry> m_ccTable = new HashMap<String,CCEntry>();
	private String m_configDirPath;

	private static Logger logger = LogManager.instance().getLogger(CCC.class);
}
