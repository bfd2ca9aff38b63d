/*
 * Base for SQL wrappers. Each subclass supplies the SQL text and a connection, and getStatement
 * builds one DBStatement from them on the first call and returns the same one afterwards. _rto
 * turns a result row into an object, and otr binds an object's fields into an update statement.
 * Both throw UnsupportedOperationException unless overridden. IUData and QueryResult are empty
 * marker interfaces for those objects.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract public class AbstractSQL
  {
  /**
   * Null until the first getStatement call. getSQLString and getConnection are therefore read only
   * once per instance.
   */
  protected DBStatement m_statement; // one instance per instance of subclass

  protected interface IUData {}
  protected interface QueryResult {}


  /*************************************************
  * getSQLString
  *************************************************/

  protected abstract String getSQLString();

  /*************************************************
  * getConnection
  *************************************************/

  protected abstract DBConnection getConnection();

  /*************************************************
  * _rto - result set to java object
  *************************************************/

  protected QueryResult _rto(ResultSet rs) throws SQLException
    {throw new UnsupportedOperationException("abstract rto");}

    
  /*************************************************
  * otr java object to relational table
  *************************************************/

  public boolean otr(IUData iudata, DBStatement ustmt)
    throws SQLException, InterruptedException, WebCrawlerException
    {throw new UnsupportedOperationException("abstract otr");}
            

  /*************************************************
  * getStatement - created lazily
  *************************************************/

  public final DBStatement getStatement() throws WebCrawlerException
    {if (m_statement == null)
      m_statement = new DBStatement(getSQLString(), getConnection());
    return m_statement;}
 
  }
