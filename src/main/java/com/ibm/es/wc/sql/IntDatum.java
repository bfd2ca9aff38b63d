/*
 * Nullable int: getDatum returns 0 while null, and setDatum without a flag clears null. The public
 * accessors are synchronized on the instance.
 */
package com.ibm.es.wc.sql;

public class IntDatum extends Datum
  {
  private int m_datum;

  public IntDatum() {super();}
  public IntDatum(int d) {super(); setDatum(d);}
  public IntDatum(int d, boolean nullInd) {super(); setDatum(d, nullInd);}

  public synchronized int getDatum() {return m_null ? 0 : m_datum;}
  public synchronized void setDatum(int d) {_setDatum(d, false);}
  public synchronized void setDatum(int d, boolean n) {_setDatum(d, n);}

  private void _setDatum(int d, boolean n)
    {m_datum = d; m_null = n;}
  }
