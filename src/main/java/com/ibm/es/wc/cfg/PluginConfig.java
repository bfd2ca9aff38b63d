/*
 * Pairs a plug-in class name with its class path, and the constructor rejects either one if
 * ArgCheck finds it blank.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;

public class PluginConfig
{			
	public static final String S_PLUGIN_FILE		= "webCrawlerPlugin.xml";
	
	private String m_className;
	private String m_classPath;
	
	public PluginConfig(String classPath,
						String className)
			throws WebCrawlerException
	{
		ArgCheck.nonWSArg(1073742163, "className", className);
		ArgCheck.nonWSArg(1073742163, "classPath", classPath);
									
		m_className = className;
		m_classPath = classPath;
	}
	
	public String getClassName()
	{
		return m_className;
	}
	
	public String getClassPath()
	{
		return m_classPath;
	}
	
}
