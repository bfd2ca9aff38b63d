package com.ibm.es.wc.log;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.InvalidCharacterException;
import com.ibm.es.wc.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * A rotating file name generator.<br>
 * An instance of WCLRotFile takes a directory name, a logfile base name and a uniform extension
 * and generates names of the format baseName.gen.ext where gen is a generation number.<br>
 * Generation 0 is the file currently written; on rotation every older generation is renamed to
 * the next number and the ones past the maximum file count are deleted.
 */
public class WCLRotFile implements WCLConstants
{

  /**
   * Limits are checked before the name parts are set; the directory, base name and extension
   * setters then fill in the rest. The base name filter reads m_extension and m_maxFiles when it
   * runs, not when it is built.
   */
  public WCLRotFile(String dirPath, String baseName, String extension, int maxFiles, long maxBytes)
      throws IOException, WebCrawlerException
  {
    _setMaxFiles(maxFiles);
    _setMaxBytes(maxBytes);
    _setDirPath(dirPath);
    _setBaseName(baseName);
    _setExtension(extension);
  }

  public synchronized void write(byte[] bytes, int ix, int cnt) throws IOException
  {
    // The stream may be closed and the files rotated before this chunk is written, so a chunk
    // always goes whole into one file.
    FileOutputStream fos = _getStream(cnt);
    fos.write(bytes,ix,cnt);
    fos.flush();
    m_numBytesWritten += cnt;
  }

  public synchronized void delete() throws IOException
  {
    _close();
    File dir = new File(m_dirPath);
    File[] files = dir.listFiles(m_filter); // list of the matching files
    for (File f:files)
      f.delete();
  }

  public String toXML(int indt)
  {
    StringBuffer s = new StringBuffer();
    s.append(Strings.bs(indt*3)).append("<WCLRotFile ");
      s.append(" dir=\"").  append(m_dirPath)        .append("\"");
      s.append(" name=\""). append(m_baseName)       .append("\"");
      s.append(" ext=\"").  append(m_extension)      .append("\"");
      s.append(" maxf=\"").append(m_maxFiles)        .append("\"");
      s.append(" maxfs=\"").append(m_maxBytes)       .append("\"");
      s.append(">\n");
    try
    {
      File dir   = new File(m_dirPath);
      File[] files = dir.listFiles(m_filter); // list of the matching files

      int len = files.length;
      for (int ix=0; ix<len; ix++)
      {
      	s.append(Strings.bs(3*(indt+1))).append("<File name=\"").append(files[ix].getPath()).append("\"");
      	s.append(" length=\"").append(files[ix].length()).append("\"");
      	s.append(" />\n");
      }
    }catch(Exception e)
    {
      s.append(Strings.bs(indt)).append("<Exception msg=\"").append(e.getMessage()).append("\"/>\n");
    }
    s.append(Strings.bs(indt*3)).append("</WCLRotFile>");
    return s.toString();
  }

  private void _setMaxBytes(long maxBytes) throws WebCrawlerException
  {
    // The byte limit must lie within the range given by maxFileSizeHL.
    ArgCheck.inRange(1073743026, "max bytes", maxBytes, maxFileSizeHL);
    m_maxBytes = maxBytes;
  }

  private void _setMaxFiles(int maxFiles) throws WebCrawlerException
  {
    ArgCheck.inRange(1073743026, "max files", maxFiles, maxFileCountHL);
    m_maxFiles = maxFiles;
  }

