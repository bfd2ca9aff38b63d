package com.ibm.es.wc.arc.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * The <code> ZipInputStream </code> class reads the ZIP file formats. It
 * implements methods for reading compressed and uncompressed ZIP entries.
 */
public class ZipInputStream extends InflaterInputStream
{

	public static final class UnsupportedCompressionMethodException extends ZipException
	{

		static final long serialVersionUID = 7818375828146090155L;

	}

	public static final class EncriptedZipException extends ZipException
	{

		static final long serialVersionUID = 7818375828146090155L;

	}

	/**
	 * Creates a new <code> ZipInputStream </code>
	 * @param in The original <code> InputStream </code> that will be
	 *			 wrapped
	 */
	public ZipInputStream(InputStream in)
	{
		// The Inflater is built with nowrap true because ZIP entries hold raw deflate data with no
		// zlib header. The pushback buffer must hold at least the inflater's 512-byte input
		// buffer, so leftover input can be returned to the stream.
		super(new PushbackInputStream(in, 512), new Inflater(true), 512);
	}

	/**
	 * Reads the next entry in the ZIP file without using a explicit encoding
	 * @return The next <code> ZipEntry </code> extracted from the ZIP file.
	 *			When there are no more entries it will return <code> null </code>.
	 * @throws IOException
	 */
	public ZipEntry getNextEntry() throws IOException
	{
		return getNextEntry(null);
	}

	/**
	 * Reads the next entry in the ZIP file with a explicit encoding
	 * @return The next <code> ZipEntry </code> extracted from the ZIP file.
	 *			When there are no more entries it will return <code> null </code>.
	 * @throws IOException
	 */
	public ZipEntry getNextEntry(String strEncoding) throws IOException
	{
		if (entry != null)
			closeEntry();

		crc32.reset();
		inf.reset();

		// A stream that ends before a full local header means there are no more entries.
		if (this.readBytes(header, 0, LOCHDR) == -1)
			return null;

		int offset = 0;

		// Any other signature, such as the central directory, also ends iteration with null.
		if (readLong(header, offset) != SIGLOC)
			return null;

		offset += LOCSIG;
		// The version field is read only to step past it.
		readInt(header, offset);
		offset += LOCVER;
		int flag = readInt(header, offset);
		offset += LOCFLG;
		int method = readInt(header, offset);
		offset += LOCHOW;
		long dostime = readLong(header, offset);
		offset += LOCTIM;
		long crc = readLong(header, offset);
		offset += LOCCRC;
		long csize = readLong(header, offset);
		offset += LOCSIZ;
		long size = readLong(header, offset);
		offset += LOCLEN;
		int nlen = readInt(header, offset);
		offset += LOCNAM;
		int elen = readInt(header, offset);

		if (method != STORED && method != DEFLATED)
			throw new UnsupportedCompressionMethodException();

		// The name buffer is grown before the read, so a long name never overruns it.
		ensureBuffer(nlen);
		readBytes(buffer, 0, nlen);

		if (null == strEncoding)
			entry = new ZipEntry(new String(buffer, 0, nlen));
		else
			entry = new ZipEntry(new String(buffer, 0, nlen, strEncoding));

		this.flag = flag;
		entry.setMethod(method);
		entry.setTime((long) dosToJava(dostime));
		entry.setCrc(crc);
		entry.setCompressedSize(csize);
		entry.setSize(size);

		// The encryption check runs after the entry is built, but the exception leaves the stream
		// positioned in the middle of the header.
		if ((flag & FLGENC) == FLGENC)
			throw new EncriptedZipException();

		if (elen > 0)
		{
			byte[] extra = new byte[elen];
			readBytes(extra, 0, elen);
			entry.setExtra(extra);
		}
		// For stored entries the header size bounds the reads; deflated entries end when the
		// inflater finishes.
		if (method == STORED)
			remain = size;

		eoe = false;
		return entry;
	}

	/**
	 * Closes the current ZIP entry and positions the stream for reading the next entry .
	 * @throws IOException
	 */
	public void closeEntry() throws IOException
	{
		// Draining the rest of the entry through read() also runs the size and CRC checks.
		while (read(buffer) != -1)
			;

		entry = null;
		eoe = false;
	}

