/*
 * Performs one HTTP/1.1 GET over an already connected socket and keeps the status code, header
 * fields, raw header bytes and body for later reads through the getters. fetch first lets a
 * configured prefetch plugin cancel the fetch, swap the URL or force the whole request text, then
 * _doDownload writes the request built by _httpGetRequest and reads the reply. Bytes are gathered
 * in a header buffer until the blank line, parsed by _parseHTTPHeaderBytes, and the rest goes to a
 * content buffer bounded by the configured maximum page size. Reading stops at end of stream, at
 * Content-Length, at the last chunk found by _isEndOfContent, or at the size limit, which marks
 * the result truncated. _processContentBytes then dechunks and gunzips the body; setExpirationTime
 * must be called before fetch, because an unset deadline of zero fails the first timeout check.
 */
package com.ibm.es.wc.http;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.http.BadHTTPStatusLineException;
import com.ibm.es.wc.err.http.FetchContentDecodingException;
import com.ibm.es.wc.err.http.FetchIncompleteLineException;
import com.ibm.es.wc.log.HTTPTracer;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.IPProto;
import com.ibm.es.wc.pi.PluginManager;
import com.ibm.es.wc.pi.PrefetchPlugin;
import com.ibm.es.wc.pi.PrefetchPluginArg;
import com.ibm.es.wc.pi.PrefetchPluginArg1Impl;
import com.ibm.es.wc.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

public class SimpleFetcher {

	private static Logger logger =
		LogManager.instance().getLogger(SimpleFetcher.class);
	private static HTTPTracer tracer = HTTPTracer.instance();

	/**
	 * Target of the request; the prefetch plugin may replace it with another URL on the same host,
	 * and every request builder reads it.
	 */
	protected CURL m_url;

	public static void s_init() {
	}

	/**
	 * Only stores the socket and URL; no I/O happens until fetch, which takes the socket's streams
	 * directly, so the socket must already be connected.
	 */
	public SimpleFetcher(Socket socket, CURL cURL)
		throws WebCrawlerException {
		m_socket = socket;

		m_url = cURL;
	}

	/**
	 * Strips every trailing CRLF pair, ignores a null or empty result, and joins the line to
	 * earlier ones with CRLF so _httpGetRequest can emit the block followed by one CRLF. Example:
	 * "X-A: 1\r\n\r\n" is stored as "X-A: 1"; a later "X-B: 2" makes "X-A: 1\r\nX-B: 2".
	 */
	public void addToRequestHeader(String line) {
		// NUKE TRAILING CRLF:
		while (line != null && line.length() != 0 && line.endsWith("\r\n"))
			line = line.substring(0, line.length() - 2);

		if (line == null || line.length() == 0)
			return;

		StringBuffer buf = new StringBuffer();

		if (m_additionalRequestHeader != null) {
			buf.append(m_additionalRequestHeader);
			buf.append("\r\n");
		}

		buf.append(line);
		m_additionalRequestHeader = buf.toString();
	}

	public void fetch() throws IOException, WebCrawlerException {

		_doPrefetchPlugins();
		
		// m_fetch is turned off only by the prefetch plugin; then nothing is sent, the return code
		// stays -1 and header and content stay null.
		if (this.m_fetch == true) {
			_doDownload();
			_httpResultTrace();
		}
	}

	// content bytes
	public byte[] getContent() {
		return m_contentBytes;
	}

	// content type, encoding
	public String[] getContentTypeAndEncoding() {
		String[] ret = new String[2];
		ret[0] = ret[1] = null;

		String property =
			m_headerProperties.getProperty("content-type");
		if (property == null)
			return ret;

		String s = property.toLowerCase();
		int i = s.indexOf("charset");
		// A value with "charset" at index 0 or none at all falls to the else branch and is
		// returned whole as the type.
		if (i > 0) {
			// we have a charset specified
			String s1 = s.substring(0, i).trim();

			// the possible ';' character after Content-Type
			int semi = s1.indexOf(';');
			if (semi > 0) {
				s1 = s1.substring(0, semi).trim();
			}

			ret[0] = s1;

			// When "charset" has no '=' after it, only the type is returned and the charset entry
			// stays null.
			i = s.indexOf("=", i + "charset".length());
			if (i < 0)
				return ret;

			// charset value keeps its original case
			ret[1] = property.substring(i + 1).trim();
		} else
			ret[0] = s.trim();

		return ret;
	}

	public int getHTTPReturnCode() {
		return m_httpReturnCode;
	}

	public Properties getHTTPHeaderProperties() {
		return m_headerProperties;
	}

	public byte[] getHTTPHeader() {
		return m_headerBytes;
	}

	public Socket getSocket() {
		return m_socket;
	}

	public CURL getURL() {
		return m_url;
	}

	/**
	 * Compares against the deadline from setExpirationTime; with no deadline set the field is 0,
	 * so this returns true.
	 */
	public boolean isTimedOut() {
		return (System.currentTimeMillis() >= m_expirationTime);
	}

	public boolean isTruncated() {
		return m_truncated;
	}

	public void setExpirationTime(int seconds) {
		// Multiplying by 1000L keeps the product in long arithmetic; for 30 seconds the deadline
		// is now plus 30000 ms.
		m_expirationTime = System.currentTimeMillis() + (seconds * 1000L);
	}

