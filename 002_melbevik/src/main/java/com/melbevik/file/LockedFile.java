package com.melbevik.file;

import com.melbevik.concurrency.Concurrency;
import com.melbevik.concurrency.Waitable;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkInterruptedException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;

/**
 * This class locks a file so that readers share the lock and a writer holds it exclusively.
 * <p/>
 * <code>
 * LockedFile file = new LockedFile();
 * file.open(new File("simpleFile.ini"), LockedFile.AccessType.Read);
 * ByteBuffer buffer = file.read();
 * // Process buffer.
 * file.close(); // Optional.
 * </code>
 * <p/>
 * The method <code>open</code> can throw an exception if the file cannot be locked:
 * <ul><li><code>SplkIllegalArgumentException</code> in case of invalid input parameters.</li>
 * <li><code>SplkFileLockException</code> in case of unable to lock the file.</li>
 * <li><code>SplkIOException</code> in case of I/O errors.</li></ul>
 * <p/>
 * The closing of an open locked file is automatic: at destruction and when a new file is opened.
 * However, it can optionally be closed explicitly through the method <code>close</code>.
 */
public class LockedFile
{
  /**
   * Timeout for each wait between lock attempts when a waitable is given; a smaller value retries
   * the lock more often.
   */
  public static final long LOCK_FILE_CHECK_INTERVAL = 50;

  /**
   * Type of access enabled when opening a file.
   * <ul><li><code>Read</code>: only reading is allowed
   * <li><code>Overwrite</code>: reading or writing is allowed and the file is overwritten from the start
   * <li><code>Append</code>: reading or writing is allowed and writing
   * is positioned at the end of the current file</ul>
   */
  public enum AccessType
  {
    Read, Overwrite, Append
  }


  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(LockedFile.class);


  /**
   * Stays Read until an open succeeds, and is not reset by close, so it can describe a file that
   * is no longer open.
   */
  private AccessType             accessType    = AccessType.Read;
  private RandomAccessFile       file;
  private FileChannel            channel;
  private FileLock               lock;
  private File                   path;


  /**
   * Displays details of this object for logging purposes.
   *
   * @return A string intended to be used in log file to represent this object.
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder( "LockedFile{" );
    buffer.append( "accessType='" ).append( accessType );
    buffer.append( "',path='" ).append( path ).append( "'}" );
    return buffer.toString();
  }


  /**
   * Returns the open status of the file object.
   *
   * @return true is the file is open, otherwise false.
   */
  public boolean isOpen()
  {
    // Open state rests on the lock alone; file and channel are set exactly when the lock is.
    return null != lock;
  }


  /**
   * Returns the type of access of the locked file.
   *
   * @return the type of access.
   */
  public AccessType getAccessType()
  {
    return accessType;
  }


  /**
   * Returns the path of the locked file.
   *
   * @return the file path.
   */
  public File getPath()
  {
    return path;
  }


  /**
   * Opens a file for read or write operation.
   *
   * @param path       The path of the file to open.
   * @param accessType The type of operation to perform with the file.
   *
   * @throws SplkIllegalArgumentException if one of the parameters is invalid.
   * @throws SplkFileLockException        if unable to open the file.
   * @throws com.melbevik.exception.SplkIOException               in case of I/O error.
   */
  public void open( File path, AccessType accessType ) throws SplkIllegalArgumentException,
                                                                      SplkFileLockException,
                                                                      SplkIOException
  {
    try
    {
      // With no waitable, a single lock attempt is made and nothing waits, so the interrupt cannot
      // come from a wait.
      open( path, accessType, null );
    }
    catch ( SplkInterruptedException e )
    {
      // Should never happen unless the parameter 'waitable' is set otherwise.
      log.debug("Caught <%s> which should not happen." ,e);
    }
  }


