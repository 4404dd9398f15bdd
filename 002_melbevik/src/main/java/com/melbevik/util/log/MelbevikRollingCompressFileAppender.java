package com.melbevik.util.log;

import com.melbevik.concurrency.Concurrency;
import com.melbevik.concurrency.Event;
import com.melbevik.concurrency.Waitable;
import com.melbevik.exception.SplkException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.Paths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.zip.GZIPOutputStream;

/**
 * This file appender will use a second thread to compress files that are rolled over.
 *
 * After closing the current file, this appender will attempt to compress the file in
 * the background.
 */
public class MelbevikRollingCompressFileAppender extends SplkRollingFileAppender {


    /* This is the maximum depth of compression requests we will store. */
    public static final int MAX_COMPRESS_REQ_QUEUE_SIZE = 10000;

    /* These are the compression file extensions */
    public static final String ZIP_FILE_EXTENSION = ".gz";
    /**
     * A rolled file is renamed to this suffix before compression, so the log name is free to
     * reuse. For example app.log becomes app.log.tmp and then app.log.gz.
     */
    public static final String TMP_FILE_EXTENSION = ".tmp";

    public static final String DEFAULT_LINUX_LOG_DIR = "/tmp";

    // Number of attempts to delete a file before giving up
    public static final int MAX_DELETE_TRIES = 2;

    // amount of time to wait after each failed delete attempt.
    public static final int TIME_BETWEEN_DELETE_TRIES = 50; // msec

    /*
    *  The rolls occur briefly on the main thread of processing
    *  However, the compression of the files occurs in a second thread.
    */

    private final BlockingQueue<String> files = new ArrayBlockingQueue<String>(MAX_COMPRESS_REQ_QUEUE_SIZE);
    /**
     * Signalled after each enqueue to wake the compressor. The compressor then drains the whole
     * queue, so several signals may be served by one pass.
     */
    private final Event gotWorkEvent = new Event();
    private final Event shutdownEvent = new Event(false);
    /**
     * Only written inside synchronized startThreadIfNeeded(), which replaces it when the previous
     * thread has ended.
     */
    private Thread compressionThread;

    /**
     * This default holds until setup() replaces it with the parent directory of the log file.
     */
    private File logDirectory = getLogDir();

    /**
     * Return the directory for storing the log files.
     * @return the logs directory.
     */
    protected static File getLogDir() {
        String defaultPath;
        if (MelbevikSystem.isWindows()) {
            defaultPath = getProperty("user.home", "C:") + "\\temp";
        } else {
            defaultPath = DEFAULT_LINUX_LOG_DIR;
        }
        try {
            return new File(Paths.getInstance().getPath("System Log Path Key", defaultPath));
        } catch (SplkException e) {
            iLog("Caught " + e + " while getting log dir.");
        }
        return new File(defaultPath);
    }

    /**
     * Get a system property with provided default value.
     * @param key  name of property
     * @param defaultValue value returned when the property is missing or cannot be read
     * @return  value
     */
    protected static String getProperty(String key, String defaultValue) {
        try {
            return System.getProperty(key, defaultValue);
        } catch (RuntimeException ex) {
            iLog("Caught " + ex + " while getting system property.");
        }
        return defaultValue;
    }

    /**
     * Internal log hook; messages passed here are currently discarded.
     *
     * @param buffer the log text.
     */
    protected static void iLog(String buffer) {
    }


    public String toString() {
        StringBuilder buffer = new StringBuilder("MelbevikRollingCompressFileAppender{");
        buffer.append(super.toString()).append("}");
        return buffer.toString();
    }

    /**
     * Shutdown is signalled before the file closes. The compressor finishes the file it is working
     * on and leaves the rest of the queue uncompressed.
     */
    public void close() {

        // Send a last signal to the compression thread
        shutdownEvent.signal();

        // right now we just return, if we fail to compress the file then so be it, life goes on.
        super.close();
    }

