/*
 * Checks with JUnit 3 that a DirectoryFilter passed to File.list keeps only subdirectory names.
 * Each test builds its own named directory under SetupTestEnvironment.getTestDirectory() and fills
 * it with files and subdirectories. It then lists that directory through the filter, compares the
 * names returned, and finally calls FileUtils.rmdirs on the directory. The cases range from a
 * missing directory to one holding a file and two subdirectories. The static block runs
 * SetupTestEnvironment.setup() once at class load, before getTestDirectory() is used.
 */
package com.melbevik.file;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.FileUtils;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for <code>DirectoryFilter</code> class.
 *
 * @see     DirectoryFilter
 */
public class DirectoryFilterTest extends TestCase
{
    //================================
    // STATIC METHODS
    //================================
    public static Test suite()
    {
        // Collects every public method of this class whose name starts with test into one suite.
        return new TestSuite(DirectoryFilterTest.class);
    }

    public static void main(String[] args)
    {
        TestRunner.run(DirectoryFilterTest.class);
        suite();
    }

    //================================
    // CONSTRUCTORS
    //================================

    /**
     * Constructs a <code>DirectoryFilterTest</code> object.
     *
     * @param  name - name of test case.
     */
    public DirectoryFilterTest(String name)
    {
        super(name);
    }

    //================================
    // INSTANCE COMMAND METHODS
    //================================

    /**
     * Test the directory filter.
     */
    public void testNotExistDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "testNotExistDir" );

        // The null assertion below holds only if the directory is absent at this point: File.list
        // returns null for a path that is not a directory, so the filter is never consulted.
        FileUtils.rmdirs( dir );

        String list[] = dir.list( new DirectoryFilter() );
        assertTrue( null == list );
    }

    /**
     * Test the directory filter.
     */
    public void testEmptyDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "testEmptyDir" );

        dir.mkdirs();

        String list[] = dir.list( new DirectoryFilter() );
        // An existing empty directory gives an empty array rather than null, which tells this case
        // apart from testNotExistDir.
        assertEquals( 0, list.length );

        FileUtils.rmdirs( dir );
    }

    /**
     * Test the directory filter.
     */
    public void test1FileDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "test1FileDir" );

        dir.mkdirs();

        File file1 = new File( dir, "file1.txt" );
        // The plain file is the only entry, so a length of 0 shows that the filter rejects files.
        FileUtils.touch( file1.getCanonicalPath() );

        String list[] = dir.list( new DirectoryFilter() );
        assertEquals( 0, list.length );

        FileUtils.rmdirs( dir );
    }

    /**
     * Test the directory filter.
     */
    public void test1SubdirDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "test1SubdirDir" );

        File subdir1 = new File( dir, "subdir1" );
        // mkdirs also creates the missing parent dir, so no separate dir.mkdirs() call is needed
        // in this case.
        subdir1.mkdirs();

        String list[] = dir.list( new DirectoryFilter() );
        assertEquals( 1, list.length );
        assertEquals( "subdir1", list[ 0 ] );

        FileUtils.rmdirs( dir );
    }

    /**
     * Test the directory filter.
     */
    public void test1File1SubdirDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "test1File1SubdirDir" );

        dir.mkdirs();

        File file1 = new File( dir, "file1.txt" );
        FileUtils.touch( file1.getCanonicalPath() );

        File subdir1 = new File( dir, "subdir1" );
        subdir1.mkdirs();

        String list[] = dir.list( new DirectoryFilter() );
        // Of the two entries only subdir1 passes and file1.txt is dropped, giving a length of 1.
        assertEquals( 1, list.length );
        assertEquals( "subdir1", list[ 0 ] );

        FileUtils.rmdirs( dir );
    }

    /**
     * Test the directory filter.
     */
    public void test1File2SubdirDir()
        throws Exception
    {
        File BaseDir_ = SetupTestEnvironment.getTestDirectory();
        File dir = new File( BaseDir_, "test1File2SubdirDir" );

        dir.mkdirs();

        File file1 = new File( dir, "file1.txt" );
        FileUtils.touch( file1.getCanonicalPath() );

        File subdir1 = new File( dir, "subdir1" );
        subdir1.mkdirs();

        File subdir2 = new File( dir, "subdir2" );
        subdir2.mkdirs();

        String list[] = dir.list( new DirectoryFilter() );
        assertEquals( 2, list.length );

        // File.list gives no order, so each expected name is searched for in both slots; count
        // reaches 2 only when subdir1 and subdir2 both appear.
        int count = 0;
        if ( "subdir1".equals( list[ 0 ] ) ||
             "subdir1".equals( list[ 1 ] ) )
        {
            count++;
        }

        if ( "subdir2".equals( list[ 0 ] ) ||
             "subdir2".equals( list[ 1 ] ) )
        {
            count++;
        }

        assertEquals( 2, count );

        FileUtils.rmdirs( dir );
    }

    //================================
    // STATIC VARIABLES
    //================================
    static
    {
        // Runs once, before any test in this class uses the test directory.
        SetupTestEnvironment.setup();
    }
}
