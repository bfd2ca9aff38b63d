package com.ibm.es.wc.http.util;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.http.HTTPConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Opens an HTTP CONNECT tunnel through a proxy over an already connected socket. Apart from the
 * read timeout it sets, the socket is neither opened nor closed here, so the caller owns it.
 */
public class ProxyTunneling
    implements HTTPConstants
{
    // --------------------------------------------------------------------------------------------
    //                              Attributes
    // -------------------------------------------------------------------------------------------- 
    
    private static Logger logger = LogManager.instance().getLogger(ProxyTunneling.class);
    
    private Socket tunnel;
    private String hostname;
    private int    port;
    private String agent;
    private int    timeout;
    
    // --------------------------------------------------------------------------------------------
    //                              Public Methods 
    // --------------------------------------------------------------------------------------------      
    
    /**
     * The hostname and port is the remote server that has to be connected through proxy.
     * The socket is the socket to proxy.
     * @param tunnel The socket connection to proxy.
     * @param hostname The hostname of the remote server
     * @param port The port to connect at the remote server
     * @param agent The HTTP_USER_AGENT
     * @param timeout timeout in seconds.
     */
    public ProxyTunneling(Socket tunnel, String hostname, int port, String agent, int timeout)
    {
        this.tunnel   = tunnel;
        this.hostname = hostname;
        this.port     = port;
        this.agent    = agent;
        // The timeout is given in seconds but Socket.setSoTimeout takes milliseconds; for example
        // 30 becomes 30000. Zero means wait forever.
        this.timeout  = timeout * 1000;
    }
    
    /**
     * Performs proxy connection.
     * @exception WebCrawlerException if the connection fails to init. 
     */
    public void doConnect() throws WebCrawlerException
    {
        try
        {
            // Prepare a HTTP header string ...
            StringBuffer header = new StringBuffer();
            // The request line ends in a bare LF while the header line ends in CRLF. The reply
            // loop below accepts either form because it ignores CR.
            header.append("CONNECT").append(" ")
                  .append(hostname).append(":")
                  .append(port).append(" ")
                  .append("HTTP/1.0").append("\n")
                  .append("User-Agent: ").append(agent).append("\r\n")
                  .append("\r\n");
            
            // Write out the header string 
            OutputStream os = tunnel.getOutputStream();
            byte[] raw;
            try
            {
                // If the JVM does not know this charset name, the fallback uses the platform
                // default encoding.
                raw = header.toString().getBytes("ASCII7");
            }
            catch (UnsupportedEncodingException x)
            {
                raw = header.toString().getBytes();
            }
            os.write(raw);
            os.flush();
            
            // At most 200 bytes of the status line are kept.
            int CEILINGBYTES = 200;
            byte[] temp = new byte[CEILINGBYTES];
            int ptr = 0;
            int CRLF_CNT = 0;
            boolean isCR = false;
    
            // Without this timeout, a proxy that never answers would block the read loop for good.
            tunnel.setSoTimeout(timeout);
    
            // Read the HTTP response header, keeping only its first line.
            InputStream is = tunnel.getInputStream();
            // CR bytes are skipped, so CRLF_CNT counts LFs in a row. Two of them mark the blank
            // line that ends the header, whether lines end in CRLF or LF.
            while (CRLF_CNT < 2) // Second line end in a row indicates the end of HTTP header.
            {
                int n = is.read();
                if (n < 0)
                {
                  // If the proxy closes the stream before the blank line arrives, the tunnel fails
                  // through the IOException handler below.
                  throw new IOException("Unexpected EOF while reading data from proxy");
                }
                else if (n == 0x0d) // CR is ignored
                {
                    continue;
                }
                else if (n == 0x0a) // LF
                {
                    CRLF_CNT++;
                    // Once the first LF is seen, isCR stays true. Every later byte is consumed but
                    // not stored, so only the status line ends up in temp.
                    isCR = true; // The first line is complete.
                    continue;
                }
                else 
                {
                    // Any ordinary byte resets the count, so single line breaks between header
                    // lines do not end the loop.
                    CRLF_CNT = 0;
                    // A status line longer than 200 bytes is cut off at 200 bytes. The rest of it
                    // is read and dropped.
                    if (isCR || ptr >= temp.length) // We have read the whole line. 
                    {
                        // We do not read more than one line of HTTP response.
                        // The rest of the response is skipped.
                        continue;
                    }
                    else
                    {
                        temp[ptr++] = (byte) n;
                    }
                }
            }
            String response;
            try
            {
                response = new String(temp, 0, ptr, "ASCII7");
            }
            catch (UnsupportedEncodingException x)
            {
                response = new String(temp, 0, ptr);
            }
            // Only an "HTTP/1.0 200" or "HTTP/1.1 200" prefix is accepted. Any other status line
            // ends up in the exception below.
            if (response.startsWith("HTTP/1.0 200") || response.startsWith("HTTP/1.1 200"))
                ;
            else
            {
                throw new IOException("Unable to tunnel through ");
            }
        }
        catch (IOException iox)
        {
            // This runs for every IOException above, including the timeout and the rejected
            // status. The proxy end is read from the socket, and the target is the host and port
            // that were requested.
            String proxyHost = tunnel.getInetAddress().getHostName();
            int proxyPort = tunnel.getPort();
            String proxyHostAndPort = proxyHost + ":" + proxyPort;
            String remoteHostAndPort = hostname + ":" + port;
            Message msg = new Message(
                1073744424,
                67113787,
                new Object[] 
                {   remoteHostAndPort,
                    proxyHostAndPort },
                iox
            );
            logger.error(msg);
            throw new WebCrawlerException(msg);
        }
    }
}
