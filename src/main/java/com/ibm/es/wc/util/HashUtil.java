package com.ibm.es.wc.util;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * 64-bit hash utility, the sibling of HashUtil32.
 * Eight independent byte lanes, each driven through its own permutation table of 0..255,
 * fill the eight bytes of the result.
 */
abstract class HashUtil {

	/**
	 * Convert a String to a 64-bit hash value.
	 * @param s a input string for 64-bit hash calculation
	 * @return the hash value in 64-bit format
	 */
	public static long hashCode64(String s) {
		// UTF-8 keeps the value the same on every machine, whatever its default encoding.
		return hashCode64(s.getBytes(StandardCharsets.UTF_8), 0L, s_rand);
	}

	/**
	 * Convert bits into a 64-bit hash value
	 * @param a the bits
	 * @param key the starting key value, one start byte per lane
	 * @param rand the 8 x 256 array of permutation of values for mapping
	 * @return a 64-bit hash value
	 */
	public static long hashCode64(byte[] a, long key, int[][] rand) {
		int i, j;

		int[] keys = new int[8];

		// initialize keys, one per byte of the starting key
		for (i = 0; i < 8; i++)
			keys[i] = (int) ((key >>> (i * 8)) & 0xffL);

		//
		// map 1 byte at a time. Each key byte is xor-ed with the input byte
		// and mapped through its own permutation table.
		//
		for (j = 0; j < a.length; j++) {
			for (i = 0; i < 8; i++) {
				// A negative input byte sign-extends in the xor, so the 0xff mask keeps the index
				// within 0..255.
				keys[i] = rand[i][0xff & (keys[i] ^ a[j])];
			}
		}

		// Lane i fills bits 8*i..8*i+7; lane 7 can set the sign bit, so the result may be
		// negative.
		long ret = 0L;
		for (i = 0; i < 8; i++)
			ret |= ((long) (keys[i] & 0xff)) << (i * 8);

		return ret;
	}

	/**
	 * Convenience method here to produce an 8 bits array to be re-used later
	 * @return int[] of size 256, with unique random number
	 */
	public static int[] generate8BitPerm() {
		// This table comes from HashUtil32's generator; s_rand is built in the static block, not
		// with this method.
		return HashUtil32.generate8BitPerm();
	}

	/**
	 * Eight tables, one per output byte, each listing 0..255 once. The first four are the tables
	 * of HashUtil32, so the low 32 bits of a string's hash equal its 32-bit hash; the other four
	 * are shuffled from a fixed seed, so they are the same in every run and JVM. Changing either
	 * changes every stored hash value.
	 */
	static final int[][] s_rand = new int[8][];

	private static final long S_LANE_SEED = 0x5DEECE66DL;

	static {
		for (int i = 0; i < 4; i++)
			s_rand[i] = HashUtil32.s_rand[i];
		// One generator draws tables 4..7 in turn, so reordering these loops or their draws
		// changes the tables.
		Random r = new Random(S_LANE_SEED);
		for (int i = 4; i < 8; i++) {
			int[] perm = new int[256];
			for (int k = 0; k < 256; k++)
				perm[k] = k;
			// Fisher-Yates shuffle driven by the seeded generator
			for (int k = 255; k > 0; k--) {
				// nextInt(k + 1) gives 0..k, so each table stays a permutation of 0..255.
				int m = r.nextInt(k + 1);
				int t = perm[k];
				perm[k] = perm[m];
				perm[m] = t;
			}
			s_rand[i] = perm;
		}
	}

} // class HashUtil
