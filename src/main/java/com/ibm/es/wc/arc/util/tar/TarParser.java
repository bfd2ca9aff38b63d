package com.ibm.es.wc.arc.util.tar;

import java.io.IOException;

/**
 * This class contains utility methods to process bytes and return various values
 * 
 * 
 */
class TarParser
{
	// Default padding character value
	private static final byte PADDING_BLANK = 0x20;
	/**
	 * ASCII '0'; leading zeros are skipped as padding like blanks.
	 */
	private static final byte PADDING_0 = 0x30;

	/**
	 * Parse one segment and return a String object
	 * 
	 * @param buffer
	 *                input byte array from which the bytes will be parsed
	 * @param offset
	 *                count inside the input byte array from where the parsing
	 *                has to start
	 * @param length
	 *                length of bytes that has to be parsed
	 * @return Parsed String
	 */
	static final StringBuffer parseString(byte[] buffer, int offset,
			int length, String strEncoding) throws IOException
	{
		int i = 0;
		int end_position = offset + length;

		// The length is checked after the byte is read, so a field with no NUL terminator reads
		// one byte past the field before stopping.
		for (i = offset; buffer[i] != '\0' && i < end_position; i++)
			;

		// A null encoding falls back to the platform default charset.
		if (strEncoding == null)
			return new StringBuffer(new String(buffer, offset, i - offset));
		else
			return new StringBuffer(new String(buffer, offset, i - offset,
					strEncoding));
	}

	/**
	 * Parse this byte array as octal
	 * 
	 * @param buffer
	 *                byte array holding the values to be parsed
	 * @param offset
	 *                Offset to start parsing the values
	 * @param length
	 *                Length of this buffer to check for values
	 * @return Value parsed to long (Calling methods may do casting to typecast
	 *         to respective values
	 */
	static final long parseOctal(byte[] buffer, int offset, int length)
	{
		long result = 0;
		boolean part_of_padding = true;
		int i = 0;
		int end_position = offset + length;

		for (i = offset; i < end_position; i++)
		{
			// Leading blanks and '0' digits are skipped, so "  0017" parses the same as "17".
			if (part_of_padding)
			{
				if (buffer[i] == PADDING_BLANK || buffer[i] == PADDING_0)
					continue;
				else
					part_of_padding = false;
			}

			// A NUL or a blank after the first digit ends the number.
			if (buffer[i] == '\0' || buffer[i] == PADDING_BLANK)
				break;

			// Each digit adds three bits; for example "17" gives 1*8 + 7 = 15. Digits 8 and 9 are
			// not rejected and just add their value.
			result = (result << 3) + (buffer[i] - '0');
		}
		return result;
	}
}
