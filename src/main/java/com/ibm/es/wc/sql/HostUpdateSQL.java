/*
 * Supplies the update of a host's last activation time, duration, count and rem columns in the
 * bucket table, matched by host hash. It relies on the base class for statement creation.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.db.DBConnection;

public class HostUpdateSQL extends AbstractSQL
  {
  private DBConnection m_dbConnection;

  public DBConnection getConnection() {return m_dbConnection;}
  
  public HostUpdateSQL(DBConnection dbConnection) { m_dbConnection = dbConnection;}

  public String getSQLString()
    {return "UPDATE %s.bucket " +
     "SET last_activation_time=?, last_activation_duration=?," +
     "last_activation_count=?, last_activation_rem=? " +
     "WHERE hosthash = ?";}
  }
