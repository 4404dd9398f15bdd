package com.melbevik.file;

import com.melbevik.concurrency.Concurrency;
import com.melbevik.concurrency.Event;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.util.FileUtils;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides full or partial file monitoring of a set of files
 * within a directory by polling them periodically.
 *
 * @see          MonitorThread
 * @see          FileInfo
 */
public class FileMonitor
{
    // ================================
    // STATIC CONSTANTS
    // ================================
    // PUBLIC:

    /**
     * The default number of milliseconds between file checks.
     */
    public static final long DEFAULT_FILE_CHECK_INTERVAL = 100;

    // ================================
    // STATIC VARIABLES
    // ================================
    // PRIVATE:


    /**
     * Function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileDeleted(File)</code>.
     *
     *
     * @see     IFileListener
     */
    private final static AbstractFunctionAdapter<IFileListener>         deleteAdapter          = newDeleteAdapter();
    /**
     * Function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileCreated(File)</code>.
     *
     *
     * @see     IFileListener
     */
    private final static AbstractFunctionAdapter<IFileListener>         createAdapter          = newCreateAdapter();
    /**
     * Function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileAttributeChange(File)</code>.
     *
     */
    private final static AbstractFunctionAdapter<IFileListener>         attributeChangeAdapter = newAttributeChangeAdapter();
    /**
     * Function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileContentChange(File)</code>.
     *
     *
     * @see     IFileListener
     */
    private final static AbstractFunctionAdapter<IFileListener>         contentChangeAdapter   = newContentChangeAdapter();

    /**
     * SplkLogger object used to log messages.
     */
    private static final SplkLoggerSSFJ                                log             = new SplkLoggerSSFJ( FileMonitor.class );

    // ================================
    // NON-STATIC INNER CLASSES
    // ================================
    /**
     * Thread that periodically checks the monitored files and
     * notifies the listeners of any changes.
     *
     */
    class MonitorThread extends Thread
    {
        ///////////////////////////////////
        // PUBLIC METHODS
        ///////////////////////////////////


        public void run()
        {
            try
            {
                // The loop polls only while monitoring is set, this thread is still the current
                // monitor thread, and the wait on shutdownEvent returns non-zero. The timeout is
                // read from getFileCheckInterval() on each pass, so a new interval takes effect at
                // the next wait.
                while ( isCurrentMonitorThread( this ) &&
                        0 != Concurrency.waitForSingleObject( shutdownEvent, getFileCheckInterval() ) )
                {
                    // Iterates over a copy taken under the lock, so addFile, removeFile and
                    // clearFileList can run while a poll is in progress.
                    List<FileInfo>    tmpFiles = getFilesCopy();
                    String            dir      = getDirectory();

                    for ( FileInfo file : tmpFiles )
                    {
                        // A fresh snapshot is compared with the stored one, and the stored one
                        // stays unchanged until updateFileInfo.
                        FileInfo    newInfo  = new FileInfo( file.file );
                        // Files are stored without a parent, so the path given to listeners is
                        // rebuilt from the current directory.
                        File        fullPath = new File( dir, newInfo.file.getName() );

                        // A creation or deletion fires only that event; size, time and attribute
                        // changes in the same poll are not reported separately.
                        if ( !file.exists && newInfo.exists )
                        {
                            notifyFileCreated( fullPath );
                        }
                        else if ( file.exists && !newInfo.exists )
                        {
                            notifyFileDeleted( fullPath );
                        }
                        else
                        {
                            // A file that stays missing keeps default field values in both
                            // snapshots, so none of these events fire for it.
                            if ( file.size != newInfo.size )
                            {
                                // Size and last-modified changes both end in onFileContentChange,
                                // so a write that changes both fires it twice in one poll.
                                notifyFileSizeChange( fullPath );
                            }

                            if ( file.lastModifiedTime != newInfo.lastModifiedTime )
                            {
                                notifyFileLastWriteTimeChange( fullPath );
                            }

                            if ( !file.hasSameAttributes( newInfo ) )
                            {
                                notifyFileAttributeChange( fullPath );
                            }
                        }

                        // The entry is matched by name; if the file was removed after the copy was
                        // taken, nothing is updated.
                        updateFileInfo( newInfo );
                    }
                }
            }
            catch ( SplkIllegalArgumentException err )
            {
                // NO-OP
            }
            finally
            {
                // Cleared however the loop ends, but only by the current monitor thread, so
                // isMonitoring() reports false and startMonitoring() will create a new thread.
                synchronized ( FileMonitor.this )
                {
                    if ( monitorThread == this )
                    {
                        monitoring = false;
                    }
                }
            }
        }
    }

