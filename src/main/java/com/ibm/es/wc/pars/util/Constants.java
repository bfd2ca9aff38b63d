/*
 * Gathers in one class the string, int, byte and double constants shared across this code, plus
 * one static helper, normLanguage, that cuts a language tag down to its lowercase first part. The
 * constants fall into groups: property and parameter keys, bare descriptor file names, processor
 * and field names, MIME content types with their file suffixes, parser type codes, token directive
 * and attribute bit values, boost field names and feed tag names. Every field is public, static
 * and final, and the class holds no mutable state, so callers read the values directly and nothing
 * needs to be set up or called first.
 */
package com.ibm.es.wc.pars.util;

/**
 * Declares no constructor, so the implicit public one exists, though nothing here needs an
 * instance.
 */
public class Constants {

	/**
	 * The boost names for title, keywords and description further down hold the same text as these
	 * three, so both sets refer to the same field names.
	 */
	public static final String CONTENT_FIELD_DESCRIPTION="description";
	public static final String CONTENT_FIELD_KEYWORDS="keywords";
	public static final String CONTENT_FIELD_TITLE="title";
	public static final String FIELD_CATEGORY="trevi.category";
	public static final String FIELD_MOST_SPECIFIC_CATEGORY="trevi.most_specific_category";	

	/**
	 * Equal to two line feeds, so it is LINE_DELIMITER twice; a search for it finds only
	 * blank-line gaps, never a single line break.
	 */
	public static final String PARAGRAPH_DELIMITER =
		new String(new char[] { '\n', '\n' });

	/**
	 * A lone line feed with no carriage return, so text with CR LF endings keeps a carriage return
	 * just before each match.
	 */
	public static final String LINE_DELIMITER =
		new String(new char[] { '\n' });

	public static final String BLANK_DELIMITER =
		new String(new char[] { ' ' });

	public static final String EMPTY_DELIMITER = "";

	/**
	 * 1024 * 512 = 524288; as a compile-time constant it is inlined into every class that reads
	 * it, so a change here takes effect only after those classes are recompiled.
	 */
	public static final int MAXPAGESIZE = 1024 * 512; // 512kB

	/**
	 * These three ints form a tri-state flag: -1 when the yes/no value has not been decided, 0 for
	 * false and 1 for true, which a boolean could not express.
	 */
	public final static int UNKNOWN_BOOLEAN = -1;

	public final static int FALSE = 0;

	public final static int TRUE = 1;
	
	public final static String JEDII_DOCUMENT_ANNOTATION_ES_META_FEATURE = "esDocumentMetaData";
	
	public final static String JEDII_DOCUMENT_ANNOTATION_CATEGORIES_FEATURE = "categories";
	
	/**
	 * Holds the text "-1" rather than a number, so it is compared as a string.
	 */
	public final static String UNKNOWN_DATE = "-1";
	
	/**
	 * The supported codes 0 to 3 are consecutive, while -1 and 4 sit just outside that run,
	 * marking unsupported and unknown types.
	 */
	public final static int PARSER_TYPE_UNSUPPORTED = -1;
	public final static int PARSER_TYPE_OUTSIDE_IN = 0;
	public final static int PARSER_TYPE_HTML = 1;
	public final static int PARSER_TYPE_XML  = 2;
	public final static int PARSER_TYPE_TEXT = 3;
	public final static int PARSER_TYPE_UNKNOWN = 4;

	/**
	 * Property key for the categorizer choice; the three values declared with it are the default
	 * "none" and the type names "modelbased" and "rulebased".
	 */
	public static final String CATEGORIZER_TYPE_PROPERTY = "jedii.categorizer.type";
	public static final String CATEGORIZER_TYPE_DEFAULT_VALUE = "none";
	public static final String CATEGORIZER_MBCATEGORIZER_TYPE = "modelbased";
	public static final String CATEGORIZER_RBCATEGORIZER_TYPE = "rulebased";
	
	public final static String CJK_FORCE_NGRAM_PROPERTY="trevi.tokenizer.cjkForceNgram";
	
	public static final String CJ_REMOVE_WHITESPACE_PROPERTY = "removeCjNewlineChars";
	public static final String CJ_REMOVE_WHITESPACE_MODE_PROPERTY = "removeCjNewlineCharsMode";
	public static final String CJRWM_VALUE_ALL   = "all";
	public static final String CJRWM_VALUE_CJ_ONLY = "cjOnly";
	/**
	 * Holds the same text as CJRWM_VALUE_CJ_ONLY, so choosing the default and choosing cjOnly
	 * yield the same string.
	 */
	public static final String CJRWM_VALUE_DEFAULT = "cjOnly";
	
