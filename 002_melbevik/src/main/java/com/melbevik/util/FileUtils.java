package com.melbevik.util;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.system.MelbevikSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * File Utility class. Provides methods for working with files and directories. This class cannot be instantiated.
 */
public final class FileUtils
{
    /**
     * Directory separator.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * New line char.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Read buffer size.
     */
    public static final int READ_BUFFER_SIZE = 10000; // 10k

    /**
     * Fixed line terminators, unlike NEW_LINE, which follows the platform the JVM runs on.
     */
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String CRLF = "\r\n";

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(FileUtils.class);

    /**
     * Private constructor, prevents direct instantiation.
     */
    private FileUtils()
    {
    }

    /**
     * Returns the number of bytes in an input stream.
     * 
     * @param inStream A valid input stream.
     * 
     * @return the number of bytes in an input stream.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public long getStreamSize(InputStream inStream) throws SplkIllegalArgumentException, SplkAccessException
    {
        // A null stream is rejected before any read, so no bytes are consumed.
        ExceptionUtils.isNull(inStream, "Input stream");

        try
        {
            long cnt;
            long size = 0;
            byte[] buffer = new byte[READ_BUFFER_SIZE];

            // The stream is read to its end and left there, so it cannot be read again afterwards.
            // Example: 25,000 bytes are read as 10,000, 10,000 and 5,000, then -1, giving 25,000.
            do
            {
                cnt = inStream.read(buffer, 0, READ_BUFFER_SIZE);
                // read returns -1 at end of stream, and -1 must not be added to the total.
                size += (cnt > 0 ? cnt : 0);
            }
            while (cnt > 0);

            return size;
        }
        catch (IOException e)
        {
            SplkAccessException splkException = new SplkAccessException("Reading/writing file error.", e);
            splkException.logWarn();
            throw splkException;
        }
    }

    /**
     * Returns the contents of an input stream.
     * 
     * @param inStream A valid input stream.
     * 
     * @return the contents of the input stream; an empty buffer if the stream has no content.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public ByteBuffer getStreamContent(InputStream inStream) throws SplkIllegalArgumentException, SplkAccessException
    {
        ExceptionUtils.isNull(inStream, "Input stream");

        try
        {
            int cnt;
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            List<ByteBuffer> list = new ArrayList<ByteBuffer>();

            do
            {
                cnt = inStream.read(buffer, 0, READ_BUFFER_SIZE);
                if (cnt > 0)
                {
                    // The buffer is overwritten on the next pass, so each chunk is passed with its
                    // own count to keep only the bytes read this time.
                    list.add(BufferUtils.createByteBuffer(buffer, cnt));
                }
            }
            while (cnt > 0);

            ByteBuffer content = BufferUtils.consolidateList(list);
            // An empty stream can give no content at all, so callers always get a buffer and never
            // null.
            return null == content ? ByteBuffer.allocate(0) : content;
        }
        catch (IOException e)
        {
            SplkAccessException splkException = new SplkAccessException("Reading/writing file error.", e);
            splkException.logWarn();
            throw splkException;
        }
    }

    /**
     * Writes the contents of a buffer to an output stream and flushes it. If the write was not successful processing
     * stops and a {@link SplkAccessException} is thrown.
     * 
     * @param outStream A valid output stream.
     * @param buffer A valid buffer, the buffer must not be {@code null}.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public void writeStream(OutputStream outStream, byte[] buffer)
        throws SplkIllegalArgumentException, SplkAccessException
    {
        ExceptionUtils.isNull(outStream, "Output stream");
        ExceptionUtils.isNull(buffer, "Buffer");

        try
        {
            // The stream is not closed here and stays owned by the caller. The flush sends
            // buffered bytes through, for example from the BufferedOutputStream made by
            // getFileOutputStream.
            outStream.write(buffer);
            outStream.flush();
        }
        catch (IOException e)
        {
            SplkAccessException splkException = new SplkAccessException("Writing stream error.", e);
            splkException.logWarn();
            throw splkException;
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException = new SplkAccessException("No access to output", se);
            splkException.logWarn();
            throw splkException;
        }
    }

    /**
     * Opens a file and returns a buffered input stream.
     * 
     * @param fileName The name of the file to open. If the file is not found processing stops and a
     * {@link SplkObjectNotFoundException} is thrown.
     * 
     * @return a buffered input stream.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public InputStream getFileInputStream(final String fileName)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException
    {
        ExceptionUtils.isNullOrEmpty(fileName, "File name");

        InputStream inStream = null;
        try
        {
            // FileInputStream throws FileNotFoundException when the path is missing, is a
            // directory or cannot be opened. All of these are reported as
            // SplkObjectNotFoundException.
            final InputStream stream = new FileInputStream(fileName); // NOPMD NOCJ
            inStream = new BufferedInputStream(stream);
        }
        catch (FileNotFoundException e)
        {
            SplkObjectNotFoundException fnfe
                = new SplkObjectNotFoundException(String.format("%s file was not found.", fileName), e);
            fnfe.logWarn();
            closeInputStream(inStream);         // be sure stream is closed
            throw fnfe;
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("No access to file %s.", fileName), se);
            splkException.logWarn();
            if (null != inStream)
            {
                closeInputStream(inStream);     // be sure stream is closed
            }
            throw splkException;
        }
        // The caller owns the returned stream and must close it, for example with
        // closeInputStream.
        return inStream;
    }

    /**
     * Opens a file and returns a buffered output stream.
     * 
     * @param fileName The name of the file to open. If the file is not found processing stops and a
     * {@link SplkObjectNotFoundException} is thrown.
     * 
     * @return a buffered output stream.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found.
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static OutputStream getFileOutputStream(final String fileName)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException
    {
        ExceptionUtils.isNullOrEmpty(fileName, "File name");

        OutputStream outStream = null;
        try
        {
            // FileOutputStream creates the file or truncates an existing one. A missing parent
            // directory, or a path that is a directory, is reported as not found.
            final OutputStream stream = new FileOutputStream(fileName); // NOPMD NOCJ
            outStream = new BufferedOutputStream(stream);
        }
        catch (FileNotFoundException e)
        {
            SplkObjectNotFoundException fnfe
                = new SplkObjectNotFoundException(String.format("%s file was not found.", fileName), e);
            fnfe.logWarn();
            closeOutputStream(outStream);       // be sure stream is closed
            throw fnfe;
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("No access to file %s.", fileName), se);
            splkException.logWarn();
            if (null != outStream)
            {
                closeOutputStream(outStream);   // be sure stream is closed
            }
            throw splkException;
        }
        
        // The caller owns the returned stream. Closing it writes out any bytes still held in the
        // buffer.
        return outStream;
    }

    /**
     * Returns the size of a file. If the parameter {@code filename} is a directory zero is returned.
     * 
     * @param filename A valid file name.
     * 
     * @return a long containing the size of the file.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public long getFileSize(final String filename) throws SplkIllegalArgumentException, SplkAccessException
    {
        ExceptionUtils.isNullOrEmpty(filename, "File name");

        long size = 0;
        try
        {
            File file = new File(filename);
            // File.length returns 0 for a missing file, so a missing file, a directory and an
            // empty file all give 0.
            if (!file.isDirectory())
            {
                size = file.length();
            }
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("No access to file %s.", filename), se);
            splkException.logWarn();
            throw splkException;
        }
        return size;
    }

    /**
     * Returns the contents of a file.
     * 
     * @param filename A valid file name.
     * 
     * @return the contents of a file.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public ByteBuffer getFileContent(final String filename)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException
    {
        // The stream is opened outside the try, so if opening fails there is nothing for the
        // finally block to close.
        InputStream inStream = getFileInputStream(filename);
        try
        {
            return getStreamContent(inStream);
        }
        finally
        {
            // A close failure here throws SplkAccessException even after a successful read. It
            // also replaces any exception raised by the read.
            closeInputStream(inStream);
        }
    }

    /**
     * Returns the extension name of a file. For example name.bat results in "bat" being returned.
     *
     * @param file A File to be evaluated.
     *
     * @return Returns the extension of a file or a empty string if the file is {@code null} or no file extension is
     * found.
     */
    public static String getFileExtension(File file)
    {
        if (null == file)
        {
            return "";
        }

        String s = file.getName();

        if ((null == s) || (0 == s.length()))
        {
            return "";
        }

        // Only the text after the last dot is returned: "archive.tar.gz" gives "gz", "name." gives
        // "" and ".profile" gives "profile".
        final int i = s.lastIndexOf('.');

        if (-1 == i)
        {
            return "";
        }

        return s.substring(i + 1);
    }

