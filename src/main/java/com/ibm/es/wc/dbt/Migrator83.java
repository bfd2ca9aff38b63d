/*
 * Upgrades a crawler database to a new table layout: it creates the bucket, url, ipv4, ipv6 and
 * robots tables, copies each usable crawldatarecs row into url, and inserts each URL's host into
 * bucket once per run. When the destructive flag is set, it then drops the superseded tables.
 * migrate() is the entry point: it calls _init() to pick a logger and open one connection through
 * the shared connection manager. It skips everything when the database or schema name is blank or
 * the bucket table already exists. All SQL runs on the single connection m_dbc through
 * _execUpdate(), _tableExists() or the statements in _migrateCDR2URLTable(), and failures are
 * wrapped in OperationFailedException tagged with one of the S_ constants; release() closes the
 * connection afterwards.
 */
package com.ibm.es.wc.dbt;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.db.DBConfig;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.err.adm.OpSkipNotice;
import com.ibm.es.wc.err.adm.OpStartNotice;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.util.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Database Table Migration tool for migrating to ES 8.3 schema
 * 
 */
public class Migrator83 {
    /**
     * Constructor
     * 
     * @param _dcfg provides database configuration
     * @param _destructive true to drop previous schema
     */
    public Migrator83(final DBConfig _dcfg, final boolean _destructive) {
        // The constructor always sets the config name to s_agent, so _createDBConnection() takes
        // its two-argument branch, using the same name under which _checkDBConnectionManager()
        // registers m_dbConfig.
        m_dbConfig = _dcfg;
        m_dbConfigName = s_agent;
        m_destructive = _destructive;
    }//Migrator83()

    /**
     * Initialize logger, connection manager and database connection (only once).
     * 
     * @throws WebCrawlerException on error
     */
    private void _init() throws WebCrawlerException {
        // The flag is set before any work is done, so a failed or partial init is not retried by
        // later calls on the same instance.
        if (m_init) return;
        m_init = true;
        String op = "Migrator83 init";
        try {
            // The logger is picked first because every later step logs its start and completion
            // notices through the static logger field.
            this._checkLogger();

            // With a blank database or schema name, no manager or connection is made; migrate()
            // and destroyOld() repeat this test and return before they touch m_dbc.
            if (Strings.isWSN(m_dbConfig.getDBName()) || Strings.isWSN(m_dbConfig.getSchemaName())) {
                return;
            }

            // The manager is checked, and started if needed, before _createDBConnection() asks it
            // for a connection.
            m_dbcm = DBConnectionManager.instance();
            this._checkDBConnectionManager();
            this._createDBConnection();
        } catch (final Exception e) {
            // Any failure, including OperationFailedExceptions already raised by the helpers, is
            // wrapped once more under S_INIT.
            throw new OperationFailedException(S_INIT, op, e);
        }
    }//_init()