	public void setHTTPProxied(boolean b) {
		m_httpProxied = b;
	}

	/**
	 * Builds a multi-line dump for logging: header bytes decoded as ISO-8859-1, content in the
	 * charset from the content-type header or ISO-8859-1 when none is given, and "(encoding
	 * error)" when the JVM lacks that charset.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("URL: " + m_url + "\n");
		buf.append("HTTPcode: " + m_httpReturnCode + "\n");
		buf.append("Truncated: " + m_truncated + "\n");

		buf.append(
			"HeaderLength: "
				+ ((m_headerBytes == null) ? 0 : m_headerBytes.length)
				+ "\n");
		buf.append("HTTPHeaders: " + m_headerProperties + "\n");
		buf.append("RawHeader:\n\n");

		// ASSUME ASCII, LETTER FOR LETTER, FOR LOGGING

		String s = "(null)\n";
		if (m_headerBytes != null) {
			try {
				s = new String(m_headerBytes, s_HTTPHeaderCharset);
			} catch (UnsupportedEncodingException e) {
				s = "(encoding error)\n";
			}
		}
		buf.append(s);

		buf.append("Content:\n\n");

		s = "(null)\n";
		if (m_contentBytes != null) {
			// DETERMINE ENCODING FROM HTTP HEADER PROPS
			String[] tmp = getContentTypeAndEncoding();

			try {
				s = new String(m_contentBytes, (tmp[1] == null) ? s_HTTPHeaderCharset : tmp[1]);
			} catch (UnsupportedEncodingException e) {
				s = "(encoding error)\n";
			}
		}
		buf.append(s);

		return buf.toString();
	}

	// protected methods

	protected void _adjustSoTimeout() throws SocketTimeoutException,
		SocketException {

		// The time left until the deadline becomes the read timeout, so the whole download, not
		// each read, is bounded; e.g. 4500 ms left gives setSoTimeout(4500). Zero or less must
		// throw here, since a timeout of 0 would make the read wait forever.
		long left = m_expirationTime - System.currentTimeMillis();

		if (left <= 0)
			throw new SocketTimeoutException();

		m_socket.setSoTimeout((int) left);
	}

	/**
	 * Reads in chunks of up to 32 KB into two buffers: baosh collects bytes until the CRLFCRLF
	 * that ends a header, baosc takes everything after it. Any IOException from a read is traced
	 * with whatever arrived and rethrown, so no content is processed.
	 */
	protected void _doDownload() throws IOException, WebCrawlerException {
		if (isTimedOut()) {
			logger.debug(1073742885,
				"SimpleFetcher._doDownload: isTimedOut");
			throw new SocketTimeoutException();
		}

		OutputStream out = m_socket.getOutputStream();
		InputStream in = m_socket.getInputStream();

		// ALL INBOUND BYTES GO INTO A BAOS,
		// HEADERS ARE PICKED OFF IF/WHEN WE HAVE THEM

		// HEADER-ONLY BAOS, RELEASED WHEN HEADER RECEIVED AND PULLED OUT
		ByteArrayOutputStream baosh = new ByteArrayOutputStream();
		ByteArrayOutputStream baosc = new ByteArrayOutputStream();
		boolean headerReceived = false;
		byte buf[] = new byte[32 * 1024];

		// The traced request comes from _httpGetRequestForTrace so Basic credentials are masked;
		// any failure while tracing is only logged and the fetch goes on.
		if (tracer.wouldHeaderTrace())
			try {
				tracer.trace(
					new String(_httpGetRequestForTrace().getBytes("UTF-8")),
					getURL().getHostname()
						+ ":"
						+ getURL().getPort());
			} catch (Throwable t) {
				tracer.traceContents(t.getMessage());
				Message msg =
					new Message(
						1073742885,
						402654392,
						t.getMessage());
				logger.audit(msg);
			}

		String requestString = _httpGetRequest();
		// A request that fails the header-character check is rejected with GenericException before
		// anything is written to the socket.
		if (!Strings.isHeaderCharacter(requestString)) {
			GenericException ex =
				new GenericException(
					1073742885,
					"An invalid request Header:" + requestString);
			if (Config.instance().getTraceMode() != 0) {

			}

			throw ex;
		}

		logger.debug(
			1073742885,
			"SimpleFetcher._doDownload: start send the request");
		// The request is built a second time; both calls read the same state, so the bytes match
		// the text checked above.
		out.write(_httpGetRequest().getBytes("UTF-8"));
		out.flush();
		logger.debug(
			1073742885,
			"SimpleFetcher._doDownload: end send the request");

		// Offset in the header buffer where the current response header starts; it moves past each
		// 100 Continue header so the final header is searched from there.
		int rIndex = 0;

		String contentLengthString = null, contentType = null;
		int contentLength = -1;
		boolean isChunkEncoded=false;
		// Position in baosc of the next chunk-size line not yet checked, kept between reads so
		// _isEndOfContent resumes instead of rescanning from 0.
		int lastSizeOfContentBAOS=0;
		

		boolean flag = false;
		
		while (!flag) {
			// KEEP CONTENT_BAOS BOUND TO MAX REQUIRED PAGE SIZE

			int spaceRemaining = _getPageSizeLimit() - baosc.size();

			logger.debug(
				1073742885,
				"SimpleFetcher._doDownload, spaceRemaining = " + spaceRemaining);

			int nBytesToRead = Math.min(buf.length, spaceRemaining);

			logger.debug(
				1073742885,
				"SimpleFetcher_doDownload, nBytesToRead = " + nBytesToRead);

			// With no space left one byte is still read: if data comes back the loop stops with
			// m_truncated set, and if the stream has ended the content is complete and not marked
			// truncated. Example: limit 100000 and 100000 bytes held gives spaceRemaining 0 and a
			// 1-byte read.
			if (nBytesToRead <= 0)
				nBytesToRead = 1;

			int nBytesRead=-1;

			try {
				_adjustSoTimeout();

				nBytesRead = in.read(buf, 0, nBytesToRead);
			} catch (IOException ioe) {
				// LOG HEADER/CONTENT SO FAR, IF RELEVANT
				if (tracer.wouldHeaderTrace()) {
					if (m_headerBytes != null) {
						tracer.trace(new String(m_headerBytes), null);
					} else if (baosh.size() > 0) {
						tracer.traceContents(
							"IOException. The received server response");
						tracer.traceBinaryContent(baosh.toByteArray());
					} else {
						tracer.traceContents(
							"IOException. Did not receive any data");
					}
				}
				if (tracer.wouldContentTrace() && baosc.size() > 0) {
					tracer.traceContents("IOException. The received content");
					tracer.traceBinaryContent(baosc.toByteArray());
				}

				logger.debug(
					1073742885,
					"SimpleFetcher._doDownload,"
						+ "IOException: "
						+ ioe.getMessage()
						+ ",Cause: "
						+ ioe.getCause());

				throw ioe;
			} finally {
				logger.debug(
					1073742885,
					"SimpleFetcher_doDownload: InputStream.read,"
						+ " nBytesRead = "
						+ nBytesRead);
			}

			// With a length of at least 1, read blocks for data and returns -1 only at end of
			// stream, so this is the server closing the connection.
			if (nBytesRead <= 0) {
				flag = true; //got everything

				break;
			}

			if (spaceRemaining <= 0) // NO SPACE FOR MORE DATA
			{
				flag = true;
				m_truncated = true;

				break;
			}

			if (!headerReceived) {
				baosh.write(buf, 0, nBytesRead);

				byte[] baosh_buf = baosh.toByteArray();

				// The whole accumulated buffer is rescanned from rIndex after each read, so a
				// CRLFCRLF split across two reads is still found; a header ending at i = 120 with
				// rIndex 0 gives 124 header bytes.
				for (int i = rIndex; i + 3 < baosh_buf.length; i++)
					if (baosh_buf[i] == '\r'
						&& baosh_buf[i + 1] == '\n'
						&& baosh_buf[i + 2] == '\r'
						&& baosh_buf[i + 3] == '\n') {
						// HEADER FOUND: PARSE
						// WE NEED TO COPY TO RESIZED BYTE ARRAY FOR TRACING
						// AND BYTE ARRAY HELPER METHOD
						m_headerBytes = new byte[i + 4 - rIndex];

						for (int j = 0; j < i + 4 - rIndex; j++)
							m_headerBytes[j] = baosh_buf[j + rIndex];

						_parseHTTPHeaderBytes(m_headerBytes);

						// An interim 100 Continue header is traced and discarded, the parsed state
						// is reset, and scanning goes on in the same buffer for the final header.
						if (m_httpReturnCode == 100) // CONTINUE
						{
							// USE REMAINDER OF BAOSH AS START OF NEXT HEADER

							_httpResultTrace();

							headerReceived = false;
							m_httpReturnCode = -1;
							m_headerProperties.clear();
							m_headerBytes = null;

							rIndex = i + 4;
							i = rIndex;
						} else {
							headerReceived = true;
							contentType =
								m_headerProperties.getProperty(
									"content-type");

							isChunkEncoded = _isChunkEncoded();

							if (!isChunkEncoded) {
								// get content-length
								contentLengthString =
									m_headerProperties.getProperty(
										"content-length");

								logger.debug(
									1073742885,
									"SimpleFetcher_doDownload, get content-lenghth  = "
										+ contentLengthString);

								if (contentLengthString != null) {
									// A Content-Length that is not a decimal int makes
									// Integer.parseInt throw NumberFormatException out of fetch.
									contentLength =
										Integer.parseInt(contentLengthString);
								} else {
									if (contentType != null
										&& contentType.toLowerCase().indexOf(
											"multipart")
											> -1) {
										// multipart content without a
										// content length is not supported
										logger.debug(
											1073742885,
											"SimpleFetcher_doDownload, Web crawler dosen't support with Content-Type = multipart/*, contentType = "
												+ contentType);

										// The break leaves only the scan loop; flag then ends the
										// read loop, and no body bytes are copied, so the content
										// stays null.
										flag = true;
										break;

									}
								}
							}
							// Dropping the header buffer sends every later read to the content
							// branch below.
							baosh = null;

							// Body bytes that arrived in the same read as the header are moved to
							// baosc and checked for completion at once; the break at the end
							// leaves the scan loop because this response's header is found.
							if (baosh_buf.length > i + 4) {
								baosc.write(
									baosh_buf,
									i + 4,
									baosh_buf.length - (i + 4));
								
								if(isChunkEncoded) {
									lastSizeOfContentBAOS =
										_isEndOfContent(baosc.toByteArray(),0);
									if(lastSizeOfContentBAOS == -1) {
										flag = true;
										logger.debug(
											1073742885,
											"SimpleFetcher._doDownload:"
												+ " stops reading a socket,"
												+ " contentBAOS = "
												+ baosc.size());
										break;
									}
								} else {
									if (contentLength != -1
										&& baosc.size() >= contentLength) {
										flag = true;

										logger.debug(
											1073742885,
											"SimpleFetcher._doDownload:"
												+ " stops reading a socket,"
												+ " content-Length = "
												+ contentLength
												+ ", contentBAOS = "
												+ baosc.size());
										break;
									}
								}
								break;
							} else {
								// Reached when the header ends exactly at the buffer end. With the
								// default close request nothing is decided here and reading
								// continues until the server closes or the length is reached; a
								// kept-alive reply with "Content-Length: 0" and no "Connection:
								// close" stops at once instead of waiting for the server.
								if (!m_closeConnection) {
									String connectionField =
										m_headerProperties.getProperty(
											"connection");
									// stop only for a kept-alive
									// connection with an empty body
									if (connectionField != null
										&& connectionField.equalsIgnoreCase(
											"close")
										|| !"0".equals(
											m_headerProperties.getProperty(
												"content-length"))) {
										break;
									}

									flag = true;
								}
							}
						}
					}
			} else {
				// Later reads: chunked bodies resume the chunk walk from lastSizeOfContentBAOS;
				// other bodies stop once Content-Length bytes are held, and without a length they
				// run until the server closes the stream or the size limit is hit.
				baosc.write(buf, 0, nBytesRead);
				logger.debug(
					1073742885,
					"SimpleFetcher_doDownload: contentBAOS.write, contentBAOS = "
						+ baosc.size()
						+ ", lastSizeOfContentBAOS ="
						+ lastSizeOfContentBAOS);
					
				if(isChunkEncoded) {
					lastSizeOfContentBAOS =
						_isEndOfContent(baosc.toByteArray(),lastSizeOfContentBAOS);
					if(lastSizeOfContentBAOS == -1) {
						flag = true;
						logger.debug(
							1073742885,
							"SimpleFetcher._doDownload:"
								+ " stops reading a socket,"
								+ " contentBAOS = "
								+ baosc.size());
						
					}
				} else {
					if (contentLength != -1
						&& baosc.size() >= contentLength) {
						flag = true;

						logger.debug(
							1073742885,
							"SimpleFetcher._doDownload:"
								+ " stops reading a socket,"
								+ " content-Length = "
								+ contentLength
								+ ", contentBAOS = "
								+ baosc.size());
					}
				}
			
			}
		}

		// With no body bytes m_contentBytes stays null.
		if (baosc.size() > 0) {
			_processContentBytes(baosc.toByteArray());
		}

		String summary =
			"FETCH complete; "
				+ ((m_headerBytes == null) ? 0 : m_headerBytes.length)
				+ " header, "
				+ ((m_contentBytes == null) ? 0 : m_contentBytes.length)
				+ " content bytes";
		logger.debug(1073742885, summary);
	}

