/*
 * Gzips and gunzips byte arrays wrapped in ByteArrayCompressorData, recording on each result which
 * compressor produced it. compress pushes this object's runtime class name onto the data's
 * compressor stack. decompress refuses input whose top entry is a different name and then pops it,
 * so layered compressions must be undone in reverse order. main runs two nested compressions
 * followed by two decompressions.
 */
package com.ibm.es.wc.filt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/* Compress and decompress byte arrays using gzip */
public class GZipByteArrayCompressor implements ByteArrayCompressor {
   /* Compressed bytes contain metadata header and metadata trailer as well as deflate-compressed data */
   public static final String s_compressorClassname   = "java.util.zip.GZIPOutputStream";
   public static final String s_decompressorClassname = "java.util.zip.GZIPInputStream";

   public ByteArrayCompressorData compress (byte[] byteArray) throws IOException {
      /* Delegate to the compress method for wrapped data */
      return compress(new ByteArrayCompressorData(byteArray));
   }

   public ByteArrayCompressorData compress (ByteArrayCompressorData input) throws IOException {
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     GZIPOutputStream gzip = new GZIPOutputStream(out);

     /* Compress */
     gzip.write(input.toByteArray(), 0, input.toByteArray().length);
     // finish writes the remaining deflate output and the gzip trailer without closing out;
     // calling toByteArray before it would give an incomplete stream.
     gzip.finish();

     // The pushed name is getClass().getName(), not s_compressorClassname, and decompress compares
     // against that same runtime name.
     return new ByteArrayCompressorData(input, out.toByteArray(), getClass().getName());
   }

   public ByteArrayCompressorData decompress (ByteArrayCompressorData input) throws IOException {
      String nextCompressorClassname = input.getNextCompressorClassname();

      // Example: after two compress calls the stack holds this class name twice, so each
      // decompress finds it on top and its result carries one entry fewer. Data whose top entry
      // names another class is rejected here.
      if (nextCompressorClassname.equals(getClass().getName()) == false) {
         throw new IllegalArgumentException("Cannot decompress data compressed by " + nextCompressorClassname);
      } 

      int buflen = 1024;
      
      /* Decompress */
      ByteArrayInputStream in = new ByteArrayInputStream(input.toByteArray());
      GZIPInputStream gunzip = new GZIPInputStream(in, buflen);
      byte[] buf = new byte[buflen];
      int len;
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // read returns -1 once the gzip trailer has been consumed, which ends the loop; out then
      // holds the full uncompressed bytes.
      while ((len = gunzip.read(buf, 0, buflen)) > 0) {
         out.write(buf, 0, len);
      }
      gunzip.close();

      // This constructor copies the input's stack and pops its top entry, undoing the push made by
      // compress.
      return new ByteArrayCompressorData(input, out.toByteArray());
   }

   public static void main (String [] argv) {
      StringBuffer buf = new StringBuffer(4096);
      String str = "Now is the time for all good men to come to the aid of the party";
      // Sixty-four copies of a 64-character sentence give 4096 characters, the buffer's initial
      // capacity.
      for (int i=0; i<64; ++i) {
          buf.append(str);
      }
      String testString = buf.toString();

      try {
         GZipByteArrayCompressor compressor = new GZipByteArrayCompressor();
         GZipByteArrayCompressor decompressor = new GZipByteArrayCompressor();

         ByteArrayCompressorData originalData = new ByteArrayCompressorData(testString.getBytes());
         System.out.println("After no compression: " + originalData);

         // Compress
         ByteArrayCompressorData compressedData = compressor.compress(originalData);
         System.out.println("After one compression: " + compressedData);
         ByteArrayCompressorData doublyCompressedData = decompressor.compress(compressedData);
         System.out.println("After two compressions: " + doublyCompressedData);

         // Decompress
         ByteArrayCompressorData singlyCompressedData = decompressor.decompress(doublyCompressedData);
         System.out.println("After one decompression: " + singlyCompressedData);
         ByteArrayCompressorData uncompressedData = compressor.decompress(singlyCompressedData);
         System.out.println("After two decompressions: " + uncompressedData);

         // equals compares byte contents, so Success means the two round trips restored the
         // original bytes exactly.
         if (originalData.equals(uncompressedData)) {
            System.out.println("Success");
         }
         else {
            System.out.println("Failure");
         }
      } 
      catch (Exception e) {
         e.printStackTrace();
      }
   }
}
