package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests how open streams interact with rewriting and deleting a file. The expected results differ
 * between Windows and other systems.
 */
public class FileTest extends TestCase
{
	static
	{
		// make sure that the test environment is set up appropriately.  This
		// should be called as a pre-requisite to any test that might need to 
		// load a Java class that is dependant on this.
		SetupTestEnvironment.setup();
	}

    // Static suite factory method.
    public static Test suite()
    {
        return new TestSuite(FileTest.class);
    }

    public static void main(String[] args)
    {
        TestRunner.run(FileTest.class);
        FileTest.suite();
    }

    public FileTest(String name)
    {
        super(name);
    }

    //--------------------------------------------------------------------------

    public void testWriteInMiddleOfRead()
    throws Exception
    {
        // These tests need a real test-input directory. When functional tests are disabled, the
        // test returns at once and reports a pass.
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        OutputStream outStream = null;
        InputStream inStream = null;
        try
        {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testWriteInMiddleOfRead.txt");
            FileUtils.touch(file.getCanonicalPath());
            outStream = FileUtils.getFileOutputStream(file.getCanonicalPath());
            // Two separate writes append, so the file holds the ten bytes "helloworld", read back
            // below in two five-byte halves.
            FileUtils.writeStream(outStream, "hello".getBytes());
            FileUtils.writeStream(outStream, "world".getBytes());
            FileUtils.closeOutputStream(outStream);

            inStream = FileUtils.getFileInputStream(file.getCanonicalPath());
            byte[] buffer = new byte[5];
            // Expecting exactly 5 relies on a local file filling the buffer in one read;
            // InputStream.read may in general return fewer.
            assertEquals(5, inStream.read(buffer));
            assertEquals("hello", new String(buffer));

            // rewrite the file while the input stream is still open
            outStream = FileUtils.getFileOutputStream(file.getCanonicalPath());
            FileUtils.writeStream(outStream, "howareyou".getBytes());
            // The input stream that was already open still returns the old second half, "world",
            // and then end of stream (-1), not the new text.
            assertEquals(5, inStream.read(buffer));
            assertEquals("world", new String(buffer));
            assertEquals(-1, inStream.read(buffer));
            FileUtils.closeInputStream(inStream);

            // create a new input stream to read just the first five characters
            inStream = FileUtils.getFileInputStream(file.getCanonicalPath());
            // A stream opened after the rewrite sees the new contents, whose first five bytes are
            // "howar".
            assertEquals(5, inStream.read(buffer));
            assertEquals("howar", new String(buffer));

            // delete everything
            FileUtils.closeInputStream(inStream);
            FileUtils.closeOutputStream(outStream);
            file.delete();
        }
        finally
        {
            // Closes whatever is still open if an assertion fails part way. On the normal path
            // these streams were already closed above.
            FileUtils.closeInputStream(inStream);
            FileUtils.closeOutputStream(outStream);            
        }
    }

    public void testDeleteWhileInputStreamIsOpen()
    throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        OutputStream outStream = null;
        InputStream inStream = null;
        try
        {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testDeleteWhileInputStreamIsOpen.txt");
            FileUtils.touch(file.getCanonicalPath());
            outStream = FileUtils.getFileOutputStream(file.getCanonicalPath());
            FileUtils.writeStream(outStream, "hello".getBytes());
            FileUtils.writeStream(outStream, "world".getBytes());
            FileUtils.closeOutputStream(outStream);

            inStream = FileUtils.getFileInputStream(file.getCanonicalPath());
            byte[] buffer = new byte[5];
            assertEquals(5, inStream.read(buffer));
            assertEquals("hello", new String(buffer));

            // delete the file while the input stream is still open
            if (MelbevikSystem.isWindows())
            {
                assertFalse(file.delete());
            }
            else
            {
                assertTrue(file.delete());
            }

            // the file can still be read
            assertEquals(5, inStream.read(buffer));
            assertEquals("world", new String(buffer));
            assertEquals(-1, inStream.read(buffer));
            // Closing before the final delete lets that delete succeed on Windows. On other
            // systems the file is already gone.
            FileUtils.closeInputStream(inStream);

            // the file has to be deleted
            file.delete();
        }
        finally
        {
            FileUtils.closeInputStream(inStream);
            FileUtils.closeOutputStream(outStream);
        }
    }

    public void testDeleteWhileOutputStreamIsOpen()
    throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        OutputStream outStream = null;
        try
        {
            File file = new File(SetupTestEnvironment.getTestInputFilesDirectory(), "testDeleteWhileOutputStreamIsOpen.txt");
            FileUtils.touch(file.getCanonicalPath());
            outStream = FileUtils.getFileOutputStream(file.getCanonicalPath());
            FileUtils.writeStream(outStream, "hello".getBytes());

            // delete the file while the output stream is still open
            if (MelbevikSystem.isWindows())
            {
                assertFalse(file.delete());
            }
            else
            {
                assertTrue(file.delete());
            }

            // we can still write to the output stream
            FileUtils.writeStream(outStream, "world".getBytes());

            // Closing here, before the final delete, is what lets that delete succeed on Windows.
            FileUtils.closeOutputStream(outStream);

            // the file has to be deleted
            file.delete();
        }
        finally
        {
            FileUtils.closeOutputStream(outStream);
        }
    }
}