    // from the rollover appender
    protected void postFileClose() {

        String fileName = getFile();

        // Ensure that we have a thread started to compress this file
        startThreadIfNeeded();

        // remove any previous request to compress this file.
        //  (most likely to happen if we roll over multiple times in the same period
        removeFileFromQueue(fileName);

        // keep the compression away from the logging
        if (!files.offer(fileName)) {
            iLog("Unable to queue file <" + fileName + "> for compression because reach maximum compress queue size " + MAX_COMPRESS_REQ_QUEUE_SIZE);
        }

        // Signalled after the offer so the compressor never wakes before the name is in the queue.
        gotWorkEvent.signal();

        // Clears the file at the next index so the following roll does not find an existing file
        // there.
        String nextFile = constructLogFilename(getNextIndex());
        // delete the next file to be canditate for rollover in case is already existant
        deleteFile(nextFile);

    }

    // remember the directory of the log file, falling back to the default log directory.
    protected void setup(String filename) {
        super.setup(filename);

        if (null != filename && filename.length() > 0 ) {
            synchronized(this) {
                logDirectory = new File(filename).getParentFile();
                if (null == logDirectory) {
                    iLog("Unable to get parent directory of log file " + filename);
                    logDirectory = getLogDir();
                }
            }
        }
    }

    protected void removeFileFromQueue(String fileName) {
        files.remove(fileName);
    }

    /**
     * Makes up to 2 attempts and sleeps 50 ms after each failure, so a file that cannot be deleted
     * costs about 100 ms. A missing file counts as deleted.
     */
    protected void deleteFile(String fileName) {

        File file = new File(fileName);

        for (int i = 0; i < MAX_DELETE_TRIES; i++) {
            if (!file.exists() || file.delete()) {
                return;
            }
            sleepForPeriod(TIME_BETWEEN_DELETE_TRIES);
        }

        // If we get here then we have failed to delete a file.
        iLog("Unable to delete file " + fileName);
    }

    /**
     * Runs on the compressor thread. If the rename fails, the original file is left in place and
     * no .gz is written.
     */
    protected void renameAndCompressFile(String fileName) {
        try {
            File tmpFile = renameFile(fileName);

            String zipFileName = fileName + ZIP_FILE_EXTENSION;
            deleteFile(zipFileName);
            
            // Any older .gz with the same name has been removed above, so the new archive replaces
            // it.
            compressFile(zipFileName, tmpFile);
        } catch (IOException ex) {
            iLog("Unable to rename and compress file " + fileName + ": " + ex);
        }
    }

    /**
     * A leftover .tmp from an earlier failed pass is removed first, because renameTo may fail
     * while the target exists.
     */
    protected File renameFile(String fileName) throws IOException {

        File origFile = new File(fileName);
        // Rename the file that we're rolling over to the tmp name
        File tmpFile = new File(fileName + TMP_FILE_EXTENSION);

        if(tmpFile.exists()) {
            // It is (should be) always deleteable
            if(!tmpFile.delete()) {
                iLog ("Could not delete " + tmpFile.getName());
            }
        }

        if (!origFile.renameTo(tmpFile)) {
            iLog(String.format ("Unable to rename from <%s> to <%s>.", fileName, fileName + TMP_FILE_EXTENSION));
            throw new IOException(String.format("Unable to rename from <%s> to <%s>.", fileName, fileName + TMP_FILE_EXTENSION));
        }

        return tmpFile;
    }

    /**
     * The .tmp file is deleted only when every step succeeds. After an error it stays on disk
     * until the next rename of the same name removes it.
     */
    protected void compressFile(String zipFileName, File tmpFile) {

        InputStream inStream = null;
        OutputStream outStream = null;
        GZIPOutputStream zipStream = null;
        try {

            inStream = getFileInputStream(tmpFile.getCanonicalPath());
            outStream = getFileOutputStream(zipFileName);
            zipStream = new GZIPOutputStream(outStream);

            // write the contents of the tmp file into the zip file.
            byte[] buffer = new byte[10000];
            int size = 0;
            do {
                size = inStream.read(buffer);

            // read() returns -1 at end of file, which ends the loop.
            if (size > 0) {
                zipStream.write(buffer, 0, size);
                 }
            }
            while (size > 0);

            // close the zip stream, and output stream, will remove the tmp file.
            closeInputStream(inStream);
            // The gzip stream must close before the file stream so its trailer is flushed into the
            // file. Closing it also closes outStream, which makes the next close a no-op.
            closeOutputStream(zipStream, true);
            closeOutputStream(outStream);
            if(!tmpFile.delete ()) {
                iLog ("Could not delete " + tmpFile.getName());
                
            }

        } catch (IOException ex) {
            // Streams are closed without flushing, so a partial .gz may remain next to the .tmp.
            iLog("Caught " + ex + " while attempting to compress file " + tmpFile + " to " + zipFileName);
            closeInputStream(inStream);
            closeOutputStream(zipStream);
            closeOutputStream(outStream);
        } catch (SecurityException ex) {
             iLog("Caught " + ex + " while attempting to compress file " + tmpFile + " to " + zipFileName);
            closeInputStream(inStream);
            closeOutputStream(zipStream);
            closeOutputStream(outStream);
        }
    }

