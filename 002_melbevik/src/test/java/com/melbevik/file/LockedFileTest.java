/*
 * Exercises LockedFile, a handle opened on a File with an AccessType of Read, Overwrite or Append,
 * through JUnit 3 test methods that each build their own instance, act, assert, then close it and
 * delete the file. The null-path, null-access and empty-path checks run every time, while most
 * tests that create or open files on disk return at once unless
 * SetupTestEnvironment.isDoFunctionalTest() is true. Lock contention is tested two ways. A second
 * LockedFile opened with the two-argument open on this thread must fail with
 * SplkFileLockException. The three-argument open, run on a LockedFileBlocker thread with an Event,
 * is expected to block until the Event is signaled (ending in SplkInterruptedException) or until
 * the holder closes (leaving the blocker holding the file). Ordering between threads rests only on
 * sleepForPeriod with a configurable delay.
 */
package com.melbevik.file;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.concurrency.Event;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Extends the JUnit 3 TestCase, so each public void method whose name starts with test is found by
 * reflection and run on its own instance. The only fields are static constants, so tests share no
 * state apart from files left in the test directory; that is why each test deletes what it
 * created.
 */
public class LockedFileTest extends TestCase {
	
	static {
	   // Runs once when the class is loaded, before suite(), main or any test method, so every
	   // later call to SetupTestEnvironment's static getters comes after setup() has run.
	   SetupTestEnvironment.setup();
	}

	/**
	 * Default wait as a string, passed together with CONFIG_LOCK_SLEEP_TIME to
	 * SetupTestEnvironment.getTimeout. The long it returns goes to Thread.sleep, so it counts
	 * milliseconds. The blocking tests need this wait to be long enough for a started thread to
	 * reach its blocking open, and for a released thread to finish, before the next assertion
	 * runs.
	 */
	public static final String LOCK_SLEEP_TIME = "1000"; // in msec
	/**
	 * Key for the lock wait that is passed to getTimeout. It is paired with LOCK_SLEEP_TIME at
	 * every sleepForPeriod call, so one setting changes all thread-ordering delays in the file at
	 * once.
	 */
	public static final String CONFIG_LOCK_SLEEP_TIME = "lock.wait";
	
    /**
     * Builds a suite from every test method of this class by reflection, for runners that look for
     * a static suite() method instead of scanning the class themselves.
     */
    public static Test suite() {
        return new TestSuite(LockedFileTest.class);
    }

    /**
     * Runs every test of the class through JUnit's text runner, which prints progress and failures
     * to standard output.
     */
    public static void main(String args[]) {
        TestRunner.run(LockedFileTest.class);
        suite();
    }
    
    /**
     * JUnit 3 passes the test method name here. TestCase keeps it to choose which single method
     * this instance runs.
     */
    public LockedFileTest(String name) {
        super(name);
    }

   
    /**
     * Checks the state right after the no-argument constructor. It needs no disk access and so has
     * no functional-test guard: the handle is not open, the access type is Read by default, and
     * the path is null.
     */
    public void testConstructor() throws Exception{
    	
    	/* #0 - use default ctor */
	    LockedFile lf = new LockedFile ();
	    
	    //check initial values
	    // 	1) file.isOpen() returns false;
	    assertFalse(lf.isOpen());
	    // 	2) access type defaults to Read
	    assertEquals (LockedFile.AccessType.Read, lf.getAccessType());
	    // 	3) filepath will be null
	    assertEquals(null, lf.getPath());
	    
    }

    /**
     * The expected text is exact: access type and path are each in single quotes, and with no file
     * ever opened the null path prints as the word null. Any change to LockedFile.toString must
     * keep this format or update this string.
     */
    public void testToStringDefault() throws Exception {
        LockedFile lf = new LockedFile ();
        assertEquals("LockedFile{accessType='Read',path='null'}", lf.toString());
    }
    
    public void testToStringOpenOverwriteAccess() throws Exception {

        // Returns with no assertions when functional tests are off, so JUnit counts the test as
        // passed without touching the disk. The same guard opens every test below that creates,
        // opens or deletes real files.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testToStringOpenOverwriteAccess.txt");
        
        try {
            // Overwrite access on a file that may not exist is expected to succeed. The expected
            // string embeds the path through File.toString, which is the path exactly as built
            // from the test directory and file name.
            lf.open (file, LockedFile.AccessType.Overwrite);
            assertEquals("LockedFile{accessType='Overwrite',path='" + file + "'}", lf.toString());
            
        } catch (SplkIOException ex) {
            // Turns an SplkIOException from the open into a failure with a message naming the
            // case, rather than letting it escape and be reported as an error.
            fail ("open(not exist file, Overwrite) throw SplkIOException");
        
        } finally {
            // close() is in finally so the handle is released even when an assertion fails. The
            // delete is guarded by exists() because a failed open may leave no file behind.
            lf.close ();
            if ( file.exists() )
                file.delete ();
                
        }
    }

    
    /**
     * A null path with Read must be rejected with SplkIllegalArgumentException. Any other
     * exception escapes the method and JUnit records it as an error, not a pass. The catch block
     * is empty because catching the exception is the pass.
     */
    public void testOpenNullPathReadAccess() throws Exception{
    	
	    LockedFile lf = new LockedFile ();
	    
		try {
			lf.open(null, LockedFile.AccessType.Read);
			
			fail("open(null, Read) did not throw SplkIllegalArgumentException");
		
		} catch(SplkIllegalArgumentException ex) {
			
		}
    }
    
