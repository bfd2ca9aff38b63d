/*
 * Computes a CRC-32 over the whole contents of a file when the object is built. The constructor
 * streams the file through a CheckedInputStream that feeds every byte read into m_checksum, and
 * getValue then reports the accumulated value.
 */
package com.ibm.es.wc.filt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * FileChecksum calculates checksum for a specified file.
 */
public class FileChecksum {
    public FileChecksum (File f) throws IOException {
        this(f, S_DEFAULT_BUFSZ);
    }

    public FileChecksum (File f, int bufsz) throws IOException
    {
    	CheckedInputStream in = null;
        try {
            in = new CheckedInputStream(new FileInputStream(f), m_checksum);
            
            byte[] buf = new byte[bufsz];
            // read returns -1 at end of file, which ends the loop; the bytes in buf are thrown
            // away because only the checksum update matters.
            while (in.read(buf, 0, bufsz) > 0) {
            	// Reading the file updates the checksum
            }
        }
        catch (IOException ex) {
            throw ex;
        }
        finally {
            // A failure while closing is swallowed so that it neither replaces an exception
            // rethrown from reading nor loses a checksum already computed.
            try {
                if (in != null) {
                	in.close();
                }
            }
            catch (IOException e) {
                // Do nothing
            }
        }
    }

    public long getValue () {
        return m_checksum.getValue();
    }

    public static final int S_DEFAULT_BUFSZ = 1024;

    /**
     * Prints the checksum of the file named by the first argument.
     */
    public static void main (String [] argv) {
    	try {
    		FileChecksum fc = new FileChecksum(new File(argv[0]));
    		System.out.println("" + fc.getValue());
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private CRC32 m_checksum = new CRC32();
}
