// Stand-in for the search index service's API: one collection's index, kept in a folder.
package com.ibm.siapi.index;

import com.ibm.siapi.SiapiException;
import com.ibm.siapi.common.ApplicationInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

/**
 * Each added document is kept as two files in the collection's folder, named by the SHA-1 of its
 * URI, so adding the same URI again replaces it:
 * NAME.properties (UTF-8, readable with java.util.Properties) holds the URI, type, crawler,
 * application, language, date, ACL, properties and fields; NAME.content holds the content bytes
 * as given, and is absent for a document without content.
 */
public class Index {

	Index(ApplicationInfo appInfo, Path dir) {
		m_appInfo = appInfo;
		m_dir = dir;
	}

	public synchronized void addDocument(Document d) throws SiapiException {
		if (d.m_uri == null || d.m_uri.length() == 0)
			throw new SiapiException(SiapiIndexImpl.DOCUMENT_ERROR, "Document has no URI", null);
		String name = _name(d.m_uri);

		StringBuilder b = new StringBuilder();
		_line(b, "uri", d.m_uri);
		_line(b, "type", d.m_type);
		_line(b, "crawler", d.m_crawlerName);
		_line(b, "application", m_appInfo == null ? null : m_appInfo.getName());
		_line(b, "language", d.m_language);
		_line(b, "date", d.m_date == null ? null : d.m_date.toInstant().toString());
		if (d.m_acl != null)
			for (int i = 0; i < d.m_acl.length; i++)
				_line(b, "acl." + i, d.m_acl[i]);
		if (d.m_content != null) {
			_line(b, "content.file", name + ".content");
			_line(b, "content.length", String.valueOf(d.m_content.length));
		}
		for (Map.Entry<String, String> e : d.m_properties.entrySet())
			_line(b, "property." + e.getKey(), e.getValue());
		for (int i = 0; i < d.m_fields.size(); i++) {
			Field f = d.m_fields.get(i);
			String p = "field." + i + ".";
			_line(b, p + "name", f.m_name);
			_line(b, p + "value", f.m_value);
			_line(b, p + "contentSearchable", String.valueOf(f.m_contentSearchable));
			_line(b, p + "fieldSearchable", String.valueOf(f.m_fieldSearchable));
			_line(b, p + "parametric", String.valueOf(f.m_parametric));
			_line(b, p + "returnable", String.valueOf(f.m_returnable));
			_line(b, p + "sortable", String.valueOf(f.m_sortable));
			_line(b, p + "supportExactMatch", String.valueOf(f.m_supportExactMatch));
			if (f.m_conflictResolutionPolicy >= 0)
				_line(b, p + "conflictResolutionPolicy", String.valueOf(f.m_conflictResolutionPolicy));
			for (Map.Entry<String, String> e : f.m_properties.entrySet())
				_line(b, p + "property." + e.getKey(), e.getValue());
		}

		try {
			Path content = m_dir.resolve(name + ".content");
			if (d.m_content != null)
				_put(content, d.m_content);
			else
				Files.deleteIfExists(content);
			_put(m_dir.resolve(name + ".properties"), b.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new SiapiException(SiapiIndexImpl.SERVICE_ERROR, e.toString(), e);
		}
	}

	private static String _name(String uri) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return HexFormat.of().formatHex(md.digest(uri.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes through a temporary file, so a reader never sees a half-written file. */
	private static void _put(Path target, byte[] data) throws IOException {
		Path tmp = Files.createTempFile(target.getParent(), ".add", ".tmp");
		try {
			Files.write(tmp, data);
			Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			Files.deleteIfExists(tmp);
		}
	}

	/** Appends key=value in java.util.Properties syntax; a null value writes nothing. */
	private static void _line(StringBuilder b, String key, String value) {
		if (key == null || value == null)
			return;
		_escape(b, key, true);
		b.append('=');
		_escape(b, value, false);
		b.append('\n');
	}

	private static void _escape(StringBuilder b, String s, boolean isKey) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\f': b.append("\\f"); break;
			case '=': case ':': case '#': case '!':
				if (isKey)
					b.append('\\');
				b.append(c);
				break;
			case ' ':
				if (isKey || i == 0)
					b.append('\\');
				b.append(c);
				break;
			default: b.append(c);
			}
		}
	}

	private final ApplicationInfo m_appInfo;
	private final Path m_dir;
}
