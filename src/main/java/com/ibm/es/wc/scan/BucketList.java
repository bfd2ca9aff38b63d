package com.ibm.es.wc.scan;

import com.ibm.es.wc.util.Hash64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Encapsulates the synchronization around the buckets list and map.
 * 
 * 
 */
public class BucketList {
  // Initial capacity of the bucket map and list
  static final int INIT_LIST_SIZE = 3000;

  /**
   * The map and the list hold the same buckets and are only touched under lock, so getBucket(i)
   * and getSize() see the same ordering that put() produced.
   */
  private HashMap<Hash64, Bucket> map = new HashMap<Hash64, Bucket>(INIT_LIST_SIZE);

  private ArrayList<Bucket> list = new ArrayList<Bucket>(INIT_LIST_SIZE);

  private Object lock = new Object();

  // Method definitions
  //
  public BucketList() {
  }

  public void clear() {
    synchronized (lock) {
      map.clear();
      // A fresh map is allocated after clearing so the capacity returns to INIT_LIST_SIZE rather
      // than staying at the peak size.
      map = new HashMap<Hash64, Bucket>(INIT_LIST_SIZE);
      list.clear();
      list = new ArrayList<Bucket>(INIT_LIST_SIZE);
    }
  }

  public void put(final Hash64 hash, final Bucket bucket) {
    synchronized (lock) {
      map.put(hash, bucket);

      list.add(bucket);

      // Re-sorting on every put keeps site-crawl buckets ahead of the rest; this costs a full sort
      // per insert, so put is O(n log n).
      Collections.sort(list, new BucketComparator());
    }
  }

  public Bucket get(final Hash64 key) {
    Bucket b = null;
    synchronized (lock) {
      b = map.get(key);
    }
    return b;
  }

  public Bucket get(final long hash) {
    Bucket b = null;
    synchronized (lock) {
      b = map.get(new Hash64(hash));
    }
    return b;
  }

  /**
   * The index is into the sorted list and shifts whenever put() inserts a bucket; an out-of-range
   * index throws IndexOutOfBoundsException.
   */
  public Bucket getBucket(final int i) {
    Bucket b = null;
    synchronized (lock) {
      b = list.get(i);
    }
    return b;
  }

  public int getSize() {
    int size = 0;
    synchronized (lock) {
      size = list.size();
    }
    return size;
  }

  public static class BucketComparator implements Comparator<Bucket>, Serializable {
    // Static Definitions
    //
    private static final long serialVersionUID = 8722617298076504810L;

    // Member Variable Definitions
    //
    private boolean ascending = true;

    // Method Definitions
    //
    public BucketComparator() {
    }

    public BucketComparator(boolean isAscending) {
      ascending = isAscending;
    }

    /**
     * Orders only by site-crawl mode; two buckets with the same mode compare as 0, so the stable
     * sort keeps their insertion order.
     */
    public int compare(Bucket b1, Bucket b2) {
      int retVal = 0;

      if (ascending) {
        // If the first entry is not site crawl and second is, then set return value for greater
        // else check the inverse
        // else 0 as equal 
        if (!b1.isSiteCrawlMode() && b2.isSiteCrawlMode()) {
          retVal = 1;
        } else if (b1.isSiteCrawlMode() && !b2.isSiteCrawlMode()) {
          retVal = -1;
        }
      } else {
        // Same as above but reverse return values
        if (!b1.isSiteCrawlMode() && b2.isSiteCrawlMode()) {
          retVal = -1;
        } else if (b1.isSiteCrawlMode() && !b2.isSiteCrawlMode()) {
          retVal = 1;
        }
      }

      return retVal;
    }
  };
}