	/**
	 * Default for CJK_FORCE_NGRAM_PROPERTY when that key has no value.
	 */
	public static final boolean CJK_FORCE_NGRAM_DEFAULT = false;
	
	/**
	 * Holds the same text as TREVI_STELLENT_TYPES_KEY further down, so both names refer to one
	 * property key.
	 */
	public final static String ES_STELLENT_TYPES_KEY = "trevi.stellent.types";
	
	/**
	 * Bare file names with no directory part; the two FROST specifiers differ only in no_stw
	 * versus with_stw.
	 */
	public static final String DEFAULT_FROST_SPECIFIER_FILE_NAME = "es_tok_no_stw.xml";
	
        public static final String DEFAULT_RUNTIME_FROST_SPECIFIER_FILE_NAME = "es_tok_with_stw.xml";

	public static final String DEFAULT_RBCATEGORIZER_SPECIFIER_FILE_NAME = "es_backend_specifier_with_rbcat.xml";
	
	public static final String DEFAULT_MBCATEGORIZER_SPECIFIER_FILE_NAME = "es_backend_specifier_with_mbcat.xml";
                          
        public static final String ES_BASIS_CPE_SPECIFIER_FILE_NAME = "EsBasisCpeDescriptor.xml";
        
        public static final String ES_CPE_SPECIFIER_FILE_NAME = "EsCpeDescriptor.xml";
        
        public static final String ES_CAS_INITIALIZER_SPECIFIER_FILE_NAME = "EsCasInitializer.xml";
        
        public static final String ES_COLLECTION_READER_SPECIFIER_FILE_NAME = "EsCollectionReader.xml";
        
        public static final String ES_INDEX_CAS_CONSUMER_SPECIFIER_FILE_NAME = "EsIndexCasConsumer.xml";
        
        public static final String ES_CAS2JDBC_CAS_CONSUMER_SPECIFIER_FILE_NAME = "cas2jdbc.xml";
        
        public static final String ES_FROST_SPECIFIER_FILE_NAME = "jfrost.xml";

        public static final String ES_FROST_NGRAM_SPECIFIER_FILE_NAME = "jfrost_ngram.xml";
        
        public static final String ES_FROST_DICT_LOOKUP_SPECIFIER_FILE_NAME = "jfrost_dict_lookup.xml";
        
        public static final String ES_CPE_SOCKET_SERVICE_SPECIFIER_FILE_NAME = "EsSocketService.xml";
        
        public static final String ES_LANGID_SPECIFIER_FILE_NAME = "EsLanguageIdentifier.xml";
        
        public static final String ES_WHITESPACE_TOKENIZER_SPECIFIER_FILE_NAME = "jtok.xml";
        
        public static final String ES_UIMA_CORE_TYPE_SYSTEM_SPECIFIER_FILE_NAME = "tt_core_typesystem.xml"; 
        
        public static final String ES_UIMA_EXTENSION_TYPE_SYSTEM_SPECIFIER_FILE_NAME = "tt_extension_typesystem.xml"; 
        
        public static final String ES_FROST_TYPE_SYSTEM_SPECIFIER_FILE_NAME = "dlt_typesystem.xml"; 
        
        public static final String ES_OF_TYPE_SYSTEM_SPECIFIER_FILE_NAME = "of_typesystem.xml"; 
        
        /**
         * The language-id and index-consumer names equal the base names of their descriptor files
         * above, EsLanguageIdentifier.xml and EsIndexCasConsumer.xml, minus the .xml ending.
         */
        public static final String ES_MAIN_CAS_PROCESSOR_NAME = "OFTextAnalysis";
        
        public static final String ES_LANGID_CAS_PROCESSOR_NAME = "EsLanguageIdentifier";
        
        public static final String ES_INDEXCASCONSUMER_CAS_PROCESSOR_NAME = "EsIndexCasConsumer";
        
        public static final String ES_FROST_SPECIFIER_KEY = "frost";
        
        public static final String ES_FROST_DICT_LOOKUP_SPECIFIER_KEY = "frost_dict_lookup";
        
	/**
	 * Field names carrying the esfield. prefix; FIELD_DOCTYPE_IN_CONTENT and
	 * FIELD_LANGUAGE_IN_CONTENT below hold the same words without it.
	 */
	public static final String FIELD_DATASOURCE = "esfield.datasource";
	
