package com.ibm.es.wc.pi;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.PluginConfig;
import com.ibm.es.wc.err.adm.OpSkipNotice;
import com.ibm.es.wc.util.Strings;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

// Class PluginManager

//-----------------------------------------------------------------------------
/**
 * PluginManager Class
 *
 * This class is used to manage the PrefetchPlugin or PostparsePlugin interfaces
 * to be used by the plug-in worker threads.
 * <p>
 * The plug-in class can be set and reloaded during the crawler execution without stopping
 * and re-starting the application. To reload the plug-in class, the application class should be
 * re-compiled, re-jared and copied to a jar file which is included in the crawler config file.
 * The system will check the last modified date of the jar file, and if it is newer than
 * the last load time, the system will unload the current plug-in class instance and load the new
 * one.
 */
public class PluginManager {

    /**
     * Shared logger for all PluginManager activity.
     */
    private static Logger logger = LogManager.instance()
                                       .getLogger(PluginManager.class);


    /**
     * The singleton instance of the <code>PluginManager</code> class.
     */
    private static PluginManager s_instance = null;

    /**
     * The lock object for the <code>s_instance</code>
     */
    private static Object s_instanceLock = new Object();
    
    //-------------------------------------------------------------------------
    /**
     * Returns the singleton instance of this class.
     *
     * @return The <code>PluginManager</code> instance that is only one instance.
 	 * 
 	 * @see com.ibm.es.wc.pi.PluginManager
     */
    public static PluginManager instance() {
        // The null check and creation run under one lock, so two threads cannot create two
        // instances.
        synchronized (s_instanceLock) {
            if (s_instance == null) {
                s_instance = new PluginManager();
            }
        }
        
        return s_instance;
    }

    /**
     * AVAILABLE: False = no plug-in is loaded or it failed to initialize
     */
    private boolean available;

    /**
     * The fully qualified classPath of the class implementing the plug-in interface.
     */
    private String m_classPath;
    
    /**
     * The fully qualified className of the class implementing the plug-in interface.
     */
    private String m_className;
    
    /**
     * The jar file classPath of the class implementing the plug-in interface.
     */
    private ArrayList<File> m_classPathFiles;

    /**
     * The jar file classPath of the class implementing the plug-in interface.
     */
    private ArrayList<URL> m_classPathURLs;

    /**
     * The last date/time that the plug-in class was loaded.
     */
    private long m_lastLoadTime;

    /**
     * The URL class loader.
     */
    private PluginClassLoader m_pluginClassLoader;

    /**
     * An instance of the plug-in class.
     */
    private Object m_plugin;

    /**
     * An instance of the PrefetchPlugin class.
     * Will not be null if the plug-in class implements the PrefetchPlugin interface.
     *
     * @see com.ibm.es.wc.pi.PrefetchPlugin
     */
    private PrefetchPlugin m_pfpi;

    /**
     * An instance of the PostparsePlugin class.
     * Will not be null if the plug-in class implements the PostparsePlugin interface.
     *
     * @see com.ibm.es.wc.pi.PostparsePlugin
     */
    private PostparsePlugin m_pppi;

    /**
     * Constructor - It should not be used directly.
 	 * @see com.ibm.es.wc.pi.PluginManager
     */
    private PluginManager() {
    	super();
    	// Stays false until a loaded plug-in's init returns true.
    	setAvailable(false);
    }
   
    /**
     * Loads or reloads the plug-in class if the jar file has been modified.
     */
    public void otfReconfig()  {
		// A reload is just init again; init itself decides whether anything changed.
		init();
    }

