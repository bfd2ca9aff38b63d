package com.ibm.es.wc.pars.util;

/*
 * A mutable string object that can be reused for multiple strings and can write its contents out to a
 * UTF-8 byte buffer. Methods tend to take the target instance as an argument (e.g. copyTo(to)) so that
 * no new objects need to be created. To indicate that the string is empty, use clear().
 */

public class ReusableString {
	
	protected char value[];

	private int count;
	private int hash;
	private static int encodingLength[];
	private static byte encodingTriplet[];
	
	protected final static int DEFAULT_CAPACITY = 64;

	static {
		// One table slot per UTF-16 code unit, three bytes each, so a lookup needs no branching.
		final int length = 65536;
		encodingLength = new int[length];
		encodingTriplet = new byte[3 * length];
		//CCSID 1208
		for (int i = 0; i < length; i++) {
			// Char 0 falls into the two-byte branch, giving C0 80 rather than a single zero byte.
			if ((i >= 1) && (i <= 0x007F)) {
				encodingLength[i] = 1;
				encodingTriplet[3 * i] = (byte) i;
			} else if (i > 0x07FF) {
				encodingLength[i] = 3;
				// Example: U+20AC gives E2 82 AC; U+00E9 in the branch below gives C3 A9.
				encodingTriplet[3 * i] = (byte) (0xE0 | 0x0F & (i >> 12));
				encodingTriplet[3 * i + 1] = (byte) (0x80 | 0x3F & (i >> 6));
				encodingTriplet[3 * i + 2] = (byte) (0x80 | 0x3F & (i >> 0));
			} else {
				encodingLength[i] = 2;
				encodingTriplet[3 * i] = (byte) (0xC0 | 0x1F & (i >> 6));
				encodingTriplet[3 * i + 1] = (byte) (0x80 | 0x3F & (i >> 0));
			}
		}
	}

	/**
	 * Allocate an internal character array.  
	 * does not actually use/set length fields
	 */
	public ReusableString(int capacity) 
	{
		value = new char[capacity];
	}

