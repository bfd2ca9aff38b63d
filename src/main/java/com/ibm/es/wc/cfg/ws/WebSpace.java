package com.ibm.es.wc.cfg.ws;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.adm.FeatureInitFromFileFailedException;
import com.ibm.es.wc.err.cfg.InvalidFileContentLineException;
import com.ibm.es.wc.filt.FileChecksum;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains the rule set for the web space(s) for this Ant.
 * All spaces are currently handled by one rule set read from one file.
 */
public class WebSpace extends WCRunnableImpl implements WSConstants {

	private static Logger logger = LogManager.instance().getLogger(WebSpace.class);

    public static final String S_AGENT = "WebSpace";

    /**
     * User DataStore names for each potential webspace. These are used in
     * other classes, so they are public.
     */
    public static final String S_LOCAL_NAME = "WSLocal";
    public static final String S_GLOBAL_NAME = "WSGlobal";
    public static final String S_INDEX_NAME = "WSIndex";
    public static final String S_FOLLOW_NAME = "WSFollow";

    /**
     * Set of hashes on URLs that are listed as start URLs
     */
	private HashSet<Hash64> startURLHash;

	/**
	 * Default sense for this space, allow(1) or forbid(-1)
	 */
	private int m_defaultSense;

    /**
     * Type of rules collected by this space: 2 prefix, 3 follow, 4 index
     */
    private int m_reType;

	/**
	 * Path to the configuration directory
	 */
	private String m_configDirPath;

	/**
	 * Name of the file to parse
	 */
	private String m_filename;

	/**
	 * Checksum of last read config file (used to detect updates)
	 **/
	private Long m_fcConfigFile;

    /**
     * @param agentName name of the Ant that uses this webspace,
     * used to fill in the name of the WCRunnableImpl parent class
     * @param defaultSense default sense, allow(1) or deny(-1)
     * @param reType type of rules collected: 2 prefix, 3 follow, 4 index
     * @throws WebCrawlerException
     */
    public WebSpace (String agentName, int defaultSense, int reType)
    throws WebCrawlerException {
        super(agentName);
        m_defaultSense = defaultSense;
        m_reType = reType;
        startURLHash = new HashSet<Hash64>(100);
    }

    /**
     * Test if the provided URL should be collected in this space
     * @param url CURL to scan
     * @return true(1) to collect, false(-1) to not collect
     */
    public boolean isAllowed(CURL url) {
        /**
         * The match handed out by this search finds the first match of the list.
         * match[0], match[1] are modified in the call.
         */
        int[] match = {0, 0};
        // m_aggSense runs in step with m_rePatterns; both are rebuilt together by _postLoad.
        if (_findMatch(url, match)) {
            return (m_aggSense.get(match[0]) == S_RS_ALLOW);
        }
        else {
            return (m_defaultSense == S_RS_ALLOW);
        }
    }

    /**
     * Test if the provided URL should be collected in this space returning
     * more details of the evaluation
     * @param url CURL to scan
     * @return the object with match information
     */
    public URLStatus isAllowedDetail(CURL url) {
        /**
         * The match handed out by this search finds the first match of the list.
         * match[0], match[1] are modified in the call.
         */
        int[] match = {0, 0};
        if (_findMatch(url, match)) {
            Pattern pat = m_rePatterns.get(match[0]);
            int sense = m_aggSense.get(match[0]).intValue();

            /**
             * Now find the text of the match block, 1 to groupCount
             */
            String re = pat.pattern();
            String detail = null;

            // match[1] is a group number, and the nth '(' in the joined pattern is taken as that
            // group's start. The text up to the next ')' is reported as the matching rule's
            // expression.
            int leftIdx = Strings.nthIndexOf(re, '(', match[1]);
            if (leftIdx >= 0 && re.length() > leftIdx + 1) {
                int rightIdx = re.indexOf(')',leftIdx + 1);
                // an empty group gives no detail
                if (rightIdx > leftIdx + 1) {
                    detail = re.substring(leftIdx + 1, rightIdx);
                }
            }

            URLStatus st = new URLStatus(url, sense, detail);
            return st;
        }
        else {
            URLStatus st = new URLStatus(url, m_defaultSense, null);
            return st;
        }
    }

