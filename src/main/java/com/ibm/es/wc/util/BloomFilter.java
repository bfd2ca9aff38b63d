/*
 * Keeps a fixed-size bit array packed into 64-bit words and records byte arrays, ints, longs and
 * Hash64 values as sets of bits, one per hash function. Each hash function is a 64-bit hash from
 * HashUtil driven by its own eight random byte permutations, chosen once in the constructor.
 * getTraceIndices turns a value into word indices and single-bit masks; insert sets those bits and
 * contains tests them, so contains can report true for a value never inserted but never false for
 * one that was.
 */
package com.ibm.es.wc.util;

public class BloomFilter{

  public BloomFilter(long nBits, int nHashes) {

    m_nBits = nBits;
    m_halfNBits = nBits/2;
    m_nHashes = nHashes;

    // Rounds up to whole 64-bit words: 100 bits gives 99/64+1 = 2 words, 128 gives 2, 129 gives 3.
    long nUnits = (m_nBits - 1) / BITSPERUNIT + 1;

    m_units = new long[(int)nUnits];

    randPerms = new int[m_nHashes][][];

    // Permutations are random per instance, so two filters built with the same sizes generally map
    // one value to different bits.
    for (int i = 0; i < m_nHashes; ++i) {
      int[][] perm = new int[8][];
      for (int j = 0; j < 8; ++j)
        perm[j] = HashUtil.generate8BitPerm();

      randPerms[i] = perm;
    }
  }

  public void clear() {
    synchronized (m_unitsLock) {
      long nUnits = (m_nBits - 1) / BITSPERUNIT + 1;
      for(int i=0; i<nUnits; i++)
        m_units[i] = 0;
      m_count = 0;
    }
  }

  public boolean insert(byte[] buff) {

    // Returns true when at least one of the value's bits was still clear, and only then counts it;
    // a value whose bits were all set already, whether inserted before or a false positive, leaves
    // m_count unchanged, so m_count can be below the number of distinct values inserted.
    int[] indices = new int[m_nHashes];

    long[] bitMasks = new long[m_nHashes];

    getTraceIndices(buff, indices, bitMasks);

    boolean allTrue = true;

    long bitMask=0;
    int index=0, hAtIdx=0;
    long bitsAtIdx=0;
    for (int ih = 0; ih < m_nHashes; ++ih) {
      hAtIdx = indices[ih];
      bitMask = bitMasks[ih];
      // Each word is read and updated under the lock so concurrent inserts touching the same word
      // keep each other's bits.
      synchronized (m_unitsLock) {
        bitsAtIdx = m_units[hAtIdx];
        if ((bitsAtIdx & bitMask) == 0) {
                allTrue = false;
              m_units[hAtIdx] = bitsAtIdx | bitMask;
        }
      }
    }

    if(!allTrue)
      m_count++;

    return !allTrue;
  }

  public int size() {
      return m_count;
  }

  public boolean contains(byte[] buff) {
    int[] indices = new int[m_nHashes];
    long[] bitMasks = new long[m_nHashes];

    getTraceIndices(buff, indices, bitMasks);

    // Any clear bit proves the value was never inserted; all bits set means only probably present.
    for (int ih = 0; ih < m_nHashes; ++ih) {
      if ((m_units[indices[ih]] & bitMasks[ih]) == 0)
        return false;
    }

    return true;
  }

  public boolean insert(int val) {
    // Bytes go lowest first, so insert(int) and contains(int) agree; an int and a long of equal
    // value give different byte arrays and so different bits.
    byte[] buf = new byte[4];
    buf[0] = (byte)(val & 0xFF);
    buf[1] = (byte)((val & 0xFF00)>>>8);
    buf[2] = (byte)((val & 0xFF0000)>>>16);
    buf[3] = (byte)((val & 0xFF000000)>>>24);
    return insert(buf);
  }

  public boolean contains(int val) {
    byte[] buf = new byte[4];
    buf[0] = (byte)(val & 0xFF);
    buf[1] = (byte)((val & 0xFF00)>>>8);
    buf[2] = (byte)((val & 0xFF0000)>>>16);
    buf[3] = (byte)((val & 0xFF000000)>>>24);
    return contains(buf);
  }

