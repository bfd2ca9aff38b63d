package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/*
 * A base SAX configuration handler for the elements with the same structure.
 */
public abstract class AbstractHandler extends DefaultHandler implements
		WCConfigParser.Handler
{
	// Log manager
	private static Logger logger = null;

	// path of configuration file directory
	protected String m_configDirPath;

	// XML locator object
	protected Locator m_locator;

	static
	{
		// Get logger.
		logger = LogManager.instance().getLogger(AbstractHandler.class);
	}

	/**
	 * Default constructor, the initial state is the nil state.
	 */
	public AbstractHandler()
	{
		// The stack always holds the nil state at the bottom, so _state() can peek right after
		// construction.
		_enterState(S_STATE_NIL);
	}

	/**
	 * Return parse result set
	 * 
	 * @param configParser
	 *            the parser receiving the results.
	 */
	public abstract void returnResults(WCConfigParser configParser);

	/**
	 * set configration file directory
	 * 
	 * @param configDirPath
	 *            absoluate file path .
	 */
	public void setConfigDirPath(String configDirPath)
	{
		this.m_configDirPath = configDirPath;
	}

	public void setDocumentLocator(Locator locator)
	{
		this.m_locator = locator;
	}

	/**
	 * Only the crawler's own DTD is mapped to a file in the configuration directory. Returning
	 * null for any other entity leaves resolution to the parser's default.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException
	{
		/* when got entity - dtd resolve request, try to resolve it */
		if (systemId != null
				&& systemId.indexOf("WebCrawlerConfig.dtd") >= 0)
		{
			InputSource in = null;

			try
			{
				/* try to get specified file as inputStream */
				FileInputStream dtdfile = new FileInputStream(new File(
						m_configDirPath, "WebCrawlerConfig.dtd"));
				/* if success, create an inputSource here */
				in = new InputSource();
				// The file stream is handed to the parser, which is then responsible for closing
				// it.
				in.setByteStream(dtdfile);
				in.setEncoding("UTF-8");
			}
			catch (IOException e)
			{
				/* can't resolve entity, dump error info here. */
				Message err = new Message(
						1073741973,
						67113699,
						e.getMessage());

				logger.error(err);
			}

			// On a read error the failure is only logged, and null falls back to default
			// resolution.
			return in;
		}

		/* not WebCrawlerConfig.dtd systemId. do default resolve. */
		else
		{
			return null;
		}
	}

	// State machine.
	protected Stack<Integer> m_state = new Stack<Integer>();
	protected final static int S_STATE_NIL = 0;
	protected final static int S_STATE_CONFIG = S_STATE_NIL + 1;

	protected final static String S_KEYWORD_CONFIG = "WebCrawlerConfig";

	protected int _state()
	{
		return m_state.peek().intValue();
	}

	protected void _enterState(int iState)
	{
		m_state.push(iState);
	}

	protected void _leaveState()
	{
		m_state.pop();
	}

	/**
	 * A transition with no exit state given uses -1 as its exit state.
	 */
	protected static class StateTransition
	{
		public int m_entryState;
		public String m_symbol;
		public int m_exitState;

		public StateTransition(int entryState, String symbol)
		{
			this(entryState, symbol, -1);
		}

		public StateTransition(int entryState, String symbol,
				int exitState)
		{
			m_entryState = entryState;
			m_symbol = symbol;
			m_exitState = exitState;
		}
	}

	/**
	 * The transitions must be sorted by entry state ascending. The scan stops at the first entry
	 * state above the current one, and a symbol with no transition from this state is rejected as
	 * invalid.
	 */
	protected void _tryEntry(String qname, StateTransition[] trans)
			throws SAXException
	{
		int i, state;

		state = _state();
		for (i = 0; i < trans.length; i++)
		{
			if (trans[i].m_entryState >= state)
			{
				if (trans[i].m_entryState > state)
				{
					i = trans.length;
					break;
				}

				if (qname.equals(trans[i].m_symbol))
				{
					_enterState(trans[i].m_exitState);

					break;
				}
			}
		}

		if (i >= trans.length)
		{
			throw new SAXParseException("Keyword " + qname
					+ " is invalid here.", m_locator);
		}
	}

	/**
	 * The same ordering rule applies as for entries. A matching symbol pops one state and does not
	 * check the exit state.
	 */
	protected void _tryExit(String qname, StateTransition[] trans)
			throws SAXException
	{
		int i, state;

		state = _state();
		for (i = 0; i < trans.length; i++)
		{
			if (trans[i].m_entryState >= state)
			{
				if (trans[i].m_entryState > state)
				{
					i = trans.length;
					break;
				}

				if (qname.equals(trans[i].m_symbol))
				{
					_leaveState();

					break;
				}
			}
		}

		if (i >= trans.length)
		{
			throw new SAXParseException("Keyword " + qname
					+ " is invalid here.", m_locator);
		}
	}

	protected ArrayList<Object> m_results = new ArrayList<Object>();

	protected void _pushAtts(Attributes atts)
	{
		// The attributes are copied because SAX may reuse the Attributes object after startElement
		// returns.
		m_atts.push(new AttributesImpl(atts));
	}

	protected void _popAtts()
	{
		m_atts.pop();
	}

	protected String _att(String attName)
	{
		// With no element open, every attribute lookup returns null.
		if (m_atts.empty())
		{
			return null;
		}
		return m_atts.peek().getValue(attName);
	}

	// XML Attributes stack for the nested elements.
	protected Stack<AttributesImpl> m_atts = new Stack<AttributesImpl>();

	protected String _attToString(Attributes atts)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < atts.getLength(); i++)
		{
			sb.append("\tatt[" + i + "] URI=").append(
					atts.getURI(i) + ", localName=").append(
					atts.getLocalName(i) + ", qName=").append(
					atts.getQName(i) + ", type=").append(
					atts.getType(i) + ", value=").append(
					atts.getValue(i)).append("\n");
		}

		return sb.toString();
	}
}
