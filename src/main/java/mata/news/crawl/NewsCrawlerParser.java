/*
 * Extracts one news article from a page according to an XML config and writes it as a field
 * record. The constructor fetches and parses the page, picks a per-domain config file, and fixes
 * the field order in elementToWrites. processContent then runs the extractors, each of which reads
 * an xpath and a replace regex from the config. It keeps the post only if it matches the keyword
 * and limit date, writes it with XmlWriter, posts the file, and appends to crawl logs. doc,
 * xmlparse and the field lists are set only by the constructor and shared by every extractor, so
 * it must run first.
 */
package mata.news.crawl;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.cax.indexer.Post;
import mata.common.util.FileManager;
import mata.common.util.Formatter;
import mata.common.util.SystemControl;
import mata.common.util.XmlParser;
import mata.html.parser.HtmlUnitParser;
import mata.html.parser.JsoupParser;
import mata.lingpipe.classifier.PolarityBasic;
import mata.main.crawl.MainCrawler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsCrawlerParser {

	/**
	 * Parsed page that every extractor reads; processContent does nothing when it is null.
	 */
	public Document doc = null;
	public JsoupParser jp = null;
	public FileManager fm = null;
	String outputChildDir = null;
	public String outputdir = "";
	public static String booleanmanual = "true";
	public String crawlname = "";
	public Properties prop = null;
	public Properties propTag = null;
	/**
	 * Built by the constructor from this instance's config, so each instance keeps its own field
	 * order.
	 */
	public ArrayList<String> elementToWrites = null;
	/**
	 * Config tags outside the default and crawl-setting names, sorted ascending; processContent
	 * builds its custom value lists in this same order so values line up with names.
	 */
	public ArrayList<String> customProperties = null;
	public ArrayList<String> defaultProperties = null;
	public XmlParser xmlparse = null;
	/**
	 * Path of the model file that getGender passes to PolarityBasic, fixed from
	 * MainCrawler.currentFolder when the instance is created.
	 */
	public String modeldatLoc = MainCrawler.currentFolder+"\\model.dat";
	String domainUrl = "";

	public NewsCrawlerParser(String url, String cfgFile) {
		fm = new FileManager();
		jp = new JsoupParser();
		// Plain jsoup fetch unless JavaScript is enabled; then HtmlUnit renders the page and its
		// XML is parsed by jsoup, with the client closed afterwards.
		if (MainCrawler.jsEnable.equalsIgnoreCase("false") || MainCrawler.jsEnable.length()<1){
				doc = jp.getDoc(url, true);	
		}
		else {
			HtmlUnitParser hp = new HtmlUnitParser();	
			String page = hp.getPage(url).asXml();
			doc = jp.getDoc(page, false);
			hp.closeClient();	
		}	
		
		

		try {
			// On failure the stack trace is printed and the config path passed in is used
			// unchanged; getCfgFile also sets domainUrl as a side effect.
			cfgFile = getCfgFile(cfgFile, url);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		elementToWrites = new ArrayList<String>();
		customProperties = new ArrayList<String>();
		defaultProperties = new ArrayList<String>();
		xmlparse = new XmlParser(cfgFile);

		// id, datecrawler and gender are not read from the page, so they are added by name here;
		// the config's first-level tags are appended after them.
		elementToWrites.add("id");

		elementToWrites.add("datecrawler");
		elementToWrites.add("gender");
		elementToWrites.addAll(xmlparse.xmlReadFirstTag());
		// split configured nodes into default and custom properties; crawl settings are skipped
		for(String element : elementToWrites) {
			if(element.equals("source")||
					element.equals("header")||
					element.equals("user") ||
					element.equals("date") || 
					element.equals("datecrawler") ||
					element.equals("body") ||
					element.equals("gender") ||
					element.equals("id") ) {
				defaultProperties.add(element);
			}
			else if (element.equals("linkfollow") || 
					 element.equals("manualcrawl") ||
					 element.equals("outputdir")){
				
			}
			else {
				customProperties.add(element);
			}
		}

		Collections.sort(customProperties);
		// Rebuilds the order: defaults are deduplicated through the set, sorted in reverse, then
		// the sorted custom names follow.
		elementToWrites.clear();
		elementToWrites.addAll(defaultProperties);
		Set<String> hs = new HashSet<String>();
		hs.addAll(elementToWrites);
		elementToWrites.clear();
		elementToWrites.addAll(hs);
		// With all eight defaults this gives user, source, id, header, gender, datecrawler, date,
		// body, which is exactly the order processContent adds values in.
		Collections.sort(elementToWrites,Collections.reverseOrder());
		elementToWrites.addAll(customProperties);
		

	}

	private String getCfgFile(String cfgfile, String url) throws Exception{
		URL pageURL       = new URL(url);
		domainUrl    = pageURL.getHost();
		domainUrl = domainUrl.replace("www.","");
		String finalCfgFile = cfgfile;
		String configFileTmp = null;
		if (new File(cfgfile).isDirectory()) {
			ArrayList<String> listConfig = fm.listFile(cfgfile);
			configFileTmp = cfgfile + "\\default_config.xml";
			for (String config : listConfig) {
				if (config.toLowerCase().contains(domainUrl.toLowerCase())) {

					configFileTmp = cfgfile + "\\" + config;
					break;

				}

			}
			finalCfgFile = configFileTmp;
		}

		return finalCfgFile;

	}

	/**
	 * Makes outputdir and a child folder named by today's dash date, setting outputChildDir;
	 * processContent must set outputdir first.
	 */
	public void preparingWrite() {
	
		String dateDir = getCurrentDateDash();
		File dir = new File(outputdir);
		outputChildDir = outputdir + "\\"+dateDir;

		File childDir = new File(outputChildDir);

		if(!dir.isDirectory()) {
			dir.mkdirs();
		}
		if(!childDir.isDirectory()) {
			childDir.mkdirs();
		}

	}

	/**
	 * Returns the target path, or null when the extracted counts disagree; the path is returned
	 * even when the file was a duplicate, the keyword did not match or writing was skipped.
	 */
	public String processContent(String url, String domainUrl, String outputFile, String id) {
		boolean match = true;
		outputdir = outputFile;
		String output = null;
		preparingWrite();
		output = outputChildDir + "\\" + id + ".txt";
		
		
		//if duplicate
		if(!fileExist(MainCrawler.existFile,output)) {

			// One value list per custom property, in customProperties order, so index i of each
			// list belongs to post i.
			ArrayList<ArrayList<String>> customs = new ArrayList<ArrayList<String>>();
			boolean reachable = true;
			if(doc != null) {

				String header = getHeader();
				ArrayList<String> contents = getPostContents();
				ArrayList<String> users = getUsers();
				ArrayList<String> postDates = getPostDate();
				ArrayList<String> customTags = new ArrayList<String>();								
				if(customProperties.size()>0) {
					for(String customProp : customProperties) {
						System.out.println(customProp);
						Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();

						map = xmlparse.getLastChildElement(customProp);


						customTags = getCustomElements(map);



						customs.add(customTags);
					}


				}

				// Returns null only when the content count differs from both the user count and
				// the date count; matching either one lets processing go on.
				if(contents.size() != users.size() && contents.size() != postDates.size()) {

					return null;

				}
				else {
					// The keyword is used as a regex, lower-cased like the content, and only needs
					// to occur somewhere in it.
					Pattern p = Pattern.compile(MainCrawler.keyword.toLowerCase());	
					// Only a page with exactly one content block is written, so i is always 0
					// here.
					if (contents.size() == 1){

						for (int i=0; i< 1 ;i++){

							String content = contents.get(i);

							Matcher m = p.matcher(content.toLowerCase());
							if(m.find() && match) {

								ArrayList<String> valueToWrite = new ArrayList<String>();
								if(match) {
									try {
										System.out.println("proccessing content : "+url);
										// A missing user, date or custom value throws
										// IndexOutOfBoundsException here or below, which the outer
										// catch reports as a missing field.
										String username = users.get(i).toLowerCase();
										valueToWrite.add(username);						
										valueToWrite.add(domainUrl);
										valueToWrite.add(url);	
										valueToWrite.add(header);
										valueToWrite.add(getGender(username));	
										valueToWrite.add(dateCrawler());	
										valueToWrite.add(postDates.get(i));
										valueToWrite.add(content);
										

										//filter post with old date
										Formatter format = new Formatter();
										String limitdate = MainCrawler.limitDate;
										// The limit date is converted to the same ISO-style
										// pattern getPostDate produces so both can be parsed with
										// one formatter.
										if(limitdate.length()>1) {
											limitdate = format.dateFormat(format.dateConverter(limitdate), "yyyy-MM-dd"
													, "yyyy-MM-dd'T'HH:mm:ss'Z'");

											DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
											
											Date datelimitdate;
											try {
												datelimitdate = formatter.parse(limitdate);
												Date currentdate = formatter.parse(postDates.get(i));
												// Posts dated on or before the limit continue the
												// loop and are not written; a parse failure is
												// printed and the post is still written.
												if(currentdate.after(datelimitdate)) {
													
												}
												else {

													System.out.println("found old doc, skiping");
													continue;
													
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}

										}
										
										// Custom values go last, matching the custom names that
										// the constructor appended after the defaults.
										if(customProperties.size()>0) {

											for(ArrayList<String> list : customs) {
												valueToWrite.add(list.get(i));
											}
										}

										System.out.println(elementToWrites+ " "+valueToWrite);
										// Writing needs one value per field name; since eight
										// default values are always added, the config must supply
										// source, header, user, date and body.
										if(elementToWrites.size() == valueToWrite.size())
										{	System.out.println("going to write");
										XmlWriter writer = new XmlWriter(output);
										writer.xmlWriter(elementToWrites, valueToWrite);
										// Posting happens only after the file exists; a failure is
										// appended to log.txt under the current folder instead of
										// propagating.
										if(new File(output).exists() && reachable) {
											try {
												new Post().run(output);
											}
											catch(Exception e) {
												new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt",
														SystemControl.getCurrentTime() + " - FAILED TO PUSH TO SOLR, SERVER DEAD. PUT IN LIST  - FILE : " + output,true);
											}
										}

										 try {
										// Both crawl logs get the URL only when the output file
										// was actually created; logging errors are ignored.
										if (new File(output).exists()){//write log if success writing file
										System.out.println(url +" crawled!");
										fm.fileWriter(MainCrawler.currentFolder+"\\urlcrawled.txt",SystemControl.getCurrentTime() + " - "+url,true);
										fm.fileWriter(MainCrawler.currentFolder+"\\urlrecentlycrawled.txt",SystemControl.getCurrentTime() + " - "+url,true);
										}
										} catch (Exception e){}

										

										}

									}catch (Exception e) {
										// Catches any exception from extraction, gender lookup,
										// writing or posting for this post.
										System.out.println("failed, some field missing " + url);
									}


								}
							}



						}

					}

					// Reached also when the content count is not one or the keyword did not match.
					return output;

				}


			}

		}	

		// Reached for a duplicate path or a null document.
		return output;

	}

	/**
	 * The parameter is ignored. The check uses MainCrawler.existFile, compares case-insensitively
	 * and adds currentFile when it is not found, one crawler thread at a time.
	 */
	public static synchronized boolean fileExist(ArrayList<File> listExist, String currentFile) {
		for (File list :MainCrawler.existFile){
			if(list.getAbsoluteFile().toString().equalsIgnoreCase(currentFile)) {		
				return true;
			}

		}
		
		// Registering the path here makes the first caller claim it; any later call with the same
		// path returns true.
		MainCrawler.existFile.add(new File(currentFile));
		
		return false;
	}


	/**
	 * Prepares the same dated folders as preparingWrite, then searches every file under outputdir
	 * recursively. A file counts only if its name starts with the domain; the part after the first
	 * underscore, up to the first dot, must equal postId.
	 */
	public boolean isPostExist(String postId, String domain) {
		boolean isExist = false;
		crawlname = domain;
		String dateDir = getCurrentDateDash();
		File dir = new File(outputdir);
		outputChildDir = outputdir + "\\"+dateDir;

		File childDir = new File(outputChildDir);
		System.out.println(outputChildDir);
		if(!dir.isDirectory()) {
			dir.mkdirs();
		}
		if(!childDir.isDirectory()) {
			childDir.mkdirs();
		}

		List<File> files = (List<File>) FileUtils.listFiles(dir, 
				TrueFileFilter.INSTANCE, 
				TrueFileFilter.INSTANCE);

		for (File file : files) {

			String filename = file.getName();

			if(!filename.startsWith(crawlname)) {

				continue;
			}
			// For "site_123.txt" this yields "123".
			String[] fileExistParts = filename.split("_")[1].split("\\.");

			if(fileExistParts[0].equals(postId)) {
				isExist = true;
				break;
			}

		}

		return isExist;

	}


	/**
	 * Formats with slashes and swaps them for dashes, giving a year-month-day name used for the
	 * daily output folder.
	 */
	public String getCurrentDateDash() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		return dateFormat.format(date).replace("/", "-");
	}

	public String dateCrawler() {
		// The Z is literal; the time itself is formatted in the JVM's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Reads one custom tag's config as parallel "node" and "value" lists: a node containing
	 * "xpath" gives the selector, any other node the replace regex, and the last of each kind
	 * wins.
	 */
	public ArrayList<String> getCustomElements(Map<String, ArrayList<String>> map) {
		String xpath = "";
		String replace = "";
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalContent = new ArrayList<String>();
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		lists = map.get("node");
		listsValue = map.get("value");
		int x=0;
		for(String list : lists) {
			if(list.contains("xpath")) {
				xpath = listsValue.get(x);
			}
			else {
				replace = listsValue.get(x);
			}
			x++;
		}
		
		// Each block returned for the xpath is re-parsed so its plain text can be taken, with the
		// replace regex removed.
		arrays = jp.getBlocksContent(doc, xpath);
		
		try {		
		for(String array : arrays) {

			Document docs = jp.getDoc(array, false);
			String content = docs.text().replaceAll(replace,"");


			finalContent.add(content);

		}


		// Both returns give the same list, so an exception yields the values gathered before it.
		return finalContent;

		}catch (Exception e){}


		return finalContent;

	}
	/**
	 * Same config reading as getCustomElements for the body tag, done only when a field name
	 * contains "body"; otherwise the xpath stays empty.
	 */
	public ArrayList<String> getPostContents() {


		String xpath = "";
		String replace = "";
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		for(String element : elementToWrites) {
			if(element.contains("body")) {
				map = xmlparse.getLastChildElement("body");;
				lists = map.get("node");
				listsValue = map.get("value");
				int x=0;
				for(String list : lists) {
					if(list.contains("xpath")) {
						xpath = listsValue.get(x);
					}
					else {
						replace = listsValue.get(x);
					}
					x++;
				}
			}
		}
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalContent = new ArrayList<String>();
		arrays = jp.getBlocksContent(doc, xpath);
		try {
		for(String array : arrays) {

			Document docs = jp.getDoc(array, false);
			String content = docs.text().replaceAll(replace,"");
			// Unlike the other extractors, content is also passed through
			// Formatter.normalizeFromXML.
			content = Formatter.normalizeFromXML(content);
			finalContent.add(content);

		}


		return finalContent;

		}catch (Exception e){}
		return finalContent;
	}


	/**
	 * Returns one cleaned user name per block matched by the user xpath, in page order.
	 */
	public ArrayList<String> getUsers() {
		String xpath = "";
		String replace = "";
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		for(String element : elementToWrites) {
			if(element.contains("user")) {
				map = xmlparse.getLastChildElement("user");;
				lists = map.get("node");
				listsValue = map.get("value");
				int x=0;
				for(String list : lists) {
					if(list.contains("xpath")) {
						xpath = listsValue.get(x);
					}
					else {
						replace = listsValue.get(x);
					}
					x++;
				}
			}
		}
		ArrayList<String> arraysUser = new ArrayList<String>();
		ArrayList<String> finalUser = new ArrayList<String>();
		arraysUser = jp.getBlocksContent(doc, xpath); //array of user
		try {
		for(String array : arraysUser) {

			Document docs = jp.getDoc(array, false);
			String user = docs.text().replaceAll(replace,"");


			finalUser.add(user);

		}


		return finalUser;

		}catch (Exception e){}



		return finalUser;
	}


	/**
	 * The initial value is always replaced by the classifier's result; exceptions reach
	 * processContent's catch.
	 */
	public String getGender(String username) throws Exception {
		String gender = "male";

		String [] polarityArgs = {username,modeldatLoc};	

		PolarityBasic pb = new PolarityBasic(polarityArgs);
		gender = pb.evaluateSentence();
		return gender;


	}


	/**
	 * Extracts ids from the raw HTML of each block, adding every regex match with the replace
	 * regex removed.
	 */
	public ArrayList<String> getPostID() {


		String xpath = "";
		String replace = "";
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		for(String element : elementToWrites) {
			if(element.contains("id")) {
				map = xmlparse.getLastChildElement("id");;
				lists = map.get("node");
				listsValue = map.get("value");
				int x=0;
				for(String list : lists) {
					if(list.contains("xpath")) {
						xpath = listsValue.get(x);
					}
					else {
						replace = listsValue.get(x);
					}
					x++;
				}
			}
		}
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalID = new ArrayList<String>();
		arrays = jp.getBlocksContent(doc, xpath);
		try {
		for(String array : arrays) {

			Document docs = jp.getDoc(array, false);
			// The regex is the second entry of the node list, not a config value.
			Pattern p = Pattern.compile(lists.get(1));
			Matcher m = p.matcher(docs.html());
			while(m.find()) {
				String id = m.group();
				id = id.replaceAll(replace,"");

				finalID.add(id);
			}



		}


		return finalID;

		}catch (Exception e){}
		return finalID;
	}

	/**
	 * Besides xpath and replace, the date config may give a format and an attribute.
	 */
	public ArrayList<String> getPostDate() {


		String xpath = "";
		String replace = "";
		String format = "";
		String attribute = "";
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		for(String element : elementToWrites) {
			if(element.contains("date")) {
				map = xmlparse.getLastChildElement("date");;
				lists = map.get("node");
				listsValue = map.get("value");
				int x=0;
				for(String list : lists) {
					if(list.contains("xpath")) {
						xpath = listsValue.get(x);
					}
					else if( list.contains("format")) {
						format = listsValue.get(x);
					}
					else if( list.contains("attribute")) {
						attribute = listsValue.get(x);
					}
					else {
						replace= listsValue.get(x);
					}
					x++;
				}
			}
		}
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalDate = new ArrayList<String>();
		arrays = jp.getBlocksContent(doc, xpath);
		// With no attribute the date comes from block text; otherwise doc.select treats the
		// configured value as a jsoup selector and reads that attribute.
		if(attribute.equals("")) {
			for(String array : arrays) {
				Document docs = jp.getDoc(array, false);
				String date = docs.text().replaceAll(replace,"");
				// NFD splits accented letters into base letter plus mark, and the mark, spaces and
				// other characters outside the set are dropped.
				date = Normalizer.normalize(date, Normalizer.Form.NFD)
						.replaceAll("[^a-zA-Z0-9-+.^:,/]", "");
				
				// Values of three characters or fewer are skipped, so the date list can be shorter
				// than the content list.
				if (date.length()> 3){

					Formatter fm = new Formatter();
					// Passes through Formatter with the configured format and the ISO-style
					// pattern that the limit-date check in processContent parses.
					date = fm.dateFormat(fm.dateConverter(date.trim()), format, "yyyy-MM-dd'T'HH:mm:ss'Z'");

					finalDate.add(date);
				}
			}



			return finalDate;
		}
		else {

			finalDate = new ArrayList<String>();
			// Same cleaning and conversion as the text branch, but applied to each selected
			// element's attribute.
			Elements elements = doc.select(xpath);
			for (Element element : elements){
				String date = element.attr(attribute).replaceAll(replace,"");//bersih-bersih class
				System.out.println(date);
				date = Normalizer.normalize(date, Normalizer.Form.NFD)
						.replaceAll("[^a-zA-Z0-9-+.^:,/]", "");
				if (date.length()> 3){
				Formatter fm = new Formatter();
				date = fm.dateFormat(fm.dateConverter(date.trim()), format, "yyyy-MM-dd'T'HH:mm:ss'Z'");

				finalDate.add(date);
				}
			}


			return finalDate;

		}


	}



	/**
	 * Only the first block matching the header xpath is used.
	 */
	public String getHeader() {


		String xpath = "";
		String replace = "";
		ArrayList<String> lists = new ArrayList<String>();
		ArrayList<String> listsValue = new ArrayList<String>();
		Map<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		for(String element : elementToWrites) {
			if(element.contains("header")) {
				map = xmlparse.getLastChildElement("header");;
				lists = map.get("node");
				listsValue = map.get("value");
				int x=0;
				for(String list : lists) {
					if(list.contains("xpath")) {
						xpath = listsValue.get(x);
					}
					else {
						replace = listsValue.get(x);
					}
					x++;
				}
			}
		}

		ArrayList<String> arraysHeader = jp.getBlocksContent(doc, xpath);

		String headerString = null;
		if(arraysHeader.size()>0) {
			Document header = jp.getDoc(arraysHeader.get(0), false);

			headerString = header.text();
			headerString = headerString.replaceAll(replace,"");
		}

		// Null when nothing matched; processContent still adds it as the header value.
		return headerString;


	}

}