  public boolean insert(long val) {
    byte[] buf = new byte[8];
    buf[0] = (byte)(val & 0xFF);
    buf[1] = (byte)((val & 0xFF00)>>>8);
    buf[2] = (byte)((val & 0xFF0000)>>>16);
    buf[3] = (byte)((val & 0xFF000000)>>>24);
    buf[4] = (byte)((val & 0xFF00000000L)>>>32);
    buf[5] = (byte)((val & 0xFF0000000000L)>>>40);
    buf[6] = (byte)((val & 0xFF000000000000L)>>>48);
    buf[7] = (byte)((val & 0xFF00000000000000L)>>>56); 
    return insert(buf);
  }

  public boolean contains(long val) {
    byte[] buf = new byte[8];
    buf[0] = (byte)(val & 0xFF);
    buf[1] = (byte)((val & 0xFF00)>>>8);
    buf[2] = (byte)((val & 0xFF0000)>>>16);
    buf[3] = (byte)((val & 0xFF000000)>>>24);
    buf[4] = (byte)((val & 0xFF00000000L)>>>32);
    buf[5] = (byte)((val & 0xFF0000000000L)>>>40);
    buf[6] = (byte)((val & 0xFF000000000000L)>>>48);
    buf[7] = (byte)((val & 0xFF00000000000000L)>>>56); 
    return contains(buf);
  }

  public boolean insert(Hash64 h) {
    return insert(h.longValue());
  }

  public boolean contains(Hash64 h) {
    return contains(h.longValue());
  }

  /**
   * After this the arrays are null, so it must be the last call on the filter.
   */
  public void destroy() {
    synchronized (m_unitsLock) {
      randPerms = null;
      m_units = null;
    }
  }

  private void getTraceIndices(byte[] buff, int[] indices, long[] bitMasks) {
    long hU = 0;
    long h=0;

    // hU is 0 for every hash; only the permutation sets tell the hashes apart.
    for (int ih = 0; ih < m_nHashes; ++ih) {
      h = HashUtil.hashCode64(buff, hU, randPerms[ih]);
      // With nBits=128, h=130 gives 130%64=2, then 66, word 1, mask s_bitMask64[2]. Because Java's
      // % keeps the sign, a negative h lands below halfNBits, so positions span 1 to
      // 2*halfNBits-1.
      h = h % m_halfNBits;
      h = h + m_halfNBits;
      indices[ih] = (int)(h / BITSPERUNIT);
      bitMasks[ih] = s_bitMask64[(int)(h % BITSPERUNIT)];
    }
  }

  private int[][][] randPerms; // hashes use random permutations of bytes
  private long m_nBits; // number of bits in the bit array
  private long m_halfNBits;
  private int  m_nHashes; // number of hashes used

  private long[] m_units;
  private Object m_unitsLock = new Object();

  private static final int BITSPERUNIT = 64;
  private int m_count; // number of values currently stored


  /**
   * Entry k is 1L<<k, the mask for bit k within one word.
   */
  private static final long[] s_bitMask64 = new long[]

  {
  0x1L,
  0x2L,
  0x4L,
  0x8L,
  0x10L,
  0x20L,
  0x40L,
  0x80L,
  0x100L,
  0x200L,
  0x400L,
  0x800L,
  0x1000L,
  0x2000L,
  0x4000L,
  0x8000L,
  0x10000L,
  0x20000L,
  0x40000L,
  0x80000L,
  0x100000L,
  0x200000L,
  0x400000L,
  0x800000L,
  0x1000000L,
  0x2000000L,
  0x4000000L,
  0x8000000L,
  0x10000000L,
  0x20000000L,
  0x40000000L,
  0x80000000L,
  0x100000000L,
  0x200000000L,
  0x400000000L,
  0x800000000L,
  0x1000000000L,
  0x2000000000L,
  0x4000000000L,
  0x8000000000L,
  0x10000000000L,
  0x20000000000L,
  0x40000000000L,
  0x80000000000L,
  0x100000000000L,
  0x200000000000L,
  0x400000000000L,
  0x800000000000L,
  0x1000000000000L,
  0x2000000000000L,
  0x4000000000000L,
  0x8000000000000L,
  0x10000000000000L,
  0x20000000000000L,
  0x40000000000000L,
  0x80000000000000L,
  0x100000000000000L,
  0x200000000000000L,
  0x400000000000000L,
  0x800000000000000L,
  0x1000000000000000L,
  0x2000000000000000L,
  0x4000000000000000L,
  0x8000000000000000L
  };
}