	protected int _getPageSizeLimit() {
		// The configured maximum is fetched once and cached; a configured 0 looks unset, so Config
		// is asked again on each call and every read is cut to one byte.
		if (p_pageSizeLimit == 0) {
			p_pageSizeLimit = Config.instance().getMaxPageSize();
		}

		return p_pageSizeLimit;
	}

	protected int p_pageSizeLimit = 0;

	/**
	 * Extra request header lines, CRLF separated, appended to the GET request.
	 */
	protected String m_additionalRequestHeader;

	/**
	 * A header forced by the prefetch plugin replaces the whole request verbatim. Otherwise the
	 * request line uses the absolute URL through a proxy and the server-local part directly,
	 * followed by Accept, User-Agent, Host, From, an optional close request, the extra lines and a
	 * blank line.
	 */
	protected String _httpGetRequest() {
		/*
		 * "GET " ("http://" host [ ":" port ] abs-path | abs-path) " " "HTTP/1.1"
		 * CRLF
		 */
		if (m_forceHTTPRequestHeader != null)
			return m_forceHTTPRequestHeader;

		StringBuffer buf = new StringBuffer();

		if (m_httpProxied) {
			buf
				.append("GET ")
				.append(m_url.toString())
				.append(" ")
				.append(s_HTTPVersion)
				.append(CRLF);
		} else {
			buf
				.append("GET ")
				.append(m_url.getServerLocalPart())
				.append(" ")
				.append(s_HTTPVersion)
				.append(CRLF);
		}

		buf
			.append("Accept: ")
			.append(Config.instance().getAccept())
			.append(CRLF);
		buf
			.append("User-Agent: ")
			.append(Config.instance().getUserAgent())
			.append(CRLF);
		buf.append("Host: ").append(m_url.getHostname());

		// The port is added when configuration asks for it or when it differs from the protocol's
		// standard port; e.g. port 8080 over http gives "Host: host:8080", while port 80 gives
		// "Host: host".
		if (Config.instance().getAddDefaultPortInHost()
			|| m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber())) {

			buf.append(":").append(m_url.getPort());
		}

