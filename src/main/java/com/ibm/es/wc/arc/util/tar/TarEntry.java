package com.ibm.es.wc.arc.util.tar;

import java.io.IOException;

/**
 * One tar header parsed from a 512-byte block, with string fields decoded in the given charset.
 */
public class TarEntry {
	static final String TMAGIC = "ustar";
	static final String TVERSION = "00";
	static final String TLONGLINK = "././@LongLink";
	
	/**
	 * The field lengths add up to 500 in parse order: name at 0, checksum at 148..155, typeflag at
	 * 156, prefix at 345..499. The last 12 bytes are not read.
	 */
	static final int NAME_LEN = 100;
	static final int MODE_LEN = 8;
	static final int UID_LEN = 8;
	static final int GID_LEN = 8;
	static final int SIZE_LEN = 12;
	static final int MTIME_LEN = 12;
	static final int CHKSUM_LEN = 8;
	static final int LINKNAME_LEN = 100;
	static final int MAGIC_LEN = 6;
	static final int VERSION_LEN = 2;
	static final int UNAME_LEN = 32;
	static final int GNAME_LEN = 32;
	static final int DEVMAJOR_LEN = 8;
	static final int DEVMINOR_LEN = 8;
	static final int PREFIX_LEN = 155;

	/** Values of the typeflag field */
	public static final byte AREGTYPE = '\0';
	public static final byte REGTYPE  = '0';
	public static final byte LNKTYPE  = '1';
	public static final byte SYMTYPE  = '2';
	public static final byte CHRTYPE  = '3';
	public static final byte BLKTYPE  = '4';
	public static final byte DIRTYPE  = '5';
	public static final byte FIFOTYPE = '6';
	public static final byte CONTTYPE = '7';
	static final byte LNMETYPE = 'L';

	/** Bits used in the mode field, values in octal */
	public static final int TSUID	= 04000;		/** set UID on execution */
	public static final int TSGID	= 02000;		/** set GID on execution */
	public static final int TSVTX	= 01000; 	/** reserved */
	public static final int TUREAD	= 00400; 	/** read by owner */
	public static final int TUWRITE	= 00200;  	/** write by owner */
	public static final int TUEXEC	= 00100; 	/** execute/search by owner */
	public static final int TGREAD	= 00040; 	/** read by group */
	public static final int TGWRITE	= 00020; 	/** write by group */
	public static final int TGEXEC	= 00010; 	/** execute/search by group */
	public static final int TOREAD	= 00004; 	/** read by other */
	public static final int TOWRITE	= 00002;  	/** write by other */
	public static final int TOEXEC	= 00001;   	/** execute/search by other */

	private StringBuffer name = new StringBuffer();		/** file name */
	private int mode;			/** permission and mode bits */
	private int uid;				/** user id of owner */
	private int gid;				/** group id of owner */
	private long size;			/** length in bytes */
	private long mtime;			/** modify time of file */
	private int chksum;			/** checksum of header */
	private byte typeflag;		/** file type */
	private StringBuffer linkname = new StringBuffer();	/** name of linked file */

	/** Header Magic */
	private StringBuffer magic = new StringBuffer(TMAGIC); /** ustar and a null */
	private StringBuffer version;		/** Version */

	private StringBuffer uname = new StringBuffer();   	/** user name of owner */
	private StringBuffer gname = new StringBuffer(); 	/** group name of owner */
	private int devmajor;		/** device major number */
	private int devminor;		/** device minor number */
	private StringBuffer prefix;		/** prefix for file name */

	/**
	 * The header constructor always calls this first, and parseHeader then overwrites mtime.
	 */
	private TarEntry() {
		this.mtime = System.currentTimeMillis();
	}

	/**
	 *  Construct an entry from an archive's header block.
	 *
	 *@param  header  The header block from the archive.
	 *@param  charset The charset used to decode the string fields.
	 */
	TarEntry(byte[] header, String charset) throws IOException {
		this();
		parseHeader(header, charset);
	}