  private void _setBaseName(String baseName) throws WebCrawlerException
  {
    ArgCheck.nonWSArg(1073743026, "base name", baseName);
    // A dot would break the base.gen.ext parsing, which treats the first dot as the start of the
    // generation number.
    if (baseName.indexOf('.') >= 0)
    	throw new InvalidCharacterException(1073743026, "filename", baseName, '.');
    m_baseName = baseName;
    // Clearing the cached current name makes _mrName rebuild it with the new base name.
    m_mrName = null; 			// changing the basename means IT changes

    m_filter = new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          if (name == null)
            return false; // empty name?
          int ixgen = name.indexOf('.');
          if (ixgen < 0)
            return false; // no extension
          String base = name.substring(0, ixgen);
          if (m_baseName.compareTo(base) != 0)
            return false; // don't match basenames

          // now look for generation
          int ixext = name.indexOf('.', ixgen + 1);
          if (m_extension == null )
          {
            if (ixext >= 0)
              return false; // extension on extensionless?
          }
          else
          {
            if (ixext < 0)
              return false; // no extension where one is expected
            String ext = name.substring(ixext + 1);
            if (m_extension.compareTo(ext) != 0)
              return false; // don't match extensions
          }
          // Zero padding from _fill is accepted, since parseInt reads "007" as 7.
          String genS = name.substring(ixgen + 1, ixext < 0 ? name.length() : ixext);
          int gen = 0;
          try
          {
            gen = Integer.parseInt(genS);
          }
          catch (NumberFormatException e)
          {
            return false;
          }
          // Only generations 0 through maxFiles-1 belong to the set. Stray higher numbers are
          // neither listed nor rotated.
          if (gen < 0 || gen > (m_maxFiles -1))
            return false;
          return true;
        }
      };
  }

  private void _setDirPath(String dirPath) throws WebCrawlerException
  {
    ArgCheck.nonWSArg(1073743029, "directory path", dirPath);
    m_dirPath = dirPath;
  }

  private void _setExtension(String extension) throws WebCrawlerException
  {
    // don't put extension on if none is given
    m_extension = null;
    m_extensionString = null;

    if (extension == null)
      return;
    if (extension.indexOf(File.separatorChar) >= 0)
    	throw new InvalidCharacterException(1073743029, "extension", extension, File.separatorChar);
    // Only the part after the last dot is kept, so "log", ".log" and "x.log" all give "log".
    int ix = extension.lastIndexOf('.');
    if (ix >= 0)
      extension = extension.substring(ix + 1);
    m_extension = extension;
  }

  private FileOutputStream _getStream(int which) throws IOException
  {
    long len = 0;
    // With no stream open, the size of the existing generation-0 file counts, so a restart appends
    // until the limit is reached.
    if (m_fos == null)
    {
      // gotta check on the current file size
      len = (new File(m_dirPath, _mrName())).length();
    }
    else
      len = m_numBytesWritten;
    // An empty file never rotates, even when one chunk alone exceeds maxBytes; such a chunk is
    // written to the fresh file whole.
    if (len > 0 && len + which > m_maxBytes)
      // gotta roll over the files
      _rotate();

    // May need to build a new file
    if (m_fos == null)
    {
      // Opened in append mode, so writing resumes on an existing generation-0 file.
      m_fos = new FileOutputStream(new File(m_dirPath, _mrName()), true);
    }
    return m_fos;
  }

  private void _rotate() throws IOException
  {
    _close();
    File dir = new File(m_dirPath);
    String[] names = dir.list(m_filter);
    // The names are zero-padded to one width, so string order equals generation order. Walking
    // from the top renames n to n+1 before n-1 takes over n, which avoids a name clash.
    Arrays.sort(names);
    // march all like files upwards, highest generation first
    for (int i=names.length-1; i>=0; i--)
      (new RotFile(names[i])).advance();
  }

  private void _close() throws IOException
  {
    if (m_fos != null)
    {
      m_fos.close();
    }
    // Ensure refetch of file
    m_fos = null;
    // The byte count is per open stream. It is reset here, and the next _getStream reads the file
    // length instead.
    m_numBytesWritten = 0;
  }

  /*
   * Support method -- the string for the extension
   */
  private String _ext()
  {
    if (m_extensionString == null)
      m_extensionString = (m_extension == null ? "" : "." + m_extension);
    return m_extensionString;
  }
  
  /*
   * Support method -- the fill string for generation number ix
   * Caches in lazy instance
   */
  private String _fill(int ix)
  {
  	synchronized(m_fillStrings)
  	{
	  	if (m_fillStrings[0] == null)
	  	{
	  		for (int i=0; i<m_fillStrings.length; i++)
	  			m_fillStrings[i] = String.valueOf("");
	  		// The width is the digit count of maxFiles-1; for example, 100 files gives 2 digits.
	  		int num = m_maxFiles - 1;
	  		int len = 0;
	  		while (len < m_fillStrings.length && num > 0)
	  		{
	  			// Slot i ends up holding (width-1-i) zeros, so fill plus the number is always
	  			// width digits. With width 2, slot 0 is "0" and slot 1 is "".
	  			for (int i=0; i<len; i++)
	  				m_fillStrings[i] += "0";
	  			num /= 10;
	  			len++;
	  		}
	  	}
  	}
  	int xtr = 0;
  	while (xtr < m_fillStrings.length)
  	{
  		// xtr becomes the digit count minus one of ix; for example, ix=7 picks slot 0 and ix=42
  		// picks slot 1.
  		ix /= 10;
  		if (ix == 0)
  			return m_fillStrings[xtr];
  		xtr++;
  	}
  	throw new RuntimeException("Overflow in _fill(" + ix + ")");
  }
  
  /**
   * The fills are built once, on first use, from the maxFiles value in force at that time.
   */
  private String[] m_fillStrings = new String[22];

  /**
   * RotFile class
   */
  private class RotFile
  {
    /**
     * Parsing is the same as in the filter. m_inSet stays false for any name the filter would
     * reject, and getFile then returns null.
     */
    public RotFile(String name)
    {
      if (name == null)
        return;
      m_name = name;
      m_ixGen = m_name.indexOf('.');
      if (m_ixGen < 0)
        return; // no extension
      String base = m_name.substring(0, m_ixGen);
      if (m_baseName.compareTo(base) != 0)
        return; // don't match basenames

      m_ixExt = m_name.indexOf('.', m_ixGen + 1);

      if (m_extension == null)
      {
        if (m_ixExt >= 0)
          return; // extension where none is expected
      }
      else
      {
        if (m_ixExt < 0)
          return; // no extension where one is expected.
        String ext = m_name.substring(m_ixExt + 1);
        if (m_extension.compareTo(ext) != 0)
          return; // don't match extensions
      }
      String genS = m_name.substring(m_ixGen + 1, m_ixExt < 0 ? m_name.length() : m_ixExt);
      int gen = 0;
      try
      {
        m_generationNumber = gen = Integer.parseInt(genS);
      }
      catch (NumberFormatException e)
      {
        return;
      }
      if (gen < 0 || gen > (m_maxFiles -1))
        return;
      // In the set
      m_inSet = true;
    }

    public boolean advance()
    {
      File f = getFile();
      if (f == null)
        return false; // not part of the set
      m_generationNumber++;
      // The file past the last allowed generation is deleted, not renamed.
      if (m_generationNumber > (m_maxFiles - 1))
      {
        // We've gotta trim the excess!
        return f.delete();
      }
      // Else, simply march upward the numbering
      String name = m_baseName + "." + _fill(m_generationNumber) + m_generationNumber + _ext();
      return f.renameTo(new File(m_dirPath, name));
    }

    /*
     * GETTER METHODS
     */
    public File getFile()
    {
      if (m_inSet && m_file == null)
        m_file = new File(m_dirPath, m_name);
      return m_file;
    }
    public int getGenerationNumber()
    {
      return m_generationNumber;
    }
    public String getName()
    {
      return m_name;
    }
    public boolean isInSet()
    {
      return m_inSet;
    }

    /*
     * MEMBER VARIABLES
     */
    private int m_generationNumber = -1;
    private String m_name;
    private File m_file;
    private boolean m_inSet;
    private int m_ixGen = -1;
    private int m_ixExt = -1;
  }
  
  private String _mrName()
  {
  	if (m_mrName == null)
  	{
  		// Generation 0 is padded like every other generation, so it sorts first.
  		m_mrName = m_baseName + "." + _fill(0) + "0" + _ext();
  	}
  	return m_mrName;
  }

  /*
   * MEMBER VARIABLES
   */
  private String m_mrName;
  private String m_dirPath;
  private String m_baseName;
  private String m_extension;
  private String m_extensionString;
  private int m_maxFiles;
  private long m_maxBytes;
  private int m_numBytesWritten;
  private FileOutputStream m_fos;
  private FilenameFilter m_filter;
}
