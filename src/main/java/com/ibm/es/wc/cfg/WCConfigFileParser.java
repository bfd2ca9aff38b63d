package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.TimeFormatter;
import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.schedule.HostScheduleItem;
import com.ibm.es.wc.schedule.IntervalEntry;
import com.ibm.es.wc.schedule.WeekEntry;
import com.ibm.es.wc.util.Hash64;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WCConfigFileParser implements ElementTypes {

  private static Logger logger = LogManager.instance().getLogger(WCConfigFileParser.class);

  public static final String WC_CONFIG_XML_FILENAME = "webcrawler.xml";

  /* In a bolean attribute, true or false should be set;
   * however, it is defined this TRUE string, and only if
   * this is set, the config value is set to true, others are all false */
  private static final String TRUE = "True";

  /* Namespace specific prefix */
  private static final String RESERVE_PREFIX = "#";

  /* Attribute's unified name prefix */
  private static final char ATTR_PREFIX = '@';

  /* console properties
   * (1) nodename
   * (2) whether if RSS and ATOM is supported. boolean
   * (3) whether if content can be parsed for enterprise search for RSS. boolean
   * NOTE: Defined literal can be accessed by id int value
   * so that values and names are in same order. */
  private static final String [] CRAWLER_PROPS = new String [] {
    "CrawlerName",
    "IsFollowsParsesRssAtom",
    "IsParsesRSS"
  };
  private static final int CRAWLER_NAME_IDX = 0;
  private static final int SUPPOR_RSS_ATOM_IDX = 1;
  private static final int PARSE_RSS_IDX = 2;

  /**
   * CTOR
   */
  WCConfigFileParser() {
    logger.entry2(0);
    logger.exit2(0, 0);
  }

  /**
   * Load each component's configuration data from configfile,
   * and builds the cache
   * @param configFile config file
   * @param isValidation whether the parser validates the document
   * @param xmlconfig XMLConfig object to be set
   */
  public void loadCrawlerConfig(File configFile, boolean isValidation, XMLConfig xmlconfig)
       throws WCConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(isValidation);
    SimpleErrorHandler handler = new SimpleErrorHandler();

    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(handler);

      // parse the config file
      Document doc = builder.parse(configFile);

      // Check Root ELEMENT to be fail-fast and easy to debug later on
      try {
        // Runs before any section is read, so a wrong root or a missing Version fails before
        // xmlconfig is touched; the tree is dumped first to help find the cause.
        checkRootNode(doc);
      } catch (SectionFormatException sfe) {
        // Dump of the configuration document tree for debug purpose
        if (logger.wouldLog(16)) {
          logger.trace(0, ">>> Dump of Crawler Config Tree structure");
          logger.trace(0, displayDocument(doc));
          logger.trace(0, "<<< Dump of Crawler Config Tree structure");
        }
        throw sfe;
      }

      // Dump of the configuration document tree for debug purpose
      if (logger.wouldLog(16)) {
        logger.trace(0, ">>> Dump of Crawler Config Tree structure");
        logger.trace(0, displayDocument(doc));
        logger.trace(0, "<<< Dump of Crawler Config Tree structure");
      }

      // Each section
      setGeneralProperties(doc, xmlconfig);

      setDataSources(doc, xmlconfig);

    } catch (ParserConfigurationException pce) {
      Message wcmsg = new Message(
          0,
          67111937,
          pce
      );
      logger.error(wcmsg);
      throw new WCConfigurationException(wcmsg);
    } catch (SAXException se) {
      // Parse failures pass through SimpleErrorHandler, which records the message before
      // rethrowing; getLastMessage may be null if the parser threw without calling it.
      throw new WCConfigurationException(handler.getLastMessage());
    } catch (IOException ioe) {
      Message wcmsg = new Message(
          0,
          67111939,
          ioe
      );
      logger.error(wcmsg);
      throw new WCConfigurationException(wcmsg);
    } catch (Throwable t) {
      Message wcmsg = new Message(
          0,
          67111891,
          t
      );
      logger.auditStackTrace(t);
      logger.audit("Loading the user-defined security module failed.");
      logger.error(wcmsg);
      throw new WCConfigurationException(wcmsg);
    }
  }

  /**
   * Search general properties, such as
   * version, console properties
   * and so on based on "Crawler" XML config.
   * @param doc configuration DocumentTree
   * @param xmlconfig XMLConfig object to be set
   */
  private void setGeneralProperties(Document doc, XMLConfig xmlconfig) {
    // Root <CRAWLER> element
    Element topElement = doc.getDocumentElement();

    // Get Crawler attributes
    setCrawlerAttributes(topElement, xmlconfig);

    // The other tags simply get text value stored in the value of tag
    NodeList listProps = topElement.getChildNodes();

    // Only direct children of the root are read here; DataSources and names starting with "#" are
    // left to other steps.
    for (int count = 0, listSize = listProps.getLength(); count < listSize; count++) {
      Node child = listProps.item(count);
      String nodeName = child.getNodeName();
      if (child.getNodeType() == Node.ELEMENT_NODE
        && !nodeName.startsWith(RESERVE_PREFIX)
        && !ignoreInFirstStep(nodeName)) {
        // Known names go to typed setters; anything else is kept as a generic property.
        boolean isFound = false;

        for (int cons = 0; cons < CRAWLER_PROPS.length; cons++) {
          if (nodeName.equals(CRAWLER_PROPS[cons])) {
            setValueWithRangeCheck(
              getTextValue((Element) child),
              cons, xmlconfig
            );
            isFound = true;
            break;
          }
        }

        // Otherwise, it just stores the value
        if (!isFound) addUnknownProperties((Element) child, xmlconfig);
      }
    }
  }

  /**
   * Sets crawler attributes
   * @param element Crawler element
   * @param xmlconfig XMLConfig object to be set
   */
  private void setCrawlerAttributes(Element element, XMLConfig xmlconfig) {
    xmlconfig.setCrawlerVersion(element.getAttribute("Version"));
    xmlconfig.setDataSourceType(element.getAttribute("DataSourceType"));
  }

  /**
   * Records the text value and the attributes of an element into the
   * Crawler internal cache
   * @param child A DOM Node
   * @param xmlconfig XMLConfig object to be set
   */
  private void addUnknownProperties(Element child, XMLConfig xmlconfig) {
    // Unlike the known properties, an element with empty or missing text gets no plain entry, but
    // its attributes are still recorded.
    String name = child.getNodeName();
    String value = getTextValue(child);

    if (value != null && value.length() > 0) {
      xmlconfig.addProperty(name, value);
    }

    // This is for attribute's pair entry
    NamedNodeMap attrMap = child.getAttributes();

    int length = attrMap.getLength();

    StringBuffer buffer = new StringBuffer(name);
    buffer.append(ATTR_PREFIX);

    // Each attribute is stored as "name@attribute"
    for (int count = 0; count < length; count++) {
      // Cuts the buffer back to "name@" before the next attribute is appended, so each key holds
      // exactly one attribute name, e.g. "Proxy@Port".
      buffer.delete(name.length() + 1, buffer.length());
      Attr attr = (Attr) attrMap.item(count);
      buffer.append(attr.getName());
      xmlconfig.addProperty(buffer.toString(), attr.getNodeValue());
    }
  }

  /**
   * Determines if the property not to be set in first step. It will be
   * parsed in second step.
   * @param name node name
   * @return true if the propert shold be parsed in second step. false otherwise.
   */
  private boolean ignoreInFirstStep(String name) {

    // DataSources is handled in setDataSources after the general properties.
    return name == null
           || name.equals("DataSources"); // parsed later
  }

  /**
   * Get the trimmed value of the first text child.
   * @param ele The base DOM Element
   * @return String value
   */
  private String getTextValue(Element ele) {
    // Only the first text node counts; text after a nested element, or split by a CDATA section or
    // comment, is ignored. Returns null if there is no text child.
    String text = null;
    NodeList child = ele.getChildNodes();
    int count = 0;
    for (int num = child.getLength(); count < num; count++) {
      Node txt = child.item(count);
      if (txt.getNodeType() == Node.TEXT_NODE) {
        text = txt.getNodeValue();
        if (text != null) {
          text = text.trim();
        }
        break;
      }
    }

    return text;
  }

  /**
   * Get the first child that has the elmName argument
   * @param ele XML Element
   * @param elmName element node name
   * @return first child element having elmName, null if not exist
   */
  private Element getFirstElementByName(Element ele, String elmName) {
    Node child = ele.getFirstChild();

    while (child != null) {
      // Only direct children are searched, unlike getElementsByTagName, which also matches
      // descendants.
      if (child.getNodeType() == Node.ELEMENT_NODE && elmName.equals(child.getNodeName()))
        return (Element) child;
      child = child.getNextSibling();
    }

    return null;
  }

  /**
   * Get data sources information from <code>DataSources</code> elements.
   */
  private void setDataSources(Document doc, XMLConfig xmlconfig) 
    throws SectionFormatException, WCConfigurationException {
    // <DataSources> elements
    NodeList nodes = doc.getElementsByTagName("DataSources");

    // The <DataSources> tags have only <SERVER> element series
    // I assume that only one <DataSources> exists.
    if (nodes.getLength() < 1) return;

    // Only the first DataSources element is used; any others are ignored.
    setServers((Element) nodes.item(0), xmlconfig);
  }

  private void setServers(Element parentNode, XMLConfig xmlconfig) 
    throws SectionFormatException, WCConfigurationException {
    NodeList reqSchedules = parentNode.getElementsByTagName("Server");
    if (reqSchedules.getLength() > 0) {
      HashSet serverNames = new HashSet();
      String serverName = null;
      
      // The list is fetched again after each removal and item 0 is always taken, so the loop ends
      // only once every Server element, valid or not, has been removed from the tree.
      while (reqSchedules.getLength() > 0) {
        Element reqTag = (Element) reqSchedules.item(0);
        WCServerInfo server = new WCServerInfo();
        
        // Set root URL of a server
        String sFullURL = reqTag.getAttribute("Name");
        CURL aURL = new CURL(sFullURL);
        if (aURL.isValid() == false) {
          logger.audit("[The host \"" + sFullURL + "\" is invalid. It will not be added to schedule list.]");
          // Skipped servers are removed too; if they stayed, item 0 would return the same element
          // forever.
          parentNode.removeChild(reqTag);
          reqSchedules = parentNode.getElementsByTagName("Server");
          continue;
        }
        serverName = aURL.getRootURLString();
        if (serverName == null) {
          Message wcmsg = new Message(
              0,
              67111942,
              new Object[] {"Name", "Server"}
          );
          logger.error(wcmsg);
          throw new SectionFormatException(wcmsg);
        }
        reqTag.removeAttribute("Name");    
        server.setServerName(serverName);
        xmlconfig.setServerName(serverName);
            
        // Set root URL SID of a server
        String sSID = reqTag.getAttribute("ID");
        // getAttribute returns an empty string rather than null for an absent attribute, so this
        // branch is not reached when ID is simply left out.
        if (sSID == null) {
          Message wcmsg = new Message(
              0,
              67111942,
              new Object[] {"ID", "Server"}
          );
          logger.error(wcmsg);
          throw new SectionFormatException(wcmsg);
        }
        reqTag.removeAttribute("ID");    
        server.setServerID(sSID);
        xmlconfig.setServerID(sSID);
          
        // The server is added before the duplicate check, so a repeated name is already in
        // xmlconfig when the exception is thrown.
        xmlconfig.addServerInfo(server);
        // No multiple definitions
        if (serverNames.contains(serverName)) {
          Message wcmsg = new Message(
            0,
            67111943,
            new Object[] {serverName, "Server"}
          );
          logger.error(wcmsg);
          throw new SectionFormatException(wcmsg);
        }
        serverNames.add(serverName);
        
        HostScheduleItem hostScheduleItem = getHostScheduleItem(reqTag);
        // Takes the name from xmlconfig, which setServerName just set to this server's root URL.
        hostScheduleItem.setServerName(xmlconfig.getServerName());
        
        // The schedule id is a 64-bit hash of the root URL, so the same server name always yields
        // the same sid.
        Hash64 h64 = new Hash64(hostScheduleItem.getServerName());
        hostScheduleItem.setSid(Long.valueOf(h64.longValue()));
        
        // individual schedule is added to XMLConfig object
        xmlconfig.addHostScheduleItem(hostScheduleItem);
        xmlconfig.assignSchedule(server, hostScheduleItem);
                            
        // remove the serverXML tag in order to clarify processed contents
        parentNode.removeChild(reqTag);
        reqSchedules = parentNode.getElementsByTagName("Server");
      } // while (reqSchedules.getLength() > 0)
    } // if (reqSchedules.getLength() > 0)
  }

  /**
   * Verifies that the root element is "Crawler" and has a "Version" attribute.
   * @param doc configuration DocumentTree
   */
  private void checkRootNode(Document doc)
    throws SectionFormatException {
    // Root <CRAWLER> element
    Node topElement = doc.getDocumentElement();
    String rootName = topElement.getNodeName();

    if (!rootName.equals("Crawler")) {
      // When the root element is not CRAWLER one
      Message wcmsg = new Message(
          0,
          67111941,
          new Object[] {"Crawler", rootName}
      );
      logger.error(wcmsg);
      throw new SectionFormatException(wcmsg);
    }

    Attr attr = (Attr) topElement.getAttributes().getNamedItem("Version");

    if (attr == null) {
      // When the root element has no Version attribute
      Message wcmsg = new Message(
          0,
          67111942,
          new Object[] {"Version", "Crawler"}
      );
      logger.error(wcmsg);
      throw new SectionFormatException(wcmsg);
    }
  }

  /**
   * error and fatalError rethrow, so a validation error stops the parse; warnings are only logged.
   */
  private static class SimpleErrorHandler implements ErrorHandler {

    private Message lastMessage;

    public void warning(SAXParseException exception) {
      Message wcmsg = new Message(0, 67111947);
      logger.auditStackTrace(exception);
      logger.audit(wcmsg);
      logger.warn(wcmsg);
    }

    public void error(SAXParseException exception) throws SAXException {
      lastMessage = new Message(0, 67111948, exception);
      logger.error(lastMessage);
      throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
      lastMessage = new Message(0, 67111949, exception);
      logger.error(lastMessage);
      throw exception;
    }

    public Message getLastMessage() {
      return lastMessage;
    }
  }

  /**
   * This gets a String representation of an XML representation of the
   * configuration. Converting the configuration to a string via
   * serialization is expensive so it is best avoided.
   * @return String representation of the configuration XML
   */
  private String displayDocument(Document doc) {

    StringWriter writer = new StringWriter();
    DOMSource source = new DOMSource(doc);
    StreamResult result = new StreamResult(writer);
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(source, result);
    } catch (TransformerException te) {
      return "An error occured while transformation config XML tree. Cause :" + te.getMessageAndLocation();
    }
    return writer.toString();
  }

  /**
   * <p>Check and sets boolean value
   * @param input A boolean String
   * @param pos property number
   * @param xmlconfig XMLConfig object to be set
   */
  private void setValueWithRangeCheck(String input, int pos, XMLConfig xmlconfig) {
    // pos is an index into CRAWLER_PROPS; the case constants must stay in the same order as that
    // array.
    switch (pos) {
    case CRAWLER_NAME_IDX:
      // Set a crawler name
      xmlconfig.setCrawlerName(input);
      break;
    case SUPPOR_RSS_ATOM_IDX:
      // Whether RSS and ATOM are supported
      xmlconfig.setSupportRSS_ATOM(input != null && input.equalsIgnoreCase(TRUE));
      break;
    case PARSE_RSS_IDX:
      // Whether RSS content is parsed
      xmlconfig.setParsingRSS(input != null && input.equalsIgnoreCase(TRUE));
      break;
    }

  }

  /**
   * Gets ScheduleList and ScheduleItem structure.
   * @param parentNode Server element
   * @return schedule item built from the enabled schedule entries
   */
  private HostScheduleItem getHostScheduleItem(Element parentNode)
    throws SectionFormatException {
    HostScheduleItem hostScheduleItem = new HostScheduleItem();

    Element ele = getFirstElementByName(parentNode, "ScheduleList");
    //---URLBasedSchedule---
    String urlBasedSchedule = parentNode.getAttribute("URLBasedSchedule");
    // URL-based scheduling is switched off only by "disable"; an absent or other value keeps the
    // default.
    if (urlBasedSchedule != null && urlBasedSchedule.equalsIgnoreCase("disable")) {
      hostScheduleItem.setUrlBasedSchedule(false);
    }

    if (ele != null) {
      // This is for schedule mode
      NodeList reqSchedules = ele.getElementsByTagName("ScheduleItem");
      Element reqTag;
      // Server --> StartDate, LastCrawlTime, ScheduleList --> ScheduleItem --> Interval
      for (int count = 0; count < reqSchedules.getLength(); count++) {
        Element crawlSchedule = (Element) reqSchedules.item(count);
        //---Enabling---
        String enabling =
          crawlSchedule.getAttribute("Enabling");
        // Disabled items are skipped entirely, so every entry added carries enabled = true.
        if (enabling != null && enabling.equalsIgnoreCase(TRUE)) {
          boolean enabled = true;
          //---StartDate---
          long startTime = 0;
          reqTag = getFirstElementByName(crawlSchedule, "StartDate");
          if (reqTag != null) {
            String startDateStr = getTextValue(reqTag);
            try {
              startTime = TimeFormatter.getMilliSeconds(startDateStr);
            } catch (ParseException pe) {
              Message wcmsg = new Message(
                0,
                67111944,
                "Date",
                pe
              );
              logger.error(wcmsg);
              throw new SectionFormatException(wcmsg);
            }
          }

          //---Mode---
          int crawlMode = 0;
          reqTag = getFirstElementByName(crawlSchedule, "Mode");
          if (reqTag != null) {
            String crawlModeStr = getTextValue(reqTag);
            // Without a Mode, or with empty Mode text, the mode stays 0 (Normal); Force is 1 and
            // Quick is 2.
            if (crawlModeStr != null) {
              if (crawlModeStr.equalsIgnoreCase("Force"))
                crawlMode = 1;
              else if (crawlModeStr.equalsIgnoreCase("Quick"))
                crawlMode = 2;
              else if (crawlModeStr.equalsIgnoreCase("Normal"))
                crawlMode = 0;
              else {
                Message wcmsg = new Message(
                    0,
                    67111987,
                    "Mode"

                );
                logger.error(wcmsg);
                throw new SectionFormatException(wcmsg);
              }
            }
          }
          //---Interval---
          reqTag = getFirstElementByName(crawlSchedule, "Interval");
          // If both Interval and Weekly are present, Interval wins and Weekly is ignored.
          Element weekTag = getFirstElementByName(crawlSchedule, "Weekly");
          if (reqTag != null) {
            String interval = getTextValue(reqTag);
            IntervalEntry intervalEntry = new IntervalEntry();
            // interval is given in minutes
            intervalEntry.setIntervalMills(Long.parseLong(interval) * 60L * 1000L);
            intervalEntry.setCrawlMode(crawlMode);
            intervalEntry.setStartTimeMills(startTime);
            intervalEntry.setEnabled(enabled);
            hostScheduleItem.addEntry(intervalEntry);
          } else if (weekTag != null) {
            WeekEntry weekEntry = new WeekEntry();
            // One bit per day, with Sunday as bit 0 and Saturday as bit 6; e.g. Monday and Friday
            // give 2 | 0x20 = 0x22. With no DayOfWeek tags the mask stays 0.
            int dayOfWeek = 0;
            //---DayOfWeek---
            NodeList dayOfWeekTags = weekTag.getElementsByTagName("DayOfWeek");
            for (int multiWeek = 0; multiWeek < dayOfWeekTags.getLength(); multiWeek++) {
              String daywOfWeekStr = getTextValue((Element) dayOfWeekTags.item(multiWeek));
              if (daywOfWeekStr != null) {
                if (daywOfWeekStr.equalsIgnoreCase("Monday"))
                  dayOfWeek |= 2;
                else if (daywOfWeekStr.equalsIgnoreCase("Tuesday"))
                  dayOfWeek |= 4;
                else if (daywOfWeekStr.equalsIgnoreCase("Wednesday"))
                  dayOfWeek |= 8;
                else if (daywOfWeekStr.equalsIgnoreCase("Thursday"))
                  dayOfWeek |= 0x10;
                else if (daywOfWeekStr.equalsIgnoreCase("Friday"))
                  dayOfWeek |= 0x20;
                else if (daywOfWeekStr.equalsIgnoreCase("Saturday"))
                  dayOfWeek |= 0x40;
                else if (daywOfWeekStr.equalsIgnoreCase("Sunday"))
                  dayOfWeek |= 1;
                else {
                  Message wcmsg = new Message(
                      0,
                      67111987,
                      "DayOfWeek"
                  );
                  logger.error(wcmsg);
                  throw new SectionFormatException(wcmsg);
                }
              }
            }
            weekEntry.setDayOfWeek(dayOfWeek);
            weekEntry.setCrawlMode(crawlMode);
            weekEntry.setStartTimeMills(startTime);
            weekEntry.setEnabled(enabled);
            hostScheduleItem.addEntry(weekEntry);
          }
        } // if enabled
      } // for (reqSchedules)
      // remove ScheduleList not to affect the parsing of <Server>
      parentNode.removeChild(ele);
    } // if (ele != null)
    return hostScheduleItem;
  }

} // WCConfigFileParser