	public static final String FIELD_CRAWLER_ID = "esfield.crawler_id";

	public static final String FIELD_DATASOURCE_NAME = "esfield.datasource_name";

	public static final String FIELD_DATE = "esfield.data";

	public static final String FIELD_SECURITY_ACL = "esfield.security_acl";

	public static final String FIELD_DOCTYPE = "esfield.doctype";
	
	public static final String FIELD_DOCTYPE_IN_CONTENT = "doctype";
	
	public static final String FIELD_LANGUAGE_IN_CONTENT = "language";
	
	public static final String FIELD_LANGUAGE = "esfield.language";

	public static final String FIELD_SITE = "site";
	
	public static final String FIELD_URL = "url";

	public static final String VALUE_PUBLIC = "ESValue.PUBLIC";
	
	public static final String REDIRECT_URL = "redirecturl";
	
	public static final String GROUP = "group";
	
	public static final String BASE64 = "Base64";
	
	public static final String UNSPECIFIED_LANGUAGE = "x-unspecified";
	
	public static final String COMPRESSED = "Compressed";

	public static final String CATEGORY_LIST = "CategoryList";
	
	public static final String TAXONOMY = "taxonomy";
	
	public static final String CATEGORY = "Category";
	
	public static final String MOSTSPECIFICCATEGORY = "MostSpecificCategory";
	
	public static final String CONTENTPREFERRED = "ContentPreferred";
	
	public static final String COEXIST = "Coexist";
	
	public static final String METADATAPREFERRED = "MetadataPreferred";
	
	/**
	 * ISO-8859-1 is a charset every Java platform must support, so looking it up by this name does
	 * not fail.
	 */
	public static final String DEFAULT_CODEPAGE = "ISO-8859-1";
	
	public static final String CONTENT_TYPE_POSTSCRIPT = "application/postscript";
	
	public static final String SUFFIX_POSTSCRIPT = "ps";
	
	public static final String CONTENT_TYPE_ACROBATE = "application/pdf";
	
	public static final String SUFFIX_ACROBATE = "pdf";
	
	/**
	 * Several MIME spellings stand for one kind of document here: CONTENT_TYPE_POWERPOINT through
	 * CONTENT_TYPE_POWERPOINTD hold four, paired with the two suffixes ppt and pps.
	 */
	public static final String CONTENT_TYPE_POWERPOINT = "application/x-mspowerpoint";
	
	public static final String CONTENT_TYPE_POWERPOINTB = "application/vnd.ms-powerpoint";
	
	public static final String CONTENT_TYPE_POWERPOINTC = "application/mspowerpoint";
	
	public static final String CONTENT_TYPE_POWERPOINTD = "application/powerpoint";
	
	public static final String SUFFIX_POWERPOINT = "ppt";
	
	public static final String SUFFIX_POWERPOINTB = "pps";
	
	public static final String CONTENT_TYPE_MSWORD = "application/msword";
	
	public static final String SUFFIX_MSWORD = "doc";
	
	public static final String CONTENT_TYPE_MSEXCEL = "application/x-msexcel";
	
	public static final String CONTENT_TYPE_MSEXCELB = "application/vnd.ms-excel";
	
	public static final String CONTENT_TYPE_MSEXCELC = "application/msexcel";
	
	public static final String CONTENT_TYPE_MSEXCELD = "application/excel";
	
	public static final String CONTENT_TYPE_MSEXCELE = "application/x-excel";
	
	public static final String SUFFIX_MSEXCEL = "xls";
	
	public static final String SUFFIX_NEWS = "news";
	
	public static final String SUFFIX_MSVISIO = "vsd";
	
	public static final String SUFFIX_MSVISIO2 = "vdx";
	
	public static final String CONTENT_TYPE_RTF ="application/rtf";
	
	public static final String CONTENT_TYPE_RTFB = "application/x-rtf";
	
	public static final String CONTENT_TYPE_RTFC = "text/rtf";
	
	public static final String CONTENT_TYPE_RTFD = "text/richtext";
	
	public static final String SUFFIX_RTF = "rtf";
	
	public static final String CONTENT_TYPE_LOTUS_WORDPRO ="application/vnd.lotus-wordpro";
	
	public static final String CONTENT_TYPE_LOTUS_WORDPROB ="application/x-lotuswordpro";
	
	public static final String CONTENT_TYPE_LOTUS_WORDPROC ="application/x-wordpro";
	
	public static final String SUFFIX_LOTUS_WORDPRO = "lwp";
	