		buf.append(CRLF);
		buf.append("From: ").append(Config.instance().getFrom()).append(CRLF);

		// IF DROP CONNECTION, REQUEST IT FROM SERVER

		if (m_closeConnection) {
			// Through a proxy the close request is sent as Proxy-connection so the proxy, not the
			// origin server, drops the connection.
			if (m_httpProxied)
				buf
					.append("Proxy-connection: ")
					.append("close")
					.append(CRLF);
			else
				buf.append("Connection: ").append("close").append(CRLF);
		}

		// CUSTOM HTTP HEADER DATA
		if (m_additionalRequestHeader != null) {
			buf.append(m_additionalRequestHeader).append(CRLF);
		}

		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * FOR TRACING, PASSWORDS FILTERED BUT OTHER HEADER FIELDS KEPT FOR TROUBLESHOOTING
	 * 
	 * @return The HTTP Request for processing, but with passwords filtered out for
	 *         tracing
	 * FULL HTTP GET REQUEST TRACE IF CONFIG PARAMS ALWAYS TRACED
	 */
	protected String _httpGetRequestForTrace() {
		// Builds the same text as _httpGetRequest except for the extra header block, so any change
		// to one builder must be made to the other; a forced header is returned as it is, with
		// nothing masked.
		if (m_forceHTTPRequestHeader != null)
			return m_forceHTTPRequestHeader;

		StringBuffer buf = new StringBuffer();

		if (m_httpProxied) {
			buf
				.append("GET ")
				.append(m_url.toString())
				.append(" ")
				.append(s_HTTPVersion)
				.append(CRLF);
		} else {
			buf
				.append("GET ")
				.append(m_url.getServerLocalPart())
				.append(" ")
				.append(s_HTTPVersion)
				.append(CRLF);
		}

		buf
			.append("Accept: ")
			.append(Config.instance().getAccept())
			.append(CRLF);
		buf
			.append("User-Agent: ")
			.append(Config.instance().getUserAgent())
			.append(CRLF);
		buf.append("Host: ").append(m_url.getHostname());

		if (Config.instance().getAddDefaultPortInHost()
			|| m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber())) {
			buf.append(":").append(m_url.getPort());
		}

