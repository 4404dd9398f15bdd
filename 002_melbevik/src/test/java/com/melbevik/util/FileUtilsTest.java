package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.system.MelbevikSystem;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case for FileUtils. Most tests work on fixtures under the test input directory:
 * EmptyFile.txt, HelloWorld.txt holding "Hello World", the directory isdir, the tree dir1,
 * TestFile.properties and a binary .ico file. Several tests create and delete scratch files there.
 */
public class FileUtilsTest
        extends TestCase {

    static {
        // Runs once when the class is loaded, before suite() or any test method executes.
        SetupTestEnvironment.setup();
    }

    /**
     * TestSuite(Class) collects every public void method whose name starts with "test" by
     * reflection.
     */
    public static Test suite() {
        TestSuite targetSuite = new TestSuite(FileUtilsTest.class);

        return targetSuite;
    }

    /**
     * Runs the test cases in this class.
     *
     * @param args
     * The command line arguments
     */
    public static void main(String[] args) {
        TestRunner.run(FileUtilsTest.class);
        suite();
    }

    /**
     * Constructor.
     *
     * @param name
     */
    public FileUtilsTest(String name) {
        // TestSuite instantiates one object per test method and passes the method name here;
        // TestCase uses that name to choose the method to run.
        super(name);
    }

    /**
     * Test getStreamSize(NULL).
     *
     * @throws Exception
     */
    public void testGetStreamSizeNull() throws Exception {
        try {
            // A null stream is an argument error, SplkIllegalArgumentException, kept distinct from
            // the SplkAccessException raised for a closed stream.
            FileUtils.getStreamSize(null);
            fail("FileUtils.getStreamSize(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test getStreamSize(Empty File).
     *
     * @throws Exception
     */
    public void testGetStreamSizeEmptyFile() throws Exception {
        InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "EmptyFile.txt").getCanonicalPath());
        assertEquals(0L, FileUtils.getStreamSize(stream));
        stream.close();
    }

    /**
     * Test getStreamSize(Not Empty File).
     *
     * @throws Exception
     */
    public void testGetStreamSizeNotEmptyFile() throws Exception {
        InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath());
        // 11 is the byte count of "Hello World", the text HelloWorld.txt is checked to hold in the
        // content tests below.
        assertEquals(11L, FileUtils.getStreamSize(stream));
        stream.close();
    }

    /**
     * Test getStreamSize(Closed Stream).
     *
     * @throws Exception
     */
    public void testGetStreamSizeClosedStream() throws Exception {
        try {
            InputStream stream = FileUtils.getFileInputStream(new File(
                    SetupTestEnvironment.getTestInputFilesDirectory(),
                    "EmptyFile.txt").getCanonicalPath());
            stream.close();
            // Measuring a stream that was closed first must raise SplkAccessException.
            FileUtils.getStreamSize(stream);
            fail("FileUtils.getStreamSize(closed stream) did not throw SplkAccessException");
        } catch (SplkAccessException e) {
            // Exception was expected.
        }

    }

    // **************************************************************************
    // Test getStreamContent
    // **************************************************************************

    /**
     * Test getStreamContent(NULL).
     *
     * @throws Exception
     */
    public void testGetStreamContentNull() throws Exception {
        try {
            FileUtils.getStreamContent(null);
            fail("FileUtils.getStreamContent(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test getStreamContent(Empty File).
     *
     * @throws Exception
     */
    public void testGetStreamContentEmptyFile() throws Exception {
        InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "EmptyFile.txt").getCanonicalPath());
        ByteBuffer buffer = FileUtils.getStreamContent(stream);
        assertNotNull(buffer);
        // The array is sized by capacity() and filled by get(dst), which throws
        // BufferUnderflowException when fewer bytes remain. The returned buffer must therefore sit
        // at position 0 with its limit at capacity. For EmptyFile.txt the capacity is 0 and dst is
        // empty.
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        // new String(dst) decodes with the platform default charset. These fixtures are plain
        // ASCII, so each byte becomes one character.
        assertEquals("", new String(dst));
    }

    /**
     * Test getStreamContent(Not Empty File).
     *
     * @throws Exception
     */
    public void testGetStreamContentNotEmptyFile() throws Exception {
        InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath());
        ByteBuffer buffer = FileUtils.getStreamContent(stream);
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        assertEquals("Hello World", new String(dst));
    }

    /**
     * Closed Stream.
     *
     * @throws Exception
     */
    public void testGetStreamContentClosedStream() throws Exception {
        InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath());
        stream.close();
        try {
            // Reading a closed stream must raise SplkAccessException, the same as measuring one.
            FileUtils.getStreamContent(stream);
            fail("FileUtils.getStreamContent(closed stream) did not throw SplkAccessException");
        } catch (SplkAccessException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test writeStream
    // **************************************************************************

    /**
     * Test with null stream and valid buffer.
     *
     * @throws Exception
     */
    public void testWriteStreamNullStreamValidBuffer() throws Exception {
        try {
            byte[] buffer = new byte[0];
            // A zero-length buffer is valid elsewhere, so only the null stream can trigger the
            // exception here.
            FileUtils.writeStream(null, buffer);
            fail("FileUtils.writeStream(null, valid buffer) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with valid stream and null buffer.
     *
     * @throws Exception
     */
    public void testWriteStreamValidStreamNullBuffer() throws Exception {
        OutputStream stream = FileUtils.getFileOutputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "tmpOut.txt").getCanonicalPath());

        try {
            // A null buffer is rejected even with a usable stream; the stream is closed in the
            // catch.
            FileUtils.writeStream(stream, null);
            fail("FileUtils.writeStream(valid stream, null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
            stream.close();
        }
    }

    /**
     * Test with valid stream and 0 size buffer.
     *
     * @throws Exception
     */
    public void testWriteStreamValidStream0SizeBuffer() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "tmpOut.txt");
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        byte[] in = new byte[0];
        // A zero-length write is accepted and leaves the file empty. tmpOut.txt is shared with
        // other tests, so the "" check relies on opening the output stream replacing earlier
        // content.
        FileUtils.writeStream(stream, in);
        stream.close();

        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        assertEquals("", new String(dst));
    }

    /**
     * Test with valid stream and 1 size buffer.
     *
     * @throws Exception
     */
    public void testWriteStreamValidStream1SizeBuffer() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "tmpOut.txt");
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        byte[] in = new byte[1];
        in[0] = 'a';
        FileUtils.writeStream(stream, in);
        stream.close();

        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        assertEquals("a", new String(dst));
    }

    /**
     * Test with closed stream and valid buffer.
     *
     * @throws Exception
     */
    public void testWriteStreamClosedStreamValidBuffer() throws Exception {
        OutputStream stream = FileUtils.getFileOutputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "tmpOut.txt").getCanonicalPath());

        stream.close();

        try {
            byte[] in = new byte[1];
            in[0] = 'a';
            // Writing to a closed output stream must raise SplkAccessException.
            FileUtils.writeStream(stream, in);
            fail("FileUtils.writeStream(closed stream, valid buffer) did not throw SplkAccessException");
        } catch (SplkAccessException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test getFileInputStream
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testGetFileInputStreamNull() throws Exception {
        try {
            FileUtils.getFileInputStream(null);
            fail("FileUtils.getFileInputStream(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testGetFileInputStreamEmptyString() throws Exception {
        try {
            // An empty name is an argument error like null, not a not-found case.
            FileUtils.getFileInputStream("");
            fail("FileUtils.getFileInputStream(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with string filename that is not there.
     *
     * @throws Exception
     */
    public void testGetFileInputStreamNotFoundFilename() throws Exception {
        try {
            // The relative name relies on no file of that name existing where it is resolved.
            FileUtils.getFileInputStream("notfound.txt");
            fail("FileUtils.getFileInputStream(not found file) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFileInputStreamExistingFilename() throws Exception {
        try {
            InputStream stream = FileUtils.getFileInputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "HelloWorld.txt").getCanonicalPath());
            assertNotNull(stream);
            stream.close();
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.getFileInputStream(existing file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Fail on Directory.
     *
     * @throws Exception
     */
    public void testGetFileInputStreamExistingDir() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

            // A directory is reported as SplkObjectNotFoundException, the same as a missing file.
            FileUtils.getFileInputStream(file.getCanonicalPath());
            fail("FileUtils.getFileInputStream(existing dir) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test getFileOutputStream
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testGetFileOutputStreamNull() throws Exception {
        try {
            FileUtils.getFileOutputStream(null);
            fail("FileUtils.getFileOutputStream(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testGetFileOutputStreamEmptyString() throws Exception {
        try {
            FileUtils.getFileOutputStream("");
            fail("FileUtils.getFileOutputStream(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with string filename that is not there AND can be created.
     *
     * @throws Exception
     */
    public void testGetFileOutputStreamNotExistCanCreateFilename() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "notexist.txt");
            // The file is deleted first, so the call must create it rather than open an existing
            // one.
            if (file.exists())
                file.delete();

            OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());

            assertNotNull(stream);
            stream.close();
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.getFileOutputStream(not exist can create file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Test with a name that cannot be created as a file (a directory).
     *
     * @throws Exception
     */
    public void testGetFileOutputStreamNotExistCannotCreateFilename() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

            // A directory cannot be opened for writing and is reported as
            // SplkObjectNotFoundException.
            FileUtils.getFileOutputStream(file.getCanonicalPath());
            fail("FileUtils.getFileOutputStream(not exist cannot create file) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFileOutputStreamExistingFilename() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "OutputFile.txt");
            if (file.exists())
                file.delete();

            OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());

            assertNotNull(stream);

            stream.close();

            // This second open targets the file the first call just created, so it exercises the
            // existing-file path.
            stream = FileUtils.getFileOutputStream(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "OutputFile.txt").getCanonicalPath());

            assertNotNull(stream);

            stream.close();
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.getFileOutputStream(existing file) throw SplkObjectNotFoundException");
        }
    }

    // **************************************************************************
    // Test getFileSize
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testgetFileSizeNull() throws Exception {
        try {
            FileUtils.getFileSize(null);
            fail("FileUtils.getFileSize(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testGetFileSizeEmptyString() throws Exception {
        try {
            FileUtils.getFileSize("");
            fail("FileUtils.getFileSize(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with string filename that is not there.
     *
     * @throws Exception
     */
    public void testGetFileSizeNotFoundFilename() throws Exception {
        // A missing file reports size 0 instead of throwing, unlike getFileContent and readData. A
        // 0 result therefore cannot tell a missing file from an empty one.
        assertEquals(0L, FileUtils.getFileSize("notfound.txt"));
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFileSizeExistingFilename() throws Exception {
        assertEquals(11L, FileUtils.getFileSize(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath()));
    }

    /**
     * Test with directory.
     *
     * @throws Exception
     */
    public void testGetFileSizeExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

        // A directory also reports 0, the same as a missing or empty file.
        assertEquals(0L, FileUtils.getFileSize(file.getCanonicalPath()));
    }

    // **************************************************************************
    // Test getFileContent
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testGetFileContentNull() throws Exception {
        try {
            FileUtils.getFileContent(null);
            fail("FileUtils.getFileContent(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testGetFileContentEmptyString() throws Exception {
        try {
            FileUtils.getFileContent("");
            fail("FileUtils.getFileContent(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with file that is not there.
     *
     * @throws Exception
     */
    public void testGetFileContentNotFoundFilename() throws Exception {
        try {
            // A missing file throws here, unlike getFileSize, which returns 0.
            FileUtils.getFileContent("notfound.txt");
            fail("FileUtils.getFileContent(not found file) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with file existing and empty.
     *
     * @throws Exception
     */
    public void testGetFileContentExistingEmptyFilename() throws Exception {
        try {
            ByteBuffer buffer = FileUtils.getFileContent(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "EmptyFile.txt").getCanonicalPath());
            assertNotNull(buffer);
            byte[] dst = new byte[buffer.capacity()];
            buffer.get(dst);
            assertEquals("", new String(dst));
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.getFileContent(existing empty file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Test with file that exists.
     *
     * @throws Exception
     */
    public void testGetFileContentExistingNotEmptyFilename() throws Exception {
        try {
            ByteBuffer buffer = FileUtils.getFileContent(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "HelloWorld.txt").getCanonicalPath());
            assertNotNull(buffer);
            byte[] dst = new byte[buffer.capacity()];
            buffer.get(dst);
            assertEquals("Hello World", new String(dst));
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.getFileContent(existing not empty file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Fail on Directory.
     *
     * @throws Exception
     */
    public void testGetFileContentExistingDir() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

            // A directory has no content to read and is reported as not found.
            FileUtils.getFileContent(file.getCanonicalPath());
            fail("FileUtils.getFileContent(existing dir) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test getFileExtension
    // **************************************************************************

    /**
     * Test with NULL.
     *
     * @throws Exception
     */
    public void testgetFileExtensionNull() throws Exception {
        File nullFile = null;
        // The typed local selects the getFileExtension(File) overload; a bare null literal would
        // be ambiguous between the File and String versions. A null File yields "" rather than an
        // exception.
        assertEquals("", FileUtils.getFileExtension(nullFile));
    }

    /**
     * Test with no extension.
     *
     * @throws Exception
     */
    public void testGetFileExtensionNoExtFile() throws Exception {
        assertEquals("", FileUtils.getFileExtension(new File("NoExt")));
    }

    /**
     * Test with file that isn't there.
     *
     * @throws Exception
     */
    public void testGetFileExtensionNotExistFile() throws Exception {
        // The extension comes from the name alone; the file need not exist.
        assertEquals("txt", FileUtils.getFileExtension(new File("notfound.txt")));
    }

    /**
     * Test with filename that has two extensions.
     *
     * @throws Exception
     */
    public void testGetFileExtension2ExtFile() throws Exception {
        // Only the text after the last dot counts as the extension.
        assertEquals("abc", FileUtils.getFileExtension(new File("twoExt.txt.abc")));
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFileExtensionExistingFile() throws Exception {
        assertEquals("txt", FileUtils.getFileExtension(new File(
                SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld.txt")));
    }

    /**
     * Test with directory - no extension.
     *
     * @throws Exception
     */
    public void testGetFileExtensionExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");
        // isdir has no dot, so the extension is empty.
        assertEquals("", FileUtils.getFileExtension(file));
    }

    // **************************************************************************
    // Test getFileExtension
    // **************************************************************************

    /**
     * Test with NULL.
     *
     * @throws Exception
     */
    public void testgetFileExtensionStringNull() throws Exception {
        // Same device for the String overload; a null name also yields "".
        String nullFile = null;
        assertEquals("", FileUtils.getFileExtension(nullFile));
    }

    /**
     * Test with empty string.
     *
     * @throws Exception
     */
    public void testgetFileExtensionStringEmpty() throws Exception {
        assertEquals("", FileUtils.getFileExtension(""));
    }

    /**
     * Test with no extension.
     *
     * @throws Exception
     */
    public void testGetFileExtensionStringNoExtFile() throws Exception {
        assertEquals("", FileUtils.getFileExtension("NoExt"));
    }

    /**
     * Test with file that isn't there.
     *
     * @throws Exception
     */
    public void testGetFileExtensionStringNotExistFile() throws Exception {
        assertEquals("txt", FileUtils.getFileExtension("notfound.txt"));
    }

    /**
     * Test with filename that has two extensions.
     *
     * @throws Exception
     */
    public void testGetFileExtensionString2ExtFile() throws Exception {
        assertEquals("abc", FileUtils.getFileExtension("twoExt.txt.abc"));
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFileExtensionStringExistingFile() throws Exception {
        assertEquals("txt", FileUtils.getFileExtension(new File(
                SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld.txt").getCanonicalPath()));
    }

    /**
     * Test with directory - no extension.
     *
     * @throws Exception
     */
    public void testGetFileExtensionStringExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");
        assertEquals("", FileUtils.getFileExtension(file.getCanonicalPath()));
    }

    // **************************************************************************
    // Test getFilenameWithoutExtension
    // **************************************************************************

    /**
     * Test with NULL.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionNull() throws Exception {
        String nullFile = null;
        assertEquals("", FileUtils.getFilenameWithoutExtension(nullFile));
    }

    /**
     * Test with empty string.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionEmptyString() throws Exception {
        assertEquals("", FileUtils.getFilenameWithoutExtension(""));
    }

    /**
     * Test with no extension - should be unaltered.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionNoExtFile() throws Exception {
        assertEquals("NoExt", FileUtils.getFilenameWithoutExtension("NoExt"));
    }

    /**
     * Test with file that isn't there.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionNotExistFile() throws Exception {
        // The trailing ".txt" is removed, leaving "notfound".
        assertEquals("notfound", FileUtils.getFilenameWithoutExtension("notfound.txt"));
    }

    /**
     * Test with filename that has two extensions.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtension2ExtFile() throws Exception {
        // Only the last extension is stripped; "twoExt.txt" keeps its inner dot.
        assertEquals("twoExt.txt", FileUtils.getFilenameWithoutExtension("twoExt.txt.abc"));
    }

    /**
     * Test with string filename that exists.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionExistingFile() throws Exception {
        // The directory part of the path is kept; only ".txt" is dropped from the end of the
        // canonical path.
        assertEquals(new File(SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld").getCanonicalPath(),
                FileUtils.getFilenameWithoutExtension(new File(
                        SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld.txt").getCanonicalPath()));
    }

    /**
     * Test with directory - should be unaltered.
     *
     * @throws Exception
     */
    public void testGetFilenameWithoutExtensionExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");
        // A path without an extension comes back unchanged.
        assertEquals(file.getCanonicalPath(), FileUtils.getFilenameWithoutExtension(file.getCanonicalPath()));
    }

    // **************************************************************************
    // Test isFileExist
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testIsFileExistNull() throws Exception {
        try {
            FileUtils.isFileExist(null);
            fail("FileUtils.isFileExist(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testIsFileExistEmptyString() throws Exception {
        try {
            FileUtils.isFileExist("");
            fail("FileUtils.isFileExist(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with filename that is not there.
     *
     * @throws Exception
     */
    public void testIsFileExistNotFoundFilename() throws Exception {
        // A missing file gives false rather than an exception; only null or empty names throw.
        assertFalse(FileUtils.isFileExist("notfound.txt"));
    }

    /**
     * Test with file that exists.
     *
     * @throws Exception
     */
    public void testIsFileExistExistingFilename() throws Exception {
        assertTrue(FileUtils.isFileExist(new File(SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld.txt").getCanonicalPath()));
    }

    /**
     * An existing Directory also exists.
     *
     * @throws Exception
     */
    public void testIsFileExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");
        // Directories count as existing, not only regular files.
        assertTrue(FileUtils.isFileExist(file.getCanonicalPath()));
    }

    // **************************************************************************
    // Test writeFile
    // **************************************************************************

    /**
     * Test with NULL filename - throw exception.
     *
     * @throws Exception
     */
    public void testWriteFileNullNameValidBuffer() throws Exception {
        try {
            byte[] buffer = new byte[0];
            FileUtils.writeFile(null, buffer);
            fail("FileUtils.writeFile(null, valid buffer) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename - throw exception.
     *
     * @throws Exception
     */
    public void testWriteFileEmptyNameValidBuffer() throws Exception {
        try {
            byte[] buffer = new byte[0];
            FileUtils.writeFile("", buffer);
            fail("FileUtils.writeFile(empty, valid buffer) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with valid filename and NULL buffer - throw exception.
     *
     * @throws Exception
     */
    public void testWriteFileNotEmptyNameNullBuffer() throws Exception {
        try {
            // A null buffer is rejected even with a non-empty name.
            FileUtils.writeFile("hello", null);
            fail("FileUtils.writeFile(hello, null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with filename that is not there and 0 size buffer.
     *
     * @throws Exception
     */
    public void testWriteFileNotFoundFilename0SizeBuffer() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "NewNotFound.txt");

        if (file.exists())
            file.delete();

        byte[] in = new byte[0];
        // The file was deleted above, so writeFile must create it even when writing zero bytes.
        FileUtils.writeFile(file.getCanonicalPath(), in);

        assertTrue(file.exists());

        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        assertEquals("", new String(dst));
    }

    /**
     * Test with filename that is not there.
     *
     * @throws Exception
     */
    public void testWriteFileNotFoundFilename1SizeBuffer() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "NewNotFound.txt");

        if (file.exists())
            file.delete();

        byte[] in = new byte[1];
        in[0] = 'a';
        FileUtils.writeFile(file.getCanonicalPath(), in);

        assertTrue(file.exists());

        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];
        buffer.get(dst);
        assertEquals("a", new String(dst));
    }

    /**
     * Test with existing filename and 0 size buffer.
     *
     * @throws Exception
     */
    public void testWriteFileExistingFilename0SizeBuffer() throws Exception {
        File tmpfile = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TmpExistingFile.txt");

        if (tmpfile.exists())
            tmpfile.delete();

        OutputStream stream = FileUtils.getFileOutputStream(tmpfile.getCanonicalPath());

        assertNotNull(stream);

        stream.close();

        // *************************************************
        // Write data to the existing file.
        // *************************************************
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TmpExistingFile.txt");

        stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        // Puts five bytes into the file so the following writeFile has existing content to
        // replace.
        stream.write("hello".getBytes());
        stream.flush();
        stream.close();

        // *************************************************
        // Over write existing data with 0 size file.
        // *************************************************
        byte[] in = new byte[0];
        // Writing zero bytes over "hello" must leave an empty file, so writeFile truncates
        // existing content instead of appending to it.
        FileUtils.writeFile(file.getCanonicalPath(), in);
        assertTrue(file.exists());

        // *************************************************
        // Read in the file.
        // *************************************************
        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];

        buffer.get(dst);
        assertEquals("", new String(dst));
    }

    /**
     * Test with existing filename and 1 size buffer.
     *
     * @throws Exception
     */
    public void testWriteFileExistingFilename1SizeBuffer() throws Exception {
        File tmpfile = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TmpExistingFile.txt");

        if (tmpfile.exists())
            tmpfile.delete();

        OutputStream stream = FileUtils.getFileOutputStream(tmpfile.getCanonicalPath());

        assertNotNull(stream);

        stream.close();

        // *************************************************
        // Write data to the existing file.
        // *************************************************
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TmpExistingFile.txt");

        stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        stream.write("hello".getBytes());
        stream.flush();
        stream.close();

        // *************************************************
        // Over write existing data with 1 size file.
        // *************************************************
        byte[] in = new byte[1];
        in[0] = 'a';
        // Writing the single byte 'a' over the five bytes of "hello" must leave "a", not "aello".
        // writeFile therefore replaces the whole file instead of writing over its start.
        FileUtils.writeFile(file.getCanonicalPath(), in);

        assertTrue(file.exists());

        // *************************************************
        // Read in the file.
        // *************************************************
        ByteBuffer buffer = FileUtils.getFileContent(file.getCanonicalPath());
        assertNotNull(buffer);
        byte[] dst = new byte[buffer.capacity()];

        buffer.get(dst);
        assertEquals("a", new String(dst));
    }

    /**
     * Fail to write to a Directory.
     *
     * @throws Exception
     */
    public void testWriteFileExistingDir() throws Exception {
        try {
            byte[] in = new byte[0];
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

            // A zero-length buffer makes the directory the only reason for the call to fail.
            FileUtils.writeFile(file.getCanonicalPath(), in);
            fail("FileUtils.writeFile(dir, 0 size array) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test getFileList
    // **************************************************************************

    /**
     * Test with NULL directory.
     *
     * @throws Exception
     */
    public void testGetFileListNullDirNotEmptyRegex() throws Exception {
        try {
            // Both arguments are validated; a null or empty value in either raises
            // SplkIllegalArgumentException.
            FileUtils.getFileList(null, "txt");
            fail("FileUtils.getFileList(null, valid regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty directory.
     *
     * @throws Exception
     */
    public void testGetFileListEmptyDirNotEmptyRegex() throws Exception {
        try {
            FileUtils.getFileList("", "txt");
            fail("FileUtils.getFileList(empty, valid regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with NULL regex.
     *
     * @throws Exception
     */
    public void testGetFileListNotEmptyDirNullRegex() throws Exception {
        try {
            FileUtils.getFileList("dir", null);
            fail("FileUtils.getFileList(not empty, null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty regex.
     *
     * @throws Exception
     */
    public void testGetFileListNotEmptyDirEmptyRegex() throws Exception {
        try {
            FileUtils.getFileList("dir", "");
            fail("FileUtils.getFileList(not empty, empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with not existing directory and non empty regex.
     * Returns an empty list.
     *
     * @throws Exception
     */
    public void testGetFileListNotExistDirTxtRegex() throws Exception {
        // A directory that does not exist yields an empty list, neither null nor an exception.
        List<String> files = FileUtils.getFileList("dir", "txt");

        assertNotNull(files);

        // Should be empty.
        assertEquals(0, files.size());
    }

    /**
     * Use a file path and name instead of a directory path with a non matching regex.
     * Returns an empty list.
     *
     * @throws Exception
     */
    public void testGetFileListExistFileTxtRegex() throws Exception {
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath(),
                "txt");

        assertNotNull(files);

        // Should be empty.
        assertEquals(0, files.size());
    }

    /**
     * Use a file path and name with a matching regex; the file itself is returned.
     *
     * @throws Exception
     */
    public void testGetFileListExistFileStarTxtRegex() throws Exception {
        // The pattern has to cover the whole name. Plain "txt" in the test above occurs inside
        // HelloWorld.txt yet finds nothing, while ".*\\.txt" finds it. So the regex is matched
        // against the entire name, not searched for within it. A file path is also accepted as the
        // starting point, and it returns itself when it matches.
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "HelloWorld.txt").getCanonicalPath(),
                ".*\\.txt");

        assertNotNull(files);

        // Should hold the one file.
        assertEquals(1, files.size());
        // The check uses indexOf > 0 rather than >= 0, so the returned entry must carry a leading
        // directory part. A bare name starting at index 0 would fail.
        assertTrue(files.get(0).indexOf("HelloWorld.txt") > 0);
    }

    /**
     * Test existing directory with no file matching the regex.
     *
     * @throws Exception
     */
    public void testGetFileListExistDirNoMatchRegex() throws Exception {
        // "nomatch" matches no name in dir1, so the list comes back empty rather than null.
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "dir1").getCanonicalPath(),
                "nomatch");

        assertNotNull(files);

        // Should be empty.
        assertEquals(0, files.size());
    }

    /**
     * Test existing directory with a file that matches the regex.
     *
     * @throws Exception
     */
    public void testGetFileListExistDir1MatchRegex() throws Exception {
        // "childfile1.txt" yields exactly one entry, so the pattern is tested against the bare
        // file name; a full path could never match it whole. The dot in the pattern is the regex
        // any-character, not a literal.
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "dir1").getCanonicalPath(),
                "childfile1.txt");

        assertNotNull(files);

        assertEquals(1, files.size());
        assertTrue(files.get(0).indexOf("childfile1.txt") > 0);
    }

    /**
     * Test existing directory with two files that match the regex.
     *
     * @throws Exception
     */
    public void testGetFileListExistDir2MatchRegex() throws Exception {
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "dir1").getCanonicalPath(),
                "childfile.*\\.txt");

        assertNotNull(files);

        assertEquals(2, files.size());

        int count = 0;

        // The list order is not assumed, so each expected name is looked for at both positions.
        // The count reaches 2 only when both names are present.
        if ((files.get(0).indexOf("childfile1.txt") > 0) || (files.get(1).indexOf("childfile1.txt") > 0))
            count++;

        if ((files.get(1).indexOf("childfile2.txt") > 0) || (files.get(0).indexOf("childfile2.txt") > 0))
            count++;

        assertEquals(2, count);
    }

    /**
     * Test existing directory with a file that matches the regex and is deeper down in the tree.
     *
     * @throws Exception
     */
    public void testGetFileListExistDirRecursiveMatchRegex() throws Exception {
        // ".*child.*\\.txt" also matches grandchild1fiile.txt, which lies deeper in the dir1 tree.
        // That gives 3 hits, against 2 at the "childfile.*\\.txt" call above, so the search
        // descends into subdirectories. The earlier pattern has to start with "childfile", so the
        // grandchild file fails it.
        List<String> files = FileUtils.getFileList(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "dir1").getCanonicalPath(),
                ".*child.*\\.txt");

        assertNotNull(files);

        assertEquals(3, files.size());

        int count = 0;

        // Same order-free check over three entries. Each name is searched at every index, and the
        // count reaches 3 only when all three are present.
        if ((files.get(0).indexOf("grandchild1fiile.txt") > 0) || (files.get(1).indexOf("grandchild1fiile.txt") > 0)
                || (files.get(2).indexOf("grandchild1fiile.txt") > 0))
            count++;

        if ((files.get(1).indexOf("childfile1.txt") > 0) || (files.get(0).indexOf("childfile1.txt") > 0)
                || (files.get(2).indexOf("childfile1.txt") > 0))
            count++;

        if ((files.get(2).indexOf("childfile2.txt") > 0) || (files.get(0).indexOf("childfile2.txt") > 0)
                || (files.get(1).indexOf("childfile2.txt") > 0))
            count++;

        assertEquals(3, count);
    }

    // **************************************************************************
    // Test readData
    // **************************************************************************

    /**
     * Test with NULL filename.
     *
     * @throws Exception
     */
    public void testReadDataNull() throws Exception {
        try {
            FileUtils.readData(null);
            fail("FileUtils.readData(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty string filename.
     *
     * @throws Exception
     */
    public void testReadDataEmptyString() throws Exception {
        try {
            FileUtils.readData("");
            fail("FileUtils.readData(empty string) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with file that is not there.
     *
     * @throws Exception
     */
    public void testReadDataNotFoundFilename() throws Exception {
        try {
            FileUtils.readData("notfound.txt");
            fail("FileUtils.readData(not found file) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with file existing and empty.
     *
     * @throws Exception
     */
    public void testReadDataExistingEmptyFilename() throws Exception {
        try {
            String data = FileUtils.readData(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "EmptyFile.txt").getCanonicalPath());
            assertNotNull(data);
            assertEquals("", data);
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.readData(existing empty file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Test with file that exists.
     *
     * @throws Exception
     */
    public void testReadDataExistingNotEmptyFilename() throws Exception {
        try {
            String data = FileUtils.readData(new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                    "HelloWorld.txt").getCanonicalPath());
            assertNotNull(data);
            assertEquals("Hello World", data);
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.readData(existing not empty file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Test with binary file that exists.
     *
     * @throws Exception
     */
    public void testReadDataExistingBinaryFilename() throws Exception {
        try {
            // Only a non-empty result is checked, since the text decoded from binary bytes is not
            // compared.
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "ciscoanswer.ico");
            String data = FileUtils.readData(file.getCanonicalPath());
            assertNotNull(data);
            assertTrue(data.length() > 0);
        } catch (SplkObjectNotFoundException e) {
            fail("FileUtils.readData(existing binaray file) throw SplkObjectNotFoundException");
        }
    }

    /**
     * Fail - Data requested from a Directory.
     *
     * @throws Exception
     */
    public void testReadDataExistingDir() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isdir");

            FileUtils.readData(file.getCanonicalPath());
            fail("FileUtils.readData(existing dir) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test createDirectory
    // **************************************************************************

    /**
     * Test NULL directory.
     *
     * @throws Exception
     */
    public void testCreateDirectoryNull() throws Exception {
        try {
            FileUtils.createDirectory(null);
            fail("FileUtils.createDirectory(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test empty directory.
     *
     * @throws Exception
     */
    public void testCreateDirectoryEmpty() throws Exception {
        try {
            FileUtils.createDirectory("");
            fail("FileUtils.createDirectory(empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Create directory that doesn't exist.
     *
     * @throws Exception
     */
    public void testCreateDirectoryNotExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "NotExistDir");

        // File.delete removes a directory only when it is empty, and its result is ignored here.
        if (file.exists())
            file.delete();

        // Creating a missing directory returns true.
        assertTrue(FileUtils.createDirectory(file.getCanonicalPath()));
    }

    /**
     * Create Directory that does exist.
     *
     * @throws Exception
     */
    public void testCreateDirectoryExistingDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "existDir");

        if (!file.exists())
            file.mkdirs();

        // An already existing directory also returns true, so true means the directory exists
        // afterwards.
        assertTrue(FileUtils.createDirectory(file.getCanonicalPath()));
    }

    /**
     * Try to create directory on existing path with a file of the same name.
     *
     * @throws Exception
     */
    public void testCreateDirectoryExistingFile() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "existFile");

        // touch creates the regular file that then occupies the path.
        FileUtils.touch(file.getCanonicalPath());

        // A regular file at the path makes createDirectory return false rather than throw.
        assertFalse(FileUtils.createDirectory(file.getCanonicalPath()));
    }

    // **************************************************************************
    // Test rmdirs
    // **************************************************************************

    /**
     * Test NULL File.
     *
     * @throws Exception
     */
    public void testRmdirsNull() throws Exception {
        try {
            FileUtils.rmdirs(null);
            fail("FileUtils.rmdirs(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test Not Existing Directory.
     *
     * @throws Exception
     */
    public void testRmdirsNotExist() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "notExistDir");

        if (dir.exists())
            dir.delete();

        // rmdirs returns true for a directory that does not exist, so the result reports absence
        // afterwards rather than that something was removed.
        assertTrue(FileUtils.rmdirs(dir));
        assertFalse(dir.exists());
    }

    /**
     * Test Existing Directory.
     *
     * @throws Exception
     */
    public void testRmdirsExist() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "existDir");

        if (dir.exists())
            dir.delete();

        dir.mkdirs();

        assertTrue(FileUtils.rmdirs(dir));
        assertFalse(dir.exists());
    }

    /**
     * Test removing a Directory with a File inside.
     *
     * @throws Exception
     */
    public void testRmdirsExistHasFiles() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "existDir");

        if (dir.exists())
            dir.delete();

        dir.mkdirs();

        File file = new File(dir, "file1.txt");
        FileUtils.touch(file.getCanonicalPath());        //creates the file.

        // The directory holds a file, so a true result and the absence check require rmdirs to
        // clear the contents before removing the directory itself.
        assertTrue(FileUtils.rmdirs(dir));
        assertFalse(dir.exists());
    }

    /**
     * Test removing nested Directory.
     *
     * @throws Exception
     */
    public void testRmdirsExistRecursive() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "existRecurseDir");
        // mkdir creates only the last path component, so each parent is made before its children.
        dir.mkdirs();

        File child1 = new File(dir, "child1");
        child1.mkdir();

        File child2 = new File(dir, "child2");
        child2.mkdir();

        File grandchild1 = new File(child1, "grandchild1");
        grandchild1.mkdir();

        // The tree here has two levels of empty subdirectories, and all of it must go for the
        // check below to pass.
        assertTrue(FileUtils.rmdirs(dir));
        assertFalse(dir.exists());
    }

    // **************************************************************************
    // Test touch
    // **************************************************************************

    /**
     * Test with null file name.
     *
     * @throws Exception
     */
    public void testTouchNull() throws Exception {
        try {
            FileUtils.touch(null);
            fail("FileUtils.touch(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with empty file name.
     *
     * @throws Exception
     */
    public void testTouchEmpty() throws Exception {
        try {
            FileUtils.touch("");
            fail("FileUtils.touch(empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Test with file that does not exist.
     *
     * @throws Exception
     */
    public void testTouchNotExist() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "notExistFile.txt");

        if (file.exists())
            file.delete();

        assertTrue(FileUtils.touch(file.getCanonicalPath()));
    }

    /**
     * Touch an existing file; its content is kept.
     *
     * @throws Exception
     */
    public void testTouchExistFile() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "HelloWorld.txt");

        assertTrue(FileUtils.touch(file.getCanonicalPath()));
        // The size stays above 0 after touch, so touching an existing file keeps its content
        // rather than truncating it.
        assertTrue(FileUtils.getFileSize(file.getCanonicalPath()) > 0L);
    }

    /**
     * Try to touch a directory; this is only expected to fail on Windows.
     *
     * @throws Exception
     */
    public void testTouchExistDir() throws Exception {
        try {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isDir");
            FileUtils.touch(file.getCanonicalPath());
            // An exception is required only on Windows. Elsewhere the call may succeed and the
            // test still passes. Any exception other than SplkObjectNotFoundException is not
            // caught and errors the test.
            if (MelbevikSystem.isWindows())
                fail("FileUtils.touch(dir) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Exception was expected.
        }
    }

    // **************************************************************************
    // Test deleteFiles
    // **************************************************************************

    /**
     * Test with no arguments.
     *
     * @throws Exception
     */
    public void testDeleteFilesNoArg() throws Exception {
        // An empty varargs call passes a zero-length array and must return quietly.
        FileUtils.deleteFiles();
    }

    /**
     * Test with NULL file.
     *
     * @throws Exception
     */
    public void testDeleteFilesNull() throws Exception {
        File file = null;
        // Passing a null File variable to the varargs method builds a one-element array holding
        // null, not a null array. The call must tolerate that entry without an exception.
        FileUtils.deleteFiles(file);
    }

    /**
     * 1 arg - tries to delete a file that does not exist.
     *
     * @throws Exception
     */
    public void testDeleteFiles1NotExistFile() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles1NotExistFile");

        if (file.exists())
            file.delete();

        // Deleting a file that is already gone is silent.
        FileUtils.deleteFiles(file);
        assertTrue(!file.exists());
    }

    /**
     * 1 arg - tries to delete a file that does exist.
     *
     * @throws Exception
     */
    public void testDeleteFiles1ExistFile() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles1ExistFile");

        if (!file.exists())
            FileUtils.touch(file.getCanonicalPath());

        assertTrue(file.exists());

        FileUtils.deleteFiles(file);
        assertTrue(!file.exists());
    }

    /**
     * 1 arg - tries to delete a directory that does exist.
     *
     * @throws Exception
     */
    public void testDeleteFiles1ExistDir() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles1ExistDir");

        if (!file.exists())
            file.mkdirs();

        assertTrue(file.exists());

        FileUtils.deleteFiles(file);
        // deleteFiles leaves a directory in place, even an empty one, so the test removes it
        // itself afterwards.
        assertTrue(file.exists());
        file.delete();
    }

    /**
     * 2 arg - 2 files that do exist.
     *
     * @throws Exception
     */
    public void testDeleteFiles2ExistFile() throws Exception {
        File file1 = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles2ExistFile1");

        if (!file1.exists())
            FileUtils.touch(file1.getCanonicalPath());

        assertTrue(file1.exists());
        File file2 = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles2ExistFile2");

        if (!file2.exists())
            FileUtils.touch(file2.getCanonicalPath());

        assertTrue(file2.exists());

        FileUtils.deleteFiles(file1, file2);
        assertTrue(!file1.exists());
        assertTrue(!file2.exists());
    }

    /**
     * 3 arg - 1 file exist, 1 not exists, and 1 file exist.
     *
     * @throws Exception
     */
    public void testDeleteFiles1Exist1NotExist1ExistFile() throws Exception {
        File file1 = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles2ExistFile1");

        if (!file1.exists())
            FileUtils.touch(file1.getCanonicalPath());

        assertTrue(file1.exists());
        File file2 = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles2ExistFile2");

        if (file2.exists())
            file2.delete();
        assertTrue(!file2.exists());

        File file3 = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFiles2ExistFile3");

        if (!file3.exists())
            FileUtils.touch(file3.getCanonicalPath());

        assertTrue(file3.exists());

        // The missing middle file must neither throw nor stop the deletion of file3.
        FileUtils.deleteFiles(file1, file2, file3);
        assertTrue(!file1.exists());
        assertTrue(!file2.exists());
        assertTrue(!file3.exists());
    }

    /**
     * Try to delete files with a NULL directory.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryNullDirValidRegex() throws Exception {
        String dir = null;

        try {
            FileUtils.deleteFilesInDirectory(dir, "testDeleteFilesInDirectoryNullDirValidRegex");
            fail("deleteFilesInDirectory(null dir, valid regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Try to delete files with an EMPTY directory name.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryEmptyDirValidRegex() throws Exception {
        String dir = "";

        try {
            FileUtils.deleteFilesInDirectory(dir, "testDeleteFilesInDirectoryEmptyDirValidRegex");
            fail("deleteFilesInDirectory(empty dir, valid regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Try to delete files with a NULL regex.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryValidDirNullRegex() throws Exception {
        String dir = SetupTestEnvironment.getTestInputFilesDirectory().getCanonicalPath();
        String regex = null;

        try {
            FileUtils.deleteFilesInDirectory(dir, regex);
            fail("deleteFilesInDirectory(valid dir, null regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Try to delete files with EMPTY regex.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryValidDirEmptyRegex() throws Exception {
        String dir = SetupTestEnvironment.getTestInputFilesDirectory().getCanonicalPath();
        String regex = "";

        try {
            FileUtils.deleteFilesInDirectory(dir, regex);
            fail("deleteFilesInDirectory(valid dir, empty regex) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Exception was expected.
        }
    }

    /**
     * Try to delete files with NOT EXISTING directory.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryNotExistDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "notExist");

        if (dir.exists())
            dir.delete();

        String regex = "testDeleteFilesInDirectoryNotExistDirValidRegex";

        // This shouldn't throw an exception or have any problems.
        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);
    }

    /**
     * Try to delete Files in Directory with no files being deleted.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectoryNoFilesDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFilesInDirectoryNoFilesDirValidRegex");

        if (!dir.exists())
            dir.mkdirs();

        String regex = "testDeleteFilesInDirectoryNoFilesDirValidRegex";

        // The directory exists but holds nothing matching, so nothing is deleted and nothing is
        // thrown.
        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);

        if (dir.exists())
            dir.delete();
    }

    /**
     * Try to delete Files in Directory with 1 file to delete.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectory1MatchFileDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFilesInDirectory1MatchFileDirValidRegex");

        if (!dir.exists())
            dir.mkdirs();

        File file = new File(dir, "testDeleteFilesInDirectory1MatchFileDirValidRegex");

        if (!file.exists())
            FileUtils.touch(file.getCanonicalPath());

        String regex = file.getName();

        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);
        // The regex is the file's own name, so it matches that file alone.
        assertTrue(!file.exists());

        if (dir.exists())
            dir.delete();
    }

    /**
     * Try to delete Files in Directory with 1 file to match and one not to match.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectory1MatchFile1NotMatchFileDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFilesInDirectory1MatchFile1NotMatchFileDirValidRegex");

        if (!dir.exists())
            dir.mkdirs();

        File file1 = new File(dir, "file1");

        if (!file1.exists())
            FileUtils.touch(file1.getCanonicalPath());

        File file2 = new File(dir, "file2");

        if (!file2.exists())
            FileUtils.touch(file2.getCanonicalPath());

        String regex = "file1";

        // "file1" must delete file1 only; file2 has to survive.
        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);
        assertTrue(!file1.exists());
        assertTrue(file2.exists());

        file2.delete();

        if (dir.exists())
            dir.delete();
    }

    /**
     * Try to delete Files in Directory with MULTIPLE files to delete.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectory2MatchFileDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFilesInDirectory2MatchFileDirValidRegex");

        if (!dir.exists())
            dir.mkdirs();

        File file1 = new File(dir, "file1");

        if (!file1.exists())
            FileUtils.touch(file1.getCanonicalPath());

        File file2 = new File(dir, "file2");

        if (!file2.exists())
            FileUtils.touch(file2.getCanonicalPath());

        String regex = "file.*";

        // "file.*" covers both file1 and file2.
        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);
        assertTrue(!file1.exists());
        assertTrue(!file2.exists());

        if (dir.exists())
            dir.delete();
    }

    /**
     * Try to delete Files in Directory - matching files in sub directories are deleted as well.
     *
     * @throws Exception
     */
    public void testDeleteFilesInDirectory1MatchFile1NotMatchFileInDirAndSubDirValidRegex() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestInputFilesDirectory(),
                "testDeleteFilesInDirectory1MatchFile1NotMatchFileInDirAndSubDirValidRegex");

        if (!dir.exists())
            dir.mkdirs();

        File subdir = new File(dir, "subdir");

        if (!subdir.exists())
            subdir.mkdirs();

        File file1 = new File(dir, "file1");

        if (!file1.exists())
            FileUtils.touch(file1.getCanonicalPath());

        File file2 = new File(dir, "fila2");

        if (!file2.exists())
            FileUtils.touch(file2.getCanonicalPath());

        File file3 = new File(subdir, "file3");

        if (!file3.exists())
            FileUtils.touch(file3.getCanonicalPath());

        File file4 = new File(subdir, "fila4");

        if (!file4.exists())
            FileUtils.touch(file4.getCanonicalPath());

        // "file.*" matched against each name deletes file1 and file3 and keeps fila2 and fila4.
        // file3 sits in subdir, so deletion reaches into subdirectories as well.
        String regex = "file.*";

        FileUtils.deleteFilesInDirectory(dir.getCanonicalPath(), regex);
        assertTrue(!file1.exists());
        assertTrue(file2.exists());
        assertTrue(!file3.exists());
        assertTrue(file4.exists());

        // Cleanup order matters: the remaining files go first, then subdir, then dir, because
        // File.delete removes a directory only when it is empty.
        file2.delete();
        file4.delete();
        subdir.delete();
        dir.delete();
    }

    // **************************************************************************
    // Property File Reading
    // **************************************************************************

    /**
     * Test with NULL propeties file name.
     *
     * @throws Exception
     */
    public void testGetPropertyNullFileValidKeyValidDefault() throws Exception {
        // A null properties file name yields the default instead of an exception.
        assertEquals("a", FileUtils.getProperty(null, "hi", "a"));
    }

    /**
     * Test with NULL key name.
     *
     * @throws Exception
     */
    public void testGetPropertyExistFileNullKeyValidDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TestFile.properties");
        // A null key yields the default.
        assertEquals("a", FileUtils.getProperty(file.getCanonicalPath(), null, "a"));
    }

    /**
     * Test with not existing key name and NULL default.
     *
     * @throws Exception
     */
    public void testGetPropertyExistFileNotExistKeyNullDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TestFile.properties");
        // A missing key returns the default exactly as given, even when that default is null.
        assertEquals(null, FileUtils.getProperty(file.getCanonicalPath(), "junk", null));
    }

    /**
     * Test with not existing key name and valid default.
     *
     * @throws Exception
     */
    public void testGetPropertyExistFileNotExistKeyValidDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TestFile.properties");
        assertEquals("a", FileUtils.getProperty(file.getCanonicalPath(), "junk", "a"));
    }

    /**
     * Test with Valid File and key name and valid default.
     *
     * @throws Exception
     */
    public void testGetPropertyExistFileExistKeyValidDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "TestFile.properties");
        // An existing key wins over the default; TestFile.properties must map Hello to World.
        assertEquals("World", FileUtils.getProperty(file.getCanonicalPath(), "Hello", "a"));
    }

    /**
     * Test with non existing File and valid key name and default.
     *
     * @throws Exception
     */
    public void testGetPropertyNotExistFileValidKeyValidDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "notExist.txt");

        if (file.exists())
            file.delete();

        // A properties file that does not exist yields the default without an exception.
        assertEquals("a", FileUtils.getProperty(file.getCanonicalPath(), "Hello", "a"));
    }

    /**
     * Try to read a properties file from a directory.
     *
     * @throws Exception
     */
    public void testGetPropertyExistDirValidKeyValidDefault() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "isDir");
        // A directory in place of a properties file also yields the default.
        assertEquals("a", FileUtils.getProperty(file.getCanonicalPath(), "Hello", "a"));
    }

    // **************************************************************************
    // User current and root path.
    // **************************************************************************

    /**
     * Test with user current path.
     *
     * @throws Exception
     */
    public void testGetUserCurrentPath() throws Exception {
        // The current path must equal the user.dir system property read at call time.
        assertEquals(System.getProperty("user.dir"), FileUtils.getUserCurrentPath());
    }

    /**
     * Test with user root path.
     *
     * @throws Exception
     */
    public void testGetUserRootPath() throws Exception {
        // The root path must equal the user.home system property.
        assertEquals(System.getProperty("user.home"), FileUtils.getUserRootPath());
    }

    /**
     * Test with system root path.  No Exception is thrown, but returns either Linux or
     * Microsoft based root path dependent on the OS Type.
     *
     * @throws Exception
     */
    public void testGetSystemRootPath() throws Exception {
        // Only the Linux check changes the expected root; every other platform expects "C:".
        String expected = "C:";

        if (MelbevikSystem.isLinux())
            expected = "/";

        assertEquals(expected, FileUtils.getSystemRootPath());
    }

    /**
     * Close a NULL input stream without an exception.
     *
     * @throws Exception
     */
    public void testCloseInputStreamNoExceptionNull() throws Exception {
        InputStream stream = null;
        // A null input stream is accepted without an exception.
        FileUtils.closeInputStreamNoException(stream);
    }

    /**
     * Close an open stream.
     *
     * @throws Exception
     */
    public void testCloseInputStreamNoExceptionOpenStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseInputStreamNoExceptionOpenStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Input stream
        InputStream stream = FileUtils.getFileInputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // The stream is closed before the file.delete() below; on Windows a file that is still
        // open cannot be deleted.
        FileUtils.closeInputStreamNoException(stream);
        // All done with the file.
        file.delete();
    }

    /**
     * Close a stream.
     *
     * @throws Exception
     */
    public void testCloseInputStreamNoExceptionClosedStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseInputStreamNoExceptionClosedStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Input stream
        InputStream stream = FileUtils.getFileInputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // Close the stream - returns void, don't check the method return for assertion.
        FileUtils.closeInputStreamNoException(stream);

        file.delete();
    }

    /**
     * Close a NULL input stream without an exception.
     *
     * @throws Exception
     */
    public void testCloseInputStreamNull() throws Exception {
        InputStream stream = null;
        // closeInputStream also accepts null.
        FileUtils.closeInputStream(stream);
    }

    /**
     * Close an open stream.
     *
     * @throws Exception
     */
    public void testCloseInputStreamOpenStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseInputStreamOpenStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Input stream
        InputStream stream = FileUtils.getFileInputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        FileUtils.closeInputStream(stream);
        // All done with the file.
        file.delete();
    }

    /**
     * Close a stream.
     *
     * @throws Exception
     */
    public void testCloseInputStreamClosedStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseInputStreamClosedStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Input stream
        InputStream stream = FileUtils.getFileInputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // Close the stream - returns void, don't check the method return for assertion.
        FileUtils.closeInputStream(stream);

        file.delete();
    }

    /**
     * Close a NULL output stream without an exception.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamNull() throws Exception {
        OutputStream stream = null;
        // closeOutputStream accepts null.
        FileUtils.closeOutputStream(stream);
    }

    /**
     * Close an open stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        FileUtils.closeOutputStream(stream);
        // All done with the file.
        file.delete();
    }

    /**
     * Close an open stream with data.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStreamHasData() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStreamHasData");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);
        // Write some data.
        stream.write("hi".getBytes());

        // file.length() is read after the close, so the 2 bytes of "hi" must be on disk by the
        // time closeOutputStream returns.
        FileUtils.closeOutputStream(stream);
        // All done with the file so long as the size is 2.
        assertEquals(2L, file.length());
        file.delete();
    }

    /**
     * Close a stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamClosedStream() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamClosedStream");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // Close the stream - returns void, don't check the method return for assertion.
        FileUtils.closeOutputStream(stream);
        file.delete();
    }

    /**
     * Close a NULL output stream without an exception.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamNullFalse() throws Exception {
        OutputStream stream = null;
        // The two-argument form accepts null with the flag false.
        FileUtils.closeOutputStream(stream, false);
    }

    /**
     * Close an open stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStreamFalse() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStreamFalse");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        FileUtils.closeOutputStream(stream, false);
        // All done with the file.
        file.delete();
    }

    /**
     * Close an open stream with data.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStreamFalseHasData() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStreamFalseHasData");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);
        // Write some data.
        stream.write("hi".getBytes());

        // With the flag false the written 2 bytes are likewise kept.
        FileUtils.closeOutputStream(stream, false);
        // All done with the file so long as the size is 2.
        assertEquals(2L, file.length());
        file.delete();
    }

    /**
     * Close a stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamClosedStreamFalse() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamClosedStreamFalse");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // Close the stream - returns void, don't check the method return for assertion.
        FileUtils.closeOutputStream(stream, false);
        file.delete();
    }

    /**
     * Close a NULL output stream without an exception.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamNullTrue() throws Exception {
        OutputStream stream = null;
        // The same holds with the flag true.
        FileUtils.closeOutputStream(stream, true);
    }

    /**
     * Close an open stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStreamTrue() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStreamTrue");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        FileUtils.closeOutputStream(stream, true);
        // All done with the file.
        file.delete();
    }

    /**
     * Close an open stream with data.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamOpenStreamTrueHasData() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamOpenStreamTrueHasData");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);
        // Write some data.
        stream.write("hi".getBytes());

        // With the flag true the 2 bytes are kept as well; neither flag value may discard written
        // data.
        FileUtils.closeOutputStream(stream, true);
        // All done with the file so long as the size is 2.
        assertEquals(2L, file.length());
        file.delete();
    }

    /**
     * Close a stream.
     *
     * @throws Exception
     */
    public void testCloseOutputStreamClosedStreamTrue() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseOutputStreamClosedStreamTrue");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open an Output stream
        OutputStream stream = FileUtils.getFileOutputStream(file.getCanonicalPath());
        assertTrue(null != stream);

        // Close the stream - returns void, don't check the method return for assertion.
        FileUtils.closeOutputStream(stream, true);
        file.delete();
    }

    /**
     * Close a NULL file reader.
     *
     * @throws Exception
     */
    public void testCloseFileReaderNull() throws Exception {
        FileReader reader = null;
        // A null reader is accepted without an exception.
        FileUtils.closeFileReader(reader);
    }

    /**
     * Close open file reader.
     *
     * @throws Exception
     */
    public void testCloseFileReaderOpenReader() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseFileReaderOpenReader");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open a reader
        FileReader reader = new FileReader(file.getCanonicalPath());
        assertTrue(null != reader);

        // Close the reader - returns void, don't check the method return for assertion.
        FileUtils.closeFileReader(reader);
        // All done with the file.
        file.delete();
    }

    /**
     * Close a file reader.
     *
     * @throws Exception
     */
    public void testCloseFileReaderClosedReader() throws Exception {
        File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testCloseFileReaderClosedReader");

        // Create the File.
        FileUtils.touch(file.getCanonicalPath());

        // Open a reader
        FileReader reader = new FileReader(file.getCanonicalPath());
        assertTrue(null != reader);

        // Close the reader - returns void, don't check the method return for assertion.
        FileUtils.closeFileReader(reader);
        // All done with the file.
        file.delete();
    }
}