    /**
     * Returns the extension name of a file. For example name.bat results in "bat" being returned.
     *
     * @param filename Name of a file as a String.
     *
     * @return Returns the extension of a file or a empty string if the name is {@code null} or no file extension is
     * found.
     */
    public static String getFileExtension(String filename)
    {
        if (null == filename)
        {
            return "";
        }
        // split drops trailing empty parts, so "name." gives ["name"] and returns "". "a.b.c"
        // gives "c", ".profile" gives "profile" and "" gives "".
        final String[] split = filename.split("\\.");
        if (split.length > 1)
        {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * Returns the filename without the extension. For example name.bat results in "name" being returned.
     *
     * @param filename Name of a file as a String.
     *
     * @return Returns the filename without the the file extension; an empty string if the name is {@code null}.
     */
    public static String getFilenameWithoutExtension(String filename)
    {
        if (null == filename)
        {
            return "";
        }
        final String[] split = filename.split("\\.");
        // No dot, or only trailing dots, leaves the name unchanged: "name" stays "name" and
        // "name." stays "name.".
        if (1 == split.length)
        {
            return filename;
        }
        StringBuilder filenameBuffer = new StringBuilder();
        // All pieces but the last are joined again with dots: "a.b.c" gives "a.b" and ".profile"
        // gives "".
        for (int index = 0, size = split.length - 1; index < size; index++)
        {
            if (0 == index)
            {
                filenameBuffer.append(split[index]);
            }
            else
            {
                filenameBuffer.append(".").append(split[index]);
            }
        }
        return filenameBuffer.toString();
    }

    /**
     * Determines if a file exists or not.
     * 
     * @param filename A valid file name.
     * 
     * @return {@code true} if a file exists; otherwise {@code false}.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public boolean isFileExist(final String filename) throws SplkIllegalArgumentException, SplkAccessException
    {
        ExceptionUtils.isNullOrEmpty(filename, "File name");

        boolean result = false;
        try
        {
            File file = new File(filename);
            result = file.exists();
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("No access to file %s.", filename), se);
            splkException.logWarn();
            throw splkException;
        }
        return result;
    }

    /**
     * Writes a buffer to a file. Opens an output stream to a file and write a buffer to the file. Processing will
     * terminate if the operation fails.
     * 
     * @param fileName A valid file name.
     * @param buffer A valid buffer; the buffer may not be {@code null}.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found.
     * @throws SplkAccessException If an exception or error occurs.
     */
    static public void writeFile(final String fileName, byte[] buffer)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException
    {
        ExceptionUtils.isNullOrEmpty(fileName, "File name");
        ExceptionUtils.isNull(buffer, "Buffer");

        // Opening truncates or creates the file before the write. A failed write can therefore
        // leave the file empty or partly written.
        OutputStream outStream = getFileOutputStream(fileName);

        try
        {
            writeStream(outStream, buffer);
        }
        finally
        {
            // The stream is closed on both success and failure. A close failure replaces any
            // exception from the write.
            closeOutputStream(outStream);
        }
    }

    /**
     * Returns a list of files that match a regular expression.
     * 
     * @param directory Directory to search.
     * @param regex Regular expression file filter.
     * 
     * @return Returns a list of files that match a regular expression.
     * 
     * @throws SplkIllegalArgumentException If the parameters are {@code null} and or empty.
     */
    public static List<String> getFileList(String directory, String regex)
        throws SplkIllegalArgumentException
    {
        try
        {
            // Begin is logged before validation so that rejected arguments still produce a
            // matching callEnd in the finally block.
            log.callBegin("Begin. Directory <%s> filter <%s>.", directory, regex);
            ExceptionUtils.isNullOrEmpty(directory, "Directory name");
            ExceptionUtils.isNullOrEmpty(regex, "Regular expression");

            List<String> list = new ArrayList<String>();
            File file = new File(directory);
            // A path that does not exist gives an empty list, not an exception.
            if (file.exists())
            {
                if (file.isFile())
                {
                    // String.matches must match the whole name, not the path. "report.txt" matches
                    // ".*\\.txt" but not "txt".
                    if (file.getName().matches(regex))
                    {
                        log.trace("Adding file <%s>.", file);
                        list.add(file.getAbsolutePath());
                    }
                }
                else // it must be a directory
                {
                    // Directories are searched recursively but never added themselves. Only
                    // matching files appear, each as an absolute path.
                    File[] files = file.listFiles(); // NOPMD NOCJ
                    for (File item : null == files ? new File[0] : files)
                    {
                        list.addAll(getFileList(item.getAbsolutePath(), regex));
                    }
                }
            }

            return list;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Reads a file and returns a String that contains the contents of the file. If the file is not found, a
     * {@link SplkObjectNotFoundException} is thrown.
     * 
     * @param file A File name
     * 
     * @return String with file content.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found or could not be read.
     */
    public static String readData(String file) throws SplkIllegalArgumentException, SplkObjectNotFoundException
    {
        FileReader reader = null;

        try
        {
            log.callBegin("File <%s>.", file);
            ExceptionUtils.isNullOrEmpty(file, "File name");

            // FileReader decodes with the platform default charset.
            reader = new FileReader(file);

            StringBuffer value = new StringBuffer();
            final char[] buffer = new char[256];
            int length = 0;

            while ((length = reader.read(buffer)) > 0)
            {
                value.append(buffer, 0, length);
            }

            return value.toString();
        }
        catch (FileNotFoundException fnfe)
        {
            SplkObjectNotFoundException splkException
                = new SplkObjectNotFoundException(String.format("File <%s> could not be found.", file), fnfe);
            splkException.logWarn();
            throw splkException;
        }
        catch (IOException ioe)
        {
            SplkObjectNotFoundException splkException
                = new SplkObjectNotFoundException(String.format("Error reading file <%s>.", file), ioe);
            splkException.logWarn();
            throw splkException;
        }
        finally
        {
            // reader is still null when validation or opening failed.
            if (null != reader)
            {
                // A close failure throws from the finally block and replaces the returned text or
                // the earlier exception.
                closeFileReader(reader);
            }

            log.callEnd();
        }
    }

    /**
     * Creates a directory.
     * 
     * @param directory A directory name of one to be created.
     * 
     * @return {@code true} if the directory exists or was created; {@code false} the directory was not created by this
     * process.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static boolean createDirectory(String directory) throws SplkIllegalArgumentException, SplkAccessException
    {
        try
        {
            log.callBegin("Directory <%s>.", directory);
            ExceptionUtils.isNullOrEmpty(directory, "Directory");

            File aFile = new File(directory);
            // An existing directory returns true here because mkdirs returns false when the
            // directory already exists.
            if (aFile.isDirectory())
            {
                return true;
            }
            // mkdirs also creates missing parents. It returns false if creation fails or if a
            // plain file already has this name.
            return aFile.mkdirs();
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("Reading/writing directory <%s> error.", directory), se);
            splkException.logWarn();
            throw splkException;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Removes a directory tree. Removes all files and subdirectories in the tree.
     * 
     * @param aDirectory The directory to be removed.
     * 
     * @return {@code true} if the directory was removed or does not exist; {@code false} the directory was not removed
     * by this process.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     */
    public static boolean rmdirs(File aDirectory) throws SplkIllegalArgumentException
    {
        ExceptionUtils.isNull(aDirectory, "Directory");

        // A path that does not exist counts as removed.
        if (!aDirectory.exists())
        {
            return true;
        }

        // Contents are deleted depth-first because File.delete fails on a non-empty directory.
        File[] files = aDirectory.listFiles(); // NOPMD NOCJ
        for (File file : null == files ? new File[0] : files)
        {
            if (file.isDirectory())
            {
                // The nested result is ignored. Anything left below makes the final delete fail,
                // so false still reaches the top-level caller.
                rmdirs(file);
            }
            else
            {
                if (!file.delete())
                {
                    log.debug("Could not delete %s", file.getName());
                }
            }
        }
        return aDirectory.delete(); // remove parent directory and return results
    }

    /**
     * Touches a file. If the file exists nothing is changed. Else, the file and any missing parent directories are
     * created.
     * 
     * @param aFileName A name of a file.
     * 
     * @return {@code true} if the file exists or was created.
     * 
     * @throws SplkIllegalArgumentException If a limiting argument fails.
     * @throws SplkObjectNotFoundException If a file or object was not found.
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static boolean touch(String aFileName)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException
    {
        OutputStream outStream = null;
        try
        {
            log.callBegin("File <%s>.", aFileName);
            ExceptionUtils.isNullOrEmpty(aFileName, "File");

            File aFileObject = new File(aFileName);
            // An existing regular file is left as it is, and its timestamp is not updated. A path
            // naming a directory goes on to the create branch and fails when the file is opened.
            if (aFileObject.exists() && aFileObject.isFile())
            {
                return true;
            }
            else
            {
                File parent = aFileObject.getParentFile();
                // parent is null for a bare name, which is resolved against the working directory.
                if (null != parent && !parent.isDirectory())
                {
                    // A mkdirs failure is only logged. Opening the file below then fails with
                    // SplkObjectNotFoundException.
                    if (!parent.mkdirs())
                    {
                        log.debug("Could not delete %s", parent.getName());
                    }
                }

                // Opening the stream creates the empty file.
                outStream = getFileOutputStream(aFileName);
                closeOutputStream(outStream, true);
                // Set to null after a successful close so the finally block does not close the
                // stream a second time.
                outStream = null;
                return true;
            }
        }
        catch (SecurityException se)
        {
            SplkAccessException splkException
                = new SplkAccessException(String.format("Reading/writing file <%s> error.", aFileName), se);
            splkException.logWarn();
            throw splkException;
        }
        finally
        {
            if (null != outStream)
            {
                closeOutputStream(outStream);
            }

            log.callEnd();
        }
    }

    /**
     * Deletes all files in a list.
     * 
     * @param fileList A List of Files (may be a single file). Only existing regular files are deleted. Null pointers,
     * directories and missing files are ignored.
     */
    public static void deleteFiles(File... fileList)
    {
        if (null == fileList)
        {
            return;
        }

        for (int ii = 0; ii < fileList.length; ii++)
        {
            // Nulls, missing paths and directories are skipped. Delete failures are only logged,
            // so this method never throws.
            if ((fileList[ii] == null) || !fileList[ii].exists() || !fileList[ii].isFile())
            {
                continue;
            }

            if (!fileList[ii].delete())
            {
                log.debug("Could not delete %s", fileList[ii].getName());
            }
        }
    }

    /**
     * Deletes the files in a directory tree that match a regular expression.
     * 
     * @param directory Directory to search.
     * @param regex Regular expression file filter.
     * 
     * @throws SplkIllegalArgumentException If the parameters are {@code null} and or empty.
     */
    public static void deleteFilesInDirectory(String directory, String regex)
        throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Directory <%s> filter <%s>.", directory, regex);
            ExceptionUtils.isNullOrEmpty(directory, "Directory name");
            ExceptionUtils.isNullOrEmpty(regex, "Regular expression");

            // Same walk as getFileList: directories are searched and kept, and only files whose
            // name matches are deleted.
            File file = new File(directory);
            if (file.exists())
            {
                if (file.isFile())
                {
                    if (file.getName().matches(regex))
                    {
                        // A failed delete is logged only at trace level and does not stop the
                        // walk.
                        boolean result = file.delete();
                        log.trace("Delete file <%s>: %b.", file, result);
                    }
                }
                else // it must be a directory
                {
                    File[] files = file.listFiles(); // NOPMD NOCJ
                    for (File item : null == files ? new File[0] : files)
                    {
                        deleteFilesInDirectory(item.getAbsolutePath(), regex);
                    }
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns a named value stored in a file. Opens a named file and read the specified key value. If file access is
     * denied, the file is not found or the key value is not specified the defaultValue parameter is returned. If more
     * than one entry exists for a key value, the value stored with last entry is returned.
     * 
     * @param fileName A valid file name.
     * @param key A valid key identifier. The key is case sensitive.
     * @param defaultValue Returned value if desired key is not found.
     * 
     * @return a named string value stored in a file or {@code defaultValue} if the file or key is not found.
     */
    public static String getProperty(String fileName, String key, String defaultValue)
    {
        InputStream inputStream = null;
        try
        {
            log.callBegin("File <%s> key <%s> default <%s>.", fileName, key, defaultValue);

            Properties properties = new Properties();
            // A null or empty name throws SplkIllegalArgumentException here. The catch below turns
            // it into defaultValue.
            inputStream = getFileInputStream(fileName);
            // Properties.load reads ISO 8859-1. A later duplicate key overwrites an earlier one,
            // so the last entry wins.
            properties.load(inputStream);
            return properties.getProperty(key, defaultValue);
        }
        catch (SplkObjectNotFoundException ex)
        {
            log.SSFJ2005(fileName, ex);
            return defaultValue;
        }
        catch (SplkAccessException ex)
        {
            log.SSFJ2005(fileName, ex);
            return defaultValue;
        }
        catch (SplkIllegalArgumentException ex)
        {
            log.SSFJ2005(fileName, ex);
            return defaultValue;
        }
        catch (NullPointerException ex)
        {
            // if the key is null we'll throw this
            log.SSFJ2005(fileName, ex);
            return defaultValue;
        }
        catch (IOException ex)
        {
            log.SSFJ2005(fileName, ex);
            return defaultValue;
        }
        finally
        {
            if (null != inputStream)
            {
                // Close errors are swallowed so they cannot replace the returned value.
                closeInputStreamNoException(inputStream);
            }

            log.callEnd();
        }
    }

    /**
     * Returns the current working directory.
     * 
     * @return the current working directory. If the directory cannot be located an empty string is returned.
     */
    public static String getUserCurrentPath()
    {
        try
        {
            // A SecurityException from getProperty is caught below and gives "".
            return System.getProperty("user.dir");
        }
        catch (Exception ex)
        {

        }

        return "";
    }

    /**
     * Returns the current user's root directory.
     * 
     * @return the current user's root directory. If the directory cannot be located an empty string is returned.
     */
    public static String getUserRootPath()
    {
        try
        {
            return System.getProperty("user.home");
        }
        catch (Exception ex)
        {

        }

        return "";
    }

    /**
     * Returns the system's root directory.
     * 
     * @return the system's root directory (i.e. the current drive or Linux '/'). If the directory cannot be located an
     * empty string is returned.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION", justification = "legacy code. getCanonicalPath throws IOException which is derived from Exception.")
    public static String getSystemRootPath()
    {
        try
        {
            if (MelbevikSystem.isLinux())
            {
                return "/";
            }

            // The canonical path resolves relative parts before the prefix is taken.
            String dir = new File(System.getProperty("user.dir")).getCanonicalPath();

            // Paths shorter than three characters give "".
            if (dir.length() < 3)
            {
                return "";
            }

            // The first two characters are the root prefix: "C:\work" gives "C:".
            return dir.substring(0, 2);
        }
        catch (Exception ex)
        {

        }

        // Any failure, including an IOException from getCanonicalPath, gives "".
        return "";
    }

    /**
     * Closes an input stream, ignoring any error.
     * 
     * @param inStream An input stream to be closed.
     * 
     */
    public static void closeInputStreamNoException(InputStream inStream)
    {
        try
        {
            // For finally blocks where a close failure must not replace the result or the
            // exception already in flight.
            closeInputStream(inStream);
        }
        catch (SplkAccessException ex)
        {
            // We don't care about this exception.
        }
    }

    /**
     * Closes an input stream.
     * 
     * @param inStream An input stream to be closed. If {@code null} no operation is performed. If a
     * {@link SplkAccessException} is thrown processing will terminate.
     * 
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static void closeInputStream(InputStream inStream) throws SplkAccessException
    {
        if (null != inStream)
        {
            try
            {
                inStream.close();
            }
            catch (IOException e)
            {
                SplkAccessException splkException = new SplkAccessException("Close input stream error.", e);
                splkException.logWarn();
                throw splkException;
            }
        }
    }

    /**
     * Closes an output stream.
     * 
     * @param outStream An output stream to be closed. If {@code null} no operation is performed. If a
     * {@link SplkAccessException} is thrown processing will terminate.
     * 
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static void closeOutputStream(OutputStream outStream) throws SplkAccessException
    {
        closeOutputStream(outStream, false);
    }

    /**
     * Closes an output stream.
     * 
     * @param outStream An output stream to be closed. If {@code null} no operation is performed. If a
     * {@link SplkAccessException} is thrown processing will terminate.
     * @param flush {@code true} calls {@link OutputStream#flush()} before closing the output stream.
     * 
     * @throws SplkAccessException If an exception or error occurs.
     */
    public static void closeOutputStream(OutputStream outStream, boolean flush) throws SplkAccessException
    {
        if (null != outStream)
        {
            try
            {
                if (flush)
                {
                    // If flush throws, close is not reached and the stream stays open. Both
                    // failures become SplkAccessException.
                    outStream.flush();
                }
                outStream.close();
            }
            catch (IOException e)
            {
                SplkAccessException splkException = new SplkAccessException("Close output stream error.", e);
                splkException.logWarn();
                throw splkException;
            }
        }
    }

    /**
     * Closes a file reader.
     * 
     * @param fileReader The file reader to be closed.
     * 
     * @throws SplkObjectNotFoundException If an exception or error occurs.
     */
    public static void closeFileReader(final FileReader fileReader) throws SplkObjectNotFoundException
    {
        if (null != fileReader)
        {
            try
            {
                fileReader.close();
            }
            catch (IOException ioe)
            {
                // Close errors use SplkObjectNotFoundException so readData can declare a single
                // exception type for them.
                SplkObjectNotFoundException splkException
                    = new SplkObjectNotFoundException("Close reader error.", ioe);
                splkException.logWarn();
                throw splkException;
            }
        }
    }

} // end of class FileUtils
