/*
 * Expands a crawled archive document into one crawl record per entry and reconciles them with the
 * entries ArchiveEntryManager has stored for that archive. The constructor picks an archive format
 * descriptor from the URL and content type, opens the archive over the parent's content bytes and
 * runs process at once. next then hands out the resulting records one at a time. process emits new
 * or changed entries with status 200 and stored entries no longer present with status 404, then
 * queues and commits the matching database changes before iteration starts. accept lets archive
 * reading skip nested archives and URLs the web space excludes.
 */
package com.ibm.es.wc.arc;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.arc.util.ArchiveEntry;
import com.ibm.es.wc.arc.util.ArchiveEntryFilter;
import com.ibm.es.wc.arc.util.ArchiveFile;
import com.ibm.es.wc.arc.util.ArchiveFileDescriptor;
import com.ibm.es.wc.arc.util.ArchiveFileRegistory;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArchiveEntryProcessor implements ArchiveEntryFilter {
	// ---------------------------------------------------------------------------------
	// Declarations: Logger
	private static Logger logger = LogManager.instance().getLogger(ArchiveEntryProcessor.class);
	//URL of archive file
	private CURL parentUrl;
	private CrawlRec parent;
	private String mimeType;
	private String encoding;
	private ArchiveFile archiveFile;
	private WebSpace spcae;
	private List<CrawlRec> entries;
	private ArchiveEntryManager manager;
	//iterates the processed entries
	private Iterator<CrawlRec> entryIterator;
	public ArchiveEntryProcessor(CURL parentUrl,CrawlRec parent,WebSpace spcae,String encoding,ArchiveEntryManager manager) throws WebCrawlerException{
		// With a null URL, parent or content, the object is left unfilled and process never runs.
		if (parentUrl == null || parent==null||parent.getContent()==null)
			return;
		this.parentUrl = parentUrl;
		this.spcae = spcae;
		this.mimeType=parent.getContentTypeLC();
		this.parent = parent;
		this.manager = manager;
		// Falls back to utf-8 when no encoding is given; the same value is used to read entry
		// names and is stored on every record.
		if(encoding != null)
			this.encoding=encoding;
		else
			this.encoding="utf-8";
		ArchiveFileDescriptor afd = getDescriptor(parentUrl, mimeType);
		archiveFile=null;
		// A null descriptor means the format is not recognised, so no entries are produced.
		if(afd!=null){
			try {
				archiveFile	= afd.createArchiveFile(parentUrl.getPath(),mimeType,new ByteArrayInputStream(parent.getContent()));
				process();
			}catch (IOException e) {
				Message msg = new Message(1073744050, 67112314, parentUrl.toString(), e);
				throw new ArchiveFileHandleException(msg);
			} catch (InterruptedException e) {
				Message msg = new Message(1073744050, 67112314, parentUrl.toString(), e);
				throw new ArchiveFileHandleException(msg);
			} catch (SQLException e) {
				// A database failure is logged and added to the Ant status before a generic
				// archive error is thrown; other failures are wrapped together with their cause.
				Object[] params = {"ARCHIVEDATA", String.valueOf(e.getErrorCode()), String.valueOf(e.getSQLState())};
				Message msgFromBundle = new Message(1073744050, 67113791, params, e);
				logger.error(msgFromBundle);
				WebCrawlerException wce = new WebCrawlerException(msgFromBundle);
				//log the warning message in ant log file
				Ant.instance().getAntStatus().addMessageStatus(wce);
				Message msg = new Message(1073744050, 67112314, parentUrl.toString());
				throw new ArchiveFileHandleException(msg);
			} catch (Throwable e) {
				Message msg = new Message(1073744050, 67112314, parentUrl.toString(), e);
				throw new ArchiveFileHandleException(msg);
			}
		}
	}

	private void process() throws IOException, InterruptedException, SQLException, WebCrawlerException {
		entries= new ArrayList<CrawlRec>();
		//fetch the entries from the backup database.
		Map<String, CrawlRec> backup = manager.getEntries(parentUrl);
		if(backup==null)
			backup=new HashMap<String,CrawlRec>();
		HashMap<CURL, CrawlRec> recs = new HashMap<CURL,CrawlRec>();
		while(true){
			//get the entry from the archive file.
			ArchiveEntry entry = null;
			entry = archiveFile.getNextEntry(encoding);
			//no more entry, break.
			if(entry==null)
				break;
			//bypass the excluded one. .zip or .tar
			if(isExclusive(entry.getName()))
				continue;
			CURL curl = getEntryURL(entry.getName());
			//get the entry exists in backup db
			CrawlRec rec = backup.remove(curl.toString());
			if(rec==null)
				rec = new CrawlRec();
			//read the content to the CrawlRec.
			byte[] content = readStreamToByteArray();
			// Empty entries are skipped, and because their stored record was already removed, they
			// are neither emitted nor reported as deleted.
			if(content==null||content.length==0)
				continue;
			rec.setURL(curl);
			rec.setContent(content);
			// The entry time is divided by 1000 and narrowed to int, so 1500000 becomes 1500; the
			// result is used for both the creation and modification dates.
			int date = (int)(entry.getTime()/1000);
			rec.setCreationDate(date);
			rec.setLastModifiedDate(date);
			rec.setNewHTTPStatus(HttpURLConnection.HTTP_OK);
			rec.setCompressed(false);
			rec.setCrawlDate(parent.getCrawlDate());
			rec.setEncoding(encoding);
			rec.setEncodingKnown(false);
			rec.setContentLanguage(parent.getContentLanguage());
			rec.setContentLanguageKnown(false);
			rec.metadataProcessingForArchiveEntry();
			rec.generateNewFingerprint();
			// Unchanged entries are dropped only when the parent itself has a stored fingerprint;
			// for a parent whose old fingerprint is 0, every entry is emitted.
			if(rec.getOldFingerprint()==rec.getNewFingerprint()&&parent.getOldFingerprint()!=0)
			{
				continue;
			}else{
				//fingerprint is changed or new entry, add to output list.
				recs.put(curl,rec);
			}
		}
		// Output order follows the HashMap, not the order of entries inside the archive.
		if(recs.size()>0){
			Iterator<CURL> it = recs.keySet().iterator();
			while(it.hasNext()){
				CURL curl = it.next();
				addEntry(curl, recs.get(curl));
			}
		}
		if(backup.size()>0){
			//url is not found in archive file.
			//404
			Iterator<String> it = backup.keySet().iterator();
			while(it.hasNext()){
				String curl = it.next();
				CrawlRec dbrec = backup.get(curl);
				CrawlRec rec = dbrec;
				// Leftover stored entries get status 404 and no content, so manager.put queues
				// their deletion.
				rec.setNewHTTPStatus(HttpURLConnection.HTTP_NOT_FOUND);
				rec.setContent(null);
				addEntry(new CURL(curl),rec);
			}
		}
		// The commit happens before the iterator is built, so the database already reflects this
		// crawl once next becomes usable.
		manager.commit();
		entryIterator = entries.iterator();
	}

	private void addEntry(CURL curl, CrawlRec rec) throws InterruptedException, SQLException, WebCrawlerException {
		// Queues the database change for the record and keeps the record for next, using the
		// parent's URL as the stored parent hash.
		manager.put(curl, rec, parent.getURL());
		entries.add(rec);
	}

	/**
	 * Returns null once all records have been handed out.
	 */
	public CrawlRec next(){
		if(entryIterator.hasNext())
			return entryIterator.next();
		else
			return null;
	}

	private byte[] readStreamToByteArray() throws IOException {
		InputStream is =  archiveFile.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len =0;
		// Reads in 4096-byte chunks until read returns zero or less; an entry with no bytes yields
		// null rather than an empty array.
		while((len=is.read(buffer))>0){
			bos.write(buffer, 0, len);
		}
		if(bos.size()==0)
			return null;
		return bos.toByteArray();
	}
	public static boolean isArchive(CURL curl,String mimeType){
		return (getDescriptor(curl, mimeType)!=null);
	}

	private static ArchiveFileDescriptor getDescriptor(CURL url, String mimeType) {
		ArchiveFileRegistory afr = new ArchiveFileRegistory();
		ArchiveFileDescriptor afd = afr.getArchiveFileDescriptor(url.toString(), mimeType);
		return afd;
	}
	/**
	 * Looks up by name alone with an empty content type, so only the entry name decides whether
	 * the entry is an archive.
	 */
	private static ArchiveFileDescriptor getDescriptor(String entryName){
		ArchiveFileRegistory afr = new ArchiveFileRegistory();
		ArchiveFileDescriptor afd = afr.getArchiveFileDescriptor(entryName,"");
		return afd;
	}
	public boolean accept(ArchiveEntry entry) {
		String name = entry.getName();
		//nested archive, bypass
		if(getDescriptor(name)!=null)
			return false;
		CURL curl = getEntryURL(name);
		// Without a web space, every non-archive entry is accepted.
		if(spcae==null)
			return true;
		else
			return !spcae.isExcluded(curl);
	}

	private CURL getEntryURL(String name) {
		StringBuffer entryUrl = new StringBuffer();
		String baseUrl = parentUrl.toString();
		entryUrl.append(baseUrl);
		if(baseUrl.lastIndexOf('?')!=-1){
			//parent URL has parameter
			entryUrl.append("&ArchiveEntry=");
		}else{
			entryUrl.append("?ArchiveEntry=");
		}
		//replace # with %23
		String encodedName = name.replaceAll("#", "%23");
		entryUrl.append(encodedName);
		CURL curl = new CURL(entryUrl.toString());
		curl.downstreamString();
		return curl;
	}

    /**
     * Test if the file can be treated exclusive.
     *
     * @param filename Tested filename
     * @return true, if entry is exclusive; otherwise false
     */
    private boolean isExclusive(String filename) {
        boolean exclusive = false;
        if(filename == null)
            return true;
        // The comparison is case-insensitive, so A.ZIP is excluded like a.zip; a null name is also
        // treated as excluded.
        filename = filename.toLowerCase();
        if(filename.endsWith(ArchiveRules.EXT_TAR)) {
            exclusive = true;
        }
        else
         if(filename.endsWith(ArchiveRules.EXT_TAR_GZX) ||
            filename.endsWith(ArchiveRules.EXT_TGZ)) {
            exclusive = true;
        }
        else
         if(filename.endsWith(ArchiveRules.EXT_ZIP)) {
             exclusive = true;
        }
        return exclusive;
    }

}