    public void testOpenValidPathNullAccess() throws Exception{
    	
	    // No functional guard here: the File object is built but never created on disk, and the
	    // open must fail on its arguments before it reaches the file.
	    LockedFile lf = new LockedFile ();
	    
		try {
		    File file = new File (SetupTestEnvironment.getTestDirectory(), "testOpenValidFileNull.txt");
			
			// A valid path with a null access type must be rejected with
			// SplkIllegalArgumentException, the same exception type as a null path. This tells
			// callers that both arguments are required.
			lf.open(file, null);
			
			fail("open(not empty, null) did not throw SplkIllegalArgumentException");
		
		} catch(SplkIllegalArgumentException ex) {
			
		}
    }
    
    public void testOpenCurrentDirPathReadAccess() throws Exception{
    	
	    LockedFile lf = new LockedFile ();
	    
		try {
		    // new File("") holds an empty abstract path. The open is expected to fail with
		    // SplkIOException, not with the argument exception used for null, so the null case and
		    // the empty-path case are told apart by exception type.
		    File file = new File ("");
			
			lf.open(file, LockedFile.AccessType.Read);
			
			fail("open(empty path, Read) did not throw SplkIOException");
		
		} catch(SplkIOException ex) {
			
		}
    }
    
    public void testOpenNotExistFileReadAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileReadAccess.txt");
        // Removes any leftover from an earlier run so the test really meets a missing file. Read
        // access is expected neither to create it nor to open it, and to throw SplkIOException
        // instead.
        if (file.exists())
            file.delete();
        
