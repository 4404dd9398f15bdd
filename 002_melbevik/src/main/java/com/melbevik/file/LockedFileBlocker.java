package com.melbevik.file;

import com.melbevik.concurrency.Event;
import com.melbevik.exception.SplkException;

import java.io.File;

/**
 * Runnable that opens a locked file, keeping any exception raised for later verification.
 */
public class LockedFileBlocker implements Runnable
{
  /**
   * Public so the starting thread can inspect the outcome once run returns, after joining the
   * thread.
   */
  public File                 path;
  public LockedFile.AccessType accessType;
  public Event                waitable;
  /**
   * On success the lock stays held after run ends, blocking other openers until close.
   */
  public LockedFile           file      = new LockedFile();
  public Exception            exception;


  public LockedFileBlocker( File path, LockedFile.AccessType accessType, Event waitable )
  {
    this.path = path;
    this.accessType = accessType;
    this.waitable = waitable;
  }


  @Override
  public void run()
  {
    try
    {
      file.open( path, accessType, waitable );
    }
    catch ( SplkException e )
    {
      // Capture normal exceptions for later verification.
      exception = e;
    }
  }
}
