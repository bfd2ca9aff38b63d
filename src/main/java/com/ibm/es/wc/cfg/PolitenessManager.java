/*
 * Keeps per-host politeness intervals that override the global interval from Config. One shared
 * instance is created lazily. load replaces the table under a write lock while reading a file.
 * getPoliteness looks up a host hash under a read lock and falls back to the global value when the
 * host has no entry or nothing has been loaded.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sync.RWLock;
import com.ibm.es.wc.util.Hash64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class PolitenessManager
{
	public static final String S_SITE_POLITENESS_FILE = "site_politeness";
	
	public static PolitenessManager instance()
	{
		synchronized (s_instanceLock)
		{
			if (s_instance == null)
				s_instance = new PolitenessManager();
		}
		return s_instance;
	}

	private static PolitenessManager s_instance = null;
	private static Object s_instanceLock = new Object();

	private HashMap<Hash64, Integer> m_exceptions;

	private RWLock m_lock = new RWLock();

	private PolitenessManager()
	{
	}

	public int getPoliteness(Hash64 h)
	{
		boolean locked = false;
		Integer v = null;
		try
		{
			locked = m_lock.getReadLock();
			// Before the first load the map is null, so each host gets the global interval.
			if (m_exceptions != null)
				v = m_exceptions.get(h);
			return (v != null ? v.intValue() : Config.instance()
					.getPolitenessInterval());
		}
		finally
		{
			if (locked)
				m_lock.releaseReadLock();
		}
	}

	public void load(File f)
			throws Exception
	{
		boolean locked = false;
		try
		{
			locked = m_lock.getWriteLock();
			// The old table is dropped before reading starts, so an exception part-way leaves only
			// the entries read so far.
			m_exceptions = new HashMap<Hash64, Integer>();

			BufferedReader r = null;
			FileReader fr = null;
			try
			{
				r = new BufferedReader(fr = new FileReader(f));
				String l;
				for (l = r.readLine(); l != null; l = r.readLine())
				{
					l = l.trim();
					if (l.length() == 0)
						continue;
					if (l.charAt(0) == '#')
						continue;

					String[] x = l.split("\\s+", -1);
					if (x == null)
						continue;
					if (x.length != 2)
						continue;
					if ((x[0] == null) || (x[1] == null))
						continue;

					CURL u = new CURL(x[0]);
					if (!u.isValid())
						u = new CURL("http://" + x[0]);
					if (u.isValid())
					{
						try
						{
							// Entries are keyed by host hash, so any URL on the same host finds
							// the value; an entry whose second field is not a whole number is
							// dropped.
							m_exceptions.put(u.getHostHash(),
									Integer.valueOf(x[1]));
						}
						catch (java.lang.NumberFormatException ignored)
						{
						}
					}
				}
			}
			finally
			{
				try
				{
					if (fr != null)
						fr.close();
					if (r != null)
						r.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
		finally
		{
			if (locked)
				m_lock.releaseWriteLock();
		}
	}
}