    /**
     * Initializes the plug-in manager.
     */
    public void init()  {
		String operation = "Plug-in manager init";
		Message message=null;
		try {
			// if there are plug-in configuration classes in the config.
			PluginConfig pci = null;
			// Only the first plug-in configuration is used; any later ones are ignored.
			ArrayList<PluginConfig> lplugins = Config.instance().getPluginConfigurations();
			if (lplugins != null && lplugins.size() > 0) {
				pci = (PluginConfig)lplugins.get(0); // only one plugin class is supported now!
			}

			String newClassName = null;
			String newClassPath = null;
			if (pci != null) {
				newClassName = pci.getClassName();
				newClassPath = pci.getClassPath();
			}

			// Treated as changed when exactly one of old and new is null, or when both are set and
			// differ; both null counts as unchanged.
			boolean classPathHasChanged = (((m_classPath == null) ^ (newClassPath == null)) != false ||
							(m_classPath != null && !m_classPath.equals(newClassPath)));
			boolean classNameHasChanged = (((m_className == null) ^ (newClassName == null)) != false ||
							(m_className != null && !m_className.equals(newClassName)));
			ArrayList<File> newClassPathFiles = null;
			ArrayList<URL> newClassPathURLs = null;

			// build the file and URL lists of the new class path.
			if (classPathHasChanged && !Strings.isWSN(newClassPath)) {
				// Splits on the platform path separator, falling back to ":"; for example
				// "a.jar:b.jar" gives two entries.
				String fileNames[] = newClassPath.split(System.getProperty(
						"path.separator", ":"), 0);
				String outNewFileNames[] = new String[1];
				String fileName = null;
				File cpFile = null;
				int count = (fileNames == null ? 0 : fileNames.length);
				for(int i=0; i < count; i++) {
					// Blank entries, such as the one between "a.jar::b.jar", are skipped.
					if (Strings.isWSN(fileNames[i], outNewFileNames) == false) {
						if (newClassPathFiles == null) {
							newClassPathFiles = new ArrayList<File>(4);
						}
						if (newClassPathURLs == null) {
							newClassPathURLs = new ArrayList<URL>(4);
						}

						cpFile = new File(fileNames[i]);
						newClassPathFiles.add(cpFile);
						// The URL list is built in step with the file list, so both have the same
						// length and order.
						newClassPathURLs.add(cpFile.toURI().toURL());
					}
				}
			}

			/* If the classPath has changed, we will load all
			 * of the class files specified in the classPath anyway.
			 * So, don't bother getting here, we will reload all classes anyway.
			 */
			if (classPathHasChanged == false && classNameHasChanged == false) {
				// Config is unchanged, so a jar touched at or after the last load time forces a
				// reload. The >= also reloads a jar written within the same millisecond as the
				// load.
				int filesCount = (m_classPathFiles == null) ? 0 : m_classPathFiles.size();
				for (int i=0; i < filesCount; i++) {
					File cpf = m_classPathFiles.get(i);
					if (cpf.lastModified() >= m_lastLoadTime) {
						classPathHasChanged = true;
						newClassPathFiles = m_classPathFiles;
						newClassPathURLs = m_classPathURLs;
						break;
					}
				}
			}

			// Nothing changed, so the loaded plug-in stays in place and only a skip notice is
			// logged.
			if (classPathHasChanged == false && classNameHasChanged == false) {
				message = new OpSkipNotice(1073743133,operation).getCrawlerMessage();
				logger.info(message);
				return;
			}
			
			// Synchronize on the m_pluginLock object here!
			synchronized (m_pluginLock) {
				// Release the currently loaded plug-in resources.
				_release();

				// The load time is set before loading, so a jar changed during the load is picked
				// up by the next check.
				m_lastLoadTime = System.currentTimeMillis();
				m_classPathFiles = newClassPathFiles;
				m_classPathURLs = newClassPathURLs;
				m_classPath = newClassPath;
				m_className = newClassName;

				// An empty class path or class name leaves no plug-in loaded after the release
				// above.
				if (m_classPathURLs == null || 
					m_classPathURLs.size() == 0 ||
					Strings.isWSN(m_className) == true) {
					return;
				}

				String msgText = "Load plug-in " + m_className;

				// Create the  class loader.
				m_pluginClassLoader = new PluginClassLoader(
								m_classPathURLs.toArray(
									new URL[m_classPathURLs.size()]));

				// load the plugin class
				m_plugin = m_pluginClassLoader.getPlugin(m_className);
				// The prefetch check runs first. A class implementing both interfaces has init
				// called only once, through the prefetch side.
				boolean result = false;
				boolean pfPlugin = false;
				if (m_plugin != null) {
					if (m_plugin instanceof PrefetchPlugin) {
						m_pfpi = (PrefetchPlugin) m_plugin;
						pfPlugin = true;

						// initialize the plug-in object
						result = m_pfpi.init();
						String resultStr = String.valueOf(result);
						message = new Message(1073743133,
									67113789,
									new Object[] {m_className, resultStr});
						logger.info(message);
						if (result == false) {
							// if failed to initialize, ignore this Plugin
							m_plugin = null;
							m_pfpi = null;
							m_pppi = null;
							setAvailable(false);
						}
						else {
							setAvailable(true);
						}
					}
				}
				if (m_plugin != null) {
					if (m_plugin instanceof PostparsePlugin) {
						// Set for a class implementing both interfaces only if its prefetch init
						// succeeded, because a failure cleared m_plugin.
						m_pppi = (PostparsePlugin) m_plugin;

						// initialize the plug-in object
						if (pfPlugin == false) {
							result = m_pppi.init();
							setAvailable(true);
							String resultStr = String.valueOf(result);
							message = new Message(1073743133,
										67113789,
										new Object[] {m_className, resultStr});
							logger.info(message);
							if (result == false) {
								// if failed to initialize, ignore this Plugin
								m_plugin = null;
								m_pfpi = null;
								m_pppi = null;
								setAvailable(false);
							} 
							else {
								setAvailable(true);
							}
						}
					}
				}

				msgText += " completed successfully.";
				message = new Message(1073743133,
							402653901,
							msgText);
				logger.audit(message);
			}
		}
		catch(Throwable thr) {
			// Any load or init failure, including a missing class, logs the error, records it in
			// the status and asks the crawler to stop.
			message = new Message(1073743133,
					67113788,
					m_className);
			WebCrawlerException wcex = new WebCrawlerException(message,thr);
			logger.error(wcex.getCrawlerMessage());
			Ant.instance().getAntStatus().addMessageStatus(wcex);
			Ant.instance().requestStop();
			m_plugin = null;
		}
    }