    // ================================
    // INSTANCE VARIABLES
    // ================================
    /**
     * <code>Observable</code> object used for notifications.
     *
     * @see     Observable
     */
    private final Observable<IFileListener>     listeners;
    /**
     * Thread synchronization event which signals the monitoring thread
     * to shut down.
     */
    private final Event                     shutdownEvent     = new Event( false );
    /**
     * List of files monitored by this object.
     */
    private final List<FileInfo>                files             = new ArrayList<FileInfo>();
    /**
     * Directory to search for files.
     */
    private File                                directory         = new File( FileUtils.getUserCurrentPath() );
    /**
     * Flag that specifies if this object is monitoring files or
     * not.
     */
    private boolean                             monitoring;
    /**
     * Thread used to perform file monitoring.
     */
    private Thread                              monitorThread;
    /**
     * Number of milliseconds between file checks.
     */
    private long                                fileCheckInterval = DEFAULT_FILE_CHECK_INTERVAL;

    // ================================
    // PROTECTED ACCESS METHODS
    // ================================

    /**
     * Indicates that an observed file has been deleted from the directory
     * that is being monitored.
     *
     * @param  file - the file that was deleted.
     */
    protected void notifyFileDeleted( File file )
    {
        // DEFAULT BEHAVIOR
        try
        {
            // A failing notification is only logged at debug level; the poll goes on with the next
            // check.
            listeners.notifyObserversWithAdapter( deleteAdapter, file );
        }
        catch ( SplkException err )
        {
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Indicates that an observed file has been created in the directory
     * that is being monitored.
     *
     * @param  file - the file that was created.
     */
    protected void notifyFileCreated( File file )
    {
        // DEFAULT BEHAVIOR
        try
        {
            listeners.notifyObserversWithAdapter( createAdapter, file );
        }
        catch ( SplkException err )
        {
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Indicates that the attribute set of an observed file has been
     * changed.  The attribute set includes such things as whether
     * the file is hidden, readonly, and the like.
     *
     * @param  file - the file whose attribute set was changed.
     */
    protected void notifyFileAttributeChange( File file )
    {
        // DEFAULT BEHAVIOR
        try
        {
            listeners.notifyObserversWithAdapter( attributeChangeAdapter, file );
        }
        catch ( SplkException err )
        {
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Indicates that the size of an observed file has been changed.
     *
     * @param  file - the file whose size changed.
     */
    protected void notifyFileSizeChange( File file )
    {
        // DEFAULT BEHAVIOR
        try
        {
            // Size changes share the content-change callback with last-modified changes.
            listeners.notifyObserversWithAdapter( contentChangeAdapter, file );
        }
        catch ( SplkException err )
        {
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Indicates that the last-modified time of an observed file has
     * been changed.
     *
     * @param  file - the file whose last-modified time changed.
     */
    protected void notifyFileLastWriteTimeChange( File file )
    {
        // DEFAULT BEHAVIOR
        try
        {
            listeners.notifyObserversWithAdapter( contentChangeAdapter, file );
        }
        catch ( SplkException err )
        {
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Snapshot of the state of a monitored file.
     */
     class FileInfo
    {
        //////////////////////////////
        // INSTANCE VARIABLES
        //////////////////////////////

        /**
         * File to collect information about.
         */
        public File     file;
        /**
         * Flag that specifies if the file exists.
         */
        public boolean  exists;
        /**
         * Flag that specifies if the file is readable by the current user.
         */
        public boolean  isReadable;
        /**
         * Flag that specifies if the file is writable by the current user.
         */
        public boolean  isWritable;
        /**
         * Flag that specifies if the file is hidden.
         */
        public boolean  isHidden;
        /**
         * Flag that specifies if the file is a directory.
         */
        public boolean  isDirectory;
        /**
         * Last modified time of the file, as returned by
         * <code>File.lastModified()</code>.
         */
        public long     lastModifiedTime;
        /**
         * Size of the file, as returned by <code>File.length()</code>.
         */
        public long     size;

        //////////////////////////////
        // CONSTRUCTORS
        //////////////////////////////

        /**
         * Constructs a <code>FileInfo</code> object.
         */
        public FileInfo( File file )
        {
            // Default initialization
            this.file = file;

            // The snapshot is taken at construction, so the first poll compares against the state
            // at the time addFile ran.
            reloadInfo();
        }

        ///////////////////////////////
        // QUERYING METHODS
        ///////////////////////////////


        public String toString()
        {
            StringBuilder    buffer = new StringBuilder( "FileInfo{" );

            buffer.append( "file='" )           .append( file );
            buffer.append( "',exists="  )       .append( exists );
            buffer.append( ",isReadable="  )    .append( isReadable );
            buffer.append( ",isWritable="  )    .append( isWritable );
            buffer.append( ",isHidden="  )      .append( isHidden );
            buffer.append( ",isDirectory="  )   .append( isDirectory );
            buffer.append( ",lastModifiedTime=" ).append( lastModifiedTime );
            buffer.append( ",size=" )           .append( size ).append( "}" );

            return buffer.toString();
        }

        ///////////////////////////////
        // INSTANCE COMMAND METHODS
        ///////////////////////////////

        /**
         * Determines if this file has the same attributes as the given
         * file information object.
         *
         * @param   info - the file information object to compare.
         *
         * @return  <code>true</code> if this file info has the same
         *          attributes; <code>false</code> otherwise.
         */
        public boolean hasSameAttributes( FileInfo info )
        {
            // exists, size and last-modified time are left out here; run() compares those
            // separately.
            return ( isReadable  == info.isReadable ) &&
                   ( isWritable  == info.isWritable ) &&
                   ( isHidden    == info.isHidden )   &&
                   ( isDirectory == info.isDirectory );
        }

        /**
         * Reloads the file information for this file.
         */
        public void reloadInfo()
        {
            // Resolves against the directory at call time, so after setDirectory the next snapshot
            // describes the same name in the new directory.
            File    fullPath = new File( getDirectory(), file.getName() );

            exists   = fullPath.exists();

            if ( !exists )
            {
                // An early return leaves the other fields as they were; on a new object they stay
                // false and 0.
                return;
            }

            // Else
            isReadable       = fullPath.canRead();
            isWritable       = fullPath.canWrite();
            isHidden         = fullPath.isHidden();
            isDirectory      = fullPath.isDirectory();
            lastModifiedTime = fullPath.lastModified();
            size             = fullPath.length();
        }

        /**
         * Assigns file information to this FileInfo object.
         *
         * @param       newInfo - file information to assign to
         *              this object.
         *
         * @exception   NullPointerException if <code>newInfo</code>
         *              is <code>null</code>.
         */
        public void assign( FileInfo  newInfo )
        {
            // Default initialization
            file             = newInfo.file;
            // Copies every field including file; updateFileInfo only calls this with a matching
            // name.
            exists           = newInfo.exists;
            isReadable       = newInfo.isReadable;
            isWritable       = newInfo.isWritable;
            isHidden         = newInfo.isHidden;
            isDirectory      = newInfo.isDirectory;
            lastModifiedTime = newInfo.lastModifiedTime;
            size             = newInfo.size;
        }
    }

    // ================================
    // CONSTRUCTORS
    // ================================
    /**
     * Constructs a <code>FileMonitor</code> object using the
     * current working directory.  The creating thread will be used
     * for notification.
     *
     */
    public FileMonitor()
    {
        // Default initialization
        this( false );
    }

    /**
     * Constructs a <code>FileMonitor</code> object using the
     * current working directory.
     *
     * @param  isUsingNotificationThread - If <code>true</code>,
     *         a thread will be used to deliver notifications; otherwise
     *         the creating thread will be used.
     */
    public FileMonitor( boolean  isUsingNotificationThread )
    {
        // Default initialization
        listeners = newObservable( isUsingNotificationThread );
    }

    /**
     * Constructs a <code>FileMonitor</code> object using the
     * given directory.
     *
     * @param      directory - Directory to monitor.
     *
     * @exception  SplkIllegalArgumentException if <code>directory</code>
     *             is an invalid directory.
     */
    public FileMonitor( File  directory )
        throws SplkIllegalArgumentException
    {
        // Default initialization
        this( directory, false );
    }

    /**
     * Constructs a <code>FileMonitor</code> object using the
     * given directory.
     *
     * @param      directory - Directory to monitor.
     * @param      isUsingNotificationThread - If <code>true</code>,
     *             a thread will be used to deliver notifications; otherwise
     *             the creating thread will be used.
     *
     * @exception  SplkIllegalArgumentException if <code>directory</code>
     *             is an invalid directory.
     */
    public FileMonitor( File   directory ,
                        boolean  isUsingNotificationThread )
        throws SplkIllegalArgumentException
    {
        // Default initialization
        setDirectory( directory );

        // createAdapter is static and is therefore built before any constructor runs.
        listeners = newObservable( isUsingNotificationThread );
    }

    // ================================
    // ACCESSING METHODS
    // ================================
    /**
     * Returns the directory that this object is monitoring.
     *
     * @return  the directory that this object is monitoring.
     */
    public synchronized String getDirectory()
    {
        // Returns the path as it was given, without making it absolute or canonical.
        return directory.getPath();
    }

    /**
     * Returns the number of milliseconds between file monitoring.
     *
     * @return  the number of milliseconds between file monitoring.
     */
    public synchronized long getFileCheckInterval()
    {
        return fileCheckInterval;
    }

    // ================================
    // QUERYING METHODS
    // ================================
    /**
     * Determines if this object is using a notification thread to deliver
     * notifications.
     *
     * @return  <code>true</code> if this object is using a notification thread
     *          to deliver notifications; <code>false</code> if the notification
     *          is being delivered in the monitoring thread.
     */
    public boolean isUsingNotificationThread()
    {
        return listeners.isUsingNotificationThread();
    }

    /**
     * Returns a flag indicating if this object has been shutdown.
     *
     * @return  <code>true</code> if this object has been shutdown; otherwise
     *          <code>false</code>.
     */
    public boolean isShutdown()
    {
        return listeners.isShutdown();
    }

    // ================================
    // INSTANCE COMMAND METHODS
    // ================================
    /**
     * Sets the directory to monitor.
     *
     * @param      directory - the directory to monitor.
     *
     * @exception  SplkIllegalArgumentException if <code>directory</code>
     *             is <code>null</code>, does not exist, is not a directory
     *             or is not readable.
     */
    public synchronized void setDirectory( File  directory )
        throws SplkIllegalArgumentException
    {
        // Parameters validation
        ExceptionUtils.isNull( directory, "Directory" );

        // The field is only replaced after every check passes, so a rejected directory leaves the
        // previous one in place.
        throwIfDirDoesNotExistNotReadableNotDir( directory );

        // Default initialization
        this.directory = directory;
    }

    /**
     * Sets the number of milliseconds to wait between file checks.
     *
     * @param      fileCheckInterval - The number of milliseconds to wait
     *             between file check.
     *
     * @exception  SplkIllegalArgumentException if <code>fileCheckInterval</code>
     *             is less than 1 millisecond.
     */
    public synchronized void setFileCheckInterval( long   fileCheckInterval )
        throws SplkIllegalArgumentException
    {
        // Parameters validation
        ExceptionUtils.belowMin( fileCheckInterval, 1, "File check interval" );

        // Default initialization
        this.fileCheckInterval = fileCheckInterval;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return  a <code>String</code> representation of this object.
     */
    public String toString()
    {
        StringBuilder    buffer = new StringBuilder( "FileMonitor{" );

        buffer.append( "directory='" )        .append( getDirectory() );
        buffer.append( "',fileCheckInterval=" ).append( getFileCheckInterval() )
              .append( "}" );

        return buffer.toString();
    }

    /**
     * Adds a <code>IFileListener</code> object to this file monitor
     * that will receive notifications as they occur.
     *
     * @param   listener - the <code>IFileListener</code> object to
     *          register.
     *
     * @exception  SplkIllegalArgumentException if <code>listener</code>
     *             cannot be registered.
     */
    public synchronized void addListener( IFileListener  listener )
        throws SplkIllegalArgumentException
    {
        listeners.addObserver( listener );
    }

    /**
     * Removes a previously registered <code>IFileListener</code>
     * from this file monitor so that it will no longer receive notifications.
     *
     * @param   listener - previously registered listener to remove.
     */
    public synchronized void removeListener( IFileListener  listener )
    {
        try
        {
            listeners.removeObserver( listener );
        }
        catch ( SplkIllegalArgumentException err )
        {
            // Removing a listener never throws to the caller; an error is only logged at debug
            // level.
            log.debug( "Caught <%s> which should not happen.", err );
        }
    }

    /**
     * Adds a file to monitor to this object.
     *
     * @param      file - the file to monitor.
     *
     * @exception  SplkIllegalArgumentException if <code>file</code> is
     *             <code>null</code>, if the file name is <code>null</code>
     *             or empty, or if a parent has been specified.
     */
    public synchronized void addFile( File  file )
        throws SplkIllegalArgumentException
    {
        // Parameters validation
        ExceptionUtils.isNull( file, "File" );

        ExceptionUtils.isNullOrEmpty( file.getName(), "File name" );

        // "a.txt" is accepted, but "logs/a.txt" has the parent "logs" and is rejected, because
        // every file is resolved against the monitored directory.
        throwIfHasParent( file );

        // Files are matched by name only, so adding the same name again keeps the existing entry
        // and its snapshot.
        int   index = findFileInfo( file );

        if ( -1 == index )
        {
            files.add( new FileInfo( file ) );
        }
    }

    /**
     * Removes a file from this object.
     *
     * @param   file - the file to remove.
     */
    public synchronized void removeFile( File  file )
    {
        int   index = findFileInfo( file );

        if ( -1 != index )
        {
            files.remove( index );
        }
    }

    /**
     * Removes all files from this object.
     */
    public synchronized void clearFileList()
    {
        files.clear();
    }

    /**
     * Determines if this object is monitoring files or not.
     *
     * @return  <code>true</code> if this object is monitoring files;
     *          <code>false</code> otherwise.
     */
    public synchronized boolean isMonitoring()
    {
        return monitoring;
    }

    /**
     * Starts monitoring.
     */
    public synchronized void startMonitoring()
    {
        // Starts a thread when the flag is false, when there is no thread, or when the earlier
        // thread has died; otherwise the call does nothing.
        if ( !monitoring || ( null == monitorThread ) || !monitorThread.isAlive() )
        {
            // Reset before the new thread starts so a signal left by an earlier stopMonitoring
            // does not end the new loop.
            shutdownEvent.reset();

            // Set before start so the loop condition of the new thread sees true.
            monitoring    = true;

            monitorThread = new MonitorThread();

            // As a daemon, the thread does not keep the JVM running once other threads end.
            monitorThread.setDaemon( true );
            monitorThread.start();

            // Waits up to about one second for the thread to be alive, and returns after that in
            // either case.
            waitForThreadStartStop( monitorThread, true );
        }
    }

    /**
     * Stops monitoring.
     */
    public void stopMonitoring()
    {
        Thread    localThreadCopy = null;

        synchronized ( this )
        {
            if ( monitoring || ( null != monitorThread ) )
            {
                // Cleared first, so the loop condition fails at its next check even if the wait
                // returns normally.
                monitoring      = false;

                shutdownEvent.signal();

                // Also reached when the thread ended on its own but its reference is still held,
                // so that stale reference is cleared.
                localThreadCopy = monitorThread;
                monitorThread   = null;

                localThreadCopy.interrupt();
            }
        }

        // The polling thread calls synchronized methods on each pass, so waiting while holding
        // this lock could stall it until the timeout.
        if ( null != localThreadCopy )
        {
            // Wait outside synchronized block for thread to shutdown
            waitForThreadStartStop( localThreadCopy, false );
        }
    }

    /**
     * Stops monitoring and shutsdown the notification thread if used.
     */
    public void shutdown()
    {
        // Polling stops first so no new notifications reach the observable after it has shut down.
        stopMonitoring();

        listeners.shutdown();
    }

    /**
     * Shuts this object down before it is garbage collected.
     */
    protected void finalize()
        throws Throwable
    {
        // Stops a thread that is still running when the object is collected.
        shutdown();

        super.finalize();
    }

    // ================================
    // HELPER METHODS
    // ================================

    /**
     * Creates the function adapter that encapsulates the abstract method
     * <code>IFileListener.onFileDeleted(File)</code>.
     *
     * @return  the function adapter that encapsulates the abstract method
     *          <code>IFileListener.onFileDeleted(File)</code>.
     *
     * @see     IFileListener
     */
    private static AbstractFunctionAdapter<IFileListener> newDeleteAdapter()
    {
        return new AbstractFunctionAdapter<IFileListener>() {

            protected void doApplyNoCheck( IFileListener  listener ,
                                           Object...      arguments )
                throws SplkIllegalArgumentException
            {
                // arguments[0] is the single File passed by the notify methods.
                listener.onFileDeleted( (File)arguments[ 0 ] );
            }
        };
    }

    /**
     * Creates the function adapter that encapsulates the abstract method
     * <code>IFileListener.onFileCreated(File)</code>.
     *
     * @return  the function adapter that encapsulates the abstract method
     *          <code>IFileListener.onFileCreated(File)</code>.
     *
     * @see     IFileListener
     */
    private static AbstractFunctionAdapter<IFileListener> newCreateAdapter()
    {
        return new AbstractFunctionAdapter<IFileListener>() {

            protected void doApplyNoCheck( IFileListener  listener ,
                                           Object...      arguments )
                throws SplkIllegalArgumentException
            {
                listener.onFileCreated( (File)arguments[ 0 ] );
            }
        };
    }

    /**
     * Returns the function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileAttributeChange(File)</code>.
     *
     * @return  the function adapter that encapsulate the abstract method
     *          <code>IFileListener.onFileAttributeChange(File)</code>.
     *
     * @see     IFileListener
     */
    private static AbstractFunctionAdapter<IFileListener> newAttributeChangeAdapter()
    {
        return new AbstractFunctionAdapter<IFileListener>() {

            protected void doApplyNoCheck( IFileListener  listener ,
                                           Object...      arguments )
                throws SplkIllegalArgumentException
            {
                listener.onFileAttributeChange( (File)arguments[ 0 ] );
            }
        };
    }

    /**
     * Returns the function adapter that encapsulate the abstract method
     * <code>IFileListener.onFileContentChange(File)</code>.
     *
     * @return  the function adapter that encapsulate the abstract method
     *          <code>IFileListener.onFileContentChange(File)</code>.
     *
     * @see     IFileListener
     */
    private static AbstractFunctionAdapter<IFileListener> newContentChangeAdapter()
    {
        return new AbstractFunctionAdapter<IFileListener>() {

            protected void doApplyNoCheck( IFileListener  listener ,
                                           Object...      arguments )
                throws SplkIllegalArgumentException
            {
                listener.onFileContentChange( (File)arguments[ 0 ] );
            }
        };
    }

    private Observable<IFileListener> newObservable( boolean  isUsingNotificationThread )
    {
        Observable<IFileListener>    observable = null;

        try
        {
            observable = new Observable<IFileListener>( "FileMonitor",
                                                createAdapter,
                                                isUsingNotificationThread );
        }
        catch ( SplkIllegalArgumentException err )
        {
            // NO-OP
        }

        return observable;
    }

    /**
     * Throws an exception if the given directory does not exist,
     * is not a readable, or if it is not a directory.
     *
     * @param       directory - the directory to check.
     *
     * @exception   SplkIllegalArgumentException if the given directory does
     *              not exist, is not a readable, or if it is not a directory.
     */
    private void throwIfDirDoesNotExistNotReadableNotDir( File  directory )
        throws SplkIllegalArgumentException
    {
        // Checked in the order exists, directory, readable, so the message names the first check
        // that fails.
        if ( !directory.exists() )
        {
            SplkIllegalArgumentException    err = new SplkIllegalArgumentException(
                      String.format( "Directory <%s> does not exist.", directory ) );

            err.logDebug();

            throw err;
        }

        // Else
        if ( !directory.isDirectory() )
        {
            SplkIllegalArgumentException    err = new SplkIllegalArgumentException(
                      String.format( "Path <%s> is not a directory.", directory ) );

            err.logDebug();

            throw err;
        }

        // Else
        if ( !directory.canRead() )
        {
            SplkIllegalArgumentException    err = new SplkIllegalArgumentException(
                      String.format( "Directory <%s> is not readable.", directory ) );

            err.logDebug();

            throw err;
        }
    }

    /**
     * Throws an <code>SplkIllegalArgumentException</code> if the given file
     * has a parent.
     *
     * @param       file - the file to check for a parent.
     *
     * @exception   SplkIllegalArgumentException if the given file has a parent.
     */
    private void throwIfHasParent( File  file )
        throws SplkIllegalArgumentException
    {
        if ( null != file.getParent() )
        {
            SplkIllegalArgumentException    err = new SplkIllegalArgumentException(
                      String.format( "File <%s> has parent specified.", file ) );

            err.logDebug();

            throw err;
        }
    }

    private void sleepForPeriod( long   msec )
    {
        try
        {
            // An interrupt is swallowed, so a sleep cut short only ends that step of the wait
            // early.
            Thread.sleep( msec );
        }
        catch ( InterruptedException err )
        {
            // NO-OP
        }
    }

    /**
     * Waits a period of time for a thread object to start or stop as
     * indicated by the <code>isAlive</code> argument.
     *
     * @param       thread - thread object to wait for.
     * @param       isAlive - if <code>true</code> wait for thread to start;
     *              otherwise wait for thread to stop.
     */
    private void waitForThreadStartStop( Thread   thread ,
                                         boolean  isAlive )
    {
        // Ends once thread.isAlive() matches the wanted state or after 100 checks; 100 × 10 ms
        // gives a limit of about one second, after which it returns without an error.
        for ( int  i = 0; ( i < 100 ) && ( ( isAlive != thread.isAlive() ) ); i++ )
        {
            sleepForPeriod( 10 );
        }
    }

    private int findFileInfo( File   file )
    {
        // A null file is reported as not found instead of failing.
        if ( null == file )
        {
            return -1;
        }

        int   index = 0;

        for ( FileInfo  info : files )
        {
            // Compares names only and returns the index of the first match.
            if ( info.file.getName().equals( file.getName() ) )
            {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * Synchronized because addFile, removeFile and clearFileList change the list from other
     * threads.
     */
    private synchronized void updateFileInfo( FileInfo  newInfo )
    {
        for ( FileInfo  info : files )
        {
            if ( newInfo.file.getName().equals( info.file.getName() ) )
            {
                info.assign( newInfo );
                break;
            }
        }
    }

    private synchronized boolean isCurrentMonitorThread( Thread  thread )
    {
        return monitoring && ( monitorThread == thread );
    }

    private synchronized List<FileInfo> getFilesCopy()
    {
        // A new list, but the FileInfo entries are shared with files, so updates through either
        // one are seen in both.
        List<FileInfo>    copy = new ArrayList<FileInfo>( files );

        return copy;
    }
}
