package com.ibm.es.wc.dbt;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.wc.db.DBConfig;
import com.ibm.es.wc.err.MigrationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.util.Strings;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Migrate the 8.3 DB2 crawler tables to an 8.4 Derby (Cloudscape) database.
 *
 * Tables in Cloudscape 8.4 CS-DB for a crawler:
 *
 * <pre>
 *   Table bucket (hosthash bigint primary key not null)
 *   Table robots (hosthash bigint primary key not null)
 *   Table ipv4 (hosthash bigint not null)
 *   Table ipv6 (hosthash bigint not null)
 *   Table url (urlhash bigint primary key not null)
 * </pre>
 *
 * Each is filled from the table of the same name in the DB2 schema.
 */
public class Migrator84 {
  
  /**
   * Static, so they are shared by all instances and replaced by each construction.
   */
  private static LogManager commonLoggerManager;
  private static Logger logger;
  
  //
  //===================================================================
  //   CLASS-WIDE CONSTANTS
  //===================================================================
  //

  public static final String s_agent = "Migrator84";

  //
  //===================================================================
  //   INSTANCE VARIABLES
  //===================================================================
  //

  // Identify DB2 source
  private String m_dbName;
  private String m_schemaName;
  private String m_userName;
  private String m_password;
  // Identify the crawler whose Cloudscape database is the target
  private String m_crawlerID;
  // Identify the Cloudscape schema
  private String m_csdbSchema;
  // Identify the Cloudscape database by URL
  private String m_csdbURL;
  // Identify the DB2 database by URL
  private String m_db2dbURL;
  
  /**
   *  Constructor
   *  
   *  @param dbConfig - the DB2 database, schema, user name and password of the 8.3 DB.
   *  @param crawlerConfig - the crawler to migrate
   *  @param destructiveMigrate
   *  @throws               Exception appropriate to caller
   */
  public Migrator84 ( DBConfig dbConfig, DBConfig crawlerConfig, boolean destructiveMigrate ) throws BaseException
  {
    //
    //---------------------------------------------------------------
    //   1)  Start the logging framework.
    //   2)  Derive the DB2 and CS-DB identities.
    //---------------------------------------------------------------
    //
    _checkLogger();

    m_dbName     = dbConfig.getDBName();
    m_schemaName = dbConfig.getSchemaName();
    m_userName   = dbConfig.getUserName();
    m_password   = dbConfig.getPassword();

    m_crawlerID  = crawlerConfig.getDBName();
    // if DB2 info supplied - create DB2 url
    if ( ( ! Strings.isWSN( m_dbName ) ) && ( ! Strings.isWSN( m_schemaName ) ) ) {
      // The DB2 URL is built only when both database and schema are given; otherwise it stays null
      // and the copy steps are skipped, leaving an empty target with tables only.
      m_db2dbURL = "jdbc:db2:" + m_dbName;
    }
    // derive CS entities
    // include the root in the identity
    String csroot = ProductInfo.getDerbyDataDirectory();
    StringBuffer sb = new StringBuffer( 64 );
    sb.append( csroot ).append( File.separator ).append( "OmniFind_crawlers" ).append( File.separator ).append( m_crawlerID );
    // Example: root "/data" and crawler "c1" give jdbc:derby:/data/OmniFind_crawlers/c1 on a
    // system whose separator is "/".
    m_csdbURL      = "jdbc:derby:" + sb.toString();
    m_csdbSchema   = "ESADMIN";
    _createDDLStrings();
  }
  
  /**
   *  Constructor
   *  
   *  @param dbConfig - the DB2 database, schema, user name and password of the 8.3 DB.
   *  @param crawlerConfig - the crawler to migrate
   *  @param root - the location for the CS-DB output
   *  @param destructiveMigrate
   *  @throws               Exception appropriate to caller
   */
  public Migrator84 ( DBConfig dbConfig, DBConfig crawlerConfig, String root, boolean destructiveMigrate ) throws BaseException
  {
    //
    //---------------------------------------------------------------
    //   1)  Start the logging framework.
    //   2)  Derive the DB2 and CS-DB identities.
    //---------------------------------------------------------------
    //

    _checkLogger();

    m_dbName     = dbConfig.getDBName();
    m_schemaName = dbConfig.getSchemaName();
    m_userName   = dbConfig.getUserName();
    m_password   = dbConfig.getPassword();
    
    m_crawlerID  = crawlerConfig.getDBName();
    // if DB2 info supplied - create DB2 url
    if ( ( ! Strings.isWSN( m_dbName ) ) && ( ! Strings.isWSN( m_schemaName ) ) ) {
      m_db2dbURL = "jdbc:db2:" + m_dbName;
    }
    // derive CS entities
    // include the root in the identity
    StringBuffer sb = new StringBuffer( 64 );
    // Same layout as the other constructor, but under the caller-supplied root instead of the
    // product data directory.
    sb.append( root ).append( File.separator ).append( "OmniFind_crawlers" ).append( File.separator ).append( m_crawlerID );
    m_csdbURL      = "jdbc:derby:" + sb.toString();
    m_csdbSchema   = "ESADMIN";
    _createDDLStrings();
  }
  //
  //===================================================================
  //   SCHEMA
  //===================================================================
  //
  
