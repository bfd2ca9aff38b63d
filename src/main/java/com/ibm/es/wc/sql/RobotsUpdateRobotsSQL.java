/*
 * Stores fetched robots.txt bytes in the robots table row for a host. otr binds the content as
 * parameter 1 and the host hash as parameter 2, then returns true. It returns false with nothing
 * bound when the content is null.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBStatement;

import java.sql.SQLException;

public class RobotsUpdateRobotsSQL extends AbstractSQL
  {
  private DBConnection m_dbConnection;

  public DBConnection getConnection() {return m_dbConnection;}

  public RobotsUpdateRobotsSQL(DBConnection dbConnection) { m_dbConnection = dbConnection;}

  public String getSQLString()
    {return "UPDATE %s.robots " +
     "SET robotstxt = ? " +
     "WHERE hosthash = ?";}

  public boolean otr(RobotsScanSQL.BucketRobotsData iudata, DBStatement ustmt)
    throws SQLException, InterruptedException, WebCrawlerException
    {if (iudata.getRobotsContent() == null) // nothing fetched, no update
      return false;
    ustmt.setBytes(1, iudata.getRobotsContent());
    ustmt.setLong(2, iudata.getHostHash().longValue());
    return true;
    }
  }
