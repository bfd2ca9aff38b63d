/*
 * Reads tar archives in 512-byte blocks. getNextEntry skips what is left of the previous entry's
 * data and padding, reads and checks the next header, and resolves long-name entries; read, skip
 * and available are then limited to the current entry's data through eSize and eOffset.
 */
package com.ibm.es.wc.arc.util.tar;

import java.io.IOException;
import java.io.InputStream;

public class TarInputStream extends BlockedInputStream {
	private static final int BLOCK_SIZE = 512;
	private TarEntry entry;
	private long eSize;
	/**
	 * Bytes of the current entry's data already consumed by read or skip.
	 */
	private long eOffset;
	private long ePos;
	private byte[] buffer;

	public TarInputStream(InputStream in) {
		this(in, DEFAULT_BLOCKING_FACTOR);
	}

	public TarInputStream(InputStream in, int blockingFactor) {
		super(in, BLOCK_SIZE, blockingFactor);

		this.entry = null;
		this.eSize = 0;
		this.eOffset = 0;
		this.ePos = -1;
		this.buffer = new byte[BLOCK_SIZE];
	}

	public TarEntry getNextEntry() throws IOException {
		return this.getNextEntry(null);
	}

	public TarEntry getNextEntry(String charset) throws IOException {
		this.ePos++;
		this.skipToNextEntry();
		int byteRead = this.readBlock(this.buffer, 0);
		boolean eof = true;

		// An all-zero block, or no block when readBlock returns -1, ends the archive and yields
		// null.
		for (int i = 0; i < byteRead; i++) {
			if (this.buffer[i] != 0) {
				eof = false;
				break;
			}
		}

		if (eof) {
			return null;
		}

		this.entry = new TarEntry(this.buffer, charset);
		this.eOffset = 0;
		this.eSize = this.entry.getSize();

		if (this.eSize < 0) {
			this.eSize = 0;
			throw new TarHeaderException("Tar entry size error");
		}

		// the checksum field itself is counted as eight spaces
		int sum = 0;
		// Sums all 512 header bytes as unsigned values for comparison with the stored checksum.
		for (int i = 0; i < this.buffer.length; i++) {
			if (i >= 148 && i <= 155) {
				sum += ' ';
			} else {
				sum += 0xff & this.buffer[i];
			}
		}

		if (sum != this.entry.getCheckSum()) {
			throw new TarHeaderException("Tar checksum error");
		}

		// This entry's data is the real name of the next entry; it is read before the recursive
		// call, whose skipToNextEntry would otherwise skip it.
		if (this.entry.isLongNameEntry()) {
			StringBuffer longName = new StringBuffer();
			byte[] record = new byte[BLOCK_SIZE];

			int cnt = -1;
			int pos = 0;
			while ((cnt = this.read(record, pos, record.length)) != -1) {
				longName.append(charset == null ? new String(record, 0, cnt)
						: new String(record, 0, cnt, charset));
			}
			// Replaces this.entry with the following header, which then receives the long name;
			// only one trailing NUL is stripped.
			this.getNextEntry(charset);

			if (longName.length() > 0
					&& longName.charAt(longName.length() - 1) == 0) {
				longName.deleteCharAt(longName.length() - 1);
			}

			this.entry.setName(longName.toString());
		}

		return this.entry;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.tar.BlockedInputStream#available()
	 */
	@Override
	public int available() {
		return (int) Math.min(this.eSize - this.eOffset, Integer.MAX_VALUE);
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.tar.BlockedInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int res = this.read(b, 0, 1);
		return res < 0 ? -1 : b[0] & 0xff;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.tar.BlockedInputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}

		return this.read(b, 0, b.length);
	}

	/* Reads at most up to the end of the current entry. (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.tar.BlockedInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}

		if (offset < 0 || length < 0 || offset + length > b.length) {
			throw new IndexOutOfBoundsException();
		}

		if (this.eOffset >= this.eSize) {
			return -1;
		}

		int res = length;
		// Example: with eSize 1000 and eOffset 900, a 512-byte request is cut to 100, and the next
		// call returns -1.
		if (this.eOffset + res > this.eSize) {
			res = (int) (this.eSize - this.eOffset);
		}

		res = super.read(b, offset, res);
		this.eOffset += res;

		return res;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.wc.arc.util.tar.BlockedInputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		if (n < 0) {
			throw new IllegalArgumentException();
		}

		long remain = this.eSize - this.eOffset;
		long skipped = super.skip(remain > n ? n : remain);
		this.eOffset += skipped;
		return skipped;
	}

	private long skipToNextEntry() throws IOException {
		// Without an entry, or with no data, the stream already sits at the next header.
		if (this.entry == null || this.eSize <= 0) {
			return 0;
		}

		int blockSize = this.getBlockSize();
		long skipSize = this.eSize;

		// Rounds the data size up to whole blocks: 1000 becomes 1024, so with eOffset 100 it skips
		// 924.
		if (this.eSize % blockSize > 0) {
			skipSize = this.eSize - this.eSize % blockSize + blockSize;
		}

		// Calls the parent skip because this class's skip stops at the entry end and would leave
		// the padding.
		return super.skip(skipSize - this.eOffset);
	}

}
