package com.melbevik.util.log;

import java.io.File;
import java.net.URL;

/**
 * provides support for tracking the last modified date of a file(a file watcher). Do not pass a null action object to the constructor.
 */
public class FileWatcher implements Runnable {


    private String filename_ = null;
    private boolean useClasspath_ = false;
    private File file_ = null;
    private long lastModTime_ = 0;
    /**
     * Volatile because setCheckInterval() may run on another thread. A new value takes effect only
     * after the current sleep ends.
     */
    private volatile long checkInterval_ = 0;
    private boolean checkFirst_ = false;
    private boolean skipFirstSleep_ = false;
    private FileWatcherActionInterface action_ = null;

    // error logging control
    private volatile long errorInterval_ = 0;
    private long lastErrorTime_ = 0;
    private int lastMsgNum_ = 0;

    /**
     * terminate() does not interrupt the sleep, so the loop may stop up to one check interval
     * later.
     */
    private volatile boolean done_ = false;

        /**
     * Set up a file watcher
     *
     * @param filename the filename of the file to track
     * @param useClasspath true to load file from classpath otherwise use a physical file
     * @param checkIntervalInMillis the number of milliseconds between checks (values <= 0 mean practically never)
     * @param action an action object
     * @param checkFirst boolean to indicate if we should check the file immediately after it is first found,
     * normally we ignore it unless this is set to true
     */
    public FileWatcher(String filename, boolean useClasspath, long checkIntervalInMillis, FileWatcherActionInterface action,
        boolean checkFirst) {

        filename_ = filename;
        useClasspath_ = useClasspath;
        setCheckInterval(checkIntervalInMillis);
        action_ = action;
        checkFirst_ = checkFirst;
        skipFirstSleep_ = checkFirst;
    }

    /**
     * set the check interval, use setErrorInterval() to independently control the frequency of error messages
     *
     * @param checkIntervalInMillis the number of milliseconds between checks (values <= 0 mean practically never)
     * @return a boolean true if value has changed otherwise return false.
     */
    public boolean setCheckInterval(long checkIntervalInMillis) {

        boolean rv = checkInterval_ != checkIntervalInMillis;
        checkInterval_ = checkIntervalInMillis;

        // Values of 0 or less become Long.MAX_VALUE, so the thread sleeps practically forever. The
        // return value compares against the raw argument, so passing 0 twice returns true both
        // times.
        if (checkInterval_ <= 0) {
            checkInterval_ = Long.MAX_VALUE;
        }

        return rv;
    }

    /**
     * set the interval between error messages
     *
     * @param errorIntervalInSeconds the number of seconds between errors (must be >= 0)
     * @return a boolean true if the value has changed otherwise return false.
     */
    public boolean setErrorInterval(int errorIntervalInSeconds) {

        // Seconds are multiplied as long, so 30 becomes 30000 ms. Large int inputs cannot
        // overflow.
        boolean rv = errorInterval_ != errorIntervalInSeconds * 1000L;
        errorInterval_ = errorIntervalInSeconds * 1000L;

        return rv;
    }

    /**
     * shutdown the tracking thread
     */
    public void terminate() {
        done_ = true;
    }

    /**
     * keep checking for changes in last modified date of the file and sleep in between the actual check
     */
    public void run() {
        while (!done_) {

            // can get rid of this if the caller handles the initial check by calling checkFile() first
            if(skipFirstSleep_) {
                skipFirstSleep_ = false;
            }
            else {
                try {
                    Thread.sleep(checkInterval_);
                }
                catch (InterruptedException ex) {
                    // do nothing
                }
            }

            // terminate can set done_ true during the interruption or performing checkFile()
            // ok to call some cleanup method for action_ here but it is entirely up to the action_ to
            // disable itself must ensure that its action is thread safe
            if (!done_ && null != action_) {
                checkFile();
            }
        }
    }

    /**
     * return the associated file after checkFile() has been called
     *
     * @return the File object associated with the file we are tracking
     */
    public File getFile() {
        return file_;
    }

    /**
     * return the filename being tracked
     *
     * @return the filename we are tracking
     */
    public String getFilename() {
        return filename_;
    }

    /**
     * check the last modified date of the file and notify the action if there is a change
     */
    private void checkFile() {

        try {
            // The first successful read only records the time unless checkFirst_ is set. A
            // lastModified of 0 means missing or unreadable, and lastModTime_ 0 means no time
            // recorded yet.
            boolean veryFirst = null == file_;
            if (null == file_) {
                file_ = openFile();
            }
            long lm = file_.lastModified();
            if (0 == lm) {
                if (file_.exists()) {
                    oops(1,
                            "unable to access last modify time for file '" + filename_ + "'");
                }
                else {
                    oops(2, "file '" + filename_ + "' not found");
                }

                return;
            }
            else if (0 == lastModTime_) {
                lastModTime_ = lm;
                if (veryFirst && !checkFirst_) {
                    return;
                }
            }
            else if (lm == lastModTime_) {
                return;
            }

            lastModTime_ = lm;
        }
        catch (Exception ex)
        {
            oops(3, "Unable to access file '" + filename_ + "': " + ex);
            return;
        }

        action_.watchedFileChanged(this);
    }

    private File openFile() throws Exception {

        File rv = null;
        if (!useClasspath_) {
            rv = new File(filename_);
        }
        else {
            // Uses the system class loader. A resource that is not a file: URL makes new File(URI)
            // throw, which is then reported as error 3.
            URL url = ClassLoader.getSystemResource(filename_);
            if (null != url) {
                rv = new File(url.toURI());
            }
            else {
                throw new Exception("Resource not found");
            }
        }

        return rv;
    }

    /**
     * Repeats of the same error number are reported at most once per errorInterval_, and every
     * time when it is 0. A different number resets the timer and is reported at once.
     */
    private void oops(int num, String msg) {

        if (lastMsgNum_ != num) {
            lastMsgNum_ = num;
            lastErrorTime_ = 0;
        }

        long now = System.currentTimeMillis();
        if (now < lastErrorTime_ + errorInterval_) {
            return; // ignore error
        }

        action_.watchedFileError(msg);
        lastErrorTime_ = now;
    }

}// end of FileWatcher class
