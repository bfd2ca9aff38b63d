/*
 * Zips and unzips byte arrays wrapped in ByteArrayCompressorData, storing the data as a single zip
 * entry named by m_filename. compress pushes the runtime class name onto the data's compressor
 * stack. decompress checks that this name is on top, reads back the first entry and pops the name.
 * Because the check compares only class names, any instance can decompress data compressed by
 * another, whatever its entry name. main runs a two-level round trip.
 */
package com.ibm.es.wc.filt;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/* Compress and decompress byte arrays using zip */
public class ZipByteArrayCompressor implements ByteArrayCompressor {
   /* Compressed bytes contain metadata header and metadata trailer as well as deflate-compressed data */
   public static final String s_compressorClassname   = "java.util.zip.ZipOutputStream";
   public static final String s_decompressorClassname = "java.util.zip.ZipInputStream";

   /**
    * The filename becomes the entry name inside the archive; decompress never reads it.
    */
   public ZipByteArrayCompressor (String filename) {
     m_filename = filename;
   }

   public ByteArrayCompressorData compress (byte[] byteArray) throws IOException, WebCrawlerException {
      /* Delegate to the compress method for wrapped data */
      return compress(new ByteArrayCompressorData(byteArray));
   }

   public ByteArrayCompressorData compress (ByteArrayCompressorData input) throws IOException, WebCrawlerException {
      // A null input is rejected through ArgCheck before any stream is opened.
      ArgCheck.nonnullArg(1073742774, "input", input);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ZipOutputStream zip = new ZipOutputStream(out);

      ZipEntry z = new ZipEntry(m_filename);
      // putNextEntry must come before the write so that the bytes belong to an entry; each call
      // writes exactly one entry.
      zip.putNextEntry(z);

      /* Compress */
      zip.write(input.toByteArray(), 0, input.toByteArray().length);
      zip.flush();
      // finish closes the entry and writes the zip central directory while leaving out open, so
      // toByteArray afterwards holds a complete archive.
      zip.finish();

      return new ByteArrayCompressorData(input, out.toByteArray(), getClass().getName());
   }

   public ByteArrayCompressorData decompress (ByteArrayCompressorData input) throws IOException, WebCrawlerException {
      ArgCheck.nonnullArg(1073742776, "input", input);
      String nextCompressorClassname = input.getNextCompressorClassname();

      // The comparison uses getClass().getName(), the value compress pushed, so a subclass
      // instance pushes and expects its own runtime name.
      if (nextCompressorClassname.equals(getClass().getName()) == false) {
         throw new IllegalArgumentException("Cannot decompress data compressed by " + nextCompressorClassname);
      } 

      int buflen = 1024;
      
      /* Decompress */
      ByteArrayInputStream in = new ByteArrayInputStream(input.toByteArray());
      ZipInputStream unzip = new ZipInputStream(in);
      byte[] buf = new byte[buflen];
      int len;
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // Position the stream at the single entry written by compress()
      unzip.getNextEntry();

      // Once the stream sits on the entry, read returns -1 at the end of that entry, so only the
      // first entry is copied out even if the archive holds more.
      while ((len = unzip.read(buf, 0, buflen)) > 0) {
         out.write(buf, 0, len);
      }

      unzip.close();

      // The decompression constructor pops the top class name, so the result reports one layer
      // fewer.
      return new ByteArrayCompressorData(input, out.toByteArray());
   }

   public static void main (String [] argv) {
      StringBuffer buf = new StringBuffer(4096);
      String str = "Now is the time for all good men to come to the aid of the party";
      for (int i=0; i<64; ++i) {
          buf.append(str);
      }
      String testString = buf.toString();

      try {
         // Both instances use the same entry name here, though decompress works whatever the name
         // is.
         ZipByteArrayCompressor compressor = new ZipByteArrayCompressor("metadata");
         ZipByteArrayCompressor decompressor = new ZipByteArrayCompressor("metadata");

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

   public String m_filename;
}
