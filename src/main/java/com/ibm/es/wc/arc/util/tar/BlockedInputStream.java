/*
 * Reads an underlying stream in records of blockingFactor fixed-size blocks, buffering the current
 * record and tracking the position as record, block and offset within the block. read and skip
 * compute the target position, serve bytes from the buffered record, move whole intermediate
 * records straight through the underlying stream, then load the record holding the target. The
 * first record is loaded lazily by the first read, readBlock or skip.
 */
package com.ibm.es.wc.arc.util.tar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockedInputStream extends FilterInputStream {
	public static final int DEFAULT_BLOCK_SIZE = 512;
	public static final int DEFAULT_BLOCKING_FACTOR = 10;
	
	private byte[] buffer;
	/**
	 * Together with blockPos and recordPos gives the position recordPos*recordSize +
	 * blockPos*blockSize + blockOffset.
	 */
	private int blockOffset;
	/**
	 * Bytes actually filled by the last nextRecord; below recordSize only when the underlying
	 * stream ended.
	 */
	private int validLength;
	private int blockSize;
	private int recordSize;
	private int blockPos;
	private long recordPos;
	private int blockingFactor;
	private boolean eof;
	
	public BlockedInputStream(InputStream in) {
		this(in, DEFAULT_BLOCK_SIZE, DEFAULT_BLOCKING_FACTOR);
	}
	
	public BlockedInputStream(InputStream in, int blockSize, int blockingFactor) {
		super(in);
		
		this.blockSize = blockSize;
		// With the defaults, 512-byte blocks and factor 10, a record is 5120 bytes.
		this.recordSize = this.blockSize* blockingFactor;
		this.blockingFactor = blockingFactor;
		this.buffer = new byte[this.recordSize];
		this.blockOffset = 0;
		this.blockPos = 0;
		this.recordPos = -1L;
		this.eof = false;
	}
	
	private void ensure() throws IOException {
		if (this.recordPos < 0) {
			this.nextRecord();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return this.read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		return this.read(b, 0, b.length);
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || len < 0 || off + len > b.length) {
			throw new IndexOutOfBoundsException();
		}
		if (this.eof) {
			return -1;
		}
		
		this.ensure();
		
		int leavingBytes = len;
		// Example with 5120-byte records: at position 5000 (record 0, block 9, offset 392), len
		// 300 gives pos 5300, newRecordPos 1, newBlockPos 0 and newBlockOffset 180.
		long pos = this.recordPos * this.recordSize + (this.blockPos * this.blockSize + this.blockOffset) + leavingBytes;
		int newRecordPos = (int) (pos / this.recordSize);
		int newBlockPos = (int) ((pos - newRecordPos * this.recordSize) / this.blockSize);
		int newBlockOffset = (int)(pos - (newRecordPos * this.recordSize + newBlockPos * this.blockSize));
		
		if (newRecordPos > this.recordPos) {
			// Crossing a record boundary: first copy the rest of the buffered record, 120 bytes in
			// the example.
			int startOff = off;
			int recordLeavingBytes = this.recordSize - (this.blockPos * this.blockSize + this.blockOffset);
			
			System.arraycopy(this.buffer, this.blockPos* this.blockSize + this.blockOffset, b, off, recordLeavingBytes);
			
			off += recordLeavingBytes;
			leavingBytes -= recordLeavingBytes;
			
			// Whole records strictly between the current and target records go directly into b;
			// none in the example.
			int raw = (int) (newRecordPos - this.recordPos - 1) * this.recordSize;
			
			while (raw > 0) {
				int n = super.read(b, off, raw);
				
				if (n == -1) {
					this.eof = true;
					return recordLeavingBytes;
				}
				
				off += n;
				raw -= n;
				leavingBytes -= n;
			}
			
			// blockPos -1 and recordPos one below the target make nextBlock wrap to block 0 and
			// call nextRecord, which loads the target record and raises recordPos to newRecordPos.
			this.blockPos = -1;
			this.recordPos = newRecordPos - 1;
			this.blockOffset = 0;
			
			nextBlock();
			
			int rc;
			
			// Too few valid bytes happens only at the end of the stream: copy what is valid, set
			// eof and leave the position after the last valid byte.
			if (this.validLength < leavingBytes) {
				System.arraycopy(this.buffer, this.blockPos* this.blockSize + this.blockOffset, b, off, this.validLength);
				rc = off + validLength;
				
				this.eof = true;
				this.blockPos = this.validLength / this.blockSize;
				this.blockOffset = this.validLength - this.blockPos * this.blockSize;
			} else {
				System.arraycopy(this.buffer, this.blockPos* this.blockSize + this.blockOffset, b, off, leavingBytes);
				rc = off + leavingBytes;
				this.blockPos = newBlockPos;
				this.blockOffset = newBlockOffset;
			}
			
			// In the example, 120 plus 180 gives 300.
			return rc - startOff;
		} else {
			System.arraycopy(this.buffer, this.blockPos* this.blockSize + this.blockOffset, b, off, len);
			this.blockPos = newBlockPos;
			this.blockOffset = newBlockOffset;
			
			return len;
		}
	}
	
	public int readBlock(byte[] b, int off) throws IOException {
		int bSize = this.blockSize;
		
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || bSize < 0 || off + bSize > b.length) {
			throw new IndexOutOfBoundsException();
		}
		if (this.eof) {
			return -1;
		}
		
		this.ensure();
		
		// Copies from the start of the current block, ignoring blockOffset, so it suits
		// block-aligned callers; near the end it returns fewer than blockSize bytes, then -1 once
		// the block holds nothing.
		int remainBytes = this.validLength - this.blockPos * this.blockSize;
		int rc = remainBytes < this.blockSize ? remainBytes : this.blockSize;
		
		if (rc > 0) {
			System.arraycopy(this.buffer, this.blockPos * this.blockSize,
							 b, off, rc);
			this.nextBlock();
			
			return rc;
		}
		
		return -1;
	}
	
	private int nextBlock() throws IOException {
		// Wrapping to block 0 means the record is used up, so the next one is loaded.
		this.blockPos = (this.blockPos + 1) % this.blockingFactor;
		this.blockOffset = 0;
		
		if (this.blockPos == 0 ) {
			this.nextRecord();
		}
		
		int blockCapcity = this.validLength - this.blockPos * this.blockSize;
		return blockCapcity > this.blockSize ? this.blockSize : blockCapcity; 
	}
	
	private int nextRecord() throws IOException {
		this.validLength = 0;
		int left = this.recordSize;
		
		// The underlying read may return fewer bytes than asked, so filling continues until the
		// record is full or the stream ends.
		while (left > 0) {
			int n = super.read(this.buffer, this.validLength, left);
			if (n == -1) {
				break;
			}
			this.validLength += n;
			left -= n;
		}
		
		this.recordPos++;
		
		return this.validLength;
	}
	
	protected int getBlockSize() {
		return this.blockSize;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		if (n < 0) {
			throw new IllegalArgumentException();
		}
		this.ensure();
		long pos = this.recordPos * this.recordSize + (this.blockPos * this.blockSize + this.blockOffset);
		long newPos = pos + n;
		
		int newRecordPos = (int) (newPos/ this.recordSize);
		int newBlockPos = (int) ((newPos - newRecordPos * this.recordSize) / this.blockSize);
		int newBlockOffset = (int)(newPos - (newRecordPos * this.recordSize + newBlockPos * this.blockSize));
		
		if (newRecordPos > this.recordPos) {
			// Bytes left in the current record. Example with 5120-byte records from position 0:
			// skipping 11000 gives newRecordPos 2, newBlockPos 1, newBlockOffset 248, and returns
			// 5120 + 5120 + 512 + 248 = 11000.
			long deltaSkip = (this.recordPos + 1) * this.recordSize - pos;
			long rawSkip = (newRecordPos - this.recordPos - 1) * this.recordSize;
			long skipped = super.skip(rawSkip);
			
			// A short skip from the underlying stream is taken as end of data.
			if (skipped < rawSkip) {
				this.eof = true;
				return skipped + deltaSkip;
			}
			
			this.blockPos = -1;
			this.recordPos = newRecordPos - 1;
			this.blockOffset = 0;
			
			nextRecord();
			
			long rc;
			
			if (this.validLength < newBlockPos * this.blockSize + newBlockOffset) {
				this.eof = true;
				rc = skipped + deltaSkip + this.validLength;
			} else {
				this.blockPos = newBlockPos;
				this.blockOffset = newBlockOffset;
				rc = skipped + deltaSkip + this.blockPos * this.blockSize + this.blockOffset;
			}
			
			return rc;
		} else {
			this.blockPos = newBlockPos;
			this.blockOffset = newBlockOffset;
			
			return n;
		}
	}	
}
