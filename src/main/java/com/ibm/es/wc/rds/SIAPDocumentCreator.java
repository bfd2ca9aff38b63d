/*
 * Builds a SIAPI index Document from one RDSRequest. The factory creates it from the URL, page
 * bytes, type "Web" and crawler name. Fixed and request-derived properties are set next, then an
 * ACL when one is present. One Field is added per metadata entry. addImplictFlag tags each field
 * as implicit or plugin-created by name, and the class keeps no state between calls.
 */
package com.ibm.es.wc.rds;

import com.ibm.es.wc.pi.FieldMetadata;
import com.ibm.siapi.SiapiException;
import com.ibm.siapi.index.Document;
import com.ibm.siapi.index.Field;
import com.ibm.siapi.index.IndexFactory;

import java.util.Date;
import java.util.Iterator;

public class SIAPDocumentCreator {

	private static final String CRAWLER_TYPE = "Web";
	private static final String PROPNAME_STATUSCODE = "StatusCode";
	/**
	 * Names checked by exact, case-sensitive equality in addImplictFlag.
	 */
	private static final String[] IMPLICT_FIELDS = new String[]{
		"FileSize","ModifiedDate","ResponseHeader","RedirectURL","IBMCountry","IBMRegion","Date"};
	
	public static Document generateSIAPIDocument(IndexFactory ifactory, RDSRequest rdsRequest) throws SiapiException{

		Document d = null;
		d = ifactory.createDocument(rdsRequest.getUrlString(),rdsRequest.m_data,CRAWLER_TYPE,rdsRequest.getCrawlerName());
		d.setProperty(PROPNAME_STATUSCODE,String.valueOf(rdsRequest.getNewHTTPStatus()));
		d.setLanguage(rdsRequest.getContentLanguage());
		d.setProperty("CrawlerId",rdsRequest.getCrawlerID());
		// Seconds to milliseconds in long arithmetic, so 86400 becomes 86400000 ms, one day after
		// the epoch.
		d.setDate(new Date(rdsRequest.getDateOfCommonMeta() * 1000));
		d.setProperty("StaticScoreRef","6");
		d.setProperty("IsCustomDatasource","NO");

		// Exactly one of KnownLanguage or Language is set, both with the same language value.
		if(rdsRequest.isContentLanguageKnown()){
			d.setProperty("KnownLanguage",rdsRequest.getContentLanguage());
		}else{
			d.setProperty("Language",rdsRequest.getContentLanguage());
		}

		// Null charsets add no property, so the document may carry neither, one, or both.
		if(rdsRequest.getKnownCharset() != null){
			d.setProperty("KnownCharset",rdsRequest.getKnownCharset());
		}
		if(rdsRequest.getCharset() != null){
			d.setProperty("Charset",rdsRequest.getCharset());
		}
		
		d.setProperty("ContentType",rdsRequest.getContentTypeMetaData());
		
		// Truncated is always set, as "True" or "False".
		if(rdsRequest.isTruncated()){
			d.setProperty("Truncated", "True");
		}else{
			d.setProperty("Truncated", "False");
		}	
		
		String acl = rdsRequest.getSecurityMetadata();
		// A null or empty ACL string sets no ACL; otherwise it becomes a one-element array.
		if (acl != null && acl.length()!=0)
			d.setACL(new String[]{acl});
        
		/* set metadata fields */
		Field f = null;
		// The list must be non-null and hold only FieldMetadata, or this throws
		// NullPointerException or ClassCastException.
		Iterator i = rdsRequest.getMetadataFields().iterator();
		while(i.hasNext()){
			FieldMetadata ff = (FieldMetadata)i.next();
			
			if(d != null){
				f = ifactory.createField(ff.getFieldName(),ff.getValue());
				f.setContentSearchable(ff.isSearchable());
				f.setFieldSearchable(ff.isFieldSearchable());
				f.setParametric(ff.isParametricSearchable());
				f.setReturnable(ff.isAsMetadata());
				f.setSortable(ff.isSortable());
				f.setSupportExactMatch(ff.isExactMatch());
				// Matching ignores case and maps Coexist to 2, MetadataPreferred to 0,
				// ContentPreferred to 1; any other value leaves the policy unset, and a null one
				// throws NullPointerException.
				String rcp = ff.getResolveConflict();
				if(rcp.equalsIgnoreCase("Coexist")){
					f.setConflictResolutionPolicy(2);
				}else
				if(rcp.equalsIgnoreCase("MetadataPreferred")){
					f.setConflictResolutionPolicy(0);
				}else
				if(rcp.equalsIgnoreCase("ContentPreferred")){
					f.setConflictResolutionPolicy(1);
				}
				// Runs before addField so the flags are on the field when it is added.
				addImplictFlag(f,ff);  	/* Set Implicit flags for fields */
				d.addField(f);
			}		
		
		}	
		
		return d;
	}
	
	/**
	 * Linear scan of IMPLICT_FIELDS: "FileSize" gives Implicit YES and PluginCreated NO, while
	 * "filesize" does not match and gives Implicit NO and PluginCreated YES.
	 */
	static void addImplictFlag(Field f, FieldMetadata ff) throws SiapiException {
		boolean isImplict = false;
		for(int i=0 ; i<IMPLICT_FIELDS.length ; i++){
			if(IMPLICT_FIELDS[i].equals(ff.getFieldName()) ){
				isImplict = true;
				break;
			}
		}
		if(isImplict){
			f.setProperty("Implicit","YES");
			f.setProperty("PluginCreated","NO");
		}else{
			f.setProperty("Implicit","NO");
			f.setProperty("PluginCreated","YES");
		}
	}		
}
