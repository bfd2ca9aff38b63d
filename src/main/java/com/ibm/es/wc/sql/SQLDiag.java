/*
 * Helpers for SQLException. dump writes each exception's text, error code, SQL state, cause, next
 * exception and stack trace into a buffer. It then recurses into the next-exception chain and into
 * any cause that is itself an SQLException. isDupKey reports a duplicate key from error code -803
 * or from an SQL state containing class 23; isRemovedKey always returns false.
 */
package com.ibm.es.wc.sql;

import com.ibm.es.wc.util.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class SQLDiag
  {
  // appends details and stack of the exception chain to sb
  public static void dump(SQLException sqle, StringBuffer sb)
    {if (sqle == null)
      return;

    Throwable cause = sqle.getCause();
    SQLException next = sqle.getNextException();

    sb.append("exc=" + sqle);
    sb.append(", errcode=" + sqle.getErrorCode());
    sb.append(", sqlstate=" + sqle.getSQLState());
    sb.append(", cause=" + cause);
    sb.append(", next=" + next + "\n");

    PrintWriter w = null;
    StringWriter sw = null;

    try
      {w = new PrintWriter(sw = new StringWriter());
      // The stack trace is captured as text through a PrintWriter over a StringWriter, so it can
      // be appended to sb.
      sqle.printStackTrace(w);
      }

    catch (Exception e) {}

    finally
      {if (w != null)
        {try {w.close(); w = null;}
        catch (Exception e) {w = null;}
        }

      if (sw != null)
        {try {sw.close();}
        catch (Exception e) {sw = null;}
        }
      }

    sb.append("stack=" + (sw == null ? "mull" : sw.toString()) + "\n");
    dump(next, sb);

    if (cause != null && cause instanceof SQLException)
      dump((SQLException) cause, sb);
    }

  public static boolean isRemovedKey(SQLException e) {return false;}

  public static boolean isDupKey(SQLException e)
    {if (e == null)
      return false;

    else if (e.getErrorCode() == -803) // duplicate key error code
      return true;

    String s = e.getSQLState();

    // A state for which Strings.isWSN is true never counts as a duplicate.
    if (Strings.isWSN(s))
      return false;

    // SQLSTATE class 23: integrity constraint violation
    else
      return s_23xxx.matcher(s).find();
    }

  /**
   * find() succeeds when five digits starting with 23 appear. For example, "23505" matches and
   * "42S02" does not.
   */
  private static Pattern s_23xxx = Pattern.compile("[\\s\\D]*23[0-9][0-9][0-9][\\s\\D]*");
  }