    protected InputStream getFileInputStream(String filename) throws IOException {
        try {
            InputStream stream = new FileInputStream(filename);
            return new BufferedInputStream(stream);

        } catch (FileNotFoundException ex) {
            iLog("Caught " + ex + " while attempting to get file input stream for " + filename);
            throw ex;

        } catch (SecurityException ex) {
            iLog("Caught " + ex + " while attempting to get file input stream for " + filename);
            throw ex;
        }
    }

    protected OutputStream getFileOutputStream(String filename) throws IOException{
        try {
            OutputStream stream = new FileOutputStream(filename);
            return new BufferedOutputStream(stream);

        } catch (FileNotFoundException ex) {
            iLog("Caught " + ex + " while attempting to get file output stream for " + filename);
            throw ex;

        } catch (SecurityException ex) {
            iLog("Caught " + ex + " while attempting to get file output stream for " + filename);
            throw ex;
        }
    }

    protected void closeInputStream(InputStream stream) {

        try {
            if (null != stream) {
                stream.close();
            }
        } catch (java.io.IOException ex) {
            iLog("Caught " + ex + " while attempting to close input stream.");
        }
    }

    protected void closeOutputStream(OutputStream stream) {
        closeOutputStream(stream, false);
    }

    protected void closeOutputStream(OutputStream stream, boolean flush) {

        try {
            if (null != stream) {
                if (flush) {
                    stream.flush();
                }
                stream.close();
            }
        } catch (java.io.IOException ex) {
            iLog("Caught " + ex + " while attempting to close output stream.");
        }
    }

    /**
     * An interrupt only shortens the wait. The interrupt status is cleared and not restored.
     */
    protected void sleepForPeriod(long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    /**
     * Synchronized so that two close-together rolls cannot start two compressors. A daemon thread
     * does not keep the JVM alive.
     */
    synchronized protected void startThreadIfNeeded() {

        if (null == compressionThread || !compressionThread.isAlive()) {
            compressionThread = new Thread(new Compressor(files, gotWorkEvent, shutdownEvent));
            compressionThread.setDaemon(true);
            compressionThread.start();
        }
    }

    protected class Compressor  implements Runnable {

        private final BlockingQueue<String> files;
        private final Event gotWorkEvent;
        private final Event shutdownEvent;

        public Compressor(BlockingQueue<String> files, Event gotWorkEvent, Event shutdownEvent) {
            this.files = files;
            this.gotWorkEvent = gotWorkEvent;
            this.shutdownEvent = shutdownEvent;
        }

        public String toString() {
            return "Compressor{}";
        }

        public void run() {

            List<Waitable> waitableList = new ArrayList<Waitable>();
            // List order matters: index 0 from the wait below means shutdown, so shutdownEvent
            // must stay first.
            waitableList.add (shutdownEvent);
            waitableList.add(gotWorkEvent);

            try {
                // wait for shutdown event or work event
                while (true) {
                    int index = Concurrency.waitForMultipleObjects(waitableList,Concurrency.WaitType.WaitForAny);
                    if (0 == index) {
                        // shutdown event occurred
                        return;
                    }

                    // we got work now do. so the work until the files queue is empty
                    while (!shutdownEvent.isSignaled()) {
                        String fileName = files.poll();
                        if (null == fileName || fileName.length() == 0) {
                            break;
                        }
                        renameAndCompressFile(fileName);
                    }
                }

            } catch (SplkException ex) {
                iLog("Caught " + ex + " in Compressor run.");
            }
        }
    }


}