    /**
     * Given a URL, find if/where it matches the list of regular expressions for
     * this space.
     *
     * @param url URL to match
     * @param match result array; element 0 set to the list index, element 1 to the
     * matching group
     * @return true if there is a match, false if there is not
     */
    private boolean _findMatch(CURL url, int[] match) {

        // Patterns are tried in file order, so the first aggregate that matches the whole URL
        // decides; later rules with the opposite sense are never consulted for that URL.
        for (int i=0; i < m_rePatterns.size(); i++) {
            Pattern thisPattern = m_rePatterns.get(i);
            Matcher thisMatch = thisPattern.matcher(url.toString());
            if (thisMatch.matches()) {
                match[0] = i;
                // if there is a match, its one of the groups;
                // the first participating group is taken
                int gnum = 0;
                // Groups are numbered across the joined pattern, so the first participating group
                // identifies which rule in the aggregate matched. This only holds while a rule's
                // own text adds no capturing groups of its own.
                for (int g=1; g <= thisMatch.groupCount(); g++) {
                    if (thisMatch.start(g) >= 0) {
                        gnum = g;
                        break;
                    }
                }
                match[1] = gnum;
                return true;
            }
        }

        return false;
    }

    /**
     * Test if the connection to the provided Inet4/6Address should be allowed
     * in this space.
     *
     * @param addr IPv4/IPv6 address object
     * @return true if the address passes the rules, false if it does not
     */
    public boolean isAllowed(InetAddress addr) {
        /**
         * Using the network byte array
         */
        byte[] naddr = addr.getAddress();

        for (int i=0; i < m_addressRules.size(); i++) {
            AddressRule rule = m_addressRules.get(i);
            int status = rule.test(naddr);

            // Each rule returns 1 (allow), -1 (forbid) or 0 (no opinion); the first nonzero result
            // decides.
            if (status != 0) {
                return (status == 1);
            }
        }

        // no match, the default is returned
        return (m_defaultSense == S_RS_ALLOW);
    }

    /**
     * Test if the connection to the provided Inet4/6Address should be allowed
     * in this space. Details are returned in a URLStatus object.
     *
     * @param addr IPv4/IPv6 address object
     * @return status object: if there is no match, the rule text is null
     */
    public URLStatus isAllowedDetail(InetAddress addr) {
        /**
         * Using the network byte array
         */
        byte[] naddr = addr.getAddress();

        for (int i=0; i < m_addressRules.size(); i++) {
            AddressRule rule = m_addressRules.get(i);
            int status = rule.test(naddr);

            if (status != 0) {
                URLStatus st = new URLStatus(null, status, rule.toString());
                return st;
            }
        }

        // no match, the default is returned w/o details
        URLStatus st = new URLStatus(null, m_defaultSense, null);
        return st;
    }

    /**
     * Test if provided Bucket can be used in this space from a host perspective
     *
     * @param bkt bucket to scan
     * @return true to allow, false to not allow
     */
    public boolean isAllowed(Bucket bkt) {
        Integer prot = bkt.getProtocolNumber();
        Integer port = bkt.getPort();

        for (int i=0; i < m_domainRules.size(); i++) {
            DomainRule rule = m_domainRules.get(i);
            int status = rule.test(prot, bkt.getHostname(), port);

            if (status != 0) {
                return (status == 1);
            }
        }

        // no match, the default is returned
        return (m_defaultSense == S_RS_ALLOW);
    }

