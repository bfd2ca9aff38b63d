package com.ibm.es.wc.ds;

import com.ibm.es.wc.err.TimeoutException;

import java.util.Stack;

/**
 * Generic pool class. Pool defines a class to hold a pool of generic items. 
 * This class serves as a building block for 
 * pools of connection handles, thread pools, etc.
 */
public abstract class Pool {
	/**
	 * m_total counts creations and never goes down, so destroyed objects do not free creation
	 * slots.
	 */
	private int m_max = Integer.MAX_VALUE; // maximum size of the pool

	private int m_out; // number of objects out

	private int m_total; // number of objects made

	private Stack m_pool = new Stack(); // the pools's content

	/**
	 * Factory method to create a new object for the pool. Subclasses should
	 * implement
	 * 
	 * @return Object object to be added to the pool
	 */
	public abstract Object newPoolObject();

	/**
	 * Creates an empty pool that creates at most max objects.
	 * 
	 * @param max
	 *            Integer how many object to keep in the pool
	 */
	public Pool(int max) {
		// A size below 1 would make every get() block forever.
		if (max < 1) {
			throw new IllegalArgumentException("Nonpositive pool size");
		}
		m_max = max;
	}

	/**
	 * Creates an empty pool of maximal size.
	 */
	public Pool() {
	}

	/**
	 * gets the count of objects the pool can keep.
	 * 
	 * @return Integer pool size
	 */
	public int getMax() {
		return m_max;
	}

	/**
	 * gets total number of objects created by the pool so far.
	 * 
	 * @return Integer the total number of objects the pool created
	 */
	public int getNumberCreated() {
		return m_total;
	}

	/**
	 * gets number of objects currently being used.
	 * 
	 * @return Integer no of objects being used
	 */
	public int getNumberInUse() {
		return m_out;
	}

	/**
	 * gets an instance of pool object. If the number of total objects is less
	 * than the maximum number, a pooled object is reused or, if the pool is
	 * empty, a new object is created (using newPoolObject). If the maximal
	 * allowed objects has been reached, then the thread blocks and waits
	 * 
	 * @return Object an instance of the pool, or null if creation failed
	 * @exception InterruptedException
	 */
	public Object get() throws InterruptedException {
		Object o = null;
		synchronized(m_pool) {
			// Until max objects exist, get() never waits: it reuses a pooled object or creates
			// one.
			if (m_total < m_max) {
				if (m_pool.empty()) {
					// instantiate
					try { 
						// If creation fails, the method returns null without counting it in
						// m_total or m_out.
						o = newPoolObject();
					} catch (Exception e) {
						// failed to instantiate
						return null;
					}
					m_total++;
				} else {
					o = m_pool.pop();
				}
			} else {
				// wait for an addition
				while (m_pool.empty()) {
					m_pool.wait();
				}
				o = m_pool.pop();
			}
			m_out++;
		}
		return o;
	}

	/**
	 * gets an instance of pool object. If the number of total objects is less
	 * than the maximum number, a pooled object is reused or, if the pool is
	 * empty, a new object is created (using newPoolObject). If the maximal
	 * allowed objects has been reached, then the thread blocks and waits
	 * 
	 * @param timeout
	 *            of waiting for object, in case the pool is empty
	 * @return Object an instance of the pool, or null if creation failed
	 * @exception InterruptedException,
	 *                TimeoutException
	 */
	public Object get(long timeout) 
		throws InterruptedException, TimeoutException {
		Object o = null;
		synchronized(m_pool) {
			if (m_total < m_max) {
				if (m_pool.empty()) {
					try { 
						o = newPoolObject();
					} catch (Exception e) {
						// failed to instantiate
						return null;	 
					}
					m_total++;
				} else {
					o = m_pool.pop();
				}
			} else {
				// wait for an addition
				long toRemaining = timeout, started = System.currentTimeMillis();
				while (m_pool.empty()) {
					if (toRemaining <= 0) {
						throw new TimeoutException(1073742399,
							timeout, timeout - toRemaining);
					}
					m_pool.wait(toRemaining);
					toRemaining = timeout - (System.currentTimeMillis() - started);
				}
				o = m_pool.pop();
			}
			m_out++;
		}
		return o;
	}

	/**
	 * Puts the object back into the pool, giving it back to the pool.
	 * 
	 * @param o
	 *            Object the object to put into the pool
	 */
	public void put(Object o) {
		synchronized(m_pool) {
			// Null is ignored. put does not decrement m_out, and it accepts objects the pool never
			// created.
			if (o != null) {
				m_pool.push(o);
				// One object wakes one waiter.
				m_pool.notify();
			}
		}
	}

	/**
	 * notifies the pool that o is destroyed. The number of objects in use is
	 * decreased, never below zero.
	 * 
	 * @param o
	 *            Object the destroyed object
	 */
	public void destroyed(Object o) {
		synchronized(m_pool) {
			// This is clamped so extra destroy calls cannot drive the in-use count negative.
			m_out--;
			if (m_out < 0) {
				m_out = 0;
			}
		}
	}
}
