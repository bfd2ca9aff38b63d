/*
 * Selects hosts due for a robots.txt fetch by joining bucket and dns rows on host hash. It keeps
 * hosts with a fail count within the configured maximum, a robots timestamp before now, and no DNS
 * failures. Rows are ordered by host hash, so _rto can fold each host's adjacent rows into one
 * BucketRobotsData holding all its addresses. BucketRobotsData also carries the fetched content
 * and new timestamp that the robots update statements bind.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.util.Hash64;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RobotsScanSQL extends AbstractSQL
  {
  private DBConnection m_dbConnection;

  protected DBConnection getConnection() {return m_dbConnection;}

  public RobotsScanSQL(DBConnection dbConnection) { m_dbConnection = dbConnection;}

  protected String getSQLString()
    {
    // Seconds since the epoch. They are cast to int below, which holds values up to 2147483647.
    long nowTimeS = System.currentTimeMillis() / 1000L;
    int robotsMaxFailCount = Config.instance().getRobotsMaxFailCount();
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    sb.append(" b.hosthash as hh,");
    sb.append(" b.hostname,");
    sb.append(" b.protocol,");
    sb.append(" b.port,");
    sb.append(" b.robotsfailcount,");
    sb.append(" addrtype,");
    sb.append(" address ");
    sb.append("FROM %s.bucket AS b,");
    sb.append(" %s.dns ");
    sb.append("WHERE b.hosthash = dns.hosthash");
    // The limit and the time are pasted into the SQL text. Since getStatement caches the
    // statement, both stay fixed at the values from when it was first built.
    sb.append(" AND robotsfailcount <= " + robotsMaxFailCount);
    sb.append(" AND robots_timestamp < " + ((int) nowTimeS));
    sb.append(" AND dnsfailcount = 0 ");
    sb.append("ORDER BY b.hosthash");
    return sb.toString();
    }


  /***********************************************************************
  * Result Set (rto)
  ***********************************************************************/

  public static class BucketRobotsData implements QueryResult, IUData
    {private Hash64 m_hostHash;
    private String m_hostname;
    private IntDatum m_protocol = new IntDatum();
    private IntDatum m_port = new IntDatum();
    private ShortDatum m_robotsFailCount = new ShortDatum();
    public Hash64 getHostHash() {return m_hostHash;}
    /**
     * A true flag stores null instead of the given hash.
     */
    public void setHostHash(Hash64 h, boolean f) {m_hostHash = f ? null : h;}
    public String getHostname() {return m_hostname;}
    public int getProtocol() {return m_protocol.getDatum();}
    public void setProtocol(int p, boolean f) {m_protocol.setDatum(p, f);}
    public int getPort() {return m_port.getDatum();}
    public void setPort(int p, boolean f) {m_port.setDatum(p, f);}
    public void setHostname(String h, boolean f) {m_hostname = f ? null : h;}
    public short getRobotsFailCount() {return m_robotsFailCount.getDatum();}
    public void setRobotsFailCount(short d, boolean f) {m_robotsFailCount.setDatum(d, f);}
    public int getNumberOfInetAddresses() {return m_dns.size();}
    public InetAddress getInetAddress(int i) {return m_dns.get(i);}
    public void addInetAddress(InetAddress i) {m_dns.add(i);}
    private ArrayList<InetAddress> m_dns = new ArrayList<InetAddress>(4);
    // protocol 0 is http, 1 is https; anything else has no robots URL
    public String getRobotsURLString()
      {StringBuffer sb = new StringBuffer();
      if (m_protocol.getDatum() == 0)
        sb.append("http");
      else if (m_protocol.getDatum() == 1)
        sb.append("https");
      else
        return null;
      sb.append("://");
      sb.append(m_hostname);
      sb.append(":" + m_port.getDatum());
      sb.append("/robots.txt");
      return sb.toString();
      }
    private byte[] m_robotsContent;
    private IntDatum m_robotsTimestamp = new IntDatum();
    public byte[] getRobotsContent() {return m_robotsContent;}
    public void setRobotsContent(byte[] c) {m_robotsContent = c;}
    public int getRobotsTimestamp() {return m_robotsTimestamp.getDatum();}
    public void setRobotsTimestamp(int n) {m_robotsTimestamp.setDatum(n, false);}
    public void clrRobotsFailCount() {m_robotsFailCount.setDatum((short) 0);}
    /**
     * Starting from a null count this gives 1, because getDatum returns 0 while null.
     */
    public void incRobotsFailCount() {m_robotsFailCount.setDatum((short) (m_robotsFailCount.getDatum() + 1));}
    }

  public BucketRobotsData rto(ResultSet rs) throws SQLException
    {return (BucketRobotsData) _rto(rs);}

  // collects all address rows of one host (rows are ordered by host hash)
  protected QueryResult _rto(ResultSet rs) throws SQLException
    {InetAddress m_ia = null;
    boolean t = true;

    while (t)
      {BucketRobotsData brd = null;
      try
        {if (rs.isAfterLast())
          return null;
        brd = new BucketRobotsData();
        long nn = -1;
        long mm = rs.getLong("hh");
        if (t) nn = mm;
        // t is cleared before any address is converted, so the loop body runs once. An
        // UnknownHostException ends the loop and reaches the null return below.
        t = false;
        brd.setHostHash(new Hash64(mm), rs.wasNull());

        int proto = rs.getInt("protocol");
        brd.setProtocol(proto, rs.wasNull());

        int port = rs.getInt("port");
        brd.setPort(port, rs.wasNull());

        String hostname = rs.getString("hostname");
        brd.setHostname(hostname, rs.wasNull());

        short rff = rs.getShort("robotsfailcount");
        brd.setRobotsFailCount(rff, rs.wasNull());

        do
          {int addrLen = rs.getInt("addrtype");
          // A null addrtype counts as 4. Length 4 uses only the first four bytes, and any other
          // type passes the whole array to getByAddress.
          if (rs.wasNull()) addrLen = 4;
          byte[] b = rs.getBytes("address");
          m_ia = null;
          if (addrLen == 4)
            m_ia = InetAddress.getByAddress(new byte[] {b[0], b[1], b[2], b[3]});
          else
            m_ia = InetAddress.getByAddress(b);
          brd.addInetAddress(m_ia);
          // When rows run out the host is complete. The cursor is then after the last row, so the
          // next call returns null.
          if (!rs.next())
            return brd;
          mm = rs.getLong("hh");
          } while (mm == nn && !rs.wasNull());
          
        return brd;
        }
        
      catch (UnknownHostException e) {}
      }
    return null;
    }

  }