	/**
	 * Construct an empty string with a 64-element default buffer size
	 */
	public ReusableString() 
	{
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Construct from pre-existing string
	 */
	public ReusableString(String input) 
	{
		// Capacity equals the string length exactly, so the first append always reallocates.
		value = input.toCharArray();
		count = input.length();
	}

	public ReusableString(ReusableString input) 
	{
		// Keeps the source capacity, copies only the live chars, and reuses the cached hash since
		// the content is identical.
		value = new char[input.value.length];
		System.arraycopy(input.value, 0, value, 0, input.count);
		count = input.count;
		hash = input.hash;
	}

	/**
	 * Replaces the contents with the given string
	 */
	final public void set(String s) 
	{
		int len = s.length();
		if (len > value.length) 
		{
			value = new char[len];
		} 
		else 
		{
			// Keeps the current buffer unless the new length is under a quarter of it, so a reused
			// instance does not hold on to one large past string.
			shrink(len);
		}
		s.getChars(0, len, value, 0);
		count = len;
		hash = 0;
	}

	final public void append(String input) 
	{
		final int length = input.length();
		if (count + length > value.length) 
		{
			// Doubles the needed size to amortize repeated appends; for example count 60 plus 10
			// gives a 140-char buffer.
			final char newBuf[] = new char[2 * (count + length)];
			System.arraycopy(value, 0, newBuf, 0, count);
			value = newBuf;
		}
		input.getChars(0, length, value, count);
		count += length;
		hash = 0;
	}

	final public void append(char c) 
	{
		if (count + 1 > value.length) 
		{
			{
				// Grows by a fixed 64 chars, not doubling, so long runs of single-char appends
				// reallocate every 64 chars.
				final char newBuf[] = new char[count + DEFAULT_CAPACITY];
				System.arraycopy(value, 0, newBuf, 0, count);
				value = newBuf;
			}
		}
		value[count] = c;
		count++;
		hash = 0;
	}

	final public void set(char buf[], int offset, int len) 
	{
		if (len > value.length) 
		{
			value = new char[len];
		} 
		else 
		{
			shrink(len);
		}
		System.arraycopy(buf, offset, value, 0, len);
		count = len;
		hash = 0;
	}

	public final void append(char buf[], int offset, int len) 
	{
		if (count + len > value.length) 
		{
			final char newBuf[] = new char[2 * (count + len)];
			System.arraycopy(value, 0, newBuf, 0, count);
			value = newBuf;
		}
		System.arraycopy(buf, offset, value, count, len);
		count += len;
		hash = 0;
	}

	final public boolean equals(Object obj) 
	{
		if (obj != null) 
		{
			if (obj instanceof ReusableString) 
			{
				final ReusableString input = (ReusableString) obj;
				if (count == input.count) 
				{
					// Compares only the live chars; spare capacity past count is ignored, so equal
					// strings in different-sized buffers are equal.
					int cardinal = count;
					final char buf1[] = value;
					final char buf2[] = input.value;
					while (--cardinal >= 0) 
					{
						if (buf1[cardinal] != buf2[cardinal])
							return false;
					}
					return true;
				}
			}
		}
		return false;
	}

	final public int hashCode() 
	{
		int h = hash;
		// Zero marks "not computed", so a string whose hash really is 0 is recomputed on every
		// call. Every mutator resets hash to keep this cache valid.
		if (h == 0) 
		{
			final char buf[] = value;
			for (int i = 0, max = count; i < max; i++) 
			{
				h = 31 * h + buf[i];
			}
			hash = h;
		}
		return h;
	}

	/**
	 * Leaves the buffer in place for reuse; old chars stay in it but are past count.
	 */
	public void clear() 
	{
		count = 0;
		hash = 0;
	}

	final public int length() 
	{
		return count;
	}

	final public void copyTo(ReusableString input) 
	{
		input.set(value, 0, count);
	}

	final public boolean isAlpha() 
	{
		for (int i = 0; i < count; i++) 
		{
			if (!Character.isLetter(value[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns the live backing array, which may be longer than length(); writing through it
	 * bypasses the hash reset.
	 */
	final public char[] getValue() 
	{
		return value;
	}

	final public String copyValueOf(int offset, int length) 
	{
		return new String(value, offset, length);
	}

	/**
	 * No bounds check; a value beyond the buffer size makes later reads throw.
	 */
	final public void setLength(int input) 
	{
		count = input;
		hash = 0;
	}

	final public char charAt(int index) 
	{
		return value[index];
	}

	public String toString() 
	{
		return new String(value, 0, count);
	}

	public String toString(int offset) 
	{
		// An offset equal to count gives the empty string; past count gives null.
		if (offset <= count) {
			return new String(value, offset, count - offset);
		} else {
			return null;
		}
	}

	public boolean startsWith(ReusableString input) 
	{
		if (input != null && (input.count <= count)) 
			{
			for (int i = 0; i < input.count; i++) 
			{
				if (input.value[i] != value[i]) 
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	final public void toUpper() 
	{
		final char buf[] = value;
		for (int i = 0, max = count; i < max; i++) 
		{
			buf[i] = Character.toUpperCase(buf[i]);
		}
		hash = 0;
	}

	final public void toLower() 
	{
		final char buf[] = value;
		for (int i = 0, max = count; i < max; i++) 
		{
			buf[i] = Character.toLowerCase(buf[i]);
		}
		hash = 0;
	}

	/**
	 * Stuff UTF-8 encoding of this string into a byte buffer and return the length used.
	 */
	final public int writeUTF(byte buf[]) 
	{
		int len = 0;  

		for (int i = 0; i < count; i++) 
		{
			int bc = value[i];
			int indx = 3 * bc;
			// always writes three bytes, then steps back over the unused ones
			buf[len++] = encodingTriplet[indx++];
			buf[len++] = encodingTriplet[indx++];
			buf[len++] = encodingTriplet[indx];
			// Steps back over the unused tail bytes; for a one-byte char, len ends up one past the
			// last real byte and the next char overwrites the other two.
			len = (len - (3 - encodingLength[bc]));
		}
		return len;
	}

	/**
	 * Stuff ASCII-UTF-8 encoding of this string into a byte buffer - should only be used when the caller knows
	 * this string will fit in a UTF byte buffer with 1-1 correspondence to chars
	 */
	final public int writeAsciiUTF(byte buf[]) 
	{
		for (int i = 0, j = count; i < j; i++) 
		{
			buf[i] = (byte) (value[i]);
		}
		return count;
	}

	public boolean isAllAscii() 
	{
		for (int i = 0; i < count; i++) 
		{
			if (value[i] >= 128)
				return false;
		}
		return true;
	}

	private void shrink(int strlen) 
	{
		if (strlen < value.length / 4) 
		{
			// Reallocates without copying; callers always overwrite the content right after.
			value = new char[strlen * 2];
		}
		hash = 0;
	}

	final public void ensureCapacity(int capacity) 
	{
		if (value.length < capacity) 
		{
			char buf[] = new char[capacity];
			if (count > 0)
				System.arraycopy(value, 0, buf, 0, count);
			value = buf;
		}
		hash = 0;
	}

	public ReusableString trim() 
	{
		return new ReusableString(toString().trim());
	}

	public boolean endsWith(char c) 
	{
		if (count == 0) 
		{
			return false;
		} 
		else 
		{
			return (value[count - 1] == c);
		}
	}

	public void removeLastChar() 
	{
		// A single remaining char is never removed, so a one-char string stays at length 1.
		if (count > 1)  
		{
			--count;
			hash = 0;
		}
	}

}
