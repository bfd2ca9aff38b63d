/*
 * Keeps a per-archive record of entries (URI hash, parent URI hash, fingerprint, URI string) in a
 * database table so that archive contents can be compared between crawls. prepare must run first:
 * it opens one connection with auto-commit off and builds four statements on it. Until prepare
 * succeeds, put does nothing and getEntries returns null. getEntries reads the stored children of
 * a parent, put queues a delete, update or insert for an entry into statement batches, and commit
 * executes those batches and commits the transaction.
 */
package com.ibm.es.wc.arc;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.arc.ArchiveHandleException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;

import java.net.HttpURLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ArchiveEntryManager {
	private static final String COLUMN_URIHASH = "URIHASH";

	private static final String COLUMN_PARENTURIHASH = "PARENTURIHASH";

	private static final String COLUMN_FINGERPRINT = "FINGERPRINT";

	private static final String COLUMN_URISTRING = "URISTRING";

	/**
	 * Names both the connection requested from DBConnectionManager and the table used in every
	 * statement.
	 */
	private static final String CONN_NAME = "ARCHIVEDATA";

	private DBStatement m_selectEntry;
	private DBStatement m_insertEntry;
	private DBStatement m_updateEntry;
	private DBStatement m_deleteEntry;
	private boolean m_prepared=false;

	private DBConnection connection;

	public void prepare() throws WebCrawlerException{
		try {
			getConnection();
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("SELECT ");			//$NON-NLS-1$
			buffer.append(COLUMN_URISTRING);
			buffer.append(",");	//$NON-NLS-1$
			buffer.append(COLUMN_FINGERPRINT);
			buffer.append(" FROM %s.");		//$NON-NLS-1$
			buffer.append(CONN_NAME);
			buffer.append(" WHERE ");			//$NON-NLS-1$
			buffer.append(COLUMN_PARENTURIHASH);
			buffer.append("=?");	//$NON-NLS-1$
			m_selectEntry = new DBStatement(buffer.toString(), connection);
			//insert operation for the entry which is not in the backup db.
			buffer.delete(0, buffer.length());
			buffer.append("INSERT INTO ");//$NON-NLS-1$
			buffer.append("%s.");		//$NON-NLS-1$
			buffer.append(CONN_NAME);
			// Values are bound by position, so put's order (URI hash, parent hash, fingerprint,
			// URI string) must match the table's column order.
			buffer.append(" VALUES (?,?,?,?)"); //$NON-NLS-1$
			m_insertEntry = new DBStatement(buffer.toString(), connection);
			//update operation for the entry whose fingerprint is changed
			buffer.delete(0, buffer.length());
			buffer.append("UPDATE ");	//$NON-NLS-1$
			buffer.append("%s.");		//$NON-NLS-1$
			buffer.append(CONN_NAME);
			buffer.append(" SET ");		//$NON-NLS-1$
			buffer.append(COLUMN_FINGERPRINT);
			buffer.append("=? WHERE ");		//$NON-NLS-1$
			buffer.append(COLUMN_URIHASH);
			buffer.append("=?");	//$NON-NLS-1$
			m_updateEntry = new DBStatement(buffer.toString(), connection);
			//delete operation for the entry whose status is 404
			buffer.delete(0, buffer.length());
			buffer.append("DELETE FROM ");		//$NON-NLS-1$
			buffer.append("%s.");		//$NON-NLS-1$
			buffer.append(CONN_NAME);
			buffer.append(" WHERE ");		//$NON-NLS-1$
			buffer.append(COLUMN_URIHASH);
			buffer.append("=?");	//$NON-NLS-1$
			m_deleteEntry = new DBStatement(buffer.toString(), connection);
			// Set only after all four statements are built, so a failure part way through leaves
			// the manager inactive.
			m_prepared=true;
		} catch (InterruptedException e) {
			throw new ArchiveHandleException(1073744044, e);
		} catch (SQLException e) {
			throw new ArchiveHandleException(1073744044, e);
		} catch (WebCrawlerException e) {
			throw e;
		}
	}

	private DBConnection getConnection()
		throws InterruptedException, SQLException, WebCrawlerException {
		// The connection is opened once and reused by every later call.
		if(connection == null){
			connection = DBConnectionManager.instance().createConnection(CONN_NAME);
			// With auto-commit off, queued batches stay uncommitted until commit runs.
			connection.setAutoCommit(false);
			}
		return connection;
	}
	public ArchiveEntryProcessor getProcessor(CURL curl, CrawlRec parent, WebSpace space,String encoding) throws WebCrawlerException{
		return new ArchiveEntryProcessor(curl,parent,space,encoding,this);
	}

	public void put(CURL url, CrawlRec rec, CURL parent) throws InterruptedException, SQLException, WebCrawlerException{
		if(!m_prepared)
			return;
		// The case is chosen per entry: status 404 queues a delete; old fingerprint 5 and new 7
		// queues an update; old 5 and new 5 queues nothing; old fingerprint 0 counts as not stored
		// yet and queues an insert.
		if(HttpURLConnection.HTTP_NOT_FOUND==rec.getNewHTTPStatus()){
			//status is 404, remove from backup db
			m_deleteEntry.setLong(1, url.getURLHash().longValue());
			m_deleteEntry.addBatch();
		}else if(rec.getOldFingerprint()!=0){
			//fingerprint differs, update backup db
			if(rec.getNewFingerprint()!=rec.getOldFingerprint()){
				m_updateEntry.setLong(1, rec.getNewFingerprint());
				m_updateEntry.setLong(2, url.getURLHash().longValue());
				m_updateEntry.addBatch();
			}
		}else{
			//Not yet in backup db
			m_insertEntry.setLong(1, url.getURLHash().longValue());
			m_insertEntry.setLong(2,parent.getURLHash().longValue());
			m_insertEntry.setLong(3, rec.getNewFingerprint());
			m_insertEntry.setString(4, url.toString());
			m_insertEntry.addBatch();
		}
	}

	public Map<String, CrawlRec> getEntries(CURL curl) throws InterruptedException, SQLException, WebCrawlerException {
		if(!m_prepared)
			return null;
		// Rows are matched on the parent archive's URL hash, so one query returns every stored
		// entry of that archive.
		m_selectEntry.setLong(1, curl.getURLHash().longValue());
		ResultSet rs = m_selectEntry.executeQuery();
		HashMap<String, CrawlRec> map = null;
		if(rs!=null){
			map = new HashMap<String, CrawlRec>();
			while(rs.next()){
				CrawlRec rec = new CrawlRec();
				rec.setURL(new CURL(rs.getString(1)));
				rec.setOldFingerprint(rs.getInt(2));
				// Keyed by the stored URI string, which the processor matches against the entry
				// URLs it generates.
				map.put(rs.getString(1),rec);
			}
		}
		return map;
	}
	public void commit() throws InterruptedException, SQLException, WebCrawlerException{
		// Deletes run first, then updates, then inserts, all inside one transaction that
		// connection.commit ends.
		m_deleteEntry.executeBatch();
		m_updateEntry.executeBatch();
		m_insertEntry.executeBatch();
		connection.commit();
	}
}
