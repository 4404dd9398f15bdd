/*
 * Signals that a file could not be locked; LockedFile throws it when its lock attempt ends without
 * a lock. Because it extends SplkIOException, handlers for that type also catch it.
 */
package com.melbevik.file;

import com.melbevik.exception.SplkIOException;

/**
 * Thrown when an error occurs during a file locking operation.
 */
public class SplkFileLockException extends SplkIOException
{
  /**
   * Each constructor passes its arguments unchanged to the matching SplkIOException constructor
   * and adds no state of its own.
   */
  public SplkFileLockException()
  {
  }


  public SplkFileLockException( String message )
  {
    super( message );
  }


  public SplkFileLockException( Throwable nestedException )
  {
    super( nestedException );
  }


  public SplkFileLockException( String message, Throwable nestedException )
  {
    super( message, nestedException );
  }


  public SplkFileLockException( int errorNumber, String message )
  {
    super( errorNumber, message );
  }


  public SplkFileLockException( int errorNumber, String message, Throwable nestedException )
  {
    super( errorNumber, message, nestedException );
  }
}