	/**
	 * @throws IOException
	 */
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		// Returns -1 at end of entry; otherwise the byte is masked to the range 0 to 255.
		return (read(b, 0, 1) < 0) ? -1 : b[0] & 0xff;
	}

	/**
	 * @throws IOException
	 */
	public int read(byte[] b) throws IOException
	{
		if (b == null)
			throw new NullPointerException();

		return read(b, 0, b.length);
	}

	/**
	 * Reads bytes from the current ZIP entry
	 * @param b The byte array to read the bytes into
	 * @param off The offset to start reading into
	 * @param len The number of bytes to read
	 * @return The number of bytes read or -1 if the end of entry was reached
	 * @throws IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (b == null)
			throw new NullPointerException();

		// The sum off + len can overflow for very large values and pass this check.
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException();

		if (eoe || entry == null)
			return -1;

		switch (entry.getMethod())
		{
			case DEFLATED :
				int n;

				if ((n = super.read(b, off, len)) == -1)
				{

					// The inflater may have taken bytes past the end of the deflate data. They are
					// pushed back so the next header is read from the right position. The offset
					// this.len - inRead works only because the input buffer is filled from index
					// 0.
					int inRead = inf.getRemaining();
					if (inRead > 0)
					{
						((PushbackInputStream) this.in).unread(this.buf, this.len - inRead, inRead);
					}

					long crc = entry.getCrc();
					long csize = entry.getCompressedSize();
					long size = entry.getSize();

					// With this flag the real sizes and CRC follow the data in a data descriptor.
					// Its signature is optional, so the first word is either the signature or the
					// CRC itself.
					if ((flag & FLGEXT) == FLGEXT)
					{
						readBytes(header, 0, EXTSIG);
						crc = readLong(header, 0);
						if (crc == SIGEXT)
						{
							readBytes(header, 0, EXTCRC + EXTSIZ + EXTLEN);
							crc = readLong(header, 0);
							csize = readLong(header, EXTCRC);
							size = readLong(header, EXTCRC + EXTSIZ);
						}
						else
						{
							// no signature: the word just read is already the crc
							readBytes(header, 0, EXTCRC - EXTSIG + EXTSIZ + EXTLEN);
							csize = readLong(header, 0);
							size = readLong(header, EXTSIZ);
						}
					}

					// These checks run once per entry, when the inflater first reports end of
					// data.
					if (size != inf.getTotalOut())
						throw new ZipException("entry size mismatch " + "(expected " + entry.getSize()
								+ " bytes, actual " + inf.getTotalOut() + " bytes)");

					if (csize != inf.getTotalIn())
						throw new ZipException("entry compressed size mismatch " + "(expected "
								+ entry.getCompressedSize() + " bytes, actual " + inf.getTotalIn() + " bytes)");

					if (crc != this.crc32.getValue())
						throw new ZipException("entry CRC mismatch " + "(expected " + Long.toHexString(entry.getCrc())
								+ " , actual " + Long.toHexString(this.crc32.getValue()) + ")");

					entry.setSize(size);
					entry.setCompressedSize(csize);
					entry.setCrc(crc);

					// Once eoe is set, later reads return -1 without inflating again.
					eoe = true;
				}
				else
					this.crc32.update(b, off, n);
				return n;

			case STORED :
				if (this.remain <= 0)
				{
					eoe = true;
					return -1;
				}

				// The read is capped so it never crosses into the next header.
				if (len > this.remain)
				{
					len = (int) this.remain;
				}

				n = in.read(b, off, len);
				if (n == -1)
				{
					// The stream ended before the declared size of a stored entry.
					throw new ZipException("unexpected");
				}

				this.crc32.update(b, off, n);
				this.remain -= n;
				return n;
			default :
				throw new ZipException("unsupported compression method " + entry.getMethod());
		}
	}

	/**
	 * @throws IOException
	 */
	public int available() throws IOException
	{
		// Returns 1 while an entry is open, even after its last byte, so it is not a byte count.
		return entry == null ? 0 : 1;
	}

	/**
	 * @throws IOException
	 */
	public long skip(long n) throws IOException
	{
		if (n < 0)
		{
			throw new IllegalArgumentException();
		}

		int skipped = 0;
		// A skip is capped at Integer.MAX_VALUE bytes per call.
		int requiredToSkip = Integer.MAX_VALUE < n ? Integer.MAX_VALUE : (int) n;
		while (skipped < requiredToSkip)
		{
			int toSkip = requiredToSkip - skipped;
			int toSkipInCurrIter = toSkip > buffer.length ? buffer.length : toSkip;
			int readBytes = this.read(buffer, 0, toSkipInCurrIter);
			// if the current zip entry ends early, return the number of
			// bytes actually skipped
			if (readBytes == -1)
			{
				// Clearing entry makes a later getNextEntry skip closeEntry.
				this.entry = null;
				break;
			}
			skipped += readBytes;
		}
		return skipped;
	}

	// Reads the bytes from file into the byte array and returns the
	// number of bytes requested, or -1 if the stream ended first
	private int readBytes(byte[] b, int off, int len) throws IOException
	{

		int required_bytes = len;
		int readCount = 0;
		while (len > 0 && (readCount = in.read(b, off, len)) != -1)
		{
			off += readCount;
			len -= readCount;
		}
		// Returns -1 only when the stream ended before len bytes were read, which is how a
		// truncated header is detected.
		return len > 0 ? -1 : required_bytes;
	}

	// Ensures the buffer has atleast specified number of bytes
	private void ensureBuffer(int len)
	{
		if (len > buffer.length)
		{
			int b_array_length = buffer.length;
			do
			{
				// Doubling from 256, a 700-byte name gives a 1024-byte buffer.
				b_array_length *= 2;
			}
			while (len > b_array_length);
			buffer = new byte[b_array_length];
		}
	}

	// Reads a little-endian word at the given offset
	static final int readInt(byte[] arr, int offset)
	{
		return ((arr[offset] & 0xff) | ((arr[offset + 1] & 0xff) << 8));
	}

	// Reads a little-endian double word at the given offset
	static final long readLong(byte[] arr, int offset)
	{
		// The bytes 50 4B 03 04 give 0x04034b50.
		return readInt(arr, offset) | (((long) readInt(arr, offset + 2)) << 16);
	}

	// Converts DOS date/time to java milliseconds
	static final long dosToJava(long time)
	{
		Calendar cal = Calendar.getInstance();

		// DOS time packs the date in the high 16 bits (year counted from 1980, month from 1 to 12)
		// and the time in the low 16 bits. Seconds are stored halved, so a field of 5 means 10
		// seconds. Calendar months count from 0, hence the minus one.
		int year = (int) ((time >> 25) & 127L) + 1980;
		int month = (int) ((time >> 21) & 15L) - 1;
		int day = (int) ((time >> 16) & 31L);
		int hour = (int) ((time >> 11) & 31L);
		int minute = (int) ((time >> 5) & 63L);
		int second = (int) ((time << 1) & 62L);

		// The local time zone is used. Milliseconds are left at the current value, because the
		// Calendar is not cleared.
		cal.set(year, month, day, hour, minute, second);
		return cal.getTimeInMillis();
	}

	// The crc32 of the current entry
	private CRC32 crc32 = new CRC32();
	// The byte array to read bytes into
	private byte[] buffer = new byte[INITIAL_BUFFER_SIZE];
	// The byte array to store all the headers
	private byte[] header = new byte[INITIAL_BUFFER_SIZE];
	// End of entry
	private boolean eoe = true;

	// Only if STORED, no. of bytes left in this zip	
	private long remain;

	private ZipEntry entry;
	private int flag;

	// Entry Headers
	static final long SIGLOC = 0x04034b50;
	static final long SIGEXT = 0x08074b50;
	static final int LOCSIG = 4;
	static final int LOCVER = 2;
	static final int LOCFLG = 2;
	static final int LOCHOW = 2;
	static final int LOCTIM = 4;
	static final int LOCCRC = 4;
	static final int LOCSIZ = 4;
	static final int LOCLEN = 4;
	static final int LOCNAM = 2;
	static final int LOCEXT = 2;
	static final int EXTSIG = 4;
	static final int EXTCRC = 4;
	static final int EXTSIZ = 4;
	static final int EXTLEN = 4;
	/**
	 * The fixed local header is 30 bytes; the name and extra field follow it.
	 */
	static final int LOCHDR = LOCSIG + LOCVER + LOCFLG + LOCHOW + LOCTIM + LOCCRC + LOCSIZ + LOCLEN + LOCNAM + LOCEXT;
	static final int EXTHDR = EXTSIG + EXTCRC + EXTSIZ + EXTLEN;

	// Flags
	static final int FLGENC = 0x0001;
	static final int FLGEXT = 0x0008;

	// Supported compression methods
	static final int STORED = 0;
	static final int DEFLATED = 8;

	// Constants
	private static final int INITIAL_BUFFER_SIZE = 256;

}
