/*
 * Finds a named HTML form in raw markup using regular expressions and exposes its name, method,
 * action and the name/value pairs of its text, password and hidden inputs. parseDocument pairs
 * each form start with a closing tag and reads the start tag's attributes. It stores the first
 * form whose name attribute equals the requested name, and the getters read that stored state.
 * Call parseDocument first and check containsForm before using the getters.
 */
package com.ibm.es.wc.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormDetector {
	// Label definition, only for read only
	private static String TAG_FORM = "form";
	private static String TAG_INPUT = "input";
	private static String ATTR_NAME = "name";
	private static String ATTR_VALUE = "value";
	private static String ATTR_METHOD = "method";
	private static String ATTR_ACTION = "action";
	private static String ATTR_TYPE = "type";
	/**
	 * Input types that getNVPair keeps, compared in lower case; an input with no type attribute
	 * counts as text.
	 */
	private static String []ATTRS_INPUT_ACCEPT = {"text","password","hidden"};
	private static String ATTR_INPUT_DEFAULT = "text";
	
	/**
	 * Whitespace is allowed after '<' and around '/', so "< / FORM >" still matches PAT_FORM_END.
	 */
	private static String TAG_STARTPREFIX = "<\\s*";
	private static String TAG_ENDPREFIX = "<\\s*/\\s*";
	private static String TAG_ENDSUFFIX = "\\s*>";
	
	/**
	 * Matches only the opening '<form' of a start tag, ignoring case; the attributes are read
	 * later from the whole tag.
	 */
	private static Pattern PAT_FORM_START = Pattern.compile(TAG_STARTPREFIX + TAG_FORM,Pattern.CASE_INSENSITIVE);
	private static Pattern PAT_FORM_END = Pattern.compile(TAG_ENDPREFIX + TAG_FORM + TAG_ENDSUFFIX,Pattern.CASE_INSENSITIVE);
	private static Pattern PAT_INPUT = Pattern.compile(TAG_STARTPREFIX + TAG_INPUT,Pattern.CASE_INSENSITIVE);
    // matches key='value' (groups 1, 2) or key="value" (groups 3, 4)
    private static Pattern PAT_ATTRIBUTE = Pattern.compile("([^'\\s]+)\\s*=\\s*'([^']+)'|([^\"\\s]+)\\s*=\\s*\"([^\"]+)\"");
    
    // private properties, store current parsed information.
    private String formElement = null;
    /**
     * Attributes of the matched form's start tag, with lower-cased keys. It stays null until a
     * form matches, so getName, getMethod and getAction need an earlier match.
     */
    private Map <String,String>formAttribute = null;
    private boolean containsForm = false;
    
    public void parseDocument(String documentData, String formName) {
    	if (documentData == null) {
    		throw new RuntimeException("HTML is null");
    	}
    	
    	// Only this flag is reset; formElement and formAttribute change only when a form matches.
    	containsForm = false;
    	
    	// try to parse the document to find the specified form
    	ArrayList parsedForms = parseAllFormElement(documentData);
    	// find the first level tag of all form
    	ArrayList parsedFormsProperities = new ArrayList(parsedForms.size());
    	for (int i = 0; i < parsedForms.size(); i++) {
    		String formElement = (String) parsedForms.get(i);
    		String formTag = extractFormStartTagFromElement(formElement);
    		Map properties = extractAttributesFromTag(formTag);
    		parsedFormsProperities.add(properties);
    	}
    	// pick the first form whose name matches
    	for (int i = 0; i < parsedFormsProperities.size(); i++) {
    		Map properties = (Map)parsedFormsProperities.get(i);
    		// The name is unquoted again and compared with formName, case-sensitively. "LoginForm"
    		// therefore does not match "loginform", and a form without a name gives null and never
    		// matches. The break makes the first match win.
    		String item = trimQuotation((String) properties.get(ATTR_NAME));
    		
    		if (formName.equals(item)) {
    			this.formElement = (String)parsedForms.get(i);
    			this.formAttribute = (Map)parsedFormsProperities.get(i);
    			containsForm = true;
    			break;
    		};
    	}
    }
    
    public String getName() {
    	return this.formAttribute.get(this.ATTR_NAME);	
    }
    
    public String getMethod() {
    	return this.formAttribute.get(this.ATTR_METHOD);
    }
    
    public String getAction() {
    	return this.formAttribute.get(this.ATTR_ACTION);
    }
    
    public boolean containsForm() {
    	return this.containsForm;
    }
    
    /**
     * Reparses the stored form element on every call; with no match it returns a new empty map.
     */
    public Map<String, String> getNVPair() {
    	if (this.containsForm()) {
    		return extractNVPairFromFormElement(this.formElement);
    	}
    	return new HashMap<String, String>();
    }
    
    private ArrayList<String> parseAllFormElement(String documentData) {
    	ArrayList parsedForm = new ArrayList();
    	Matcher startMatcher = PAT_FORM_START.matcher(documentData);
    	Matcher endMatcher = PAT_FORM_END.matcher(documentData);
    	
    	// Each start match is paired with the next end match from a separate matcher, so the nth
    	// '<form' goes with the nth closing tag. For example, two forms in a row give two
    	// substrings, each running from '<form' through '</form>'. A start with no closing tag
    	// left is dropped.
    	while (startMatcher.find()) {
    		int start = startMatcher.start();
    		if (endMatcher.find()) {
    			int end = endMatcher.end();
    			parsedForm.add(documentData.substring(start, end));
    		}
    	}
    	return parsedForm;
    }
    
    /**
     * Takes the text from the first '<' to the first '>', which is the form's own start tag,
     * because each element begins with '<form'.
     */
    private String extractFormStartTagFromElement(String formElement) {
    	String formStartElement = null;
    	int start = formElement.indexOf("<");
    	int end = formElement.indexOf(">");
    	if ((start > -1) && (end > -1)) {
    		formStartElement = formElement.substring(start,end+1);
    	} else {
    		throw new RuntimeException("Cannot detect form tag from form element.");
    	}
    	return formStartElement;
    }
    
    private Map<String,String> extractNVPairFromFormElement(String formElement) {
    	Map<String,String> result = new HashMap<String, String>();
    	
    	Matcher matcher = PAT_INPUT.matcher(formElement);
    	while (matcher.find()) {
    		int start = matcher.start();
    		// The tag ends at the first '>' after '<input'. The form element ends with '>', so one
    		// is always found.
    		int end = formElement.indexOf(">", start);
    		String inputTag = formElement.substring(start, end+1);
    		Map attributes = extractAttributesFromTag(inputTag);
    		if (filterTypeAttribute((String)attributes.get(ATTR_TYPE))) {
    				String value = (String)attributes.get(ATTR_VALUE);
    				if (value == null) {
    					value = "";
    				}
    				// A missing value becomes "". A missing name is stored under a null key, and
    				// when a name repeats, the last value is kept.
    				result.put((String)attributes.get(ATTR_NAME), value);
    		}
    	}
    	
    	return result;
    }
    
    private boolean filterTypeAttribute(String typeAttr) {
    	String type = typeAttr;
    	boolean isAccept = false;
    	if (typeAttr == null) {
    		type = this.ATTR_INPUT_DEFAULT;
    	}
    	// The type value keeps its case from the markup, so it is lowered here and "HIDDEN" is
    	// accepted.
    	type = type.toLowerCase();
    	for (int i = 0; i < this.ATTRS_INPUT_ACCEPT.length; i++ ) {
    		if (this.ATTRS_INPUT_ACCEPT[i].equals(type)) {
    			isAccept = true;
    			break;
    		}
    	}
    	return isAccept;
    }
    
    /**
     * Reads only quoted attributes: name='a' and name="a" match, but unquoted name=a and empty
     * values such as value='' are skipped. Keys are lower-cased and values keep their case. A
     * later duplicate key replaces an earlier one.
     */
    private Map<String,String> extractAttributesFromTag(String formTag) {
    	Matcher matcher = PAT_ATTRIBUTE.matcher(formTag);
    	Map<String,String> attributes = new HashMap<String, String>();
    	while (matcher.find()) {
    		String singleQuotationKey = null;
    		String singleQuotationValue = null;
    		String doubleQuotationKey = null;
    		String doubleQuotationValue = null;
    		// judge whether the pattern is ok
    		if (matcher.groupCount() < 4) {
    			continue;
    		} else {
    			singleQuotationKey = matcher.group(1);
    			if (singleQuotationKey != null) {
    				singleQuotationKey = singleQuotationKey.toLowerCase();
    				singleQuotationValue = matcher.group(2);
    				attributes.put(trimQuotation(singleQuotationKey), trimQuotation(singleQuotationValue));
    			} else {
    			    doubleQuotationKey = matcher.group(3);
    			    if (doubleQuotationKey != null) {
    			    	doubleQuotationKey = doubleQuotationKey.toLowerCase();
    			    	doubleQuotationValue = matcher.group(4);
    			    	attributes.put(trimQuotation(doubleQuotationKey), trimQuotation(doubleQuotationValue));
    			    }	
    			}
    		}
    	}
    	return attributes;

    }
    
    /**
     * read the file to build the content.
     */
    public static String readFile(String htmlFile) throws Throwable {
    	StringBuffer buffer = null;
    	String line = null;
    	
    	buffer = new StringBuffer();
    	// Decodes the file as ISO-8859-1 and joins lines with no separator, so text at the end of
    	// one line runs straight into the next.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFile), "iso-8859-1"));
    	while ((line = reader.readLine()) != null) {
   			buffer.append(line);
   		}
    	reader.close();
    	return new String(buffer);
    }
    
    private String trimQuotation(String value) {
    	String item = value;
    	// Strips one matching pair of outer quotes, and only from values longer than two
    	// characters. "abc" in double quotes becomes abc, while a bare pair of quotes stays as it
    	// is.
    	if ((item != null) && (item.length() > 2)) {
    		int length = item.length();
    		char first = item.charAt(0);
    		char last = item.charAt(length-1);
    		if ((first == last) && (first == '\"') && (last == '\"')) {
    			item = item.substring(1,length-1);
    		} else if ((first == last) && (first == '\'') && (last == '\'')) {
    			item = item.substring(1,length-1);
    		}	
    	}
    	return item;
    }
    
    /**
     * Reads the file named by the first argument, looks for the form named loginform and prints
     * its fields; any error only prints a stack trace.
     */
    public static void main(String []args) {
    	try {
    		String htmlData = readFile(args[0]);
    		FormDetector formDetector = new FormDetector();
    		formDetector.parseDocument(htmlData,"loginform");
    		if (formDetector.containsForm()) {
    			System.out.println("contains");
    			System.out.println("Name:" + formDetector.getName());
    			System.out.println("Method:" + formDetector.getMethod());
    			System.out.println("Action:" + formDetector.getAction());
    			Map<String, String> nvPairs = formDetector.getNVPair();
    			Set<String> keys = nvPairs.keySet();
    			for (String key : keys) {
    				String value = nvPairs.get(key);
    				System.out.println("key:"+key+" value:"+value);
    			}
    		} else {
    			System.out.println("not contain");
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
}
