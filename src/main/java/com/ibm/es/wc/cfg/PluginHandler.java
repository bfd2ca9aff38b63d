/*
 * SAX handler that collects plug-in entries from the WebCrawlerConfig document. Element entries
 * and exits are checked against the transition tables, which move the state from the root to
 * Plugin and then to its Classname or Classpath children. Text inside Classname and Classpath
 * builds up in pending fields. When a Plugin closes, the pending pair becomes a PluginConfig in
 * m_results. returnResults hands that list to the parser.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.WebCrawlerException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PluginHandler
				extends AbstractHandler
{
	private static final int S_STATE_PLUGIN				= 2;
	private static final int S_STATE_CLASSNAME			= 3;
	private static final int S_STATE_CLASSPATH			= 4;
	
	private static final String S_KEYWORD_PLUGIN			= "Plugin";
	private static final String S_KEYWORD_CLASSNAME			= "Classname";
	private static final String S_KEYWORD_CLASSPATH		= "Classpath";
	
	/////////////////////////////////////////////////////////////////////////
	// AbstractHandler methods
	/////////////////////////////////////////////////////////////////////////

	public void returnResults(WCConfigParser parent)
	{
		parent.setPluginConfigurations(m_results);
	}

	public void startElement(String namespaceURI,
							 String localName,
							 String qName,
							 Attributes att)
			throws SAXException
	{
		_tryEntry(qName, s_validEntries);
		_pushAtts(att);

		switch (_state())
		{
			case S_STATE_PLUGIN:
				// Each Plugin starts empty, so values from the previous plug-in cannot leak into
				// this one.
				m_pendingClassPath			= null;
				m_pendingClassName			= null;
				break;

			default:				
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		_tryExit(qName, s_validExits);
		_popAtts();

		switch (_state())
		{
			case 1:
				
				// True when at least one of the two values was given.
				boolean anyNull =
					!(m_pendingClassPath == null &&
					  m_pendingClassName == null);
					  
				// True when at least one of the two values is missing; together with the line
				// above, the check fails only when exactly one is set.
				boolean noneNull =
					!(m_pendingClassPath != null &&
					  m_pendingClassName != null);

				if (anyNull && noneNull)
				{
					throw new SAXParseException(
							"Incomplete plug-in specification: " +
							"cp=" + m_pendingClassPath +
							"" + m_pendingClassName,
							m_locator);
				}

				try
				{
					// Any WebCrawlerException from the constructor's argument checks is rethrown
					// as a parse error at the current document position.
					PluginConfig p = new PluginConfig(
							m_pendingClassPath,
							m_pendingClassName);
					
					m_results.add(p);
				}
				catch (WebCrawlerException e)
				{
					throw new SAXParseException(
							"Invalid plug-in specification: " +
							e.getMessage(), m_locator);
				}
				break;

			default:				
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// Whitespace-only text between elements is ignored; any other text outside Classname or
		// Classpath is rejected.
		String s = new String(ch, start, length).trim();
		if (s.length() == 0)
			return;
		
		switch (_state())
		{			
			case 0:
			case 1:
			case S_STATE_PLUGIN:
				throw new SAXParseException("Invalid text characters",
						m_locator);

			case S_STATE_CLASSNAME:
				if (m_pendingClassName == null)
				{
					m_pendingClassName = s;
				}
				else
				{
					// SAX may deliver one element's text in several calls, so the pieces are
					// appended.
					m_pendingClassName = m_pendingClassName + s;					
				}
				break;
				
			case S_STATE_CLASSPATH:
				if (m_pendingClassPath == null)
				{
					m_pendingClassPath = s;
				}
				else
				{
					m_pendingClassPath = m_pendingClassPath + s;					
				}
				break;

			default:
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Parsing state
	/////////////////////////////////////////////////////////////////////////

	private static StateTransition[] s_validEntries =
	{
		new StateTransition(0,
				"WebCrawlerConfig",
				1),
		new StateTransition(1,
				S_KEYWORD_PLUGIN,
				S_STATE_PLUGIN),
		new StateTransition(S_STATE_PLUGIN,
				S_KEYWORD_CLASSNAME,
				S_STATE_CLASSNAME),
		new StateTransition(S_STATE_PLUGIN,
				S_KEYWORD_CLASSPATH,
				S_STATE_CLASSPATH)
	};

	private static StateTransition[] s_validExits =
	{
		new StateTransition(1,
				"WebCrawlerConfig"),
		new StateTransition(S_STATE_PLUGIN,
				S_KEYWORD_PLUGIN),
		new StateTransition(S_STATE_CLASSNAME,
				S_KEYWORD_CLASSNAME),
		new StateTransition(S_STATE_CLASSPATH,
				S_KEYWORD_CLASSPATH)
	};

	private String m_pendingClassPath;
	private String m_pendingClassName;
}
