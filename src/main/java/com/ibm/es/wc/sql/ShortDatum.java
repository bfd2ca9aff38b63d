/*
 * Nullable short that works like IntDatum. getDatum returns 0 while null, setDatum without a flag
 * marks the value non-null, and the public accessors are synchronized.
 */
package com.ibm.es.wc.sql;

public class ShortDatum extends Datum
  {
  private short m_datum;

  public ShortDatum() {super();}
  public ShortDatum(short d) {super(); setDatum(d);}
  public ShortDatum(short d, boolean nullInd) {super(); setDatum(d, nullInd);}
  
  public synchronized short getDatum() {return m_null ? (short) 0 : m_datum;}
  public synchronized void setDatum(short d) {_setDatum(d, false);}
  public synchronized void setDatum(short d, boolean n) {_setDatum(d, n);}
  
  private void _setDatum(short d, boolean n)
    {m_datum = d; m_null = n;}
  }
