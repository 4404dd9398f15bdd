package com.melbevik.util.log;

import com.melbevik.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

/** SplkRollingFileAppender
 */
public class SplkRollingFileAppender extends RollingFileAppender
{
	public static final String INDEX_EXTENSION = ".idx";
	public static final String INDEX_FILE_HEADER = "# SplkLog - DO NOT EDIT";
	public static final String INDEX_KEY = "IndexOfLastLog";
	
	/** Index */
	private int index = 1;

	/** Main filename, without extension */
	private String mainFilename = "";

	/** Extension */
	private String extension = "";
	
	/** Contains filename to store index file */
	private String indexFilename = "";
	
	public String getExtension() {
	  return extension;
  }
	
	/** super()
	 * @param filename
	 */
	public void setFile(String filename) {
		setup(filename);
		super.setFile(constructLogFilename());
	}

	/** toString()
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder("SplkRollingFileAppender{");
		buffer.append(super.toString());
		buffer.append(",mainFilename='").append(mainFilename);
		buffer.append("',extension='").append(extension);
		buffer.append("',indexFilename='").append(indexFilename).append("'}");
		
		return buffer.toString();
	}
	
  public void rollOver()
  {
    if(qw != null) {
      LogLog.debug("rolling over count="+ ((CountingQuietWriter) qw).getCount());
    }
		LogLog.debug("maxBackupIndex="+maxBackupIndex);

    //
    //   close current file
    //
    this.closeFile();
    this.postFileClose();

    //
    // Get next index and store in index file for the next time the program is run.
    //
    index = this.getNextIndex();
    this.updateIndexFile();

    //
    //	Open new file
    //
		String nextLogFilename = this.constructLogFilename();
		File file = new File(nextLogFilename);
		if (file.exists()) {
			if (!file.delete()) {
				System.out.println("Could not delete " + file.getName());
			}
		}
		
    try {
      //
      //   This will also close the file. This is OK since multiple
      //   close operations are safe.
      //
      super.setFile(nextLogFilename, true, this.bufferedIO, this.bufferSize);
      this.logHeader();
    } catch(IOException e) {
      LogLog.error("setFile("+fileName+", true) call failed.", e);
    }
  }
	
	public void logHeader() {
		if ( null != qw ) {
			final SplkLogHeader header = SplkLogHeader.getInstance();
			final List<String> lines = header.getHeaderLines();
			for (String line : lines) {
				qw.write(line);
				qw.write(Layout.LINE_SEP);
			}
		}
	}
	
	public void logConfigurationSettings() {
		if ( null != qw ) {
			final SplkLogHeader header = SplkLogHeader.getInstance();
			final List<String> lines = header.getLogConfigurationSettings(true);
			for (String line : lines) {
				qw.write(line);
				qw.write(Layout.LINE_SEP);
			}
		}
	}

  /** Any logic needed after we close a file.
   *
   */
  protected void postFileClose() {}
	
	/** Sets up helper information and settings in order to do logging.
	 * @param filename
	 */
	protected void setup(final String filename)
	{
		mainFilename = FileUtils.getFilenameWithoutExtension(filename);
		extension = FileUtils.getFileExtension(filename);
		indexFilename = this.constructIndexFilename();
		index = this.getIndexFromFile();
		this.updateIndexFile();
	}

	/** Constructs the filename used for the index file.
	 * @return
	 */
	protected String constructIndexFilename() {
		if (extension.length() > 0 ) {
			return String.format("%s_%s%s", mainFilename, extension, INDEX_EXTENSION );
		} else {
			return mainFilename + INDEX_EXTENSION;
		}
	}	

	/** Retrieves the index from the external index file. 
	 * @return index to be used.
	 */
	protected int getIndexFromFile(){
		BufferedInputStream inputStream = null;
		try {
			final Properties properties = new Properties();
			inputStream = new BufferedInputStream(new FileInputStream(indexFilename));
			properties.load(inputStream);

			final String value = properties.getProperty(INDEX_KEY);
			if (null != value) {
				inputStream.close();
				return Integer.parseInt(value);
			}
		}
		catch (FileNotFoundException fnf) {
			LogLog.debug("getIndexFromFile(" + indexFilename + ") call failed.", fnf);
		}
		catch (IOException ioe) {
			LogLog.error("getIndexFromFile(" + indexFilename + ") call failed.", ioe);
		}
		catch (SecurityException se) {
			LogLog.error("getIndexFromFile(" + indexFilename + ") call failed.", se);
		}
		catch (NumberFormatException nfe) {
			LogLog.error("getIndexFromFile(" + indexFilename + ") call failed.", nfe);
		}

		try {
			if (null != inputStream) {
				inputStream.close();
			}
		} catch (IOException ex) {}

		return 1;
	}

	/** Updates the index file to record the last index used. 
	 */
	protected void updateIndexFile()
	{
		OutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(indexFilename));
			String context =
				String.format(
					"%s%s%s=%d%s",
					INDEX_FILE_HEADER,
					Layout.LINE_SEP,
					INDEX_KEY,
					index,
					Layout.LINE_SEP);
			outStream.write(context.getBytes());
			outStream.flush();
		}
		catch (FileNotFoundException fnf) {
			LogLog.error("updateIndexFile(" + indexFilename + ") call failed.", fnf);
		}
		catch (SecurityException se) {
			LogLog.error("updateIndexFile(" + indexFilename + ") call failed.", se);
		}
		catch (IOException ioe) {
			LogLog.error("updateIndexFile(" + indexFilename + ") call failed.", ioe);
		}
		try {
			if (null != outStream) {
				outStream.close();
			}
		} catch (IOException ex) {}
	}
	
	/**
	 * Get the next index rolling over when necessary.
	 * @return the next number to be used and rolls over at getMaxBackupIndex();
	 */
	protected int getNextIndex() {
		int nextIndex = index + 1;
		if (nextIndex > this.getMaxBackupIndex()) {
			nextIndex = 1;
		}
		return nextIndex;
	}

	/** Constructs the filename for the current index.
	 * @return Combination of filename and index.
	 */
	protected String constructLogFilename() {
		return constructLogFilename(index);
	}

	/** Constructs the filename for the given index.
	 * @param index - the index to be used.
	 * @return Combination of filename and index.
	 */
	protected String constructLogFilename(final int index) {
		return String.format( "%s%04d.%s", mainFilename, index, extension );
	}

}
