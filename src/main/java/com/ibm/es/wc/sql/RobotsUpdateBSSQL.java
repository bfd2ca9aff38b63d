/*
 * Writes the robots timestamp and fail count back to a host's bucket row. otr binds the three
 * parameters in the order of the placeholders and returns true. It returns false, binding nothing,
 * when no robots content is set.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBStatement;

import java.sql.SQLException;

public class RobotsUpdateBSSQL extends AbstractSQL
  {
  private DBConnection m_dbConnection;

  public DBConnection getConnection() {return m_dbConnection;}

  public RobotsUpdateBSSQL(DBConnection dbConnection) { m_dbConnection = dbConnection;}

  public String getSQLString()
    {return "UPDATE %s.bucket " +
     "SET robots_timestamp=?, robotsfailcount=? " +
     "WHERE hosthash = ?";}

  /**
   * This overload takes BucketRobotsData. A call through the IUData signature reaches the base
   * method instead.
   */
  public boolean otr(RobotsScanSQL.BucketRobotsData iudata, DBStatement ustmt)
    throws SQLException, InterruptedException, WebCrawlerException
    {if (iudata.getRobotsContent() == null) // nothing fetched, no update
      return false;
    ustmt.setInt(1, iudata.getRobotsTimestamp());
    ustmt.setShort(2, iudata.getRobotsFailCount());
    // getHostHash returns null when the hash column was null, so this line needs a non-null hash.
    ustmt.setLong(3, iudata.getHostHash().longValue());
    return true;
    }
  }