	/**
	 * Fields are read in header order. Each offset advance must equal the field's length, or every
	 * later field shifts.
	 */
	private void parseHeader(byte[] header, String charset) throws IOException {
		int offset = 0;

		/** Parse and save all of the header entries */
		this.name = TarParser.parseString(header, offset, NAME_LEN, charset);
		offset += NAME_LEN;

		this.mode = (int)TarParser.parseOctal(header, offset, MODE_LEN);
		offset += MODE_LEN;

		this.uid = (int)TarParser.parseOctal(header, offset, UID_LEN);
		offset += UID_LEN;

		this.gid = (int)TarParser.parseOctal(header, offset, GID_LEN);
		offset += GID_LEN;

		this.size = TarParser.parseOctal(header, offset, SIZE_LEN);
		offset += SIZE_LEN;

		// The header holds seconds and the entry keeps milliseconds, so 1000 becomes 1000000.
		this.mtime = TarParser.parseOctal(header, offset, MTIME_LEN) * 1000;
		offset += MTIME_LEN;

		this.chksum = (int)TarParser.parseOctal(header, offset, CHKSUM_LEN);
		offset += CHKSUM_LEN;

		// Typeflag is one raw byte and is not decoded with the charset.
		this.typeflag = header[offset];
		offset += 1;

		this.linkname = TarParser.parseString(header, offset, LINKNAME_LEN, charset);
		offset += LINKNAME_LEN;

		this.magic = TarParser.parseString(header, offset, MAGIC_LEN, charset);
		offset += MAGIC_LEN;

		this.version = TarParser.parseString(header, offset, VERSION_LEN, charset);
		offset += VERSION_LEN;

		this.uname = TarParser.parseString(header, offset, UNAME_LEN, charset);
		offset += UNAME_LEN;

		this.gname = TarParser.parseString(header, offset, GNAME_LEN, charset);
		offset += GNAME_LEN;

		this.devmajor = (int)TarParser.parseOctal(header, offset, DEVMAJOR_LEN);
		offset += DEVMAJOR_LEN;

		this.devminor = (int)TarParser.parseOctal(header, offset, DEVMINOR_LEN);
		offset += DEVMINOR_LEN;

		this.prefix = TarParser.parseString(header, offset, PREFIX_LEN, charset);
	}

	/**
	 * Get the name of this entry.
	 *
	 * @return The entry's name.
	 */
	public String getName() {
		// The prefix is joined only when magic equals ustar. For example, prefix a/b and name
		// c.txt give a/b/c.txt.
		if (this.prefix != null && this.prefix.length() > 0 && this.magic != null
				&& TMAGIC.equals(this.magic.toString())) {
			return this.prefix.toString() + "/" + this.name.toString();
		}
		return this.name.toString();
	}

	public void setName(String name) {
		// The prefix is cleared so getName returns exactly this name, as long-name entries need.
		this.name = new StringBuffer(name);
		this.prefix = new StringBuffer();
	}

	/**
	 * Get the mode for this entry
	 *
	 * @return The entry's mode.
	 */
	public int getMode() {
		return this.mode;
	}


	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Get the user id.
	 *
	 * @return The entry's user id.
	 */
	public int getUserID() {
		return this.uid;
	}

	public void setUserID(int id) {
		this.uid = id;
	}

	/**
	 * Get the group id.
	 *
	 * @return The entry's group id.
	 */
	public int getGroupID() {
		return this.gid;
	}

	public void setGroupID(int id) {
		this.gid = id;
	}

	/**
	 * Get the size of this entry.
	 *
	 * @return The entry's size.
	 */
	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getTime() {
		return this.mtime;
	}

	public void setTime(long millis) {
		this.mtime = millis;
	}

	public int getCheckSum() {
		return this.chksum;
	}

	public byte getType() {
		return this.typeflag;
	}

	public String getLinkName() {
		return this.linkname.toString();
	}

	public String getUserName() {
		return this.uname.toString();
	}

	public void setUserName(String name) {
		this.uname = new StringBuffer(name);
	}

	public String getGroupName() {
		return this.gname.toString();
	}

	public void setGroupName(String name) {
		this.gname = new StringBuffer(name);
	}

	boolean isLongNameEntry() {
		// Both the L typeflag and the ././@LongLink name are required.
		return this.typeflag == LNMETYPE && this.name.toString().equals(TLONGLINK);
	}

	/**
	 * Print a tar archive entry to a string.
	 */
	@Override
	public String toString() {
		// Numbers are printed in octal as they appear in the header, with time in seconds.
		StringBuffer ret = new StringBuffer();
		ret.append("Name:")
			.append(this.name)
			.append(" Mode:").append(Integer.toOctalString(this.mode))
			.append(" UID:").append(Integer.toOctalString(this.uid))
			.append(" GID:").append(Integer.toOctalString(this.gid))
			.append(" Size:").append(Long.toOctalString(this.size))
			.append(" Time:").append(Long.toOctalString(this.mtime / 1000))
			.append(" CheckSum:").append(Long.toOctalString(this.chksum))
			.append(" Type:").append((char)this.typeflag)
			.append(" LinkName:").append(this.linkname)
			.append(" Magic:").append(this.magic)
			.append(" Version:").append(this.version)
			.append(" UName:").append(this.uname)
			.append(" GName:").append(this.gname)
			.append(" DevMajor:").append(Integer.toOctalString(this.devmajor))
			.append(" DevMinor:").append(Integer.toOctalString(this.devminor))
			.append(" Prefix:").append(this.prefix);

		return ret.toString();
	}
}
