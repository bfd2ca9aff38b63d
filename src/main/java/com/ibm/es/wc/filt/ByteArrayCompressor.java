package com.ibm.es.wc.filt;

import com.ibm.es.wc.WebCrawlerException;

import java.io.IOException;

/* Actual compression occurs only in the implementation of the ByteArrayCompressor interface */
public interface ByteArrayCompressor {
     /* compress original data */
    public ByteArrayCompressorData compress (byte[] byteArray) throws IOException, WebCrawlerException;
     /* compress compressed data */
    public ByteArrayCompressorData compress (ByteArrayCompressorData input) throws IOException, WebCrawlerException;
     /* decompress compressed data */
    public ByteArrayCompressorData decompress (ByteArrayCompressorData input) throws IOException, WebCrawlerException;
}