  /**
   * Opens a file for read or write operation.
   *
   * @param path       The path of the file to open.
   * @param accessType The type of operation to perform with the file.
   * @param waitable   The optional waitable object which can be signaled to abort the attempt to open the file.
   *
   * @throws SplkIllegalArgumentException if one of the parameters is invalid.
   * @throws SplkFileLockException        if unable to open the file.
   * @throws com.melbevik.exception.SplkIOException               in case of I/O error.
   * @throws SplkInterruptedException     if the wait on the object is interrupted.
   */
  public void open( File path, AccessType accessType, Waitable waitable ) throws SplkIllegalArgumentException,
                                                                                 SplkFileLockException, SplkIOException,
                                                                                 SplkInterruptedException
  {
    // The try/finally construct will close the file in case anything fails after it is open.
    try
    {
      // Step #1: Validate input parameters.
      ExceptionUtils.isNull( path, "Path" );
      // getCanonicalPath can throw IOException, which becomes SplkIOException below. Validation
      // runs before close, so bad arguments leave a currently open file open.
      ExceptionUtils.isNullOrEmpty( path.getCanonicalPath(), "Canonical path" );
      ExceptionUtils.isNull( accessType, "Access type" );

      // Step #2: Close any file currently open.
      close();

      // Step #3: Loop until the file is open or the waitable is signaled.
      do
      {
        // Open the file, create it if necessary when writing and establish read or write access.
        file = new RandomAccessFile( path, getMode( accessType ) );
        channel = file.getChannel();

        try
        {
          // Read with shared lock or write with exclusive lock.
          lock = channel.tryLock( 0, Long.MAX_VALUE, AccessType.Read == accessType );
        }
        catch ( OverlappingFileLockException e )
        {
          // Failed to lock the file.
          log.dump("File %s is already locked: %s", path, e);
        }

        // If the file is locked wait on the event or a timeout before trying the loop again.
        if ( null == lock && null != waitable )
        {
          // Wait until the event is signaled or the timeout is reached, whichever comes first.
          if ( Concurrency.waitForSingleObject( waitable, LOCK_FILE_CHECK_INTERVAL ) == 0 )
          {
            throw new SplkInterruptedException( String.format( "Wait object was signaled before file %s could be opened.", path) );
          }
          // Release the unlocked file before opening it again.
          closeFileNoException( file );
        }
      }
      while ( null != waitable && null == lock );

      // Throw the exception if the file was not locked.
      if ( null == lock )
      {
        // Reached only without a waitable, after the single attempt; the finally block closes the
        // file.
        throwSplkFileLockExceptionCauseCannotLockFile( path );
      }
      else
      {
        // Truncating or seeking only after the lock is held keeps other holders' data untouched.
        if ( AccessType.Overwrite == accessType )
        {
          try
          {
            channel.truncate( 0 );
          }
          catch ( IOException nestedException )
          {
            close();
            throw nestedException;
          }
        }
        adjustFileIfNeeded( file, accessType );
      }

      // Step #4: Save the information relative to the open file.
      this.path = path;
      this.accessType = accessType;
    }
    // Step #5: Catch any exception and translate that into a SplkIOException.
    catch ( SecurityException nestedException )
    {
      throwSplkIOExceptionCauseCannotOpenFile( path, nestedException );
    }
    catch ( IOException nestedException )
    {
      throwSplkIOExceptionCauseCannotOpenFile( path, nestedException );
    }
    finally
    {
      // Any failure without a lock discards the handle, so isOpen and the fields stay consistent.
      if ( null == lock )
      {
        channel = null;
        closeFileNoException( file );
        file = null;
      }
    }
  }


  /**
   * Closes the locked file if it is open.
   */
  public void close()
  {
    if ( null != lock )
    {
      try
      {
        // Flushes data and metadata before releasing, so the next lock holder sees every write.
        // The lock must be released before its channel is closed.
        channel.force( true );
        lock.release();
        channel.close();
        file.close();
      }
      catch ( IOException e )
      {
        // An error here is quite unlikely.
        log.debug("Caught <%s> which should not happen." ,e);
      }
      finally
      {
        // Closing the file also closes its channel, which releases the lock.
        closeFileNoException( file );
      }
      // Cleared even after an IOException, so the object always reports closed.
      lock = null;
      channel = null;
      file = null;
    }
  }


