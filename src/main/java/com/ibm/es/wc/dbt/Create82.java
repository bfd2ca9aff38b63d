/*
 * Loads two DB2 JDBC drivers, connects to a local database, and fills two tables with synthetic
 * rows. It writes one bucket status row per host, then 100 crawl data rows per host, sent in one
 * JDBC batch per host.
 */
package com.ibm.es.wc.dbt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * Used to create test data for performance testing.
 */
public class Create82 {
	// create 1000 hosts
	public final static int S_N_HOSTS = 1000;

	// each having 100 urls
	public final static int S_N_URLS_PER_HOST = 100;

	/** the JDBC driver names */
	private static final String s_db2AppDriverName = "COM.ibm.db2.jdbc.app.DB2Driver";
	private static final String s_db2NetDriverName = "COM.ibm.db2.jdbc.net.DB2Driver";

	public static void main(String args[]) {
		try {
			// Each driver is loaded in its own try, so a missing class only prints a message and
			// the other driver can still register.
			try {
				Class.forName(s_db2AppDriverName);
			} catch (ClassNotFoundException cnfe) {
				System.out.println(cnfe.getMessage());
			}
			try {
				Class.forName(s_db2NetDriverName);
			} catch (ClassNotFoundException cnfe) {
				System.out.println(cnfe.getMessage());
			}

			Connection conn = DriverManager.getConnection("jdbc:db2:fountain");
			PreparedStatement pstmt;

			/*
			 * bucket status
			 */
			pstmt = conn.prepareStatement("INSERT INTO fsg.bucketstatus "
					+ "(hostname,hosthash) " + "VALUES (?,?)");
			for (int i = 0; i < S_N_HOSTS; i++) {
				pstmt.setString(1, "host" + i);
				// The host hash is just the host index, the same value written to the hosthash
				// column of crawldatarecs.
				pstmt.setLong(2, (long) i);
				pstmt.executeUpdate();
			}
			pstmt.close();

			/*
			 * crawldatarecs
			 */
			pstmt = conn.prepareStatement("INSERT INTO fsg.crawldatarecs "
					+ "(urlstr,urlhash,hosthash,discoverer) "
					+ "VALUES (?,?,?,?)");
			for (int j = 0; j < S_N_HOSTS; j++) {
				for (int i = 0; i < S_N_URLS_PER_HOST; i++) {
					pstmt.setString(1, "http://foo.host.example/url"
							+ (j * S_N_URLS_PER_HOST + i));
					pstmt.setLong(2, (j * S_N_URLS_PER_HOST + i));
					pstmt.setLong(3, j);
					// The discoverer counts from the opposite end of the URL range, e.g. j=0, i=5
					// gives URL hash 5 and discoverer (1000-0-1)*100+5 = 99905.
					pstmt.setLong(4, ((S_N_HOSTS - j - 1) * S_N_URLS_PER_HOST)
							+ i);
					pstmt.addBatch();
				}
				// Each host's 100 rows go to the database in one batch before the next host
				// starts.
				pstmt.executeBatch();
				System.out.println(" j=" + j);
				System.out.flush();
			}
			pstmt.close();

			// clean up
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