        try {
            
            lf.open(file, LockedFile.AccessType.Read);
            
            fail("open(not exist file, Read) did not throw SplkIOException");
            
        } catch (SplkIOException ex) {
            
            
            
        } finally {
            
            // close() runs in finally after the expected exception, so closing a handle whose open
            // failed must not throw. The exists() check then covers the case where a Read open
            // created the file anyway.
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testOpenExistFileReadAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccess.txt");

        // FileUtils.touch takes a path string, and the canonical form is passed. The test relies
        // on a file being in place afterwards, because Read on a missing file is expected to
        // throw, as the previous test shows.
        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open(file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            // assertEquals compares with File.equals, which compares abstract paths. getPath()
            // must therefore return a File equal to the one passed in, not some other form of the
            // same location.
            assertEquals(file, lf.getPath());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testOpenNotExistFileOverwriteAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileOverwriteAccess.txt");

        // Makes sure the file is missing, so this case covers creation: Overwrite on a missing
        // file is expected to succeed, unlike Read, and the open is the only step here that could
        // create it.
        if (file.exists())
            file.delete();

        try {
            
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
        } catch (SplkIOException ex) {

            fail ("open(not exist file, Overwrite) throw SplkIOException");
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testOpenExistFileOverwriteAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileOverwriteAccess.txt");

        // Touches the file first so the Overwrite open meets an existing file. The later read and
        // write tests expect Overwrite to empty an existing file on open, so nothing written
        // before this open would survive.
        FileUtils.touch(file.getCanonicalPath());

        try {
            
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
        } catch (SplkIOException ex) {

            fail ("open(exist file, Overwrite) throw SplkIOException");
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
    
    public void testOpenNotExistFileAppendAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileAppendAccess.txt");

        // Deletes any leftover so that Append, like Overwrite, is shown to open a missing file
        // without an SplkIOException.
        if (file.exists())
            file.delete();
           
        try {
            
            lf.open(file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
        } catch (SplkIOException ex) {

            fail ("open(not exist file, Append) throw SplkIOException");
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testOpenExistFileAppendAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileAppendAccess.txt");

        // Append on an existing file must open it and report Append. The read tests further down
        // check that the existing bytes are kept and that reading starts at the end.
        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open(file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
        } catch (SplkIOException ex) {

            fail ("open(exist file, Append) throw SplkIOException");
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
    
    public void testOpenExistFileReadAccessAlreadyOpenSameReadAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameReadAccessFile.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {
            
            lf.open(file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // A second open on the same handle, without a close in between, is expected to succeed
            // and leave the handle open on the same path and type. Reopening by one object is
            // allowed, while the two-object tests below require a second LockedFile on the same
            // file to be refused.
            lf.open(file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
    
    public void testOpenExistFileOverwriteAccessAlreadyOpenSameOverwriteAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFile.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {
            
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Same reopen without close, this time with Overwrite twice. The handle must still
            // report Overwrite and the same path afterwards.
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
     
    public void testOpenExistFileAppendAccessAlreadyOpenSameAppendAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameAppendAccessFile.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {
            
            lf.open(file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Reopen with Append twice on one handle. It is expected to succeed just like the Read
            // and Overwrite cases.
            lf.open(file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());

            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
    public void testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFile.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {
            
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Switching an open handle from Overwrite to Read on the same file is expected to
            // succeed, and getAccessType must then report the new type Read, not the old one.
            lf.open(file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
     
      
    public void testOpenExistFileReadAccessPreviouslyOpenClosedFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessPreviouslyOpenClosedFile.txt");
        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open(file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
            // An explicit close between the two opens; isOpen() must turn false before the handle
            // is reused.
            lf.close();
            
            assertFalse(lf.isOpen());
            
            // Reopening a closed handle with a different access type must work and report the new
            // type, so close leaves the object ready for reuse.
            lf.open(file, LockedFile.AccessType.Read);
           
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
    
    public void testOpenDiffFileReadAccessPreviouslyOpenClosedFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file1 = new File(SetupTestEnvironment.getTestDirectory(), "testOpenDiffFileReadAccessPreviouslyOpenClosedFile1.txt");
        File file2 = new File(SetupTestEnvironment.getTestDirectory(), "testOpenDiffFileReadAccessPreviouslyOpenClosedFile2.txt");
        FileUtils.touch(file1.getCanonicalPath());
        FileUtils.touch(file2.getCanonicalPath());
        
        try {
            
            lf.open(file1, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file1, lf.getPath());
            
            lf.close(); 
            
            assertFalse(lf.isOpen());
            
            // After close, the same handle is opened on a second file. getPath() must then report
            // file2, so the path is replaced on each open and not kept from the first one.
            lf.open(file2, LockedFile.AccessType.Read); 
            
            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file2, lf.getPath());
            
        } finally {
            
            lf.close();
            if (file1.exists())
                file1.delete();
            // Both files were touched up front, so both need removal whichever open ran.
            if (file2.exists())
                file2.delete();
            
        }
    }

     
    
    public void testOpenExistFileReadAccessAfterAnotherObjLockSameReadAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

   
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"ttestOpenExistFileReadAccessAfterAnotherObjLockSameReadAccessFile.txt"); 

	    // Deleting before touching leaves a fresh empty file even if an earlier run left one
	    // behind.
	    dummy_file.delete();
	    FileUtils.touch (dummy_file.getCanonicalPath());
        
    	// get read lock
        lock.open (dummy_file, LockedFile.AccessType.Read);
    	
        // sleep for msec 
        sleepForPeriod(SetupTestEnvironment.getTimeout(
                CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        // Checked after the pause: the first handle still holds its Read lock, so waiting alone
        // releases nothing.
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Read, lock.getAccessType());
       
		// A second LockedFile asking for Read on a file that another instance holds with Read is
		// refused with SplkFileLockException, so even two readers exclude each other. The
		// two-argument open is expected to throw rather than wait, because it runs on this thread
		// with nothing else to release the first lock.
		try {
	        // second object will attempt to lock with read type access - this should fail
	        rlock.open (dummy_file, LockedFile.AccessType.Read);
	        
	        fail ("open(Read locked file, Read) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) {
            
            // exception expected

        } finally {
            
    	    // Both handles are closed in finally. The open on rlock failed, so its close must be
    	    // harmless, as testCloseNeverOpenedFile also requires.
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
    
    public void testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFile.txt"); 

	    FileUtils.touch (dummy_file.getCanonicalPath());
	    
    	// get overwrite lock
        lock.open (dummy_file, LockedFile.AccessType.Overwrite);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lock.getAccessType());

		// Overwrite held by one object blocks a Read request by another. There is no pause before
		// the attempt here, so the conflict must show at once after the first open returns.
		try {
            // second object will attempt to lock with read type access - this should fail
	        rlock.open (dummy_file, LockedFile.AccessType.Read);
	        
	        fail ("open(Overwrite locked file, Read) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) 
        {
            
            // exception expected
            
        } finally { 
            
            // clean
    	    lock.close();
    	    // The open on rlock failed, so only the first handle really releases a lock here.
    	    // Closing it before the delete keeps the file from being removed while it is still
    	    // held.
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
    
    public void testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFile.txt"); 

		FileUtils.touch(dummy_file.getCanonicalPath());

        // get append lock
        lock.open (dummy_file, LockedFile.AccessType.Append);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Append, lock.getAccessType());
        
		// Append held by one object also blocks a Read request by another, so no held access type
		// lets a second object read.
		try {
	        // second object will attempt to lock with read type access - this should fail
    	    rlock.open (dummy_file, LockedFile.AccessType.Read);
    	        
    	    fail ("open(Append locked file, Read) did not throw SplkFileLockException");

        } catch (SplkFileLockException lex) 
        {
            
            // exception expected - pass				  
            
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
     
    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFile.txt"); 

		FileUtils.touch(dummy_file.getCanonicalPath());

    	// get read lock
        lock.open (dummy_file, LockedFile.AccessType.Read);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Read, lock.getAccessType());
        
		// Read held, Overwrite requested: expected to fail as well, so a reader blocks a writer
		// just as a writer blocks a reader.
		try {
	        // second object will attempt to lock with Overwrite type access - this should fail
    	    rlock.open (dummy_file, LockedFile.AccessType.Overwrite);
    	        
    	    fail ("open(Read locked file, Overwrite) did not throw SplkFileLockException");
    	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected
        	
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
     
     
    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFile.txt"); 

        FileUtils.touch(dummy_file.getCanonicalPath());

        // get overwrite lock
        lock.open (dummy_file, LockedFile.AccessType.Overwrite);
	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lock.getAccessType());
        
		// Overwrite against Overwrite must conflict, which keeps two objects from emptying and
		// writing the same file at once.
		try {
	        // second object will attempt to lock with Overwrite type access - this should fail
    	    rlock.open (dummy_file, LockedFile.AccessType.Overwrite);
    	        
    	    fail ("open(Overwrite locked file, Overwrite) did not throw SplkFileLockException");
    	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected
        	
        } finally {
            
        	// clean environment
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }

      
    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFile.txt"); 

        FileUtils.touch(dummy_file.getCanonicalPath());

        // get append lock
        lock.open (dummy_file, LockedFile.AccessType.Append);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Append, lock.getAccessType());
        
		// Append held, Overwrite requested: refused with SplkFileLockException like every other
		// pairing.
		try {
	        // second object will attempt to lock with Overwrite type access - this should fail
		    rlock.open (dummy_file, LockedFile.AccessType.Overwrite);
		        
	        fail ("open(Append locked file, Overwrite) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected
        	
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
     
     
    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFile.txt"); 

	    FileUtils.touch(dummy_file.getCanonicalPath());

        // get read lock
        lock.open (dummy_file, LockedFile.AccessType.Read);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Read, lock.getAccessType());
        
		// Read held, Append requested: refused. Together with the cases above this shows a writer
		// of either kind is kept out by a reader.
		try {
	        // second object will attempt to lock with Append type access - this should fail
		    rlock.open (dummy_file, LockedFile.AccessType.Append);
		        
	        fail ("open(Read locked file, Append) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected
        	
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }

      
    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFile.txt"); 

        FileUtils.touch(dummy_file.getCanonicalPath());

        // get overwrite lock
        lock.open (dummy_file, LockedFile.AccessType.Overwrite);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lock.getAccessType());
        
		// Overwrite held, Append requested: refused with the same exception type, so callers can
		// catch one exception for every access-type pairing.
		try {
	        // second object will attempt to lock with Append type access - this should fail
		    rlock.open (dummy_file, LockedFile.AccessType.Append);
		        
	        fail ("open(Overwrite locked file, Append) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected - pass
        	
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
            
        }
    }
     
    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

 
		LockedFile lock = new LockedFile ();
		LockedFile rlock = new LockedFile ();
		// create dummy file
		File dummy_file = new File (SetupTestEnvironment.getTestDirectory(),
        	"testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFile.txt"); 

        FileUtils.touch(dummy_file.getCanonicalPath());

        // get append lock
        lock.open (dummy_file, LockedFile.AccessType.Append);
    	
        assertTrue(lock.isOpen());
        assertEquals(LockedFile.AccessType.Append, lock.getAccessType());
        
		// Append against Append completes the three-by-three grid. Every pairing of held and
		// requested access type between two objects is expected to conflict.
		try {
	        // second object will attempt to lock with append type access - this should fail
		    rlock.open (dummy_file, LockedFile.AccessType.Append);
		        
		    fail ("open(Append locked file, Append) did not throw SplkFileLockException");
	        
        } catch (SplkFileLockException lex) {
        	
        	// exception expected
        	
        } finally {
            
    	    lock.close();
    	    rlock.close();
    	    if (dummy_file.exists())
    	        dummy_file.delete();
        
        }
    }
    
    // Waitable Arg =========================================================================
    public void testOpenNullPathReadAccessValidWaitable() throws Exception{

        LockedFile lf = new LockedFile ();

        try {
            // The three-argument open takes an Event. A null path must still fail with
            // SplkIllegalArgumentException even when a valid Event is given, so the argument
            // checks are not bypassed by the Event.
            lf.open(null, LockedFile.AccessType.Read, new Event());

            fail("open(null, Read, valid waitable) did not throw SplkIllegalArgumentException");

        } catch(SplkIllegalArgumentException ex) {

        }
    }

    public void testOpenValidPathNullAccessValidWaitable() throws Exception{

        LockedFile lf = new LockedFile ();

        try {
            File file = new File (SetupTestEnvironment.getTestDirectory(), "testOpenValidPathNullAccessValidWaitable.txt");

            // A null access type with a valid Event fails with the same argument exception as the
            // two-argument form.
            lf.open(file, null, new Event());

            fail("open(not empty, null, valid waitable) did not throw SplkIllegalArgumentException");

        } catch(SplkIllegalArgumentException ex) {

        }
    }

    public void testOpenValidPathOverwriteAccessNullWaitable() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testOpenValidPathOverwriteAccessNullWaitable.txt");

        try {
            // A null Event is accepted: Overwrite with a null third argument is expected to open
            // the file just as the two-argument open would. An SplkIllegalArgumentException here
            // is turned into a failure, so a null Event must not be treated as a bad argument.
            lf.open (file, LockedFile.AccessType.Overwrite, null);

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());
        } catch(SplkIllegalArgumentException ex) {
            fail("open(not empty, Overwrite, null) throw SplkIllegalArgumentException");
        } finally {
            lf.close();

            if ( file.exists() )
                file.delete ();
        }
    }

    public void testOpenCurrentDirPathReadAccessValidWaitable() throws Exception{

        LockedFile lf = new LockedFile ();

        try {
            // The empty path with an Event must still give SplkIOException and not block or wait
            // on the Event, because no other holder exists.
            File file = new File ("");

            lf.open(file, LockedFile.AccessType.Read, new Event());

            fail("open(empty path, Read, valid waitable) did not throw SplkIOException");

        } catch(SplkIOException ex) {

        }
    }

    public void testOpenNotExistFileReadAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileReadAccessValidWaitable.txt");
        if (file.exists())
            file.delete();

        try {

            // With no lock held by anyone, the Event plays no part, and a missing file under Read
            // must still throw SplkIOException at once.
            lf.open(file, LockedFile.AccessType.Read, new Event());

            fail("open(not exist file, Read, valid waitable) did not throw SplkIOException");

        } catch (SplkIOException ex) {



        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileReadAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessValidWaitable.txt");

        FileUtils.touch(file.getCanonicalPath());

        try {

            // The three-argument open on an unlocked existing file must behave like the
            // two-argument form: open, Read, same path.
            lf.open(file, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenNotExistFileOverwriteAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileOverwriteAccessValidWaitable.txt");

        if (file.exists())
            file.delete();

        try {

            // Overwrite with an Event on a missing file must create and open it without an
            // SplkIOException.
            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } catch (SplkIOException ex) {

            fail ("open(not exist file, Overwrite, valid waitable) throw SplkIOException");

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileOverwriteAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileOverwriteAccessValidWaitable.txt");

        // Touching first makes this the existing-file case for Overwrite with an Event; otherwise
        // it matches the missing-file test above.
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } catch (SplkIOException ex) {

            fail ("open(exist file, Overwrite, valid waitable) throw SplkIOException");

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenNotExistFileAppendAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenNotExistFileAppendAccessValidWaitable.txt");

        if (file.exists())
            file.delete();

        try {

            // Append with an Event on a missing file is expected to open it, just like Overwrite.
            lf.open(file, LockedFile.AccessType.Append, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } catch (SplkIOException ex) {

            fail ("open(not exist file, Append, valid waitable) throw SplkIOException");

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileAppendAccessValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileAppendAccessValidWaitable.txt");

        FileUtils.touch(file.getCanonicalPath());

        try {

            // Append with an Event on an existing file must open it and report Append and the same
            // path.
            lf.open(file, LockedFile.AccessType.Append, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } catch (SplkIOException ex) {

            fail ("open(exist file, Append, valid waitable) throw SplkIOException");

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileReadAccessAlreadyOpenSameReadAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameReadAccessFileValidWaitable.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // A second open with a new Event on an already open handle must succeed without
            // blocking, so the handle does not contend with itself for the lock it already holds.
            lf.open(file, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileOverwriteAccessAlreadyOpenSameOverwriteAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFileValidWaitable.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Same self-reopen with Overwrite and a fresh Event. It must return without waiting on
            // the Event, which is never signaled.
            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileAppendAccessAlreadyOpenSameAppendAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameAppendAccessFileValidWaitable.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Append, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Self-reopen with Append and a fresh Event follows the same rule: no blocking, same
            // path, Append reported.
            lf.open(file, LockedFile.AccessType.Append, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Append, lf.getAccessType());
            assertEquals(file, lf.getPath());


        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessAlreadyOpenSameOverwriteAccessFileValidWaitable.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

            // Changing from Overwrite to Read on the same handle with a fresh Event must also
            // return without waiting, and must report Read afterwards.
            lf.open(file, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }


    public void testOpenExistFileReadAccessPreviouslyOpenClosedFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testOpenExistFileReadAccessPreviouslyOpenClosedFileValidWaitable.txt");
        FileUtils.touch(file.getCanonicalPath());

        try {

            lf.open(file, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file, lf.getPath());

            lf.close();

            assertFalse(lf.isOpen());

            // After close, the handle reopens with Read and a new Event. The earlier Overwrite
            // lock must be gone, or this open would wait on an Event that is never signaled.
            lf.open(file, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file, lf.getPath());

        } finally {

            lf.close();
            if (file.exists())
                file.delete();

        }
    }

    public void testOpenDiffFileReadAccessPreviouslyOpenClosedFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file1 = new File(SetupTestEnvironment.getTestDirectory(), "testOpenDiffFileReadAccessPreviouslyOpenClosedFileValidWaitable1.txt");
        File file2 = new File(SetupTestEnvironment.getTestDirectory(), "testOpenDiffFileReadAccessPreviouslyOpenClosedFileValidWaitable2.txt");
        FileUtils.touch(file1.getCanonicalPath());
        FileUtils.touch(file2.getCanonicalPath());

        try {

            lf.open(file1, LockedFile.AccessType.Overwrite, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());
            assertEquals(file1, lf.getPath());

            lf.close();

            assertFalse(lf.isOpen());

            // Reopening a closed handle on a different file with an Event must report file2 as its
            // path.
            lf.open(file2, LockedFile.AccessType.Read, new Event());

            assertTrue(lf.isOpen());
            assertEquals(LockedFile.AccessType.Read, lf.getAccessType());
            assertEquals(file2, lf.getPath());

        } finally {

            lf.close();
            if (file1.exists())
                file1.delete();
            if (file2.exists())
                file2.delete();

        }
    }


    public void testOpenExistFileReadAccessAfterAnotherObjLockSameReadAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameReadAccessFileValidWaitable.txt");

        // LockedFileBlocker is built with the file, the access type to request and an unsignaled
        // Event. The test reads only its fields waitable, exception and file afterwards. It is
        // created before the file is touched and does nothing until its thread starts.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get read lock
        lf.open(file, LockedFile.AccessType.Read);
        // lf takes the Read lock on this thread before the blocker thread starts, so the blocker
        // meets a held file.
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Read, lf.getAccessType());

        // The blocker runs on its own thread because its open is expected to block while lf holds
        // the file; on the test thread it would hang the test.
        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        // After one wait the thread must still be alive and the Event still unsignaled, which
        // means the blocker is parked in its open, neither finished nor failed.
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        // Signaling the Event from this thread is the only release offered while lf still holds
        // the lock, so the blocker can end only by giving up on the lock.
        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        // After the second wait the thread has ended and stored an exception instead of opening
        // the file.
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        // The class is matched by its full name string, so only SplkInterruptedException itself
        // passes; a subclass would fail this check.
        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        // Both handles are closed before the delete. The open on blocker.file ended in an
        // exception, so its close must be harmless.
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable.txt");

        // Same sequence as the Read-after-Read case, with lf holding Overwrite and the blocker
        // asking for Read.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        // Signaling while Overwrite is still held must end the blocked Read request with
        // SplkInterruptedException after the next wait.
        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable.txt");

        // Append held by lf, Read requested by the blocker: like every pairing, the blocker must
        // wait until signaled.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFileValidWaitable.txt");

        // The blocker now asks for Overwrite while lf holds Read, so a waiting writer is released
        // by the Event just as a waiting reader is.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Read lock
        lf.open(file, LockedFile.AccessType.Read);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Read, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable.txt");

        // Overwrite requested against Overwrite held. The blocker must still be waiting after the
        // first pause and must end only once the Event is signaled.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable.txt");

        // Overwrite requested against Append held follows the same pattern of block, signal, then
        // interrupted exception.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFileValidWaitable.txt");

        // Append requested against Read held: the blocker must block and then give up with
        // SplkInterruptedException once signaled.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Append, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Read lock
        lf.open(file, LockedFile.AccessType.Read);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Read, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitable.txt");

        // Append requested against Overwrite held, with the same block-then-signal sequence.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Append, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFileValidWaitable.txt");

        // Append against Append closes the grid for the waiting form. Every pairing blocks until
        // the Event is signaled.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Append, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        blocker.waitable.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertFalse(thread.isAlive());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidSignalledWaitable() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidSignalledWaitable.txt");

        // The Event is signaled before the blocker starts. The blocker's open is therefore
        // expected to end after a single wait with SplkInterruptedException instead of waiting for
        // the lock.
        Event waitable = new Event ();
        waitable.signal();
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, waitable);

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        // One wait is enough for the thread to have ended here, unlike the unsignaled cases where
        // it is still alive at this point.
        assertFalse(thread.isAlive()); // should be false in this case
        // The Event no longer reports signaled after the blocker has run, so the signal set before
        // start has been cleared by the time the thread ends.
        assertFalse(blocker.waitable.isSignaled());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose.txt");

        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        // Instead of signaling, the holder closes. The blocker is expected to get the lock it was
        // waiting for, end without an exception, and leave blocker.file open with the type it
        // asked for.
        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        // A null exception shows the blocker's open returned normally after the lock was freed,
        // rather than being cut short by the Event.
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, blocker.file.getAccessType());

        // The blocker's handle now holds the file, so it is closed before the delete; lf was
        // already closed above.
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose.txt");

        // Read requested while Overwrite is held. After lf closes, the waiting reader must get the
        // file and report Read.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Read, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose.txt");

        // Read requested while Append is held; closing the Append holder must let the reader in.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Read, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameReadAccessFileValidWaitableThenOtherClose.txt");

        // Overwrite requested while Read is held. Closing the reader must let the waiting writer
        // open the file.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Read lock
        lf.open(file, LockedFile.AccessType.Read);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Read, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileOverwriteAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose.txt");

        // Overwrite requested while Append is held; the waiting writer takes over once lf closes.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameReadAccessFileValidWaitableThenOtherClose.txt");

        // The blocker here is given Overwrite while lf holds Read.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Overwrite, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Read lock
        lf.open(file, LockedFile.AccessType.Read);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Read, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        // The access type checked is the one passed to the blocker's constructor, Overwrite, not
        // lf's Read.
        assertEquals(LockedFile.AccessType.Overwrite, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameOverwriteAccessFileValidWaitableThenOtherClose.txt");

        // Append requested while Overwrite is held; after lf closes, blocker.file must report
        // Append.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Append, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Append, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileAppendAccessAfterAnotherObjLockSameAppendAccessFileValidWaitableThenOtherClose.txt");

        // Append against Append: the second appender waits and then acquires once the first
        // closes.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Append, new Event());

        FileUtils.touch(file.getCanonicalPath());

        // get Append lock
        lf.open(file, LockedFile.AccessType.Append);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Append, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        assertTrue(thread.isAlive());
        assertFalse(blocker.waitable.isSignaled());

        lf.close();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));

        assertFalse(thread.isAlive());
        assertTrue(null == blocker.exception);

        // blocker acquired the lock
        assertTrue(blocker.file.isOpen());
        assertEquals(LockedFile.AccessType.Append, blocker.file.getAccessType());

        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidSignalledWaitableThenOtherClose() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;


        LockedFile lf = new LockedFile();
        // create dummy file
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testOpenExistFileReadAccessAfterAnotherObjLockSameOverwriteAccessFileValidSignalledWaitableThenOtherClose.txt");

        Event waitable = new Event ();
        waitable.signal();
        // The Event is signaled before start, so the blocker gives up on its first attempt even
        // though lf would close later. The close is never tested against a live waiter in this
        // case.
        LockedFileBlocker blocker = new LockedFileBlocker(file, LockedFile.AccessType.Read, waitable);

        FileUtils.touch(file.getCanonicalPath());

        // get Overwrite lock
        lf.open(file, LockedFile.AccessType.Overwrite);
        assertTrue(lf.isOpen());
        assertEquals(LockedFile.AccessType.Overwrite, lf.getAccessType());

        Thread thread = new Thread(blocker);
        thread.start();

        // sleep for msec
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_LOCK_SLEEP_TIME, LOCK_SLEEP_TIME));
        // The thread is already gone after the first wait, so closing lf afterwards cannot hand it
        // the lock.
        assertFalse(thread.isAlive()); // should be false in this case
        assertFalse(blocker.waitable.isSignaled());
        assertTrue(null != blocker.exception);

        assertEquals("com.melbevik.exception.SplkInterruptedException",
                blocker.exception.getClass().getName());

        lf.close();
        blocker.file.close();
        if (file.exists())
            file.delete();

    }

    public void testCloseNeverOpenedFile() throws Exception{
    	
	    // Closing a handle that was never opened must not throw and must leave isOpen() false. The
	    // finally blocks throughout the file depend on this.
	    LockedFile lf = new LockedFile ();
	    assertFalse(lf.isOpen());
		lf.close();
		assertFalse(lf.isOpen());
	    
    }

     
    public void testCloseOpenedFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testCloseOpenedFile.txt");

        try {
            
            // Overwrite is used so the open succeeds whether or not the file exists from an
            // earlier run.
            lf.open (file, LockedFile.AccessType.Overwrite);
            assertTrue(lf.isOpen());
            // close() inside the try and again in finally: the second call must be harmless.
            lf.close();
            
            assertFalse(lf.isOpen());
            
        } catch (SplkIOException ex) {

            fail ("open(exist file, Overwrite) throw " + ex);
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
     
    public void testCloseOpenedAndClosedFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testCloseOpenedAndClosedFile.txt");

        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.close();
            
            assertFalse(lf.isOpen());
            
            // A second explicit close on an already closed handle must not throw and must keep it
            // closed; the finally block then closes a third time.
            lf.close(); //! add second close
            
            assertFalse(lf.isOpen());
                
        } catch (SplkIOException ex) {

            fail ("open(exist file, Overwrite) throw " + ex);
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testReadNeverOpenedFile() throws Exception{
    	
	    LockedFile lf = new LockedFile ();
	    
		try {
            // read() on a never-opened handle must throw SplkIllegalStateException, a state error
            // rather than an IO error, because no file is involved.
            lf.read();
			
			fail("read() never opened file did not throw SplkIllegalStateException");
		
		} catch(SplkIllegalStateException ex) {
			
		}
	    
    }
     
    public void testReadOpenedAndClosedFile() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(), "testReadOpenedAndClosedFile.txt");
        
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.close();
            
            assertFalse(lf.isOpen());
            
            // read() after close must fail with the same state exception as read() on a
            // never-opened handle, so close returns the object to the unopened state.
            lf.read(); //! add read on closed file
           
            fail ("read() closed file did not throw SplkIllegalStateException");
           
        } catch (SplkIllegalStateException ex) {

            
            
        } catch (SplkIOException ex) {

            // SplkIOException here could only come from the open, which is expected to succeed, so
            // it is turned into a failure with a message.
            fail ("open(exist file, Overwrite) throw SplkIOException");
            
        } finally {
            
        	lf.close();
    	    if (file.exists())
    	        file.delete();
            
        }
    }

    public void testReadOpenedEmptyExistingFileReadAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedEmptyExistingFileReadAccess.txt");

        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // An empty file read under Read access gives a buffer whose limit is 0, not null and
            // not an exception.
            assertEquals(0, buffer.limit());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
    public void testReadOpenedNotEmptyExistingFileReadAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedNotEmptyExistingFileReadAccess.txt");

        // Writes exactly the 11 bytes of "Hello World" so the read can be checked byte for byte.
        FileUtils.writeFile (file.getCanonicalPath(), "Hello World".getBytes());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // read() returns a buffer whose limit is the number of bytes read, 11 here, with its
            // position at 0, so get can copy them out at once.
            assertEquals(11, buffer.limit());
            
            byte[] array = new byte[11];
            buffer.get(array);
            assertEquals("Hello World", new String(array));
            // Reading must not change the file: the length is still 11 after the read.
            assertEquals(11, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
    
    public void testReadTwiceOpenedNotEmptyExistingFileReadAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadTwiceOpenedNotEmptyExistingFileReadAccess.txt");

        FileUtils.writeFile(file.getCanonicalPath(), "Hello World".getBytes());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            assertEquals(11, buffer.limit());
            
            byte[] array = new byte[11];
            buffer.get(array);
            assertEquals("Hello World", new String(array));
            assertEquals(11, file.length());
            
            // A second read on the same open handle returns limit 0, so read() continues from
            // where the previous read stopped, here the end of the 11 bytes, instead of starting
            // over.
            buffer = lf.read();
            assertEquals(0, buffer.limit());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }

    public void testReadOpenedEmptyExistingFileOverwriteAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedEmptyExistingFileOverwriteAccess.txt");

        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // Overwrite access can also read: on an empty file it gives a limit-0 buffer and no
            // state exception.
            assertEquals(0, buffer.limit());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
    public void testReadOpenedNotEmptyExistingFileOverwriteAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedNotEmptyExistingFileOverwriteAccess.txt");

        FileUtils.writeFile(file.getCanonicalPath(), "Hello World".getBytes());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // Opening an 11-byte file with Overwrite leaves nothing to read, and the next line
            // shows the file itself is now 0 bytes, so Overwrite empties the file at open time,
            // before any write.
            assertEquals(0, buffer.limit());
            assertEquals(0, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
      
    public void testReadOpenedEmptyExistingFileAppendAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedEmptyExistingFileAppendAccess.txt");

        FileUtils.touch(file.getCanonicalPath());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // Append on an empty file reads nothing, like the other access types.
            assertEquals(0, buffer.limit());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
    public void testReadOpenedNotEmptyExistingFileAppendAccess() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile();
        File file = new File(SetupTestEnvironment.getTestDirectory(),
                "testReadOpenedNotEmptyExistingFileAppendAccess.txt");

        FileUtils.writeFile(file.getCanonicalPath(), "Hello World".getBytes());
        
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer = lf.read();
            
            // With Append the 11 bytes stay in the file, as the next line checks, yet read()
            // returns 0 bytes, so reading under Append starts at the end of the file.
            assertEquals(0, buffer.limit());
            assertEquals(11, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
    }
      
      
    public void testWriteNeverOpenedFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
	    
	    // A zero-capacity buffer has no bytes remaining, so the failure expected next can only
	    // come from the handle's state, not from the data.
	    ByteBuffer buffer = ByteBuffer.allocate(0);
	    
		try {
            
            lf.write(buffer);
			
			fail("write(empty buffer) never opened file did not throw SplkIllegalStateException");
		
		} catch(SplkIllegalStateException ex) {
			
		}
	    
    }
    
    public void testWriteReadAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteReadAccessFile.txt");
	    
	    FileUtils.touch(file.getCanonicalPath());
	        
        ByteBuffer buffer = ByteBuffer.allocate(0);
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            
            // Writing under Read access must throw SplkIllegalStateException even for an empty
            // buffer, so the check is made on the access type before the buffer is looked at.
            lf.write(buffer);
            
            fail ("write(empty buffer) read access file did not throw SplkIllegalStateException");
            
        } catch (SplkIllegalStateException ex) {

            
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }

    public void testWriteEmptyBufferNotExistOverwriteAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteEmptyBufferOverwriteAccessFile.txt");
	        
        ByteBuffer buffer = ByteBuffer.allocate(0);
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);

            // Closed inside the try so the length check below sees the file after release; the
            // second close in finally is harmless.
            lf.close();
            
            // File.length() also returns 0 for a missing file, so this holds whether or not the
            // empty write left a file behind.
            assertEquals(0, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    public void testWriteEmptyBufferExistNotEmptyOverwriteAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteEmptyBufferExistNotEmptyOverwriteAccessFile.txt");
	    
	    FileUtils.writeFile(file.getCanonicalPath(), "Hello".getBytes());
	        
	    // Confirms the 5-byte setup before the Overwrite open, so the 0 checked later can only
	    // come from the open and write.
	    assertEquals(5, file.length());
	    
        ByteBuffer buffer = ByteBuffer.allocate(0);
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);
            
            lf.close();
            
            // 5 bytes before, 0 after: Overwrite followed by an empty write leaves an empty file.
            assertEquals(0, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    
    public void testWriteEmptyBufferNotExistAppendAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteEmptyBufferNotExistAppendAccessFile.txt");
	       
        ByteBuffer buffer = ByteBuffer.allocate(0);
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);
            
            lf.close();
            
            // Append on a missing file with an empty write leaves nothing, and length reads 0
            // either way.
            assertEquals(0, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
       
    
    public void testWriteEmptyBufferExistNotEmptyvAppendAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteEmptyBufferExistNotEmptyvAppendAccessFile.txt");
	    
	    FileUtils.writeFile(file.getCanonicalPath(), "Hello".getBytes());
	        
	    assertEquals(5, file.length());
	    
        ByteBuffer buffer = ByteBuffer.allocate(0);
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);
            
            lf.close();
            
            // Append keeps the 5 existing bytes, and an empty write adds none, so the length stays
            // 5.
            assertEquals(5, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    
     
    public void testWriteNotEmptyBufferNotExistOverwriteAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteNotEmptyBufferNotExistOverwriteAccessFile.txt");
	    
	    ByteBuffer buffer = ByteBuffer.allocate(5);
	    buffer.put("Hello".getBytes());
	    // flip() sets the limit to the 5 bytes just put and the position back to 0. Without it the
	    // buffer would have 0 bytes remaining and write would have nothing to send.
	    buffer.flip();
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);
            
            lf.close();
            
            // The 5 bytes of "Hello" reach the file once the handle is closed.
            assertEquals(5, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    public void testWriteNotEmptyBufferNotEmptyAppendAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWriteNotEmptyBufferNotEmptyAppendAccessFile.txt");
	       
	    FileUtils.writeFile(file.getCanonicalPath(), "Hello".getBytes());
	    
	    ByteBuffer buffer = ByteBuffer.allocate(5);
	    buffer.put("World".getBytes());
	    buffer.flip();
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer);
            
            lf.close();
            
            // Append adds rather than replaces: 5 existing bytes of "Hello" plus 5 written of
            // "World" gives 10.
            assertEquals(10, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    public void testWrite2NotEmptyBufferNotExistOverwriteAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWrite2NotEmptyBufferNotExistOverwriteAccessFile.txt");
	    
	    ByteBuffer buffer1 = ByteBuffer.allocate(5);
	    buffer1.put("Hello".getBytes());
	    buffer1.flip();
	    
	    ByteBuffer buffer2 = ByteBuffer.allocate(5);
        buffer2.put("World".getBytes());
        buffer2.flip();
        
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer1);
            lf.write(buffer2);
            
            lf.close();
            
            // Two writes under Overwrite add up to 5 + 5 = 10, so the emptying happens only at
            // open and later writes follow one another.
            assertEquals(10, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    public void testWrite2NotEmptyBufferNotEmptyAppendAccessFile() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testWrite2NotEmptyBufferNotEmptyAppendAccessFile.txt");
	    
	    FileUtils.writeFile(file.getCanonicalPath(), "Hi".getBytes());
	    
	    ByteBuffer buffer1 = ByteBuffer.allocate(5);
	    buffer1.put("Hello".getBytes());
	    buffer1.flip();
	    
	    ByteBuffer buffer2 = ByteBuffer.allocate(5);
        buffer2.put("World".getBytes());
        buffer2.flip();
        
        try {
            
            lf.open (file, LockedFile.AccessType.Append);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer1);
            lf.write(buffer2);
            
            lf.close();
            
            // Append with two writes: 2 bytes of "Hi" already present, plus 5 and 5 written, gives
            // 12.
            assertEquals(12, file.length());
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }
    
    
    public void testReadAfterWrite() throws Exception{

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        LockedFile lf = new LockedFile ();
        File file = new File (SetupTestEnvironment.getTestDirectory(), "testReadAfterWrite.txt");
	             
	    ByteBuffer buffer_w = ByteBuffer.allocate(5);
	    buffer_w.put("Hello".getBytes());
	    buffer_w.flip();
	    
        try {
            
            lf.open (file, LockedFile.AccessType.Overwrite);
            
            assertTrue(lf.isOpen());
            
            lf.write(buffer_w);
            
            // The handle is closed before being reopened with Read, so the reopen follows the
            // close-then-open path tested earlier.
            lf.close();
            
            assertEquals(5, file.length());
            
            // Reopening the same handle with Read after writing must see the written content; Read
            // does not empty the file the way Overwrite does.
            lf.open (file, LockedFile.AccessType.Read);
            
            assertTrue(lf.isOpen());
            
            ByteBuffer buffer_r = lf.read();
            
            assertEquals(5, buffer_r.limit());
            
            byte[] array_r = new byte[5];
            buffer_r.get(array_r);
            // The round trip returns exactly the 5 bytes written, with limit 5 and the same text.
            assertEquals("Hello", new String(array_r));
            
        } finally {
            
            lf.close();
            if (file.exists())
                file.delete();
            
        }
	    
    }

    /**
     * Sleeps the calling thread for the given milliseconds. An interrupt ends the wait early and
     * is swallowed, and Thread.sleep clears the interrupt flag when it throws, so the caller
     * cannot tell a cut-short wait from a full one. The thread-ordering assertions rely on the
     * full wait.
     */
    private void sleepForPeriod(long msec) {
    	
        try {
             Thread.sleep(msec);

        } catch (InterruptedException iex) { ; }
        
    }
    

}