    /**
     * Migration procedure
     * 
     * @throws WebCrawlerException on error
     */
    public void migrate() throws WebCrawlerException {
        try {
            String op = "Migrator83 migration";

            // Init runs even when the names are blank, so the logger exists for the error logging
            // in the catch below.
            this._init();

            if (Strings.isWSN(m_dbConfig.getDBName()) || Strings.isWSN(m_dbConfig.getSchemaName())) {
                return;
            }

            // An existing bucket table is taken as the sign of a finished migration, so the whole
            // run is skipped, including the destructive drop.
            if (this._tableExists("bucket")) {
                logger.info(new OpSkipNotice(S_MIGRATE,op).getCrawlerMessage());
                return;
            }

            logger.info(new OpStartNotice(S_MIGRATE,op).getCrawlerMessage());
            // Order matters here: url and bucket must exist before the copy inserts into them, and
            // crawldatarecs is read before destroyOld() can drop it.
            this._createNewTables();
            this._migrateCDR2URLTable();
            // Old tables are dropped only after the copy returned without an exception, because
            // any failure above leaves through the catch.
            if (m_destructive)
                this.destroyOld();
            logger.info(new OpCompletedNotice(S_MIGRATE,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            // WebCrawlerExceptions are logged and rethrown unchanged; other exception types pass
            // through without this log line.
            logger.error(wce.getCrawlerMessage());
            throw wce;
        }
    }//migrate()

    /**
     * Destroy previous schema tables
     * 
     * @throws WebCrawlerException on error
     */
    public void destroyOld() throws WebCrawlerException {
        // Relies on the logger and m_dbc set up by _init(); migrate() calls this only after that
        // has happened.
        try {
            String op = "destroy old";

            if (Strings.isWSN(m_dbConfig.getDBName()) || Strings.isWSN(m_dbConfig.getSchemaName())) {
                return;
            }

            logger.info(new OpStartNotice(S_DESTROY,op).getCrawlerMessage());
            // Each drop helper catches its own failure and logs it as a warning, so one failing
            // group does not stop the following groups and this method still completes.
            this._dropOldDNS();
            this._dropOldCDR();
            this._dropUnusedTables();
            this._dropOldBS();
            logger.info(new OpCompletedNotice(S_DESTROY,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            logger.error(wce.getCrawlerMessage());
            throw wce;
        }
    }//destroyOld()

    /**
     * Release resources.
     * 
     * @throws WebCrawlerException on error
     */
    public void release() throws WebCrawlerException {
        try {
            // Close failures are ignored so that the finally block always clears the connection,
            // manager and discoverer-map references.
            if (m_dbc != null) m_dbc.close();
        } catch (final Exception e) {
            // do nothing
        } finally {
            m_cdruh2urldis = null;
            m_dbc = null;
            m_dbcm = null;
        }
    }//release()

    /**
     * Check logger
     */
    private void _checkLogger() {
        // While the mode flag is true (its default), the existing LogManager instance supplies the
        // logger. Otherwise a separate manager is built and kept in a static field, and because
        // the logger field is static, the last instance to init sets it for all instances.
        if (this.isOmnifindMode()) {
            logger = LogManager.instance().getLogger(Migrator83.class);
        } else {
            // Builds a LogManager of kind "Simple" with the argument array shown; main() reaches
            // this branch by clearing the mode flag first.
            Migrator83.commonLoggerManager = LogManager.instance("Simple", new Object[] { null, Integer.valueOf(8) });
            logger = Migrator83.commonLoggerManager.getLogger(Migrator83.class);
        }
    }

    /**
     * Check database connection manager. Create if necessary.
     * 
     * @throws WebCrawlerException on error
     */
    private void _checkDBConnectionManager() throws WebCrawlerException {
        String op = "check DB connection manager";
        final int seqno = S_CHECK_DBCM;
        logger.info(new OpStartNotice(seqno, op).getCrawlerMessage());
        try {
            // If the shared manager is already running, it is used as it is: m_dbConfig is not
            // registered here, and no completion notice is logged.
            if (m_dbcm.isRunning()) return;
            // The config is registered under s_agent before init() and start(), so the manager
            // already holds it when it starts.
            m_dbcm.addDBConfig(s_agent, m_dbConfig, false);
            m_dbcm.init();
            m_dbcm.start();
            logger.info(new OpCompletedNotice(seqno, op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            throw new OperationFailedException(seqno,op,wce);
        }
    }//_checkDBConnectionManager()

    /**
     * Create database connection
     * 
     * @throws WebCrawlerException on error
     */
    private void _createDBConnection() throws WebCrawlerException {
        String op = "create DB connection";
        int seqno = S_CREATE_DBCONN;
        logger.info(new OpStartNotice(seqno, op).getCrawlerMessage());
        try {
            // Because the constructor sets m_dbConfigName to s_agent, an instance built by that
            // constructor never takes this single-argument call.
            if (m_dbConfigName == null) {
                m_dbc = DBConnectionManager.instance().createConnection(s_agent);
            } else {
                m_dbc = DBConnectionManager.instance().createConnection(m_dbConfigName, s_agent);
            }
            logger.info(new OpCompletedNotice(seqno, op).getCrawlerMessage());
        } catch (final Exception e) {
            // The field is cleared on failure so that release() does not try to close a connection
            // that was never made.
            m_dbc = null;
            throw new OperationFailedException(seqno, op, e);
        }
    }//_createDBConnection()

    /**
     * Create new tables: IP, robots, bucket, url
     * 
     * @throws WebCrawlerException on error
     */
    private void _createNewTables() throws WebCrawlerException {
        // Bucket, url and the IP tables are each skipped when they already exist, whereas robots
        // is always dropped and recreated.
        this._createBucketTable();
        this._createURLTable();
        this._createIPTables();
        this._replaceRobotsTable();
    }//_createNewTables()

    /**
     * Create bucket table
     * 
     * @throws WebCrawlerException on error
     */
    private void _createBucketTable() throws WebCrawlerException {
        String op = "create table,index (bucket)";
        int seqno = S_CREATE_BUCKET;

        // The catalog is checked first, so a rerun after a partial migration skips a bucket table
        // that already exists.
        if (this._tableExists("bucket")) {
            logger.info(new OpSkipNotice(seqno, op).getCrawlerMessage());
            return;
        }

        logger.info(new OpStartNotice(seqno,op).getCrawlerMessage());

        final StringBuffer sql = new StringBuffer();

        // The %s placeholders stay in the text and go to DBStatement unchanged; the table is
        // placed in tablespace main4ktsp.
        sql.append("create table %s.bucket (");
        sql.append(" hosthash BIGINT NOT NULL PRIMARY KEY,");
        sql.append(" protonum SMALLINT NOT NULL,");
        sql.append(" hostname VARCHAR(255) NOT NULL,");
        sql.append(" port INTEGER NOT NULL,");
        sql.append(" dnsdate INTEGER,");/* bucket resolve time: dnsgroup */
        sql.append(" dnsfailcount INTEGER,");/* bucket fail count: dnsgroup */
        sql.append(" robotsdate INTEGER,");/* bucket update time: robotsgroup */
        sql.append(" robotsfailcount INTEGER,");/* bucket fail count: robotsgroup */
        sql.append(" servertype VARCHAR(255),");/* bucket update time: serverGroup */
        sql.append(" volatile INTEGER,");/* bucket volatility,control overhelmed buckets */
        sql.append(" activatedate INTEGER,");/* bucket activation */
        sql.append(" scandate INTEGER,");/* bucket scan time: scanGroup */
        sql.append(" scancount INTEGER,");/* bucket scan count */
        sql.append(" crawldate INTEGER,");/* bucket crawl time: crawlGroup */
        sql.append(" uncrawledcount INTEGER,");/* bucket to-be-crawled count */
        sql.append(" deactivatedate INTEGER");/* bucket deactivation */
        sql.append(" ) IN main4ktsp");

        this._execUpdate(sql.toString(), op, "table");

        // The unique index adds the two group dates to hosthash, which alone is already the
        // primary key.
        this._execUpdate("CREATE UNIQUE INDEX %s.bucketidx ON %s.bucket(hosthash,dnsdate,robotsdate)", op, "index");
        // Marks the table VOLATILE, just as _createURLTable() does for url.
        this._execUpdate("ALTER TABLE %s.bucket VOLATILE", op, "alter");

        logger.info(new OpCompletedNotice(seqno,op).getCrawlerMessage());
    }//_createBucketTable()

    /**
     * Create URL table
     * 
     * @throws WebCrawlerException on error
     */
    private void _createURLTable() throws WebCrawlerException {
        String op = "create table,index (URL)";
        int seqno = S_CREATE_URL;

        // Unlike the bucket step, this step logs no start notice before it creates url.
        if (this._tableExists("url")) {
            logger.info(new OpSkipNotice(seqno, op).getCrawlerMessage());
            return;
        }

        StringBuffer sql = new StringBuffer();

        // The column order here sets the positional order of the 14-parameter insert in
        // _migrateCDR2URLTable(): httpcode is parameter 1 and urlstr is parameter 14.
        sql.append("create table %s.url (");
        sql.append(" httpcode SMALLINT,");/* http status code */
        sql.append(" httpcodecount SMALLINT,");/* http status code repeats */
        sql.append(" hosthash BIGINT NOT NULL,");
        sql.append(" urlhash BIGINT NOT NULL PRIMARY KEY,");
        sql.append(" discoverer BIGINT,");
        sql.append(" creationdate INTEGER,");
        sql.append(" crawldate INTEGER,");
        sql.append(" recrawldate INTEGER,");
        sql.append(" serverdate INTEGER,");
        sql.append(" expiredate INTEGER,");
        sql.append(" modifieddate INTEGER,");
        sql.append(" fingerprint INTEGER,");
        sql.append(" flags1 INTEGER,");
        sql.append(" urlstr VARCHAR(4096) NOT NULL");
        sql.append(" ) in main32ktsp");

        this._execUpdate(sql.toString(), op, "table");
        // A non-unique index on the host hash with the crawl and recrawl dates.
        this._execUpdate("CREATE INDEX %s.urlidx on %s.url(hosthash,crawldate,recrawldate)", op, "index");
        this._execUpdate("ALTER TABLE %s.url VOLATILE", op, "alter");

        logger.info(new OpCompletedNotice(seqno,op).getCrawlerMessage());
    }//_createURLTable()

    /**
     * Create IP address table
     * 
     * @throws WebCrawlerException on error
     */
    private void _createIPTables() throws WebCrawlerException {
        final String op_ipv4 = "create IPV4 table";
        StringBuffer sql = new StringBuffer();

        // ipv4 and ipv6 are checked separately, so one can be created while the other is skipped.
        // Both use S_CREATE_IP, and neither logs a completion notice.
        if (this._tableExists("ipv4")) {
            logger.info(new OpSkipNotice(S_CREATE_IP, op_ipv4).getCrawlerMessage());
        } else {
            logger.info(new OpStartNotice(S_CREATE_IP,op_ipv4).getCrawlerMessage());

            sql.append("CREATE TABLE %s.ipv4 (");
            sql.append(" hosthash BIGINT NOT NULL,");
            // The CHAR(4) FOR BIT DATA column holds the four raw bytes of an IPv4 address; the
            // ipv6 table below uses sixteen.
            sql.append(" address CHAR(4) FOR BIT DATA NOT NULL");
            sql.append(" ) IN main4ktsp");

            this._execUpdate(sql.toString(), op_ipv4, "create");
        }

        final String op_ipv6 = "create IPV6 table";

        if (this._tableExists("ipv6")) {
            logger.info(new OpSkipNotice(S_CREATE_IP, op_ipv6).getCrawlerMessage());
        } else {
            logger.info(new OpStartNotice(S_CREATE_IP,op_ipv6).getCrawlerMessage());
            
            // Empties the shared buffer after the ipv4 branch used it; when ipv4 was skipped, the
            // buffer is already empty.
            sql.delete(0,Integer.MAX_VALUE);
            sql.append("CREATE TABLE %s.ipv6 (");
            sql.append(" hosthash BIGINT NOT NULL,");
            sql.append(" address CHAR(16) FOR BIT DATA NOT NULL");
            sql.append(" ) IN main4ktsp");

            this._execUpdate(sql.toString(), op_ipv6, "create");
        }
    }//_createIPTables()

    /**
     * Replace robots table
     * 
     * @throws WebCrawlerException on error
     */
    private void _replaceRobotsTable() throws WebCrawlerException {
        String op = "replace robots";

        // The drop runs unconditionally, so any existing robots content is discarded. If the drop
        // fails, _execUpdate() throws and the create below never runs.
        this._execUpdate("DROP TABLE %s.robots", op, "drop");

        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE %s.robots (");
        sql.append(" hosthash BIGINT NOT NULL PRIMARY KEY,");
        sql.append(" robotstxt VARCHAR(32600) FOR BIT DATA");
        sql.append(" ) IN main32ktsp");

        this._execUpdate(sql.toString(), op, "create");
    }//_replaceRobotsTable()

    /**
     * Migrate CDR* tables to URL
     * 
     * @throws WebCrawlerException on error
     */
    private void _migrateCDR2URLTable() throws WebCrawlerException {
        String op = "migrate CDR";
        int seqno = S_MIGRATE_CDR2URL;

        // seen host
        final HashSet<Long> hostSeen = new HashSet<Long>(2000);

        //for discoverer mapping: crawldatarecs -> url
        final StringBuffer cdrSql = new StringBuffer();
        // Two passes over crawldatarecs: this query reads only urlstr, urlhash and discoverer to
        // fill m_cdruh2urldis, and the query below reads full rows to copy.
        cdrSql.append("select");
        cdrSql.append(" urlstr,");
        cdrSql.append(" urlhash,");
        cdrSql.append(" discoverer");
        cdrSql.append(" from %s.crawldatarecs with ur");
        final StringBuffer cdrSql0 = new StringBuffer();
        // Columns are read by position 1 to 14 further down, so this select list must keep this
        // order; noindex and nofollow are positions 13 and 14.
        cdrSql0.append("select");
        cdrSql0.append(" urlstr,"); /*cdr0*/
        cdrSql0.append(" urlhash,");
        cdrSql0.append(" creationdate,");
        cdrSql0.append(" crawldate,");
        cdrSql0.append(" recrawldate,");
        cdrSql0.append(" serverdate,");
        cdrSql0.append(" expiredate,");
        cdrSql0.append(" modifieddate,");
        cdrSql0.append(" httpcode,");
        cdrSql0.append(" httpcode_history,");
        cdrSql0.append(" fingerprint,");
        cdrSql0.append(" discoverer,");
        cdrSql0.append(" noindex,");
        cdrSql0.append(" nofollow");
        cdrSql0.append(" from %s.crawldatarecs with ur");

        final StringBuffer urlSql = new StringBuffer();
        // Fourteen positional parameters, in the column order of the url table.
        urlSql.append("insert into %s.url values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"); /*url*/
        final StringBuffer hostSql = new StringBuffer();
        // Only the four key columns of bucket are filled, so all the group dates and counters
        // start out NULL.
        hostSql.append("insert into %s.bucket (hosthash,protonum,hostname,port) values (?,?,?,?)"); /*bucket*/

        DBStatement dbsCDR = null;
        DBStatement dbsCDR0 = null;
        DBStatement dbsURL = null;
        DBStatement dbsHost = null;
        // Counts the url rows added to the batch since the last executeBatch().
        int batchSz = 0;
        try {
            dbsCDR = new DBStatement(cdrSql.toString(),m_dbc);
            dbsCDR0 = new DBStatement(cdrSql0.toString(),m_dbc);
            dbsURL = new DBStatement(urlSql.toString(),m_dbc);
            dbsHost = new DBStatement(hostSql.toString(),m_dbc);

            // Null flags indexed by column position minus one. Slots 0 and 1 go unused, since a
            // null urlstr skips the row and urlhash is not read in the second pass; slot 12 is
            // later reused as the null flag for flags1.
            final boolean isNull[] = new boolean[14];
            {// for discoverer mapping: crawldatarecs -> url
                ResultSet rs = null;
                try {
                    // First pass: a row with a null urlstr or urlhash, or with a URL that CURL
                    // rejects, adds no entry to the map.
                    rs = dbsCDR.executeQuery();
                    while (rs.next()) {
                        final String uString = rs.getString(1);
                        if (rs.wasNull()) continue;
                        final long urlhash = rs.getLong(2);
                        if (rs.wasNull()) continue;
                        final CURL nurl = new CURL(uString);
                        if (!nurl.isValid()) continue;
                        // Maps the stored old hash to the hash CURL computes for the same URL
                        // string, which is the value the second pass writes as url.urlhash; a
                        // repeated old hash keeps the last value.
                        m_cdruh2urldis.put(urlhash, nurl.getURLHash().longValue());
                    }
                } finally {
                    // The first result set is closed before the second query runs on the same
                    // connection.
                    if (rs != null) {
                        try {
                            rs.close();
                            rs = null;
                        } catch (final Exception e) { /*ignore*/
                        }
                    }
                }
            }

            // Second pass: each row with a non-null urlstr that CURL accepts becomes one url
            // insert.
            ResultSet rs = dbsCDR0.executeQuery();
            while (rs.next()) {
                String uString = rs.getString(1);
                if (rs.wasNull()) continue;
                int creationdate = rs.getInt(3);
                isNull[2] = rs.wasNull();
                int crawldate = rs.getInt(4);
                isNull[3] = rs.wasNull();
                int recrawldate = rs.getInt(5);
                isNull[4] = rs.wasNull();
                int serverdate = rs.getInt(6);
                isNull[5] = rs.wasNull();
                int expiredate = rs.getInt(7);
                isNull[6] = rs.wasNull();
                int modifieddate = rs.getInt(8);
                isNull[7] = rs.wasNull();
                short httpcode = rs.getShort(9);
                isNull[8] = rs.wasNull();
                short httpcodecount = rs.getShort(10);
                isNull[9] = rs.wasNull();
                int fingerprint = rs.getInt(11);
                isNull[10] = rs.wasNull();
                long discoverer = rs.getLong(12);
                isNull[11] = rs.wasNull();
                int cdrflags1A = rs.getInt(13);
                isNull[12] = rs.wasNull();
                int cdrflags1B = rs.getInt(14);
                isNull[13] = rs.wasNull();
                int flags1 = 0;

                // noindex and nofollow merge into flags1, with bit 1 for noindex and bit 2 for
                // nofollow. If either is non-null, a null partner counts as 0 and slot 12 is
                // cleared so that flags1 gets written; for example, noindex 5 with nofollow NULL
                // gives flags1 = 1. If both are null, flags1 is stored as NULL.
                if (!isNull[12] || !isNull[13]) {
                    if (isNull[12]) cdrflags1A = 0;
                    if (isNull[13]) cdrflags1B = 0;
                    if (cdrflags1A != 0) flags1 |= 1; // noindex
                    if (cdrflags1B != 0) flags1 |= 2; // nofollow
                    isNull[12] = false;
                }

                // A row whose URL CURL rejects is dropped without any log entry.
                CURL nurl = new CURL(uString);
                if (!nurl.isValid()) continue;
                // A NULL discoverer stays NULL and 0 stays 0 with no lookup. Any other value goes
                // through the first-pass map, and a value missing from the map is written as 0
                // after a warning.
                if (!isNull[11] && discoverer != 0) {
                    // A discoverer without mapping is reset to 0, continue.
                    final Long ml = m_cdruh2urldis.get(discoverer);
                    if (ml == null) {
                        logger.warn(new GenericException(seqno,
                                "No mapping for discoverer " + discoverer + "; continuing").getCrawlerMessage());
                        discoverer = 0;
                    } else discoverer = ml.longValue();
                }

                // url
                if (isNull[8]) dbsURL.setShortNull(1); else dbsURL.setShort(1, httpcode);
                // Parameters follow the column order of the url table. hosthash, urlhash and
                // urlstr come from CURL rather than from the old row, so the stored hashes and
                // string are the recomputed ones.
                if (isNull[9]) dbsURL.setShortNull(2); else dbsURL.setShort(2, httpcodecount);
                dbsURL.setLong(3, nurl.getHostHash().longValue());
                dbsURL.setLong(4, nurl.getURLHash().longValue());
                if (isNull[11]) dbsURL.setLongNull(5); else dbsURL.setLong(5, discoverer);
                if (isNull[2]) dbsURL.setIntNull(6); else dbsURL.setInt(6, creationdate);
                if (isNull[3]) dbsURL.setIntNull(7); else dbsURL.setInt(7, crawldate);
                if (isNull[4]) dbsURL.setIntNull(8); else dbsURL.setInt(8, recrawldate);
                if (isNull[5]) dbsURL.setIntNull(9); else dbsURL.setInt(9, serverdate);
                if (isNull[6]) dbsURL.setIntNull(10); else dbsURL.setInt(10, expiredate);
                if (isNull[7]) dbsURL.setIntNull(11); else dbsURL.setInt(11, modifieddate);
                if (isNull[10]) dbsURL.setIntNull(12); else dbsURL.setInt(12, fingerprint);
                if (isNull[12]) dbsURL.setIntNull(13); else dbsURL.setInt(13, flags1);
                dbsURL.setString(14, nurl.toString());
                try {
                    dbsURL.addBatch();
                    // Rows are sent in batches of 100. For example, with 250 valid rows, batches
                    // run after rows 100 and 200, and the last 50 are sent by the executeBatch()
                    // after the loop.
                    if (++batchSz >= 100) {
                        batchSz = 0;
                        dbsURL.executeBatch();
                    }
                } catch (final SQLException sqle) {
                    // Only SQL error code -803 is logged as a warning, after which the loop
                    // continues; any other SQLException goes to the outer catch and becomes an
                    // OperationFailedException.
                    if (sqle.getErrorCode() == -803) {
                        logger.warn(new OperationFailedException(seqno, "Insert " + nurl, sqle)
                                .getCrawlerMessage());
                    } else {
                        throw sqle;
                    }
                }
                // host
                if (!hostSeen.contains(nurl.getHostHash().longValue())) {
                    // hostSeen limits each host hash to one bucket insert per run. A hash is added
                    // to the set only after a successful insert, so after a -803 warning the same
                    // host is tried again with its next URL.
                    try {
                        dbsHost.setLong(1, nurl.getHostHash().longValue());
                        dbsHost.setShort(2, (short) nurl.getProtocolNumber());
                        dbsHost.setString(3, nurl.getHostname());
                        dbsHost.setInt(4, nurl.getPort());
                        dbsHost.executeUpdate();
                        hostSeen.add(nurl.getHostHash().longValue());
                    } catch (final SQLException sqle) {
                        if (sqle.getErrorCode() == -803) {
                            logger.warn(new OperationFailedException(seqno,
                                    "Insert host " + nurl.getHostname(), sqle).getCrawlerMessage());
                        } else {
                            throw sqle;
                        }
                    }
                } //if (!hostSeen.contains(nurl.getHostHash()))
            } //while (rs.next())

            // Sends the url rows still held in the batch once the loop ends.
            if (++batchSz > 0) {
                batchSz = 0;
                dbsURL.executeBatch();
            }
        } catch (final SQLException sqle) {
            // SQL errors and all other failures are both wrapped under S_MIGRATE_CDR2URL with the
            // operation name "migrate CDR".
            throw new OperationFailedException(seqno,op,sqle);
        } catch (final Exception e) {
            throw new OperationFailedException(seqno,op,e);
        } finally {
            // Each of the four statements is closed on its own, ignoring close failures, on both
            // the success and the error path.
            hostSeen.clear();
            if (dbsCDR != null) {
                try {
                    dbsCDR.close();
                    dbsCDR = null;
                } catch (final Exception e) { /*ignore*/
                }
            }
            if (dbsCDR0 != null) {
                try {
                    dbsCDR0.close();
                    dbsCDR0 = null;
                } catch (final Exception e) { /*ignore*/
                }
            }
            if (dbsURL != null) {
                try {
                    dbsURL.close();
                    dbsURL = null;
                } catch (final Exception e) { /*ignore*/
                }
            }
            if (dbsHost != null) {
                try {
                    dbsHost.close();
                    dbsHost = null;
                } catch (final Exception e) { /*ignore*/
                }
            }
        }
    }//_migrateCDR2URLTable()

    /**
     * Maps each old crawldatarecs urlhash to the hash CURL computes for that row's URL. The first
     * pass of _migrateCDR2URLTable() fills it and the second pass reads it to translate discoverer
     * values; release() drops the reference.
     */
    private HashMap<Long, Long> m_cdruh2urldis      = new HashMap<Long, Long>(10000);

    /**
     * Drop old dns tables
     */
    private void _dropOldDNS() throws WebCrawlerException {
        // A failure here is logged as a warning and not rethrown: the rest of this group's
        // statements are skipped, but destroyOld() goes on to the next group.
        String op = "drop old DNS";
        try {
            logger.info(new OpStartNotice(S_DROP_OLDDNS,op).getCrawlerMessage());
            // The index is dropped before the tables, in the same group.
            this._execUpdate("DROP INDEX %s.dnsindex", op, "index");
            this._execUpdate("DROP TABLE %s.dns_entries", op, "entries");
            this._execUpdate("DROP TABLE %s.dns_aliases", op, "aliases");
            logger.info(new OpCompletedNotice(S_DROP_OLDDNS,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            logger.warn(wce.getCrawlerMessage());
        }
    }//_dropOldDNS()

    /**
     * Drop old crawl data records tables: crawldatarecs
     */
    private void _dropOldCDR() throws WebCrawlerException {
        String op = "drop old CDR";
        try {
            logger.info(new OpStartNotice(S_DROP_OLDCDR,op).getCrawlerMessage());
            // The index is dropped first; if that fails, the crawldatarecs drop below is skipped
            // for this run.
            this._execUpdate("DROP INDEX %s.urlindex", op, "index");
            this._execUpdate("DROP TABLE %s.crawldatarecs", op, "table");
            logger.info(new OpCompletedNotice(S_DROP_OLDCDR,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            logger.warn(wce.getCrawlerMessage());
        }
    }//_dropOldCDR()

    /**
     * Drop unused tables: priority, webpages
     */
    private void _dropUnusedTables() throws WebCrawlerException {
        String op = "drop unused tables";
        try {
            logger.info(new OpStartNotice(S_DROP_OLDTBLS,op).getCrawlerMessage());
            // If the priority drop fails, the webpages drop is skipped, because both share one try
            // block.
            this._execUpdate("DROP TABLE %s.priority", op, "priority");
            this._execUpdate("DROP TABLE %s.webpages", op, "webpages");
            logger.info(new OpCompletedNotice(S_DROP_OLDTBLS,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            logger.warn(wce.getCrawlerMessage());
        }
    }//_dropUnusedTables()

    /**
     * Drop old bucket status tables: bucketstatus
     */
    private void _dropOldBS() throws WebCrawlerException {
        String op = "drop old bucket status";
        try {
            logger.info(new OpStartNotice(S_DROP_OLDBS,op).getCrawlerMessage());
            // The index is dropped before its table, just as in the other drop groups.
            this._execUpdate("DROP INDEX %s.bucketindex", op, "index");
            this._execUpdate("DROP TABLE %s.bucketstatus", op, "table");
            logger.info(new OpCompletedNotice(S_DROP_OLDBS,op).getCrawlerMessage());
        } catch (final WebCrawlerException wce) {
            logger.warn(wce.getCrawlerMessage());
        }
    }//_dropOldBS()

    /**
     * Check whether table speficied exists.
     * 
     * @param _tblName name of the table to look up
     * 
     * @return <code>true</code> if table already exists, otherwise <code>false</code>
     */
    private boolean _tableExists(final String _tblName) throws WebCrawlerException {
        boolean existed = false;
        DBStatement dbs = null;
        try {
            final StringBuffer sql = new StringBuffer();
            // Counts the catalog rows that match the schema and table name; only a count of
            // exactly 1 means the table exists.
            sql.append("select count(*) from syscat.tables");
            sql.append(" where tabschema = ?");
            sql.append(" and tabname = ?");
            sql.append(" with ur");

            dbs = new DBStatement(sql.toString(), m_dbc);
            // Both names are upper-cased before the lookup; for example, "bucket" is searched as
            // BUCKET in schema m_dbConfig.getSchemaName() upper-cased.
            dbs.setString(1, m_dbConfig.getSchemaName().toUpperCase());
            dbs.setString(2, _tblName.toUpperCase());
            int rv = 0;
            ResultSet rs = dbs.executeQuery();
            // An empty result set becomes an exception and, like any other failure here, is
            // wrapped under S_EXEC_FAILED with s_agent as the operation name.
            if (!rs.next()) throw new Exception("no data");
            rv = rs.getInt(1);
            rs.close();
            rs = null;
            existed = (rv == 1);
        } catch (final Exception ex) {
            throw new OperationFailedException(S_EXEC_FAILED,s_agent,ex);
        } finally {
            if (dbs != null) {
                try {
                    dbs.close();
                    dbs = null;
                } catch (final Exception ignore) {
                }
            }
        }
        return existed;
    }//_tableExists()

    /**
     * Execute SQL statement.
     * 
     * @param _sql SQL statement to be executed
     * @param _op operation name
     * @param _step step name
     * 
     * @throws WebCrawlerException on error
     */
    private void _execUpdate(final String _sql, final String _op, String _step)
            throws WebCrawlerException {
        DBStatement dbs = null;
        try {
            // Runs one statement that takes no parameters. The completion notice names only the
            // step, while a failure names op:step, for example "replace robots:drop".
            dbs = new DBStatement(_sql, m_dbc);
            dbs.executeUpdate();
            logger.info(new OpCompletedNotice(S_EXEC_SQL,_step).getCrawlerMessage());
        } catch (final Exception e) {
            throw new OperationFailedException(S_EXEC_SQL,_op + ":" + _step,e);
        } finally {
            // The statement is closed on every path, and errors while closing are ignored.
            if (dbs != null) {
                try {
                    dbs.close();
                    dbs = null;
                } catch (final Exception e) { /*ignore*/
                }
            }
        }
    }//_execUpdate()

    /**
     * Test main starter
     * 
     * @param _args
     */
    public static void main(final String[] _args) {
        // The database and schema names are required; username, password and the destructive
        // switch are optional and positional.
        if (_args.length < 2) {
            System.out.println("usage: Migrator83 dbname schemaname [username] [password] [destructive]");
            System.exit(1);
        }
        DBConfig dcfg = null;
        boolean destructive = false;
        // An empty username argument counts as absent, and a password is used only together with a
        // username; for example, db sch "" pw connects without credentials.
        if (_args.length >= 3 && _args[2].length() > 0) {
            if (_args.length >= 4 && _args[3].length() > 0) {
                dcfg = new DBConfig(_args[0], _args[1], _args[2], _args[3]);
            } else {
                dcfg = new DBConfig(_args[0], _args[1], _args[2], null);
            }
        } else {
            dcfg = new DBConfig(_args[0], _args[1], null, null);
        }
        // Destructive mode is enabled only with exactly five arguments whose fifth is the literal
        // "destructive", so a password argument, possibly empty, must come before it.
        if (_args.length == 5) {
            if (_args[4].equals("destructive")) {
                destructive = true;
            }
        }
        try {
            Migrator83 m = new Migrator83(dcfg, destructive);
            // Clearing the mode flag before migrate() makes _init() build its own Simple logger.
            m.setOmnifindMode(false);
            m.migrate();
            // release() is skipped when migrate() throws; the exception's stack trace is printed
            // instead.
            m.release();
        } catch (final WebCrawlerException e) {
            e.printStackTrace();
        }
    }//main()

    /**
     * Database configuration.
     */
    private DBConfig                  m_dbConfig      = null;

    /**
     * Database configuration identifier.
     */
    private String                    m_dbConfigName  = null;

    /**
     * SwitchFlag: destructive.
     */
    private boolean                   m_destructive   = false;

    /**
     * SwitchFlag: indicate whether we are initialized.
     */
    private boolean                   m_init          = false;

    /**
     * Database connection manager.
     */
    private DBConnectionManager       m_dbcm       = null;

    /**
     * Database connection.
     */
    private DBConnection              m_dbc             = null;

    /* for logger, if not running within Omnifind */
    protected boolean s_omnifindMode = true;
    
    /**
     * Set mode to omnifind mode or not.
     * @param flag true, usually within Omnifind, otherwise false
     */
    public void setOmnifindMode(boolean flag) {
        // Must be called before the first migrate(), since _checkLogger() reads the flag only
        // once, during the first init.
        this.s_omnifindMode = flag;
    }
    
    /**
     * Whether it is in Omnifind environment or not.
     * @return true, usually within Omnifind, otherwise false
     */
    public boolean isOmnifindMode() {
        return s_omnifindMode;
    }
    
    /**
     * Sequence numbers passed to the notices and exceptions to tag each operation's messages; ipv4
     * and ipv6 share S_CREATE_IP, and every SQL step run by _execUpdate() uses S_EXEC_SQL.
     */
    final static private int S_INIT           = 1073742345;
    final static private int S_MIGRATE        = 1073742346;
    final static private int S_DESTROY        = 1073742347;
    final static private int S_CHECK_DBCM     = 1073742351;
    final static private int S_CREATE_DBCONN  = 1073742352;
    final static private int S_CREATE_BUCKET  = 1073742354;
    final static private int S_CREATE_URL     = 1073742355;
    final static private int S_CREATE_IP      = 1073742356;
    final static private int S_MIGRATE_CDR2URL= 1073742358;
    final static private int S_DROP_OLDDNS    = 1073742359;
    final static private int S_DROP_OLDCDR    = 1073742360;
    final static private int S_DROP_OLDTBLS   = 1073742361;
    final static private int S_DROP_OLDBS     = 1073742362;
    final static private int S_EXEC_FAILED    = 1073742363;
    final static private int S_EXEC_SQL       = 1073742364;

    /**
     * Common Logger Manager (used for non-Omnifind mode)
     */
    private static LogManager commonLoggerManager = null;
    
    /**
     * Logger
     */
    private static Logger logger;

    /** constant: Agent ID */
    final public static String s_agent      = "Migrator83";
}
