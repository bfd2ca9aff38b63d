/*
 * Builds HTTP requests for an FBA job as either a plain GET or a form POST whose body is the FBA's
 * URL-encoded parameters; getFormMethodInt() returning 0 selects GET and any other value selects
 * POST. Each request has a trace twin with the same headers, but unless parameter tracing is
 * configured it masks basic auth credentials and replaces the POST body. Through a proxy the
 * request line carries the absolute URL, otherwise only the server-local part.
 */
package com.ibm.es.wc.http;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.FBA;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.IPProto;

import java.net.Socket;

/**
 * Subclass of SimpleFetcher which POSTs with FBA parameters
 * to a form if that form has been specifed.
 */
public class FBAReauthFetcher
	extends SimpleFetcher
{

	protected FBA m_fba;
	
	public FBAReauthFetcher(Socket socket, CURL url, FBA fba)
		throws WebCrawlerException
	{
		super(socket, url);
		m_fba = fba;
	}


		/**
		 * Override construction of http request in order to do a post
		 * if an FBA form has been specified
		 */
	protected String _httpGetRequest()
	{
		// For example, a form method value of 0 sends a GET; 1 or any other value sends a POST
		// carrying the form parameters.
		return (m_fba.getFormMethodInt() == 0) ? _getRequest() : _postRequest();
	}

	/**
	 * Same as _httpGetRequest for tracing
	 * but remove the credential value from the return
	 */
	protected String _httpGetRequestForTrace()
	{
		return (m_fba.getFormMethodInt() == 0) ? _getRequestForTrace() : _postRequestForTrace();
	}


	protected String _getRequest()
	{
		StringBuffer sbuf = new StringBuffer();
		if (m_httpProxied)
		{
			// A proxy needs the absolute URL to know where to forward, so the full URL replaces
			// the local path.
			sbuf.append("GET ").append(m_url.toString()).append(" ").append
				("HTTP/1.1").append("\r\n");
		}
		else
		{
			sbuf.append("GET ").append(m_url.getServerLocalPart()).append(" ")
				.append("HTTP/1.1").append("\r\n");
		}

		sbuf.append("Host: ").append(m_url.getHostname());
		// The port is added when configured or non-standard, e.g. "Host: host:8080" for HTTP on
		// 8080, but plain "Host: host" on 80 unless the setting is on.
		if (Config.instance().getAddDefaultPortInHost() ||
			m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber()))
		{
			sbuf.append(":").append(m_url.getPort());
		}
		sbuf.append("\r\n");

		sbuf.append("User-Agent: ").append(Config.instance().getUserAgent()).append("\r\n");
		sbuf.append("Content-Length: 0").append("\r\n");
		// Through a proxy the close request goes in Proxy-connection, otherwise in Connection.
		if (m_closeConnection)
		{
			if (m_httpProxied)
			{
				sbuf.append("Proxy-connection: ").append("close").append("\r\n");
			}
			else
			{
				sbuf.append("Connection: ").append("close").append("\r\n");
			}
		}
		if (m_additionalRequestHeader != null)
		{
			// This may hold several header lines separated by CRLF, as the trace builders' split
			// assumes; one CRLF ends the last of them.
			sbuf.append(m_additionalRequestHeader).append("\r\n");
		}
		// The blank line ends the header block; for GET nothing follows.
		sbuf.append("\r\n");

		return sbuf.toString();
	}


	protected String _postRequest()
	{
		String postData = m_fba.getURLEncodedParams();
		
		StringBuffer sbuf = new StringBuffer();
		if (m_httpProxied)
		{
			sbuf.append("POST ").append(m_url.toString()).append(" ").append
				("HTTP/1.1").append("\r\n");
		}
		else
		{
			sbuf.append("POST ").append(m_url.getServerLocalPart()).append(" ")
				.append("HTTP/1.1").append("\r\n");
		}

		sbuf.append("Host: ").append(m_url.getHostname());
		if (Config.instance().getAddDefaultPortInHost() ||
			m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber()))
		{
			sbuf.append(":").append(m_url.getPort());
		}
		sbuf.append("\r\n");

		sbuf.append("Content-Type: application/x-www-form-urlencoded").append("\r\n");
		sbuf.append("User-Agent: ").append(Config.instance().getUserAgent()).append("\r\n");
		// The length counts chars, which equals the byte count as long as the encoded parameters
		// are ASCII.
		sbuf.append("Content-Length: ").append(postData.length()).append("\r\n");
		if (m_closeConnection)
		{
			if (m_httpProxied)
			{
				sbuf.append("Proxy-connection: ").append("close").append("\r\n");
			}
			else
			{
				sbuf.append("Connection: ").append("close").append("\r\n");
			}
		}
		if (m_additionalRequestHeader != null)
		{
			sbuf.append(m_additionalRequestHeader).append("\r\n");
		}
		sbuf.append("\r\n");
		// The body follows directly after the blank line, with no trailing CRLF.
		sbuf.append(postData);

		return sbuf.toString();
	}

	protected String _getRequestForTrace()
	{
		StringBuffer sbuf = new StringBuffer();
		if (m_httpProxied)
		{
			sbuf.append("GET ").append(m_url.toString()).append(" ").append
				("HTTP/1.1").append("\r\n");
		}
		else
		{
			sbuf.append("GET ").append(m_url.getServerLocalPart()).append(" ")
				.append("HTTP/1.1").append("\r\n");
		}

		sbuf.append("Host: ").append(m_url.getHostname());
		if (Config.instance().getAddDefaultPortInHost() ||
			m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber()))
		{
			sbuf.append(":").append(m_url.getPort());
		}
		sbuf.append("\r\n");

		sbuf.append("User-Agent: ").append(Config.instance().getUserAgent()).append("\r\n");
		sbuf.append("Content-Length: 0").append("\r\n");
		if (m_closeConnection)
		{
			if (m_httpProxied)
			{
				sbuf.append("Proxy-connection: ").append("close").append("\r\n");
			}
			else
			{
				sbuf.append("Connection: ").append("close").append("\r\n");
			}
		}
		if (m_additionalRequestHeader != null)
		{
			if (Config.instance().isParamsTraced())
			{
				sbuf.append(m_additionalRequestHeader).append("\r\n");
			}
			else
			{
				// Each header line is lowercased only for the test, e.g. "AUTHORIZATION: Basic
				// abc" is written as "Authorization: Basic *****"; other lines pass through
				// unchanged.
				String[] headers = m_additionalRequestHeader.split("\r\n");
				for (int i=0; i<headers.length; i++)
				{
					String headerlc = headers[i].toLowerCase();
					if (headerlc.startsWith("authorization: basic"))
						sbuf.append("Authorization: Basic *****").append("\r\n");
					else if (headerlc.startsWith("proxy-authorization: basic"))
						sbuf.append("Proxy-Authorization: Basic *****").append("\r\n");
					else
					{
						sbuf.append(headers[i]).append("\r\n");
					}
				}
			}
		}
		sbuf.append("\r\n");

		return sbuf.toString();
	}


	protected String _postRequestForTrace()
	{
		String postData = m_fba.getURLEncodedParams();
		
		StringBuffer sbuf = new StringBuffer();
		if (m_httpProxied)
		{
			sbuf.append("POST ").append(m_url.toString()).append(" ").append
				("HTTP/1.1").append("\r\n");
		}
		else
		{
			sbuf.append("POST ").append(m_url.getServerLocalPart()).append(" ")
				.append("HTTP/1.1").append("\r\n");
		}

		sbuf.append("Host: ").append(m_url.getHostname());
		if (Config.instance().getAddDefaultPortInHost() ||
			m_url.getPort() != IPProto.getStandardPort(m_url.getProtocolNumber()))
		{
			sbuf.append(":").append(m_url.getPort());
		}
		sbuf.append("\r\n");

		sbuf.append("Content-Type: application/x-www-form-urlencoded").append("\r\n");
		sbuf.append("User-Agent: ").append(Config.instance().getUserAgent()).append("\r\n");
		sbuf.append("Content-Length: ").append(postData.length()).append("\r\n");
		if (m_closeConnection)
		{
			if (m_httpProxied)
			{
				sbuf.append("Proxy-connection: ").append("close").append("\r\n");
			}
			else
			{
				sbuf.append("Connection: ").append("close").append("\r\n");
			}
		}
		if (m_additionalRequestHeader != null)
		{
			if (Config.instance().isParamsTraced())
			{
				sbuf.append(m_additionalRequestHeader).append("\r\n");
			}
			else
			{
				String[] headers = m_additionalRequestHeader.split("\r\n");
				for (int i=0; i<headers.length; i++)
				{
					String headerlc = headers[i].toLowerCase();
					if (headerlc.startsWith("authorization: basic"))
						sbuf.append("Authorization: Basic *****").append("\r\n");
					else if (headerlc.startsWith("proxy-authorization: basic"))
						sbuf.append("Proxy-Authorization: Basic *****").append("\r\n");
					else
					{
						sbuf.append(headers[i]).append("\r\n");
					}
				}
			}
		}
		sbuf.append("\r\n");
		// Content-Length above still shows the real body length even when the body is replaced by
		// this placeholder.
		if (Config.instance().isParamsTraced())
		{
			sbuf.append(postData);
		}
		else
		{
			sbuf.append("POST parameters aren't logged.");
		}
		
		return sbuf.toString();
	}

}