    /**
     * Test if provided Bucket can be used in this space from a host perspective
     * Details are returned in a URLStatus object.
     *
     * @param bkt bucket to scan
     * @return status object: if there is no match, the rule text is null
     */
    public URLStatus isAllowedDetail(Bucket bkt) {
        Integer prot = bkt.getProtocolNumber();
        Integer port = bkt.getPort();

        for (int i=0; i < m_domainRules.size(); i++) {
            DomainRule rule = m_domainRules.get(i);
            int status = rule.test(prot, bkt.getHostname(), port);

            if (status != 0) {
                URLStatus st = new URLStatus(null, status, rule.toString());
                return st;
            }
        }

        // no match, the default is returned w/o details
        URLStatus st = new URLStatus(null, m_defaultSense, null);
        return st;

    }

    /**
     * Test if the provided URL should be excluded from content analysis
     * @param url CURL to scan
     * @return true to exclude, false to include
     */
    public boolean isExcluded(CURL url) {
        // Check for global exclude pattern
        if (m_excludePattern == null) {
            return false;
        }
        Matcher exclMatch = m_excludePattern.matcher(url.toString());
        return exclMatch.matches();
    }

    /**
     * Define the configuration directory and configuration file that hold
     * the rules of this webspace.
     *
     * @param cfgDirName configuration directory
     * @param filename file name of the rules file
     */
    public void configure(String cfgDirName, String filename) {
        m_configDirPath = cfgDirName;
        m_filename = filename;
    }

    /**
     * Initializes the exclude pattern and loads the rules from the configured
     * file.
     *
     * @throws Exception
     */
    @Override
    public void _clientInit()
    throws Exception {
        _initExcludePattern(Config.instance().getExcludePatterns());

        // The rules file path is built from configure(); that method must be called before this
        // one.
        _load(m_configDirPath + File.separator + m_filename);
        _postLoad();
    }

    /**
     * On-the-fly reconfiguration to reload the exclude pattern and the data
     * from the webspace configuration file.
     *
     * @throws Exception
     */
    public void otfReconfig()
    throws Exception {
        _initExcludePattern(Config.instance().getExcludePatterns());

        _load(m_configDirPath + File.separator + m_filename);
        _postLoad();
    }


    /**
     * Using this method to initialize for test
     *
     * @throws Exception
     */
    public void testInit(String rules, String excludePattern)
    throws Exception {
        _initExcludePattern(excludePattern);

        if (rules != null && rules.length() > 0) {
            /**
             * Form the pattern of 1 or more line breaks
             */
            String[] vals = rules.split("[\r\n]+");
            // Line breaks of any kind, including runs of them, split the rules. Comment lines are
            // not filtered here, unlike in _load.
            _load2(vals);
        }

        _postLoad();
    }