    // lock object for m_plugin to synchronize resetting the object
    // due to its loading or unloading from multiple threads
    private Object m_pluginLock = new Object();

    /**
     * Unloads the plug-in class.
     */
    public void release()  {
		// Synchronize on the m_pluginLock object here!
		synchronized(m_pluginLock) {
			_release();
		}
    }

    /**
     * The internal (non-synchronized) release method.
     */
    private void _release()  {
        // Nothing is loaded, so there is nothing to release.
        if (m_plugin == null) {
            return;
        }

        try {
            boolean result = false;

			// Only one release is called. A class implementing both interfaces is released through
			// the prefetch side, matching how it was initialized.
			if (m_pfpi != null) {
	            result = m_pfpi.release();
			}
            else if (m_pppi != null) {
	            result = m_pppi.release();
            }

            String resultStr = String.valueOf(result);
            Message message = new Message(1073744360,
            		67113790,
            		new Object[] {m_className, resultStr});
			logger.info(message);
        } catch (Throwable thr) {
			Message message = new Message(1073744360,
					67113788,
					m_className);
			WebCrawlerException wcex = new WebCrawlerException(message,thr);
			logger.error(wcex.getCrawlerMessage());
			Ant.instance().getAntStatus().addMessageStatus(wcex);
        }
        finally {
            // References are cleared even when release throws, so a failed plug-in is never
            // reused.
            m_plugin = null;
			m_pfpi = null;
			m_pppi = null;
        }

    }

    // custom classloader to load plugin class from the specified Jar
    static class PluginClassLoader extends URLClassLoader {
		public PluginClassLoader(URL[] urls) {
			super(urls);
		}

	    public Object getPlugin(String className) 
	    		throws ClassNotFoundException, 
	    			InstantiationException, IllegalAccessException {
			// true resolves the class so it is linked before instantiation; the no-arg constructor
			// must be accessible.
			Class cls = loadClass(className, true);
			Object obj = (cls != null ? cls.newInstance() : null);

			return obj;
	    }
    }

	/**
	 * Gets the PrefetchPlugin object that was successfully loaded.
	 * 
	 * @return The PrefetchPlugin object that was successfully loaded,
	 * or null if not found.
	 */
	public PrefetchPlugin getPrefetchPlugin() {
		synchronized(m_pluginLock) {
			return m_pfpi;
		}
	}

	/**
	 * Gets the PostparsePlugin object that was successfully loaded.
	 * 
	 * @return The PostparsePlugin object that was successfully loaded,
	 * or null if not found.
	 */
	public PostparsePlugin getPostparsePlugin() {
		synchronized(m_pluginLock) {
			return m_pppi;
		}
	}

	/**
	 * Get whether a plug-in is loaded and initialized
	 * 
	 * @return The available state
	 */  
	public synchronized boolean isAvailable() {
		return this.available;
	}

	/**
	 * set the available state
	 * 
	 * @param a The available state
	 */  
	private synchronized void setAvailable(boolean a) {
		this.available = a;
	}
	
	
}