  /**
   * Reads the content of the file from the current channel position.
   *
   * @return the content of the file in the buffer.
   */
  public ByteBuffer read() throws SplkIllegalStateException, SplkIOException
  {
    throwIfNotOpen();

    try
    {
      // Sized to the whole file but filled from the current position. For a 10-byte file at
      // position 4, flip leaves a limit of 6. After Append the buffer is empty. Lengths over
      // Integer.MAX_VALUE wrap in the int cast.
      ByteBuffer buffer = ByteBuffer.allocate( (int) file.length() );
      channel.read( buffer );
      buffer.flip();
      return buffer;
    }
    catch ( ClosedChannelException nestedException )
    {
      // Resets the fields so isOpen reports false after the channel was closed underneath.
      close();
      SplkIllegalStateException e = new SplkIllegalStateException( String.format( "File %s was closed.", path), nestedException );
      e.logDebug();
      throw e;
    }
    catch ( IOException nestedException )
    {
      SplkIOException e = new SplkIOException( String.format( "Unable to read file %s.", path), nestedException );
      e.logDebug();
      throw e;
    }
  }


  /**
   * Writes the buffer at the current channel position.
   *
   * @param buffer The buffer containing the data to write.
   */
  public void write( ByteBuffer buffer ) throws SplkIllegalStateException, SplkIOException
  {
    throwIfNotOpen();

    try
    {
      channel.write( buffer );
      // Each write is forced to disk before returning.
      channel.force( true );
    }
    catch ( ClosedChannelException nestedException )
    {
      close();
      SplkIllegalStateException e = new SplkIllegalStateException( String.format( "File %s was closed.", path), nestedException );
      e.logDebug();
      throw e;
    }
    catch ( NonWritableChannelException nestedException )
    {
      // Read access opens the channel read-only; the file stays open and locked.
      SplkIllegalStateException e = new SplkIllegalStateException( String.format( "Attempted to write to non writable file %s.", path), nestedException );
      e.logDebug();
      throw e;
    }
    catch ( IOException nestedException )
    {
      SplkIOException e = new SplkIOException( String.format( "Unable to write file %s.", path), nestedException );
      e.logDebug();
      throw e;
    }
  }


  /**
   * The destructor will close any current open file.
   *
   * @throws Throwable in case the base class raises an exception.
   */
  @Override
  protected void finalize() throws Throwable
  {
    // Make sure to release the resources associated with the file in case they are not closed at destruction.
    close();

    // Call the base class destructor at the end.
    super.finalize();
  }


  /*********************************************************************************************
   * Provides low-level support to manage the LockedFile class.
   ********************************************************************************************/
  private String getMode( AccessType accessType )
  {
    // Only Read maps to the read-only mode; both writing types need "rw".
    switch ( accessType )
    {
      case Overwrite:
      case Append:
        return "rw";
      case Read:
      default:
        return "r";
    }
  }


  private void adjustFileIfNeeded( RandomAccessFile file, AccessType accessType )
  {
    try
    {
      if ( AccessType.Overwrite == accessType )
      {
        channel.truncate( 0 );
      }
      else if ( AccessType.Append == accessType )
      {
        // Move to the end of the file.
        int fileLength = (int) file.length();
        int bytesSkipped = file.skipBytes( fileLength );
        if ( bytesSkipped != fileLength )
        {
          // This is an abnormal situation to log but write operation can still succeed.
          log.debug("Unable to adjust file %s: skipped %d bytes instead of %d", path, bytesSkipped, fileLength);
        }
      }
    }
    catch ( IOException e )
    {
      // This is an abnormal situation to log but write operation can still succeed.
      log.debug("Unable to adjust file %s: %s.", path ,e);
    }
  }


  private void throwIfNotOpen() throws SplkIllegalStateException
  {
    if ( !isOpen() )
    {
      SplkIllegalStateException e = new SplkIllegalStateException( "LockFile is not open." );
      e.logDebug();
      throw e;
    }
  }


  private void throwSplkFileLockExceptionCauseCannotLockFile( File file ) throws SplkFileLockException
  {
    SplkFileLockException e = new SplkFileLockException( String.format( "Unable to lock file %s.", file) );
    e.logDebug();
    throw e;
  }


  private void throwSplkIOExceptionCauseCannotOpenFile( File file, Exception nestedException ) throws SplkIOException
  {
    SplkIOException e = new SplkIOException( String.format( "Unable to open or create file %s.", file), nestedException );
    e.logDebug();
    throw e;
  }


  /**
   * Accepts null, because the RandomAccessFile constructor may have thrown before assignment.
   */
  private void closeFileNoException( RandomAccessFile file )
  {
    try
    {
      if ( null != file )
      {
        file.close();
      }
    }
    catch ( IOException e )
    {
      // This is an unlikely event.
      log.debug("Caught <%s> which should not happen." ,e);
    }
  }
}