    /**
     * Setup the regular expressions for later comparing to URLs.
     * The file is only read again when its checksum changed.
     * @param fileName path to the file with rules
     */
    private void _load(String fileName)
    throws WebCrawlerException {

        FileReader rdr = null;
        BufferedReader brdr = null;
        String inLine;
        ArrayList<String> listLines = null;

        try {
            // test config file changes
            FileChecksum fcs = new FileChecksum(new File(fileName));
            long checksum = fcs.getValue();

            // The rules are only reparsed when the file checksum changes. An unchanged file leaves
            // the current rules and patterns in place, and _postLoad then rebuilds the same
            // patterns from them.
            if (m_fcConfigFile == null || checksum != m_fcConfigFile.longValue()) {
                m_fcConfigFile = Long.valueOf(checksum);
                listLines = new ArrayList<String>();

                rdr = new FileReader(fileName);
                brdr = new BufferedReader(rdr);
                while ((inLine=brdr.readLine()) != null) {
                    String ms = inLine.trim();
                    // Blank lines and lines starting with '#' are skipped; remaining lines are
                    // trimmed before parsing.
                    if (ms.length()==0 || ms.charAt(0)=='#') {
                        continue;
                    }
                    listLines.add(ms);
                }

                String[] vals = listLines.toArray(new String[listLines.size()]);
                _load2(vals);
            }
        }
        catch (IOException ioe) {
            throw new FeatureInitFromFileFailedException(
                1073742247,
                S_AGENT,
                fileName,
                ioe);
        }
        finally {
            if (brdr != null) {
                try {
                    brdr.close();
                }
                catch (Exception e) {}
            }
            if (rdr != null) {
                try {
                    rdr.close();
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Parses rule lines of the form "sense type value" and replaces the
     * current domain, address and prefix rules with them.
     */
    private void _load2(String[] lines)
    throws WebCrawlerException {

        // An empty rule list leaves the previous domain, address and prefix rules untouched
        // instead of clearing them.
        if (lines != null && lines.length != 0) {

            String[] parts = null;

            // All three lists are cleared before parsing, so a line that throws part way through
            // leaves only the rules read before it.
            m_domainRules.clear();
            m_addressRules.clear();
            m_prefixRules.clear();

            for (int i=0; i < lines.length; i++) {
                String line = lines[i];
                int sense = S_RS_NEITHER;

                // sense: allow | forbid
                // type:  domain | address | prefix | follow | index
                // e.g. "allow prefix prot://host:port/[dirs/]file|*"

                /**
                 * First, test if we understand the sense of this line
                 */
                parts = line.split("[ \t]+",-1);

                parts[0] = parts[0].toLowerCase().trim();
                if (parts[0].equals("allow")) {
                    sense = S_RS_ALLOW;
                }
                else if (parts[0].equals("forbid")) {
                    sense = S_RS_FORBID;
                }
                else {
                    InvalidFileContentLineException ex =
                        new InvalidFileContentLineException(
                            1073742248,
                            S_AGENT,
                            line);

                    /**
                     * Set the ant status since it will persist further
                     * down the line.
                     */
                    Ant.instance().getAntStatus().addMessageStatus(ex);
                    throw ex;
                }

                /**
                 * Second, check the type of the rule
                 */
                parts[1] = parts[1].toLowerCase().trim();
                if (!parts[1].equals("address")) {
                    parts[2] = _normalizeHostForPath(parts[2]);
                }

                if (parts[1].equals("domain")) {
                    DomainRule dr = new DomainRule(sense, parts, line);
                    m_domainRules.add(dr);
                }
                else if (parts[1].equals("address")) {
                    AddressRule ar = new AddressRule(sense, parts, line);
                    m_addressRules.add(ar);
                }
                else if (parts[1].equals("prefix")) {
                    // Each space keeps only prefix rules of its own type (2 prefix, 3 follow, 4
                    // index). Lines of other rule types are parsed but dropped.
                    if (m_reType == S_RT_PREFIX) {
                        PrefixRule pr = new PrefixRule(sense, parts, line);
                        m_prefixRules.add(pr);
                    }
                }
                else if (parts[1].equals("follow")) {
                    if (m_reType == S_RT_FOLLOW) {
                        PrefixRule pr = new PrefixRule(sense, parts, line);
                        m_prefixRules.add(pr);
                    }
                }
                else if (parts[1].equals("index")) {
                    if (m_reType == S_RT_INDEX) {
                        PrefixRule pr = new PrefixRule(sense, parts, line);
                        m_prefixRules.add(pr);
                    }
                }
                else {
                    InvalidFileContentLineException ex =
                        new InvalidFileContentLineException(
                            1073742248,
                            S_AGENT,
                            line);

                    /**
                     * Set the ant status since it will persist further
                     * down the line.
                     */
                    Ant.instance().getAntStatus().addMessageStatus(ex);
                    throw ex;
                }
            }

        }
    }

    private void _postLoad() {
        /**
         * Do this each time the prefix list is rebuilt.
         * Consecutive prefix rules with the same sense are joined into one
         * "(re1)|(re2)|(re3)" pattern, and the sense of each joined pattern
         * is kept in a parallel list.  The groups allow the regular
         * expression that did the match to be isolated.
         */
        int currentSense = 0;
        m_reAggregates.clear();
        m_rePatterns.clear();
        m_aggSense.clear();

        for (int i=0; i < m_prefixRules.size();) {
            StringBuffer patSB = new StringBuffer();
            int rnum = 0;

            // Rules are grouped in file order: a group runs from i until the first rule whose
            // sense differs. rnum counts the rules taken, so i advances past the whole group.
            // Three rules allow, allow, forbid give two patterns: "(a)|(b)" with sense 1 and "(c)"
            // with sense -1.
            for (int j=i; j < m_prefixRules.size(); j++, rnum++) {
                PrefixRule rule = m_prefixRules.get(j);
                if (j == i) {
                    currentSense = rule.getSense();
                }
                else if (rule.getSense() != currentSense) {
                    break;
                }
                if (j > i) {
                    patSB.append("|");
                }
                patSB.append("("+rule.getREText()+")");
            }

            if (patSB.length() > 0) {
                m_reAggregates.add(patSB.toString());
                m_aggSense.add(Integer.valueOf(currentSense));
                m_rePatterns.add(Pattern.compile(patSB.toString()));
            }
            // move on to the next set of rules
            i += rnum;
        }
    }

    private ArrayList<String> m_reAggregates = new ArrayList<String>();
    private ArrayList<Pattern> m_rePatterns = new ArrayList<Pattern>();
    private ArrayList<Integer> m_aggSense = new ArrayList<Integer>();

    /**
     * URLs with extensions or patterns that match the excludePattern
     * will be rejected from further content and link analysis
     */
    private Pattern m_excludePattern;

    /**
     * Convert descriptive, user-supplied regular expression
     * into an "exclude" regular expression
     */
    void _initExcludePattern(String re) {
        // Without a supplied expression there is no exclude pattern
        if (re != null) {
            // The supplied alternatives are wrapped so that they only have to match at the end of
            // the URL. For example "\\.jpg|\\.gif" becomes ".*(\\.jpg|\\.gif)$".
            String pat = ".*(" + re + ")$";
            // Construct regular expression from supplied string
            // Make the regex case insensitive
            m_excludePattern = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);

        } else {
            // No exclude pattern; set to NULL
            m_excludePattern = null;
        }

    }

    /**
     * Each list is defined separately for each rule type.
     */
    private ArrayList<DomainRule> m_domainRules = new ArrayList<DomainRule>();

    private ArrayList<AddressRule> m_addressRules = new ArrayList<AddressRule>();

    private ArrayList<PrefixRule> m_prefixRules = new ArrayList<PrefixRule>();

    /**
     * Class to convey details of a result
     */
    public static class URLStatus {
        private CURL m_url;
        private int m_status;
        private String m_rule;

        public URLStatus(CURL url, int status, String rule) {
            m_url = url;
            m_status = status;
            m_rule = rule;
        }

        public CURL getURL() {
            return m_url;
        }

        public int getStatus() {
            return m_status;
        }

        public String getRule() {
            return m_rule;
        }
    }

    /**
     * Takes the text of a file named "robots.txt" as returned from a GET, and
     * translates them into internal rules, using the configured user agent.
     *
     * @param rules the raw text of a robots.txt file
     * @return representation of the disallow/allow list
     * @throws WebCrawlerException if the user agent doesn't appear
     */
    public RobotsRules parseRobotsTxt(String rules)
    throws WebCrawlerException {
        return parseRobotsTxt(rules, Config.instance().getUserAgent());
    }

    /**
     * Takes the text of a file named "robots.txt" as returned from a GET, and
     * translates them into internal rules.  A block for the given user agent
     * is preferred over a "*" block.
     *
     * @param rules the raw text of a robots.txt file
     * @param username user agent name whose specific rules are wanted
     * @return representation of the disallow/allow list, null for empty text
     * @throws WebCrawlerException
     */
    public RobotsRules parseRobotsTxt(String rules, String username)
    throws WebCrawlerException {
        if (rules == null || rules.length() == 0) {
            return null;
        }
        
        boolean found = false;
        StringReader rdr = new StringReader(rules);
        BufferedReader brdr = new BufferedReader(rdr);
        LinkedList<String> ruleLines = null;

        String line = _nextRealLine(brdr);

        boolean collectingRules = false;
        boolean collectingAgentRules = false;
        boolean inAgentHeader = false;

        while (line != null) {
            /**
             * Lower it, "user-agent", then ":", then exact match
             */
            String aline = line.toLowerCase();
            if (aline.startsWith("user-agent")) {
                found = true;

                /**
                 * When the next user-agent block starts after the rules
                 * specific to our agent were collected, we're done.
                 */
                if (collectingRules && collectingAgentRules && !inAgentHeader) {
                    break;
                }

                if (!inAgentHeader) {
                    collectingRules = false;
                    collectingAgentRules = false;
                }

                int index = aline.indexOf(':');
                if (index >= 0) {
                    aline = aline.substring(index+1).trim();
                    if (aline != null && aline.length() != 0) {
                        if (aline.charAt(0) == '*' && !collectingRules) {
                            // A new list is started for each matching block, which drops the rules
                            // of an earlier block.
                            ruleLines = new LinkedList<String>();
                            collectingRules = true;
                            collectingAgentRules = false;
                        }
                        else if (aline.equalsIgnoreCase(username)) {
                            ruleLines = new LinkedList<String>();
                            collectingRules = true;
                            collectingAgentRules = true;
                        }
                    }
                }
            }

            else if (collectingRules) {
                ruleLines.add(line);
            }

            inAgentHeader = line.toLowerCase().startsWith("user-agent");
            line = _nextRealLine(brdr);
        }

        // Text with no user-agent line at all is reported differently from text where no block
        // applies to this agent.
        if (!found) {
            Message msg = new Message(1073742255, 67113794);
            throw new RobotsRuleException(msg);
        }
        else if (ruleLines == null || ruleLines.size() == 0) {
            throw new GenericException(
                1073742255,
                "No applicable user agent found in robots.txt");
        }

        RobotsRules robotsRules = new RobotsRules();
        // An invalid rule clears everything collected before it, so only the valid rules after the
        // last bad line are kept.
        while (ruleLines.size() > 0) {
            String rule = ruleLines.removeFirst();
            try {
                RobotsRule rRule = new RobotsRule(rule);
                robotsRules.addRule(rRule);
            }
            // an invalid rule discards the rules collected so far
            catch (WebCrawlerException wce) {
				logger.error(wce.getCrawlerMessage());
                robotsRules.clear();
            }
        }

        if (robotsRules.size() == 0) {
            throw new GenericException(1073742255,
                "No valid rules after parsing robots.txt");
        }

        return robotsRules;
    }

    /**
     * Gets the next trimmed, non-comment line from the BufferedReader.
     *
     * @param brdr BufferedReader over robots.txt text
     * @return next line found, null at the end or on a read error
     */
    private String _nextRealLine(BufferedReader brdr) {
        String val = null;
        try {
            // Trimmed blank lines and '#' comment lines are skipped; a read error is treated as
            // the end of the text.
            do {
                val = brdr.readLine();
                if (val == null) {
                    return null;
                }
                val = val.trim();
            } while (val.length() == 0 || val.charAt(0) == '#');
        }
        catch (IOException ioe) {
            return null;
        }

        return val;
    }

    /**
     * Takes an array of RobotsRule objects and compares them each to the
     * provided CURL to see whether it matches a disallow.
     *
     * @param rules ordered array of RobotsRule (disallow/allow)
     * @param curl CURL (href)
     * @return true if the first matching rule disallows the CURL
     */
    public boolean robotsExcludes(RobotsRule[] rules, CURL curl) {
        if (curl == null) {
            return false;
        }

        int rl = (rules == null) ? 0 : rules.length;
        for (int i=0; i < rl; i++) {
            int res = rules[i].test(curl);
            // The first rule with a nonzero result decides, -1 meaning disallow; no match allows
            // the URL.
            if (res != 0) {
                return (res == -1);
            }
        }

        return false;
    }

    /**
     * Check to see if the provided URL exists in the set of start URLs.
     *
     * @param url used to get Hash64 to check against Set of given URLs
     * @return true if they were given as starting points, false otherwise
     */
    public boolean isStartURL(CURL url) {
        return (startURLHash.contains(url.getURLHash()));
    }

    /**
     * Incrementally add hashed URL to the start set; these are never
     * removed.  Used as a component of the isStartURL method.
     *
     * @param url start URL
     */
    public void addStartURLHash(CURL url) {
        // Only hashes are stored, so isStartURL compares hashes rather than URL text.
        Hash64 hash = url.getURLHash();
        startURLHash.add(hash);
    }

	/**
	 * Removes leading zeros from the elements of a literal IPv6 (in brackets)
	 * or IPv4 host in the given path; other paths are returned unchanged.
	 */
	private String _normalizeHostForPath(String path) {
		StringBuffer buff = new StringBuffer();

		/**
		 *IPv6 addresses require a slightly different translation
		 */
		if(path.indexOf("[")>-1){
			int hostStartIdx = path.indexOf("[")+1;
			int hostEndIdx = path.indexOf("]");
			// A "]" before the "[" (or none at all) means the host cannot be isolated, so the path
			// is kept as given.
			if(hostEndIdx < hostStartIdx){
				return path;
			}
			buff.append(path.substring(0,hostStartIdx));
			String host = path.substring(hostStartIdx,hostEndIdx);
			int colonCount = 0;
			for(int i=0; i < host.length(); i++){
				if(host.charAt(i)==':'){
					colonCount++;
				}
			}
			int hdx = host.indexOf("::");
			if(hdx>-1){
				StringBuffer expandTheLone = new StringBuffer();
				/**
				 *Patch the beginning of the string
				 */
				if(hdx==0){
					expandTheLone.append("0");
				}
				expandTheLone.append(host.substring(0,hdx));
				/**
				 *Expand the double colon construct
				 */
				for(int i=0; i<8-colonCount; i++){
					expandTheLone.append(":0");
				}
				expandTheLone.append(":");
				/**
				 *Patch the end of the string
				 */
				if(hdx==host.length()-2){
					expandTheLone.append("0");
				}
				else{
					expandTheLone.append(host.substring(hdx+2));
				}
				host = expandTheLone.toString();
			}

			/**
			 *Setup parsing cursors over the hostname
			 */
			int starti=0;
			int curi=0;
			int nxti=host.indexOf(':');
			StringBuffer ns= new StringBuffer();

			while (true) {
				/**
				 *advance the current cursor to remove leading zeros
				 */
				while(curi<(nxti-1) && host.charAt(curi)=='0'){
					curi++;
				}

				/**
				 *pull unique elements between the ':' characters
				 */
				if(nxti==host.length())	{// hop out of here on the last element
					ns.append(host.substring(curi,nxti));
					break;
				}
				else{
					ns.append(host.substring(curi,nxti+1));
				}

				starti = nxti+1;
				curi = starti;
				nxti=host.indexOf(':',curi);
				if(nxti == -1){
					nxti = host.length();
				}
			}

			buff.append(ns);
			buff.append(path.substring(hostEndIdx,path.length()));
			return buff.toString();
		}
		// Without "://" the host is taken to start at index 0. It ends at the first ':' (port) or
		// else the first '/', or else at the end of the path.
		int hostStartIdx =  path.indexOf("://");
		if(hostStartIdx ==-1){
			hostStartIdx=0;//failover
		}
		else{
			hostStartIdx+=3;
		}

		int hostEndIdx = path.indexOf(':',hostStartIdx);
		if(hostEndIdx == -1){
			hostEndIdx = path.indexOf('/',hostStartIdx);
			if(hostEndIdx==-1){
				hostEndIdx=path.length();
			}
		}
		if(hostEndIdx<hostStartIdx){
			return path;
		}
		buff.append(path.substring(0,hostStartIdx));		// Append the first part of the path up to the start of the hostname
		String host = path.substring(hostStartIdx,hostEndIdx);	// Isolate the hostname portion of the URL
		int periodPos = host.lastIndexOf('.');
		if(periodPos==-1 || periodPos>host.length()-1){
			return path;
		}

		// If the top-level part of the hostname contains any characters
		// other than digits, we can't evaluate the hostname as an IPv4
		// address
		for(int i=periodPos+1; i<host.length(); i++){
			if( !(host.charAt(i)=='*' || host.charAt(i)>='0') || !(host.charAt(i)=='*' || host.charAt(i)<='9') ) {
				return path;
			}
		}

		// Examine the IPv4 hostname and remove leading zeros
		StringBuffer sb = new StringBuffer();
		int startIdx = 0;
		int stopIdx = host.indexOf('.');
		while(true){
			for(int i=startIdx; i<=stopIdx; i++) {
				if(host.charAt(i)=='0' && i<stopIdx && host.charAt(i+1)!='.') {
					continue;
				}
				sb.append(host.substring(i,stopIdx+1));
				break;
			}
			// We've reached the end of the hostname
			if(stopIdx==host.length()-1){
				buff.append(sb);
				buff.append(path.substring(hostEndIdx,path.length()));
				return buff.toString();
			}

			// Adjust the start and stop indices to capture the next token
			startIdx = stopIdx + 1;
			stopIdx = host.indexOf('.',startIdx);
			if(stopIdx==-1){
				stopIdx = host.length()-1;
			}
		}
	}

    /**
     * Simple testing of prefix, follow and index spaces.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        try {
            WebSpace space = new WebSpace("test", S_RS_ALLOW, S_RT_PREFIX);
            space._initExcludePattern("\\.jpg|\\.gif");
            space._load2(s_testLines);
            space._postLoad();

			// Create an index-style WebSpace with the same rules
			WebSpace space1 = new WebSpace("test", S_RS_ALLOW, S_RT_INDEX);
			space1._load2(s_testLines);
			space1._postLoad();

			// Create a follow-style WebSpace with the same rules
			WebSpace space2 = new WebSpace("test", S_RS_ALLOW, S_RT_FOLLOW);
			space2._load2(s_testLines);
			space2._postLoad();

            for (int i=0; i < s_testURLs.length; i++) {
                CURL url = new CURL(s_testURLs[i]);
                System.out.println(
                    "Is "+url+" (prefix) allowed? "+
                    (space.isAllowed(url) ? "yes" : "no"));

                System.out.println(
                    "Is "+url+" (follow) allowed? "+
					(space2.isAllowed(url) ? "yes" : "no"));

				System.out.println(
					"Is "+url+" (index) allowed? "+
					(space1.isAllowed(url) ? "yes" : "no"));

                URLStatus ret = space.isAllowedDetail(url);
                System.out.print("Detail "+url+":     ");
                System.out.print((ret.getStatus() == 1 ? "yes": "no"));
                System.out.println(" "+ret.getRule());

                System.out.println(
                    "Is "+url+" excluded? "+
                    (space.isExcluded(url) ? "yes" : "no"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String s_testLines[] = {
        "allow prefix http://www.site.example/",
        "allow prefix http://www.site.example/urlpathA/text.*",
        "forbid prefix http://www.site.example/*",
    };

    private static final String s_testURLs[] = {
        "http://www.site.example/urlpathB/",
        "http://www.site.example/urlpathB",
        "http://www.site.example/urlpathA/text.html",
        "http://www.site.example/urlpathA/text.jpg",
    };
}
