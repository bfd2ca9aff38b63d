/*
 * Base for nullable values; a datum starts out null.
 */
package com.ibm.es.wc.sql;

public abstract class Datum
  {
  protected boolean m_null = true;
  public boolean isNull() {return m_null;}
  public void setNull() {m_null = true;}
  }