	public static final String CONTENT_TYPE_LOTUS123 = "application/x-lotus-123";
	
	public static final String CONTENT_TYPE_LOTUS123B = "application/lotus-123";
	
	public static final String CONTENT_TYPE_LOTUS123C = "application/vnd.lotus-1-2-3";
	
	public static final String CONTENT_TYPE_LOTUS123D = "application/x-123";
	
	public static final String CONTENT_TYPE_LOTUS123E = "application/x-lotus-123";

	public static final String CONTENT_TYPE_LOTUS123F = "application/x-lotus123";
	
	public static final String SUFFIX_LOTUS123 = "123";
	
	public static final String CONTENT_TYPE_FREELANCE = "application/vnd.lotus-freelance";
	
	public static final String CONTENT_TYPE_FREELANCEB = "application/x-freelance";
	
	public static final String SUFFIX_FREELANCE = "prz";
	
	public static final String SUFFIX_FREELANCEB = "pre";
	
	/**
	 * Suffix constants hold the bare extension without a leading dot, as in "xml" rather than
	 * ".xml".
	 */
	public static final String CONTENT_TYPE_XML = "text/xml";
	
	public static final String SUFFIX_XML = "xml";
	
	public static final String SUFFIX_XMLB = "xsl";
	
	public static final String CONTENT_TYPE_HTML = "text/html";

	public static final String SUFFIX_HTML = "htm";
	
	public static final String SUFFIX_HTMLB = "html";
			
	public static final String SUFFIX_HTMLC = "shtml";

	public static final String SUFFIX_HTMLD = "xhtml";
	
	public static final String SUFFIX_HTMLE = "asp";
	
	public static final String SUFFIX_TXT = "txt";
	
	public static final String CONTENT_TYPE_TXT = "text/plain";
	
	public static final String CONTENT_TYPE_ICHITARO = "application/x-js-taro";
	
	public static final String CONTENT_TYPE_ICHITARO13 = "application/x-js-jtdx-taro";
	
	public static final String SUFFIX_ICHITARO3 = "jxw";
	
	public static final String SUFFIX_ICHITARO4 = "jsw";
	
	public static final String SUFFIX_ICHITARO5T = "jtw";
	
	public static final String SUFFIX_ICHITARO5A = "jaw";

	public static final String SUFFIX_ICHITARO6U = "juw";

	public static final String SUFFIX_ICHITARO6B = "jbw";

	public static final String SUFFIX_ICHITARO7V = "jvw";

	public static final String SUFFIX_ICHITARO7F = "jfw";

	public static final String SUFFIX_ICHITARO8T = "jtt";
		
	public static final String SUFFIX_ICHITARO8D  = "jtd";

	public static final String SUFFIX_ICHITARO11T = "jttc";

	public static final String SUFFIX_ICHITARO11D = "jtdc";

	public static final String SUFFIX_ICHITARO13 = "jtdx";
	
	public static final String DEFAULT_ENCODING_KEY = "trevi.default.encoding";
	
	/**
	 * The wildcard form ends in an asterisk, while the prefix form stops at the slash, so a type
	 * such as "application/pdf" begins with CONTENT_TYPE_APPL_PREFIX but is not equal to
	 * CONTENT_TYPE_APPL_STAR.
	 */
	public static final String CONTENT_TYPE_APPL_STAR = "application/*";

	public static final String CONTENT_TYPE_APPL_PREFIX = "application/";
	
	public static final String EXTENSION = "EXTENSION";
	
	public static final String CONTENTTYPE = "CONTENTTYPE";
	
	public static final String UNKNOWN = "UNKNOWN";
	
	public static final String DEFAULT = "DEFAULT";
	
	/**
	 * Lower-case kind names, unlike the upper-case EXTENSION, CONTENTTYPE, UNKNOWN and DEFAULT
	 * just above; TEXT and TXT are two separate spellings.
	 */
	public static final String HTML = "html";

	public static final String XML = "xml";

	public static final String STELLENT = "stellent";

	public static final String TEXT = "text";
	
	public static final String TXT = "txt";

	public static final String NONE = "none";

	public static final String COLLECTIONID = "collectionId";

	public static final String PORT = "port";
	
	public static final String STOREONLY = "storeOnly";
	
	public static final String STELLENTPORT = "stellentPort";
	
	public static final String CAS2JDBC_CONFIGURATION_FILE = "mappingFile";
	  
	/**
	 * Holds the same text as COLLECTIONID, so both names refer to one parameter.
	 */
	public static final String CAS2JDBC_COLID = "collectionId";
	    
