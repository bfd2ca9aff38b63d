package mata.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * File helpers of the crawler: the folder of the running jar, and writing, deleting and listing
 * files and folders. Paths are used exactly as given.
 */
public class FileManager {

	/**
	 * Folder of the running jar (or of the class folder when run from classes), absolute and
	 * without a trailing separator.
	 */
	public String getExecuteFileLoc() {
		try {
			// Any failure here, such as a location that is not a file: URI, takes the fallback
			// below.
			File loc = new File(FileManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (loc.isFile()) {
				loc = loc.getParentFile();
			}
			return loc.getAbsolutePath();
		} catch (Exception e) {
			return new File("").getAbsolutePath();
		}
	}

	public void deleteFile(String path) {
		// The result of delete is ignored, so a missing file is no error.
		new File(path).delete();
	}

	/**
	 * Writes the text and a line break, appending or replacing the file. A failure is printed and
	 * otherwise ignored.
	 */
	public void fileWriter(String path, String text, boolean append) {
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8);
			// The line break is the platform's. readAllLines accepts either form, so the pending
			// list reads back on any system.
			w.write(text + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void createDir(String path) {
		// Missing parent folders are created as well, and a failure is not reported.
		new File(path).mkdirs();
	}

	/**
	 * Bare names of the entries of a folder, empty when it cannot be read.
	 */
	public ArrayList<String> listFile(String dir) {
		ArrayList<String> names = new ArrayList<String>();
		// list returns null for a missing folder or one that cannot be read.
		String[] list = new File(dir).list();
		if (list != null) {
			for (String name : list) {
				names.add(name);
			}
		}
		return names;
	}
}