		buf.append(CRLF);
		buf.append("From: ").append(Config.instance().getFrom()).append(CRLF);

		// IF DROP CONNECTION, REQUEST IT FROM SERVER
		if (m_closeConnection) {
			if (m_httpProxied)
				buf
					.append("Proxy-connection: ")
					.append("close")
					.append(CRLF);
			else
				buf.append("Connection: ").append("close").append(CRLF);
		}

		// CUSTOM HTTP HEADER DATA
		if (m_additionalRequestHeader != null) {
			// With parameter tracing off, each CRLF-separated extra line is matched in lowercase,
			// so any capitalisation of a Basic Authorization or Proxy-Authorization line is masked
			// while other lines are traced unchanged.
			if (Config.instance().isParamsTraced()) {
				buf.append(m_additionalRequestHeader).append(CRLF);
			} else {
				// Don't trace password
				String[] addReqHeaders =
					m_additionalRequestHeader.split(CRLF);
				for (int ii = 0; ii < addReqHeaders.length; ++ii) {
					// Skip passwords
					String tempStr = addReqHeaders[ii].toLowerCase();

					if (tempStr.startsWith("authorization: basic")) {
						buf
							.append("Authorization: Basic *****")
							.append(CRLF);
					} else if (
						tempStr.startsWith("proxy-authorization: basic")) {
						buf
							.append("Proxy-Authorization: Basic *****")
							.append(CRLF);
					} else {
						buf.append(addReqHeaders[ii]).append(CRLF);
					}
				}
			}
		}

		buf.append(CRLF);