	public static final String LANGID_TAE_DESCRIPTOR = "langIdTaeDescriptor";
	    	    
	public static final String FALLBACKLANGUAGE = "fallbackLanguage";
	    
	public static final String COLPARSERDIRVERDIR = "colParserDriverDir";
	    
	public static final String HTMLMETATAGSSTORED = "htmlMetaTagsStoredFile";
	    
	public static final String CONFIGDIR = "configDirectory";
	    
	public static final String STELLENTTYPEFILE = "stellentTypeFile";
	    
	public static final String DEFAULTMETADATA = "defaultMetaDataBytes";
	    
	public static final String STELLENTCONFIGDIR = "stellentConfigDirectory";
	    
	public static final String CASINITIALIZERDESCFILE = "casInitializerDescriptor";
	
	public static final String CONFIG_FILE_LOCATION_PARAM = "configFileLocation";
		
	/** This constant specifies the name of the UIMA Collection Reader parameter
	 * that provides the full file path to the collection properties file.
	 */
	public static final String COLLECTION_PROPERTY_FILE_PATH = "colPropertyFilePath";
	
	public static final String FIELD_TOKENIZER_SPECIFIER_FILE_PATH = "fieldTokenizerSpecifierFilePath";	
	public static final String CUSTOM_INDEX_MAPPING_FILE_PROPERTY = "customIndexMappingFile";
	/**
	 * Null, not empty: the null default stands for no mapping file given, while
	 * EMPTY_CUSTOM_INDEX_MAPPING is the separate empty-text value, so reading the default needs a
	 * null check before any method call on it.
	 */
	public static final String CUSTOM_INDEX_MAPPING_FILE_PROPERTY_DEFAULT = null;		
	public static final String EMPTY_CUSTOM_INDEX_MAPPING = "";
	
	public static final String XCAS_DUMP_PARSER_FILE_PROPERTY = "trevi.parser.dumpXCas";
	public static final String XCAS_DUMP_PARSER_FILE_COUNT_PROPERTY = "trevi.parser.maxXCasFileCount";
	/**
	 * Default for XCAS_DUMP_PARSER_FILE_COUNT_PROPERTY, a limit of 25.
	 */
	public static final int XCAS_DUMP_PARSER_FILE_COUNT_PROPERTY_DEFAULT = 25;	
	/**
	 * Unlike the two keys above it, this one ends in a dot, so any full key built from it is this
	 * text followed by a suffix.
	 */
	public static final String XCAS_DUMP_PARSER_FILE_URL_PROPERTY = "trevi.parser.xCasURI.";
	
	public static final String USE_STELLENT_PROPERTY_KEY = "trevi.use.stellent";
	public static final String USE_LANGUAGE_KEY = "trevi.use.language";
	public static final String TREVI_STELLENT_TYPES_KEY = "trevi.stellent.types";
	public static final String USE_JEDII_KEY = "trevi.tokenizer.jedii.use";
	public static final String TREVI_JEDII_DATA_DIR = "trevi.tokenizer.jedii.data.dir";
	public static final String XML_MAPPING_FILE = "xml_mapping.properties";
	/**
	 * XML_MAPPINGS below also ends in a dot, next to a separate key named for a number.
	 */
	public static final String XML_MAPPING_NUMBER = "trevi.xmlmappings.number";
	public static final String XML_MAPPINGS = "trevi.xmlmappings.";
	public static final String NATIVE_XML_FLAG = "jedii.nativexml";
 	public static final String NATIVE_XML_FILE = "EsNativeXMLMapping.xml";
 	
 	public static final String DATASOURCE_WEB = "Web";
 	public static final String DATASOURCE_NNTP = "NNTP";
 	
 	/**
 	 * The two directive values are distinct bits, 1 and 2, so both fit in one byte together as 3.
 	 */
 	public static final byte TOKEN_DIRECTIVE_DO_INDEX = 1;
 	public static final byte TOKEN_DIRECTIVE_LOWERCASE = 2;
 	
 	/**
 	 * These attribute values are single bits, 8 through 128, one per bit from the fourth to the
 	 * eighth of a byte, so any mix of them ORs into one value without overlap, e.g. 16 | 64 = 80.
 	 */
 	public static final int TOKEN_ATTR_IS_COMPOUND_PART = 8;
 	public static final int TOKEN_ATTR_META = 16;
 	public static final int TOKEN_ATTR_FIELD = 32;
 	public static final int TOKEN_ATTR_NGRAM = 64;
 	public static final int TOKEN_ATTR_ORIG = 128;
 	/**
 	 * 6 and 7 are not single bits but lie below 8, using only the low three bits, so they combine
 	 * with the flag bits above without collision, e.g. 7 | 32 = 39.
 	 */
 	public static final int TOKEN_ATTR_UIMA = 6;
 	public static final int TOKEN_ATTR_XML = 7;
 	