  private void _createDDLStrings ( )
  {
    StringBuffer sb = new StringBuffer( 400 );
    // schema
    sb.append( "CREATE SCHEMA "       ).append( m_csdbSchema );
    // Statements run in list order, so the schema must be first and each table must come before
    // any index on it.
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // bucket
    sb.append( "CREATE TABLE "        ).append( m_csdbSchema ).append( ".bucket (" );
    sb.append( "   hosthash          BIGINT NOT NULL PRIMARY KEY," );
    sb.append( "   protonum          SMALLINT NOT NULL," );
    sb.append( "   hostname          VARCHAR(255) NOT NULL," );
    sb.append( "   port              INTEGER NOT NULL," );
    sb.append( "   dnsdate           INTEGER," );
    sb.append( "   dnsfailcount      INTEGER," );
    sb.append( "   robotsdate        INTEGER," );
    sb.append( "   robotsfailcount   INTEGER," );
    sb.append( "   servertype        VARCHAR(255),");
    sb.append( "   volatile          INTEGER,");
    sb.append( "   activatedate      INTEGER," );
    sb.append( "   scandate          INTEGER," );
    sb.append( "   scancount         INTEGER," );
    sb.append( "   crawldate         INTEGER," );
    sb.append( "   uncrawledcount    INTEGER," );
    sb.append( "   deactivatedate    INTEGER" );
    sb.append( ")" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // index it uniquely
    sb.append( "CREATE UNIQUE INDEX bucketidx ON " + m_csdbSchema + ".bucket(hosthash,dnsdate,robotsdate)" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // robots
    sb.append( "CREATE TABLE "        ).append( m_csdbSchema ).append( ".robots (" );
    sb.append( "   hosthash          BIGINT NOT NULL PRIMARY KEY," );
    sb.append( "   robotstxt         VARCHAR(32600) FOR BIT DATA" );
    sb.append( ")" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // ipv4
    sb.append( "CREATE TABLE "        ).append( m_csdbSchema ).append( ".ipv4 (" );
    sb.append( "   hosthash                 BIGINT NOT NULL," );
    sb.append( "   address                  CHAR(4) FOR BIT DATA NOT NULL" );
    sb.append( ")" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // ipv6
    sb.append( "CREATE TABLE "        ).append( m_csdbSchema ).append( ".ipv6 (" );
    sb.append( "   hosthash                 BIGINT NOT NULL," );
    sb.append( "   address                  CHAR(16) FOR BIT DATA NOT NULL" );
    sb.append( ")" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // url
    sb.append( "CREATE TABLE "        ).append( m_csdbSchema ).append( ".url (" );
    sb.append( "   httpcode                 SMALLINT," );
    sb.append( "   httpcodecount            SMALLINT WITH DEFAULT 0," );
    sb.append( "   hosthash                 BIGINT NOT NULL," );
    sb.append( "   urlhash                  BIGINT NOT NULL PRIMARY KEY," );
    sb.append( "   discoverer               BIGINT," );
    sb.append( "   creationdate             INTEGER," );
    sb.append( "   crawldate                INTEGER," );
    sb.append( "   recrawldate              INTEGER," );
    sb.append( "   serverdate               INTEGER," );
    sb.append( "   expiredate               INTEGER," );
    sb.append( "   modifieddate             INTEGER," );
    sb.append( "   fingerprint              INTEGER," );
    sb.append( "   flags1                   INTEGER," );
    sb.append( "   urlstr                   VARCHAR(4096) NOT NULL" );
    sb.append( ")" );
    m_ddlStrings.add( sb.toString() );
    sb.delete( 0, sb.length() );

    // index on hosthash; created after the data has been copied
    sb.append( "CREATE INDEX urlidx ON " + m_csdbSchema + ".url(hosthash,crawldate,recrawldate)" );
    // This index goes in the second list so it is built only after the url rows are copied,
    // letting the bulk insert run without index upkeep.
    m_ddlStrings2.add( sb.toString() );
  }
  
  
  private LinkedList<String> m_ddlStrings = new LinkedList<String>();
  private LinkedList<String> m_ddlStrings2 = new LinkedList<String>();
  private Connection m_84DBConnection;
  private Connection m_83DBConnection;
  
  /**
   * Number of inserted rows per commit during the table copies.
   */
  private static final int S_COMMIT_THRESHOLD = 100;
  
  /*
   *  Move the data from DB2
   *  
   */

  /**
   *  Copy data for table bucket
   */

  private void _copyBucketTable ( ) throws SQLException
  {
  
    PreparedStatement db2Ref = null;
    PreparedStatement csdbRef = null;
    ResultSet res = null;
    int counter = 0;

    try {
      StringBuffer sb = new StringBuffer( 256 );
      // copy bucket
      sb.append( "SELECT * FROM " ).append( m_schemaName ).append( ".bucket" );
      db2Ref = m_83DBConnection.prepareStatement( sb.toString() );
      sb.delete( 0, sb.length() );
      sb.append( "INSERT INTO " ).append( m_csdbSchema  ).append( ".bucket" );
      // Sixteen markers, one per bucket column in table order; the SELECT * source must return its
      // columns in the same order.
      sb.append( " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
      csdbRef = m_84DBConnection.prepareStatement( sb.toString() );
      for ( res = db2Ref.executeQuery(); res.next(); )
      {
        // hosthash bigint primary key not null
        counter += 1;
        _copyLong( res, csdbRef, 1 );
        // protonum smallint not null
        _copyShort( res, csdbRef, 2 );
        // hostname varchar(255) not null
        _copyString( res, csdbRef, 3 );
        // port integer not null
        _copyInt( res, csdbRef, 4 );
        // dnsdate integer
        _copyInt( res, csdbRef, 5 );
        // dnsfailcount integer
        _copyInt( res, csdbRef, 6 );
        // robotsdate integer
        _copyInt( res, csdbRef, 7 );
        // robotsfailcount integer
        _copyInt( res, csdbRef, 8 );
        // servertype varchar(255)
        _copyString( res, csdbRef, 9 );
        // volatile integer
        _copyInt( res, csdbRef, 10 );
        // activatedate integer
        _copyInt( res, csdbRef, 11 );
        // scandate integer
        _copyInt( res, csdbRef, 12 );
        // scancount integer
        _copyInt( res, csdbRef, 13 );
        // crawldate integer
        _copyInt( res, csdbRef, 14 );
        // uncrawledcount integer
        _copyInt( res, csdbRef, 15 );
        // deactivatedate integer
        _copyInt( res, csdbRef, 16 );
        // insert
        csdbRef.executeUpdate( );
  
        // Commit every 100 rows to bound the open transaction; a failure mid-table leaves the rows
        // of earlier batches already committed.
        if ( counter >= S_COMMIT_THRESHOLD )
        {
          m_84DBConnection.commit( );
          counter = 0;
        }
      }
  
      // Flush the last partial batch; with 250 rows the loop commits at 100 and 200, and this
      // commits the final 50. An empty source table commits nothing.
      if ( counter > 0 )
      {
        m_84DBConnection.commit( );
        counter = 0;
      }
    } finally {
      if ( res != null ) {
        try { res.close(); } catch ( Exception e ) {} finally { res=null; }
      }
      if ( db2Ref != null ) {
        try { db2Ref.close(); } catch ( Exception e ) {} finally { db2Ref=null; }
      }
      if ( csdbRef != null ) {
        try { csdbRef.close(); } catch ( Exception e ) {} finally { csdbRef=null; }
      }
    }
  }
  
  /**
   *  Copy data for table ipv4
   */
  
  private void _copyIPV4Table ( ) throws SQLException
  {
  
    PreparedStatement db2Ref = null;
    PreparedStatement csdbRef = null;
    ResultSet res = null;
    int counter = 0;
    
    try {
      StringBuffer sb = new StringBuffer( 256 );
      // copy IPV4
      sb.append( "SELECT * FROM " ).append( m_schemaName ).append( ".ipv4" );
      db2Ref = m_83DBConnection.prepareStatement( sb.toString( ) );
      sb.delete( 0, sb.length() );
      sb.append( "INSERT INTO " ).append( m_csdbSchema  ).append( ".ipv4" );
      sb.append( " VALUES(?,?)" );
      // insert + commit
      csdbRef = m_84DBConnection.prepareStatement( sb.toString( ) );
      for ( res = db2Ref.executeQuery( ); res.next( ); )
      {
        counter += 1;
        // hosthash bigint not null
        _copyLong( res, csdbRef, 1 );
        // address char(4) for bit data not null
        _copyBytes( res, csdbRef, 2 );
        // insert
        csdbRef.executeUpdate( );
  
        if ( counter >= S_COMMIT_THRESHOLD )
        {
          m_84DBConnection.commit( );
          counter = 0;
        }
      }
  
      if ( counter > 0 )
      {
        m_84DBConnection.commit( );
        counter = 0;
      }
    } finally {
      if ( res != null ) {
        try { res.close(); } catch ( Exception e ) {} finally { res=null; }
      }
      if ( db2Ref != null ) {
        try { db2Ref.close(); } catch ( Exception e ) {} finally { db2Ref=null; }
      }
      if ( csdbRef != null ) {
        try { csdbRef.close(); } catch ( Exception e ) {} finally { csdbRef=null; }
      }
    }
  }
  
  /**
   *  Copy data for table ipv6
   */
  
  private void _copyIPV6Table ( ) throws SQLException
  {
  
    PreparedStatement db2Ref = null;
    PreparedStatement csdbRef = null;
    ResultSet res = null;
    int counter = 0;
    
    try {
      StringBuffer sb = new StringBuffer( 256 );
      // copy IPV6
      sb.append( "SELECT * FROM " ).append( m_schemaName ).append( ".ipv6" );
      db2Ref = m_83DBConnection.prepareStatement( sb.toString( ) );
      sb.delete( 0, sb.length() );
      sb.append( "INSERT INTO " ).append( m_csdbSchema  ).append( ".ipv6" );
      sb.append( " VALUES(?,?)" );
      // insert + commit
      csdbRef = m_84DBConnection.prepareStatement( sb.toString( ) );
      for ( res = db2Ref.executeQuery( ); res.next( ); )
      {
        counter += 1;
        // hosthash bigint not null
        _copyLong( res, csdbRef, 1 );
        // address char(16) for bit data not null
        _copyBytes( res, csdbRef, 2 );
        // insert
        csdbRef.executeUpdate( );
  
        if ( counter >= S_COMMIT_THRESHOLD )
        {
          m_84DBConnection.commit( );
          counter = 0;
        }
      }
  
      if ( counter > 0 )
      {
        m_84DBConnection.commit( );
        counter = 0;
      }
    } finally {
      if ( res != null ) {
        try { res.close(); } catch ( Exception e ) {} finally { res=null; }
      }
      if ( db2Ref != null ) {
        try { db2Ref.close(); } catch ( Exception e ) {} finally { db2Ref=null; }
      }
      if ( csdbRef != null ) {
        try { csdbRef.close(); } catch ( Exception e ) {} finally { csdbRef=null; }
      }
    }
  }
  
  /**
   *  Copy data for table robots
   */
  
  private void _copyRobotsTable ( ) throws SQLException
  {
  
    PreparedStatement db2Ref = null;
    PreparedStatement csdbRef = null;
    ResultSet res = null;
    int counter = 0;

    try {
      StringBuffer sb = new StringBuffer( 256 );
      // copy robots
      sb.append( "SELECT * FROM " ).append( m_schemaName ).append( ".robots" );
      db2Ref = m_83DBConnection.prepareStatement( sb.toString( ) );
      sb.delete( 0, sb.length() );
      sb.append( "INSERT INTO " ).append( m_csdbSchema  ).append( ".robots" );
      sb.append( " VALUES(?,?)" );
      // insert + commit
      csdbRef = m_84DBConnection.prepareStatement( sb.toString( ) );
      for ( res = db2Ref.executeQuery( ); res.next( ); )
      {
        counter += 1;
        // hosthash bigint not null
        _copyLong( res, csdbRef, 1 );
        // robotstxt varchar(32600) for bit data
        _copyVarBytes( res, csdbRef, 2 );
        // insert
        csdbRef.executeUpdate( );
  
        if ( counter >= S_COMMIT_THRESHOLD )
        {
          m_84DBConnection.commit( );
          counter = 0;
        }
      }
  
      if ( counter > 0 )
      {
        m_84DBConnection.commit( );
        counter = 0;
      }
    } finally {
      if ( res != null ) {
        try { res.close(); } catch ( Exception e ) {} finally { res=null; }
      }
      if ( db2Ref != null ) {
        try { db2Ref.close(); } catch ( Exception e ) {} finally { db2Ref=null; }
      }
      if ( csdbRef != null ) {
        try { csdbRef.close(); } catch ( Exception e ) {} finally { csdbRef=null; }
      }
    }
  }
  
  /**
   *  Copy data for table url
   */
  
  private void _copyURLTable ( ) throws SQLException
  {
  
    PreparedStatement db2Ref = null;
    PreparedStatement csdbRef = null;
    ResultSet res = null;
    int counter = 0;

    try {
      StringBuffer sb = new StringBuffer( 256 );
      // copy url
      sb.append( "SELECT * FROM " ).append( m_schemaName ).append( ".url" );
      db2Ref = m_83DBConnection.prepareStatement( sb.toString( ) );
      sb.delete( 0, sb.length() );
      sb.append( "INSERT INTO " ).append( m_csdbSchema  ).append( ".url" );
      // Fourteen markers matching the url table column order, which begins with httpcode rather
      // than the hosthash key.
      sb.append( " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
      csdbRef = m_84DBConnection.prepareStatement( sb.toString( ) );
      for ( res = db2Ref.executeQuery( ); res.next( ); )
      {
        counter += 1;
        // httpcode smallint
        _copyShort( res, csdbRef, 1 );
        // httpcodecount smallint
        _copyShort( res, csdbRef, 2 );
        // hosthash bigint not null
        _copyLong( res, csdbRef, 3 );
        // urlhash bigint primary key not null
        _copyLong( res, csdbRef, 4 );
        // discoverer bigint
        _copyLong( res, csdbRef, 5 );
        // creationdate integer
        _copyInt( res, csdbRef, 6 );
        // crawldate integer
        _copyInt( res, csdbRef, 7 );
        // recrawldate integer
        _copyInt( res, csdbRef, 8 );
        // serverdate integer
        _copyInt( res, csdbRef, 9 );
        // expiredate integer
        _copyInt( res, csdbRef, 10 );
        // modifieddate integer
        _copyInt( res, csdbRef, 11 );
        // fingerprint integer
        _copyInt( res, csdbRef, 12 );
        // flags1 integer
        _copyInt( res, csdbRef, 13 );
        // urlstr varchar(4096)
        _copyString( res, csdbRef, 14 );
        // insert
        csdbRef.executeUpdate( );
  
        if ( counter >= S_COMMIT_THRESHOLD )
        {
          m_84DBConnection.commit( );
          counter = 0;
        }
      }
  
      if ( counter > 0 )
      {
        m_84DBConnection.commit( );
        counter = 0;
      }
    } finally {
      if ( res != null ) {
        try { res.close(); } catch ( Exception e ) {} finally { res=null; }
      }
      if ( db2Ref != null ) {
        try { db2Ref.close(); } catch ( Exception e ) {} finally { db2Ref=null; }
      }
      if ( csdbRef != null ) {
        try { csdbRef.close(); } catch ( Exception e ) {} finally { csdbRef=null; }
      }
    }
  }
  
  /*
   *  Copy a value, or its null, from the source row to the target statement
   * 
   *  @param ResultSet db2Ref   - source
   *  @param PreparedStatement csdbRef   - target
   *  @param int columnIndex   - 1 based
   */
  
  public void _copyBytes ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    byte[] value = db2Ref.getBytes( columnIndex );
    // wasNull must follow the getter for the same column, since it reports only on the most recent
    // read.
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.BINARY );
    }
    else
    {
      csdbRef.setBytes( columnIndex, value );
    }
  }
  /**
   * Copy a value, or its null, from the source row to the target statement
   *  @param ResultSet db2Ref
   *  @param PreparedStatement csdbRef
   *  @param int columnIndex
   */
  public void _copyInt ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    // getInt returns 0 for SQL NULL, so wasNull is what tells a real zero from a null.
    int value = db2Ref.getInt( columnIndex );
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.INTEGER );
    }
    else
    {
      csdbRef.setInt( columnIndex, value );
    }
  }
  /**
   * Copy a value, or its null, from the source row to the target statement
   *  @param ResultSet db2Ref
   *  @param PreparedStatement csdbRef
   *  @param int columnIndex
   */
  public void _copyLong ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    long value = db2Ref.getLong( columnIndex );
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.BIGINT );
    }
    else
    {
      csdbRef.setLong( columnIndex, value );
    }
  }
  /**
   * Copy a value, or its null, from the source row to the target statement
   *  @param ResultSet db2Ref
   *  @param PreparedStatement csdbRef
   *  @param int columnIndex
   */
  public void _copyShort ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    short value = db2Ref.getShort( columnIndex );
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.SMALLINT );
    }
    else
    {
      csdbRef.setShort( columnIndex, value );
    }
  }
  /**
   * Copy a value, or its null, from the source row to the target statement
   *  @param ResultSet db2Ref
   *  @param PreparedStatement csdbRef
   *  @param int columnIndex
   */
  
  public void _copyString ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    String value = db2Ref.getString( columnIndex );
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.VARCHAR );
    }
    else
    {
      csdbRef.setString( columnIndex, value );
    }
  }
  
  /*
   *  Copy a value, or its null, from the source row to the target statement
   * 
   *  @param ResultSet db2Ref   - source
   *  @param PreparedStatement csdbRef   - target
   *  @param int columnIndex   - 1 based
   */
  
  public void _copyVarBytes ( ResultSet db2Ref, PreparedStatement csdbRef, int columnIndex ) throws SQLException
  {
    byte[] value = db2Ref.getBytes( columnIndex );
    if ( db2Ref.wasNull( ) )
    {
      csdbRef.setNull( columnIndex, java.sql.Types.VARBINARY );
    }
    else
    {
      csdbRef.setBytes( columnIndex, value );
    }
  }
  
  /**
   * Close, shut down and remove a partially built CS-DB, so that a later run builds it again.
   */
  private void _discardTarget ( )
  {
    if ( m_84DBConnection != null ) {
      try { m_84DBConnection.rollback(); } catch ( Exception ee ) {}
      try { m_84DBConnection.close(); } catch ( Exception ee ) {} finally { m_84DBConnection = null; }
    }
    try { DriverManager.getConnection( m_csdbURL + ";shutdown=true" ); } catch ( Exception e ) {}
    _deleteTree( new File( m_csdbURL.substring( "jdbc:derby:".length() ) ) );
  }

  private static void _deleteTree ( File file )
  {
    File[] children = file.listFiles();
    if ( children != null ) {
      for ( File child : children ) { _deleteTree( child ); }
    }
    file.delete();
  }

  /**
   * Execute the migration.
   */
  
  protected void _migrate ( ) throws BaseException
  {
    //
    //---------------------------------------------------------------
    //   1)  Load the driver
    //   2)  Connect CS-DB - if it exists there is nothing to migrate
    //   3)  Connect the DB2 source
    //   4)  Build CS-DB objects
    //   5)  Move each table
    //   6)  Build the remaining indexes
    //---------------------------------------------------------------
    //
    Exception ex = null;

    try
    {
      // -------------------------------- Load the Derby Driver
      Class.forName ("org.apache.derby.jdbc.EmbeddedDriver");
    }
    catch ( Exception e )    // ClassNotFoundException
    {
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(loading Cloudscape JDBC driver)";
      Message cause = new Message( 1073744313, 67113782, parms, e );

      throw new MigratorException( cause );
    }
      
    //
    // -------------------------------- Connect to an existing CS-DB.
    // Error 40000 means "not found", so the CS-DB has to be created.
    //
      
    try
    {
      // already migrated
      m_84DBConnection = DriverManager.getConnection( m_csdbURL );
      // A successful connect means the target database already exists; the method returns without
      // copying, so a rerun never duplicates rows. The open connection is left as it is on this
      // path.
      return;
    }
    catch ( SQLException e )
    {
      // Any SQL error other than 40000 is a real failure; 40000 alone means the database is absent
      // and migration should go on to create it.
      if ( e.getErrorCode() != 40000 )
      {
        ex = e;
      }
    }
    catch ( Exception e )
    {
      ex = e;
    }

    if ( ex != null )
    {
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(connecting to database)";
      Message cause = new Message( 1073744313, 67113782, parms, ex );

      throw new MigratorException( cause );
    }
    //
    //-------------------------------- Connect to the DB2, source, DB
    //
    if ( m_db2dbURL != null )
    {
      try {
        Class.forName( "com.ibm.db2.jcc.DB2Driver" );
      }
      catch ( Exception e )     // ClassNotFoundException
      {
        Object[] parms = new Object[2];
        parms[0] = (Object)m_csdbURL;
        parms[1] = (Object)"(loading DB2 JDBC driver)";
        Message cause = new Message( 1073744313, 67113782, parms, e );

        throw new MigratorException( cause );
      }
      try {
        // Credentials are passed only when at least one of user name or password is non-blank.
        if ( Strings.isWSN( m_userName ) && Strings.isWSN( m_password ) ) {
          m_83DBConnection = DriverManager.getConnection( m_db2dbURL );
        }
        else {
          m_83DBConnection = DriverManager.getConnection( m_db2dbURL, m_userName, m_password );
        }
        // The source is opened read-only, since only SELECTs are run against it.
        m_83DBConnection.setReadOnly( true );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 connect to DB2 database " + m_db2dbURL
          ).getCrawlerMessage()
        );
      }
      catch ( SQLException e )
      {
        Object[] parms = new Object[2];
        parms[0] = (Object)m_csdbURL;
        parms[1] = (Object)"(connecting to database)";
        Message cause = new Message( 1073744313, 67113782, parms, e );
        logger.error( cause );
        throw new MigratorException( cause );
      }
    }
    try {
      // create=true makes Derby create the database directory; this is reached only after the
      // plain connect reported it missing.
      m_84DBConnection = DriverManager.getConnection( m_csdbURL + ";create=true" );
      logger.info( new OpCompletedNotice(
         1073744313
        ,"Migrator84 create database " + m_csdbURL
        ).getCrawlerMessage()
      );
    }
    catch ( SQLException e )
    {
      // Nested try/finally ensures the Derby connection is closed even if closing the DB2
      // connection throws.
      try {
        if ( m_83DBConnection != null ) {
          try { m_83DBConnection.close(); } catch ( Exception ee ) {} finally { m_83DBConnection = null; }
        }
      }
      finally {
        if ( m_84DBConnection != null ) {
          try { m_84DBConnection.close(); } catch ( Exception ee ) {} finally { m_84DBConnection = null; }
        }
      }
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating database)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    catch ( Exception e )
    {
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating database)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    //
    //-------------------------------- build CS-DB objects
    //
    try {

      Iterator<String> iterator = m_ddlStrings.iterator( );
      while ( iterator.hasNext( ) )
      {
        PreparedStatement preparedStatement = null;
        try {
          String statement = (String)iterator.next( );
          preparedStatement = m_84DBConnection.prepareStatement( statement );
          preparedStatement.executeUpdate( );
        } finally {
          if ( preparedStatement != null )     { try { preparedStatement.close( );       } catch ( Exception e ) {}
                                                finally { preparedStatement = null; }
                                              }
        }
      }
      logger.info( new OpCompletedNotice(
         1073744313
        ,"Migrator84 create tables in database " + m_csdbURL
        ).getCrawlerMessage()
      );
    }
    catch ( SQLException e )
    {
      _discardTarget( );
      try {
        if ( m_83DBConnection != null ) {
          try { m_83DBConnection.close(); } catch ( Exception ee ) {} finally { m_83DBConnection = null; }
        }
      }
      finally {
        if ( m_84DBConnection != null ) {
          try { m_84DBConnection.close(); } catch ( Exception ee ) {} finally { m_84DBConnection = null; }
        }
      }
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating database)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    catch ( Exception e )
    {
      _discardTarget( );
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating tables)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    // copy the tables
    try {
      if ( m_db2dbURL != null ) {
        // Auto-commit is turned off so each copy method controls its own commits; it is only
        // turned back on after all five tables succeed.
        m_84DBConnection.setAutoCommit(false);
        _copyBucketTable( );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 copy BUCKET data to database " + m_csdbURL
          ).getCrawlerMessage()
        );
  
        _copyIPV4Table( );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 copy IPV4 data to database " + m_csdbURL
          ).getCrawlerMessage()
        );
  
        _copyIPV6Table( );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 copy IPV6 data to database " + m_csdbURL
          ).getCrawlerMessage()
        );
  
        _copyRobotsTable( );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 copy ROBOTS data to database " + m_csdbURL
          ).getCrawlerMessage()
        );
  
        _copyURLTable( );
        logger.info( new OpCompletedNotice(
           1073744313
          ,"Migrator84 copy URL data to database " + m_csdbURL
          ).getCrawlerMessage()
        );
        m_84DBConnection.setAutoCommit(true);
      }
    }
    catch ( SQLException e )
    {
      _discardTarget( );
      try {
        if ( m_83DBConnection != null ) {
          try { m_83DBConnection.close(); } catch ( Exception ee ) {} finally { m_83DBConnection = null; }
        }
      }
      finally {
        if ( m_84DBConnection != null ) {
          try { m_84DBConnection.close(); } catch ( Exception ee ) {} finally { m_84DBConnection = null; }
        }
      }
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating database)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    catch ( Exception e )
    {
      _discardTarget( );
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating tables)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    }
    try {
  
      Iterator<String> iterator = m_ddlStrings2.iterator( );
      while ( iterator.hasNext( ) )
      {
        PreparedStatement preparedStatement = null;
        try {
          String statement = (String)iterator.next( );
          preparedStatement = m_84DBConnection.prepareStatement( statement );
          preparedStatement.executeUpdate( );
        } finally {
          if ( preparedStatement != null )     { try { preparedStatement.close( );       } catch ( Exception e ) {}
                                                finally { preparedStatement = null; }
                                              }
        }
      }
      logger.info( new OpCompletedNotice(
         1073744313
        ,"Migrator84 create tables in database " + m_csdbURL
        ).getCrawlerMessage()
      );
    }
    catch ( Exception e )
    {
      _discardTarget( );
      Object[] parms = new Object[2];
      parms[0] = (Object)m_csdbURL;
      parms[1] = (Object)"(creating tables)";
      Message cause = new Message( 1073744313, 67113782, parms, e );
      logger.error( cause );
      throw new MigratorException( cause );
    } finally {
      // Both connections are closed whether index creation succeeds or fails.
      if ( m_83DBConnection != null ) {
        try { m_83DBConnection.close(); } catch ( Exception ee ) {} finally { m_83DBConnection = null; }
      }
      if ( m_84DBConnection != null ) {
        try { m_84DBConnection.close(); } catch ( Exception ee ) {} finally { m_84DBConnection = null; }
      }
      // Shutting down the Derby database releases its files; Derby reports a shutdown by throwing
      // an SQLException, so the exception is ignored here.
      try { DriverManager.getConnection( m_csdbURL + ";shutdown=true" ); } catch ( Exception e ) {}
    }
    logger.info( new OpCompletedNotice(
       1073744313
      ,"Migrator84 all operations in database " + m_csdbURL
      ).getCrawlerMessage()
    );
  }
  
  /*
   *  Create the migrator class and run it
   * 
   * @param DBConfig dbConfig - source database, schema, user name and password
   * @param DBConfig crawlerConfig - the destination crawler
   * @param boolean destructiveMigrate
   */
  
  private static void _migrate84 ( DBConfig dbConfig, DBConfig crawlerConfig, boolean destructiveMigrate ) throws BaseException
  {
    try {
      // A BaseException from construction or migration is logged with the crawler name and then
      // rethrown unchanged.
      new Migrator84( dbConfig, crawlerConfig, destructiveMigrate )._migrate( );
    }
    catch ( BaseException e )
    {
      logger.error( new MigrationFailedException( 1073744314, crawlerConfig.getDBName(), "executing _migrate84", e )
          .getCrawlerMessage() );
      throw e;
    }
  }
  
  /*
   *  Create the migrator class and run it
   * 
   * @param DBConfig dbConfig - source database, schema, user name and password
   * @param DBConfig crawlerConfig - the destination crawler
   * @param String root - the destination CS-DB root directory
   * @param boolean destructiveMigrate
   */
  
  private static void _migrate84 ( DBConfig dbConfig, DBConfig crawlerConfig, String root, boolean destructiveMigrate ) throws BaseException
  {
    try {
      new Migrator84( dbConfig, crawlerConfig, root, destructiveMigrate )._migrate( );
    }
    catch ( BaseException e )
    {
      logger.error( new MigrationFailedException( 1073744314, crawlerConfig.getDBName(), "executing _migrate84", e )
          .getCrawlerMessage() );
      throw e;
    }
  }
  
  /*
   * Initialize the logger.
   */
  private void _checkLogger ( )
  { 
	  // s_omnifindMode must be set before the constructor runs, since it picks the logger here.
	  if (s_omnifindMode) {
		  logger = LogManager.instance().getLogger(Migrator83.class);
	  } else {
		  // simple logger
		  commonLoggerManager = LogManager.instance("Simple", new Object[]{null, Integer.valueOf(8)});
		  logger = commonLoggerManager.getLogger(Migrator84.class);
	  }
  }
  
 /**
  * Migrate using input parms.
  *  
  *  @param String db2DatabaseName - the database from whence it came.
  *  @param String schemaName - the schema of the 8.3 DB tables.
  *  @param String userName - for above (8.3 DB)
  *  @param String password - for above (8.3 DB)
  *  @param String crawlerID - the crawler to migrate
  *  @param boolean destructiveMigrate
  *  
  *  @return                0
  *  @throws               Exception appropriate to caller
  */
  public static int migrate(
		  String db2DatabaseName, String schemaName,
		  String userName, String password,
		  String crawlerID, boolean destructiveMigrate)
		  throws BaseException {

    //
    //---------------------------------------------------------------
    //   1)  Convert input into other parms.
    //   2)  Migrate.
    //---------------------------------------------------------------
    //
    DBConfig dbConfig = new DBConfig(db2DatabaseName, schemaName, userName, password);
    // Only the database name of this config is read, and it is used as the crawler ID that names
    // the target directory.
    DBConfig crawlerConfig = new DBConfig(crawlerID, "ECS", null, null);
    // Use default CS root
    _migrate84( dbConfig, crawlerConfig, destructiveMigrate );
    return 0;
  }
  
 /**
  * Convert input into other parms.
  *  
  *  @param String db2DatabaseName - the database from whence it came.
  *  @param String schemaName - the schema of the 8.3 DB tables.
  *  @param String userName - for above (8.3 DB)
  *  @param String password - for above (8.3 DB)
  *  @param String crawlerID - the crawler to migrate
  *  @param String dataDirectory - the location for the CS-DB
  *  @param boolean destructiveMigrate
  *  
  *  @return                0
  *  @throws               Exception appropriate to caller
  */
  public static int migrate(
		 String db2DatabaseName, String schemaName,
		 String userName, String password,
		 String crawlerID, String dataDirectory, boolean destructiveMigrate) throws BaseException {
    //
    //---------------------------------------------------------------
    //   1)  Convert the input to normal parms
    //   2)  Migrate.
    //---------------------------------------------------------------
    //
    DBConfig dbConfig = new DBConfig(db2DatabaseName, schemaName, userName, password);
    DBConfig crawlerConfig = new DBConfig(crawlerID, "ECS", null, null);
    // and migrate (positional parms)
    _migrate84(dbConfig, crawlerConfig, dataDirectory, destructiveMigrate);
    // and reflect completion status
    return 0;
  }
  


    public static void main(String[] args)
    {	       
    	// The first three arguments are required; user name, password and the destructive flag are
    	// optional and blank values count as absent.
    	if (args.length < 3) {
    		System.out.println("usage: Migrator84 db2dbname schemaname crawlerID [userName] [password] [destructive]");
    		System.exit(1);
    	}
  	  
    	try {
		  String userName = args.length < 4 ? null : Strings.isWSN(args[3]) ? null : args[3];
		  String password = args.length < 5 ? null : Strings.isWSN(args[4]) ? null : args[4];
		  String destructive = args.length < 6 ? null : Strings.isWSN(args[5]) ? null : args[5];
		  // The flag is true only when the sixth argument is exactly "destructive".
		  boolean destructiveB = Strings.isWSN(destructive) ? false : destructive.equals("destructive");

		  // With fewer than seven arguments the simple logger is chosen instead of the OmniFind
		  // logger.
		  if (args.length < 7) {
			  // use the simple logger
			  s_omnifindMode = false;
		  }

		  Migrator84.migrate(args[0], args[1], userName, password, args[2], destructiveB);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

  /**
   * boolean switch, on true use the OmniFind logger, otherwise a simple logger.
   */
    private static boolean s_omnifindMode = true;
    
}
