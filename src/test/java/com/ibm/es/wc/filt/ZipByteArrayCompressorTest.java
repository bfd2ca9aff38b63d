/*
 * Compresses a page with ZipByteArrayCompressor, then decompresses the same result twice,
 * expecting the original bytes both times and the input left without a next compressor name.
 */
package com.ibm.es.wc.filt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ZipByteArrayCompressorTest {

	@Test
	public void eachStepKeepsItsOwnCompressorList() throws Exception {
		// as UserAgent compresses a page's content
		byte[] page = "<html><body>a page of the site</body></html>".getBytes(StandardCharsets.UTF_8);
		ZipByteArrayCompressor compressor = new ZipByteArrayCompressor("data");
		ByteArrayCompressorData input = new ByteArrayCompressorData(page);
		ByteArrayCompressorData compressed = compressor.compress(input);
		// Compressing must not record a next compressor on the input object itself.
		assertNull(input.getNextCompressorClassname());

		// the compressed data is still compressed after it was decompressed once
		assertArrayEquals(page, compressor.decompress(compressed).toByteArray());
		assertArrayEquals(page, compressor.decompress(compressed).toByteArray());
	}
}