 	/**
 	 * The four boost keys run 0 to 3 and pair by suffix with TOKEN_BOOST_NAME_REGULAR, MEDIUM,
 	 * STRONG and TITLE; the other boost names have no key here.
 	 */
 	public static final int TOKEN_BOOST_KEY_REGULAR = 0;
 	public static final int TOKEN_BOOST_KEY_MEDIUM = 1;
 	public static final int TOKEN_BOOST_KEY_STRONG = 2;
 	public static final int TOKEN_BOOST_KEY_TITLE = 3;
 	
 	/**
 	 * Most boost names carry the es_special_field. prefix, but title, keywords and description are
 	 * plain and match the content field names at the top.
 	 */
 	public static final String TOKEN_BOOST_NAME_REGULAR = "es_special_field.regular_text";
 	public static final String TOKEN_BOOST_NAME_MEDIUM = "es_special_field.html_emphasized_text";
 	public static final String TOKEN_BOOST_NAME_STRONG = "es_special_field.html_headers";
 	public static final String TOKEN_BOOST_NAME_TITLE = "title";
 	public static final String TOKEN_BOOST_NAME_ANCHOR = "es_special_field.anchor";
 	public static final String TOKEN_BOOST_NAME_ANCHOR_SAMEDIR = "es_special_field.anchor_same_dir";
 	public static final String TOKEN_BOOST_NAME_ANCHOR_SAME_HOST = "es_special_field.anchor_same_host";
 	public static final String TOKEN_BOOST_NAME_DEFAULT_FIELD = "es_special_field.default_field";
 	public static final String TOKEN_BOOST_NAME_KEYWORDS = "keywords";
 	public static final String TOKEN_BOOST_NAME_URLHOST = "es_special_field.urlhost";
 	public static final String TOKEN_BOOST_NAME_URLPATH = "es_special_field.urlpath";
 	public static final String TOKEN_BOOST_NAME_DESCRIPTION = "description";
 	
 	/**
 	 * 255 sets all eight low bits, so it overlaps every attribute value above rather than being
 	 * distinct from them bit by bit.
 	 */
 	public static final int NUM_TOKEN_ATTR_TYPES = 16;
	public static final int TOKEN_ATTR_NONE = 255;
	
 	public static final int SENTENCE_LOCATION_GAP = 20;
 	
 	// CAS type name for annotation
 	public static final String FRAGMENT_TYPE_NAME = "es.Fragment";
 	
 	// versions used by RSS formats
 	public static final double ATOM_VERSION = 100d;
	/**
	 * 0.9 has no exact binary double form, so an equality test against it holds only when the
	 * other value comes from the same literal.
	 */
	public static final double RSS_VERSION = 0.9;
	public static final double FEED_VERSION = 1.0;
	
	// date tags for RSS formats
 	public static final String PUB_DATE = "pubDate";
 	/**
 	 * The tag text includes the dc: namespace prefix, so it matches only a tag written with that
 	 * exact prefix.
 	 */
 	public static final String DC_DATE = "dc:date";
 	public static final String UPDATE_DATE = "update";
 	public static final String BASE_UPDATE_DATE = "baseUpdate";
	// item tag for subscription
 	public static final String FEED_TAG_ITEM = "itemFEED";
 	
 
 	/**
 	 * Normalizes a language tag to its lowercase first part: underscores become hyphens, then only
 	 * the text before the first hyphen is kept. "en_US" becomes "en-US", the hyphen sits at index
 	 * 2, and "en" is returned; "DE" has no hyphen and gives "de"; "zh_Hant_TW" gives "zh"; "-fr"
 	 * gives "" since the hyphen is at index 0; "" gives "". A null argument throws a
 	 * NullPointerException at the first call on it.
 	 */
 	public static String normLanguage(String language) {
 		String replaced = 
					language.replace('_', '-');
 		
 		// Searched after replacing underscores, so both separators split the tag the same way.
 		int index = replaced.indexOf("-");
 		String result = replaced.toLowerCase();
 		if (index != -1) {
 			result = replaced.substring(0, index).toLowerCase();
 		}
 		
 		return result;
 	}
 	
}