		return buf.toString();
	}

	protected InetSocketAddress m_inetSocketAddress;

	/**
	 * Keys are lowercased by _addToHeaderProperties; a repeated header name keeps only its last
	 * value.
	 */
	protected Properties m_headerProperties = new Properties();

	/**
	 * Stays -1 until a status line is parsed and is set back to -1 after a 100 Continue.
	 */
	protected int m_httpReturnCode = -1;

	/**
	 * Set either when the page size limit stops the download or when gunzipped content is cut to
	 * that limit.
	 */
	protected boolean m_truncated;

	/**
	 * Raw bytes of the final response header, including its closing CRLFCRLF.
	 */
	protected byte[] m_headerBytes;

	/**
	 * Dechunked and possibly decompressed body; null when no body bytes arrived or dechunking left
	 * none.
	 */
	protected byte[] m_contentBytes;

	protected Socket m_socket;

	protected long m_expirationTime;

	protected boolean m_httpProxied;

	/**
	 * The bytes up to the first LF form the status line; each later LF-terminated line becomes a
	 * header property until a line of at most one byte before its LF ends the header.
	 */
	protected void _parseHTTPHeaderBytes(byte[] headerBytes)
		throws WebCrawlerException {
		int rIndex;
		int first;
		rIndex = _nextNewline(headerBytes, 0);

		if (rIndex < 0)
			throw new FetchIncompleteLineException(
				1073742888,
				m_url);

		try {
			m_httpReturnCode =
				_extractHTTPReturnCode(
					new String(headerBytes, 0, rIndex, s_HTTPHeaderCharset));

			// Example: for "HTTP/1.1 200 OK\r\nA: b\r\n\r\n" the LFs are at 16, 22 and 24; bytes
			// 17 to 21 give "A: b\r", trimmed on storage, and the gap 24 - 22 = 2 ends the loop.
			for (first = rIndex, rIndex = _nextNewline(headerBytes, first + 1);;
				rIndex = _nextNewline(headerBytes, first + 1))
				if (rIndex < 0)
					throw new FetchIncompleteLineException(
						1073742888,
						m_url);
				else if (rIndex - first <= 2)
					return;
				else
				{
					_addToHeaderProperties(
						new String(
							headerBytes,
							first + 1,
							rIndex - (first + 1)));

					first = rIndex;
				}
		} catch (UnsupportedEncodingException e) {
			throw new OperationFailedException(
				1073742888,
				"parse HTTP header",
				e);
		}
	}

	/**
	 * Compacts chunked content in place, copies the prefix when it shrank, then gunzips gzip
	 * content within the page size limit; if decompression fails a warning is logged and the
	 * compressed bytes are kept, since m_contentBytes is replaced only after the whole stream is
	 * read. Other content encodings are left as received.
	 */
	protected void _processContentBytes(
		byte[] contentBytes)
	throws WebCrawlerException {
		int nBytes = (contentBytes == null) ? 0 : contentBytes.length;

		logger
			.debug(
				1073742889,
				"FETCH processing " + nBytes + " content bytes");

		if (nBytes == 0)
			return;

		nBytes = _dechunkContent(contentBytes, 0);

		logger
			.debug(
				1073742889,
				"FETCH after dechunking, " + nBytes + " content bytes");

		if (nBytes == 0)
			return;

		if (nBytes < contentBytes.length) {
			m_contentBytes = new byte[nBytes];

			for (int i = 0; i < nBytes; i++)
				m_contentBytes[i] = contentBytes[i];
		} else
			m_contentBytes = contentBytes;

		// HEADER PROPERTY KEYS ARE LOWERCASED
		String s =
			m_headerProperties.getProperty("content-encoding");

		if (s != null) {
			logger
				.debug(
					1073742889,
					"FETCH content-encoding " + s + " for " + m_socket);

			if (s.equalsIgnoreCase("gzip")) {
				try {
					// IF CAN'T DECOMPRESS, CARRY ON WITH COMPRESSED
					// DECOMPRESSED CONTENT IS BOUND TO MAX PAGE SIZE
					int limit = _getPageSizeLimit();
					byte[] buf = new byte[1024];

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					GZIPInputStream gzip =
						new GZIPInputStream(
							new ByteArrayInputStream(this.m_contentBytes));

					for (int len = gzip.read(buf, 0, 1024);
						len >= 0;
						len = gzip.read(buf, 0, 1024)) {
						// Output is cut at the limit: with limit 1000, 900 bytes held and 1024
						// just read, only 100 more are written and m_truncated is set.
						if (baos.size() + len > limit) {
							baos.write(buf, 0, Math.max(0, limit - baos.size()));
							m_truncated = true;
							break;
						}
						baos.write(buf, 0, len);
					}

					m_contentBytes = baos.toByteArray();
				} catch (IOException ioe) {
					logger.warn(
						new FetchContentDecodingException(
							1073742889,
							ioe,
							m_url).getCrawlerMessage());
				}
			}
		}

		nBytes = (m_contentBytes == null) ? 0 : m_contentBytes.length;

		logger
			.debug(
				1073742889,
				"FETCH after processing, " + nBytes + " content bytes");

	}

	/**
	 * Returns the index of the next LF at or after offset, or -1 when there is none or the array
	 * is null.
	 */
	protected int _nextNewline(byte[] b, int offset) {
		if (b == null)
			return -1;

		for (int i = offset; i < b.length; i++)
			if (b[i] == '\n')
				return i;

		return -1;
	}

	/**
	 * Splits the trimmed status line on runs of spaces or tabs; the first token must start with
	 * "http" in any case and the second must parse as an int, e.g. "HTTP/1.1 404 Not Found" gives
	 * 404. Any other line raises BadHTTPStatusLineException.
	 */
	protected int _extractHTTPReturnCode(String firstLine)
		throws WebCrawlerException {
		final String HTTP_PREFIX = "http";

		ArgCheck.nonWSArg(
			1073742891,
			"HTTP status line",
			firstLine);

		String[] grepSpace = firstLine.trim().split("[ \t]+", 0);

		if (grepSpace == null
			|| grepSpace.length < 2
			|| grepSpace[0] == null
			|| (grepSpace[0] = grepSpace[0].trim()) == null
			|| !grepSpace[0].toLowerCase().startsWith(HTTP_PREFIX)
			|| grepSpace[1] == null
			|| (grepSpace[1] = grepSpace[1].trim()) == null
			|| grepSpace[1].length() == 0)
			throw new BadHTTPStatusLineException(
				1073742891,
				firstLine,
				m_url);

		try {
			return Integer.parseInt(grepSpace[1]);
		} catch (NumberFormatException nfe) {
		}

		throw new BadHTTPStatusLineException(
			1073742891,
			firstLine,
			m_url);
	}

	protected void _addToHeaderProperties(String line) {
		String split[] = line.trim().split(":", 2);

		if (split.length < 2)
			return;

		m_headerProperties.setProperty(
			split[0].trim().toLowerCase(),
			split[1].trim());
	}

	/**
	 * Moves each chunk's data down to a running target index and returns the new length; writing
	 * never overtakes reading, since target stays behind each chunk's data. Example:
	 * "3\r\nabc\r\n0\r\n\r\n" copies "abc" to bytes 0 to 2, stops at size 0 and returns 3.
	 */
	protected int _dechunkContent(byte[] contentBytes, int start)
		throws WebCrawlerException {

		// DECHUNKS IN PLACE, RETURNS THE LENGTH OF THE DECHUNKED CONTENT
		if (!_isChunkEncoded()) {
			return contentBytes.length;
		}

		int source = start, target = start;

		while (source < contentBytes.length) {
			int end = _nextCRLF(contentBytes, source);

			// STOP ON INCOMPLETE CHUNK SIZE LINE
			if (end < 0 || end + 2 >= contentBytes.length)
				break;

			// EXTRACT HEX SIZE:
			int size = 0;

			int rIndex = source, sIndex = end;

			while (rIndex < sIndex
				&& (contentBytes[rIndex] == ' '
					|| contentBytes[rIndex] == '\t'))
				rIndex++;

			// A blank size line is skipped by stepping past its CRLF.
			if (rIndex == sIndex) { // NO CHUNK SIZE ON THIS LINE
				source = 2 + sIndex;
				continue;
			}

			try {
				String strChunkSize =
					new String(
						contentBytes,
						rIndex,
						sIndex - rIndex,
						s_HTTPHeaderCharset);

				if (strChunkSize != null)
					strChunkSize = strChunkSize.trim();

				// Any size text that is not plain hex, such as one carrying a ";name" extension,
				// lands in the catch below and ends dechunking.
				size = Integer.parseInt(strChunkSize, 16);
			} catch (UnsupportedEncodingException e) {
				throw new OperationFailedException(
					1073742893,
					"dechunk",
					e);
			} catch (Exception e) {
				size =
					0; // SET 0 TO STOP IT IF THERE'S ANY INPUT ERROR
			}

			if (size <= 0) // (CHUNK-END, LAST CHUNK)
				break;

			// SKIP SIZE LINE CRLF, CHUNK DATA AND ITS TRAILING CRLF
			source = (end + 2) + size + 2;

			// The copy is also bounded by the array end, so a last chunk cut short by the page
			// size limit keeps the bytes that arrived.
			for (int i = 0; i < size && i + 2 + end < contentBytes.length; i++)
				contentBytes[target++] = contentBytes[i + 2 + end];
		}

		return target;
	}

	/**
	 * Returns the index of the CR of the next CRLF at or after offset, or -1.
	 */
	protected int _nextCRLF(byte[] b, int offset) {
		for (int i = offset; i + 1 < b.length; i++)
			if (b[i] == '\r' && b[i + 1] == '\n')
				return i;

		return -1;
	}

	/**
	 * Only a transfer-encoding equal to "chunked" in any case counts; a list such as "gzip,
	 * chunked" does not.
	 */
	protected boolean _isChunkEncoded() {
		String s =
			m_headerProperties.getProperty("transfer-encoding");
		return (s == null)
			? false
			: s.equalsIgnoreCase("chunked");
	}

	protected static final String CRLF = "\r\n";

	protected static final String s_HTTPVersion = "HTTP/1.1";

	/**
	 * ISO-8859-1 maps each byte to exactly one char, so header text and byte offsets stay aligned.
	 */
	protected static final String s_HTTPHeaderCharset = "ISO-8859-1";

	/**
	 * Gives the plugin the URL and the generated request; nothing changes unless it returns true
	 * and marks the argument modified. Changes are then applied in order: fetch flag, new URL,
	 * forced header. A false fetch flag, an invalid URL or one with a different host hash returns
	 * early, so the later changes are dropped. A Throwable is logged and any change already
	 * applied is kept.
	 */
	private void _doPrefetchPlugins() 
	{		
		PrefetchPlugin prefetchPlugin = PluginManager.instance().getPrefetchPlugin(); 
		
		if (prefetchPlugin == null)
		{
			return;
		}
		
		PrefetchPluginArg[] prefetchPluginArg = new  PrefetchPluginArg[1];
		
		PrefetchPluginArg1Impl prefetchPluginArg1Impl = new PrefetchPluginArg1Impl(m_url, _httpGetRequest());
		prefetchPluginArg[0] = prefetchPluginArg1Impl;

		int nRtn = 0;
		try
		{  	  		
			if (prefetchPlugin.processDocument(prefetchPluginArg) == false || prefetchPluginArg1Impl.modified() == false)
			{
				// No customization by the prefetch plugin.
				return;
			}

			if (prefetchPluginArg1Impl.getNewFetch() != null)
			{
				m_fetch = prefetchPluginArg1Impl.getNewFetch();

				if (m_fetch == false)
				{
					return;
				}
			}
			
			if (prefetchPluginArg1Impl.getNewURL() != null)
			{
				CURL curl = new CURL (prefetchPluginArg1Impl.getNewURL());
				if (curl.isValid() == false)
				{
					return;
				}	
				
				// the new URL must stay on the same host
				if (curl.getHostHash() != m_url.getHostHash())
				{
					return;
				}

				m_url = curl;
			}
			
			if (prefetchPluginArg1Impl.getNewHTTPHeader() != null)
			{
				m_forceHTTPRequestHeader = prefetchPluginArg1Impl.getNewHTTPHeader();
			}				
		}
		catch (Throwable t)
		{
			GenericException genericException = new GenericException(1073742896, "Throwable thrown during prefetch plug-in processing");
			logger.error(genericException.getCrawlerMessage());	
		}		
		
	}  

	/**
	 * Starts true, so fetch downloads unless the plugin turns it off.
	 */
	protected boolean m_fetch = true;

	/**
	 * Whole request text set by the plugin; when non-null both request builders return it
	 * unchanged.
	 */
	protected String m_forceHTTPRequestHeader;

	protected boolean _getCloseConnection() {
		return m_closeConnection;
	}

	protected void _setCloseConnection(boolean b) {
		m_closeConnection = b;
	}

	protected void setInetSocketAddress(InetSocketAddress inetSocketAddress) {
		m_inetSocketAddress = inetSocketAddress;
	}

	/**
	 * When true, the request asks the server to close the connection.
	 */
	protected boolean m_closeConnection = true;

	/**
	 * Traces the response header.
	 */
	private void _httpResultTrace() {
		// Any error while tracing is swallowed so tracing never aborts the fetch; the header bytes
		// are decoded with the platform default charset.
		try {
			if (tracer.wouldHeaderTrace()
			&& m_headerBytes != null) {
				String headerString = new String(m_headerBytes);
				tracer.trace(headerString, null);
			}
		} catch (Throwable t) {
			// Nothing to do here
		}

	}

	/**
	 * Walks the chunk size lines of downloaded chunked content.
	 * 
	 * @return -1 when the last chunk has been seen, otherwise the position
	 *         to continue checking from once more bytes have arrived
	 */
	protected int _isEndOfContent(byte[] downloadedBytes, int contentStart)
	throws WebCrawlerException {
		
			// Jumps from each size line over the chunk data and its CRLF without needing that data
			// to be present. Example: "5\r\nhel" from 0 reads size 5 and moves to 3 + 5 + 2 = 10,
			// past the 6 bytes held, so 10 is returned and the next call starts at the following
			// size line.
			int rPos = contentStart;
			
			logger.debug(
				0,
				"SimpleFetcher._isEndOfContent, start check"
					+ " with  downloadedBytes ="
					+ downloadedBytes.length + ", contentStart ="
					+ contentStart);
			while (rPos < downloadedBytes.length) {
				int crlfPos = _nextCRLF(downloadedBytes, rPos);
				
				// continue to wait for subsequent content
				// if get incompelete crlf at the end 
				if (crlfPos == -1) {
					// The size line is not complete yet, so its start is returned and it is read
					// again after more bytes arrive.
					return rPos;
				}
				
				// wait for more bytes after the chunk size line
				if (crlfPos + 2 >= downloadedBytes.length) {
					// Leaving the loop here returns the start of this size line, so a final
					// "0\r\n" only ends the download once at least one byte follows it.
					break;
				}
	
				// EXTRACT HEX SIZE:
				int size = 0;
				int rIndex = rPos;
				int sIndex = crlfPos;
	
				while (rIndex < sIndex
					&& (downloadedBytes[rIndex] == ' ' || downloadedBytes[rIndex] == '\t'))
					rIndex++;
	
				if (rIndex == sIndex) {
					rPos = 2 + sIndex; // NO CHUNK SIZE ON THIS LINE
				} else {
					try {
						String strChunkSize = new String(downloadedBytes,
							rIndex, sIndex - rIndex,
							s_HTTPHeaderCharset);
	
						if (strChunkSize != null)
							strChunkSize = strChunkSize.trim();
						size = Integer.parseInt(strChunkSize, 16);
						logger.debug(
							0,
							"SimpleFetcher._isEndOfContent,"
								+ " get chunkSize = "
								+ size);
	
					} catch (UnsupportedEncodingException e) {
						logger.debug(0,"downloadedBytes =" + downloadedBytes.length
								+ ", rPos= " + rIndex + ",crlfPos - rPos = "
								+ (crlfPos - rIndex));
	
						throw new OperationFailedException(
							0, "dechunk", e);
					} catch (Exception e) {
						size = 0; // SET 0 TO STOP
														// IT IF THERE'S ANY INPUT
														// ERROR
					}
	
					// A zero size marks the last chunk, and a size that could not be parsed is
					// treated the same way, so -1 ends the download in both cases.
					if (size <= 0) {// (CHUNK-END &&
																// LAST-CHUNK)
						return -1;
					}
	
					// SKIP SIZE LINE CRLF, CHUNK DATA AND ITS TRAILING CRLF
					rPos = (crlfPos + 2) + size + 2;
				}
			}
	
			return rPos;

	}
	
}
