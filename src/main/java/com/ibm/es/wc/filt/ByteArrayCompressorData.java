package com.ibm.es.wc.filt;

import java.util.Stack;

public class ByteArrayCompressorData {
    private int hash = 0;

    /* Object of zero length is valid */
    public ByteArrayCompressorData (byte[] data) {
        m_data = data;
    }

    /* Compression only */
    public ByteArrayCompressorData (byte[] data, String compressorClassname) {
        m_data = data;
        m_compressorClassnames.push(compressorClassname);
    }

    /* Compression */
    public ByteArrayCompressorData (ByteArrayCompressorData input, byte[] data, String compressorClassname) {
        m_data = data;
        m_compressorClassnames.addAll(input.m_compressorClassnames); /* Extend vector of compressor strings */
        m_compressorClassnames.push(compressorClassname);
    }

    /* Decompression */
    public ByteArrayCompressorData (ByteArrayCompressorData input, byte[] data) {
        m_data = data;
        m_compressorClassnames.addAll(input.m_compressorClassnames); /* Shorten vector of compressor strings */
        m_compressorClassnames.pop();
    }

    @Override
    public boolean equals (Object obj) {
    	try {
    		hash = obj.hashCode();
	        ByteArrayCompressorData objData = (ByteArrayCompressorData)obj;
	        byte[] objDataArray = objData.toByteArray();
	        byte[] dataArray = toByteArray();
	        if (objDataArray.length != dataArray.length) {
	            return false;
	        }
	        else {
	            int len = dataArray.length;
	            for (int i=0; i<len; ++i) {
	                if (dataArray[i] != objDataArray[i]) {
	                    return false;
	                }
	            }
	            return true;
	        }
    	}
    	catch (Exception ex) {
    		return false;
    	}
    }
    
	@Override
	public int hashCode() {
		return this.hash;
	}

    /* Compressor classnames are pushed in order of compression, so the top of the stack
     * names the compressor whose work must be undone next.
     */
    public String getNextCompressorClassname () {
        if (m_compressorClassnames.empty()) {
            return null;
        }
        else {
            return m_compressorClassnames.peek(); /* Peek means do not remove next compressor classname */
        }
    }

    public byte[] toByteArray () {
        return m_data;
    }

    @Override
    public String toString () {
        StringBuffer buf = new StringBuffer();

        if (m_data == null) {
            buf.append("No data");
        }
        else {
            buf.append("" + m_data.length + " bytes ");

            if (m_compressorClassnames.empty()) {
                buf.append("uncompressed");
            }
            else {
                buf.append("compressed by:\n");
                int len = m_compressorClassnames.size();
                for (int i=0; i<len; ++i) {
                    buf.append(m_compressorClassnames.get(i));
                    if (i < len-1) {
                        buf.append("\n");
                    }
                }
            }
        }

        return buf.toString();
    }

    private byte[] m_data;

    private Stack<String> m_compressorClassnames = new Stack<String>();   /* Contains vector of class names of compressors, for determining decompressor */
}
