package com.melbevik.util.prefs;

import com.melbevik.util.SplkLoggerSSFJ;

import org.apache.log4j.NDC;

/**
 * RegistryPreferencesJni provides the interface to the C library for interfacing with the Windows Registry.
 */
public final class RegistryPreferencesJni
{
    // A Log4j logger to log messages to.
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(RegistryPreferencesJni.class);

    // The runnable that picks up data from the JNI.
    private static volatile JniCallbackThread jniCallback;

    // A thread wrapper for reading data from the JNI callback.
    private static Thread jniCallbackThread;

    // An instance of this class.
    private static RegistryPreferencesJni instance = new RegistryPreferencesJni();

    // Load the DLL. The dynamic library needs to be in this application's path.
    static
    {
        try
        {
            // On Windows this loads SplkStd.dll from java.library.path. The native methods below
            // bind to it at their first call.
            System.loadLibrary("SplkStd");
        }
        catch (Error e)
        {
            log.SSFJ2008(e);
            // The error is rethrown so class initialization fails; every later use of this class
            // then gets NoClassDefFoundError.
            throw e;
        }
    }

    /**
     * Private constructor for singleton class.
     */
    private RegistryPreferencesJni()
    {

    }

    /**
     * Returns the single instance of this class.
     *
     * @return
     *      A RegistryPreferencesJni.
     */
    public static RegistryPreferencesJni getInstance()
    {
        // instance is created before the library loads, which works because the constructor calls
        // no native code.
        return instance;
    }

    /**
     * Use this method to initialize logging.
     *
     * @param propertiesFile
     *           A \c String representing the full path for properties file.
     *
     * @param dllLoggerNameToSet
     *           A \c String representing the name of the logger to be used by the DLL.
     */
    public native void initLogging(String propertiesFile, String dllLoggerNameToSet);

    /**
     * Creates a Registry key (folder).
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle to be created.
     *
     * @param alreadyExists
     *           A \c Boolean object through which the native code reports whether the key already existed.
     */
    public native void createKey(int rootNativeHandle, String path, Boolean alreadyExists);

    /**
     * Writes a value to a Registry key.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @param key
     *           A \c String representing a unique key to write to.
     *
     * @param value
     *           A \c String representing the value to write.
     */
    public native void setStrValue(int rootNativeHandle, String path, String key, String value);

    /**
     * Gets a string value from the Windows Registry.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @param key
     *           A \c String representing a unique key to read.
     *
     * @return
     *      A \c String or null.
     */
    public native String getStrValue(int rootNativeHandle, String path, String key);

    /**
     * Writes an int value to a Registry key.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @param key
     *           A \c String representing a unique key to write to.
     *
     * @param value
     *           An \c int representing the value to write.
     */
    public native void setIntValue(int rootNativeHandle, String path, String key, int value);

    /**
     * Gets an int value from the Windows Registry.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @param key
     *           A \c String representing a unique key to retrieve.
     *
     * @param def
     *           An \c int representing the default value.
     *
     * @return
     *           An \c int which represents the data retrieved or default value.
     */
    public native int getIntValue(int rootNativeHandle, String path, String key, int def);

    /**
     * Delete a key:value pair from a Registry Key.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @param key
     *           A \c String representing the key to delete.
     */
    public native void deleteValue(int rootNativeHandle, String path, String key);

    /**
     * Delete a Registry key node (think folder).
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle to be deleted.
     */
    public native void deleteKey(int rootNativeHandle, String path);

    /**
     * Get the names of the keys that have a value in a given Registry key node.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     *
     * @return
     *      A \c String array of key names.
     */
    public native String[] getKeysWithValue(int rootNativeHandle, String path);

    /**
     * Get a list of Registry key nodes for a Windows Registry Key.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle to be traversed.
     *
     * @return
     *      A \c String array of key names.
     */
    public native String[] getKeys(int rootNativeHandle, String path);

    /**
     * This method will start monitoring a Windows Registry key for changes.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle to be monitored.
     */
    public native void startMonitoringKey(int rootNativeHandle, String path);

    /**
     * This method will stop monitoring a Windows Registry key.
     *
     * @param rootNativeHandle
     *           An \c int representing a numeric root Registry Handle.
     *
     * @param path
     *           A \c String representing a Registry path beyond \c rootNativeHandle.
     */
    public native void stopMonitoringKey(int rootNativeHandle, String path);

    /**
     * Starts the JniCallbackThread if it isn't already running.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "legacy code. Done under synchronized")
    public synchronized void startJniCallbackThreadIfNecessary()
    {
        try
        {
            log.callBegin();

            // The method is synchronized on the singleton, so concurrent calls start at most one
            // callback thread. A dead thread is replaced.
            if ((jniCallbackThread != null) && jniCallbackThread.isAlive())
            {
                log.call("Attempt made to start JNI callback thread which is already running.");
                return;
            }
            log.SSFJ0008();
            jniCallback = new JniCallbackThread();
            jniCallbackThread = new Thread(jniCallback);
            jniCallbackThread.setName("JniCallbackThread");
            // It is a daemon, so it does not keep the JVM running.
            jniCallbackThread.setDaemon(true);
            jniCallbackThread.start();
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Stops the JNI callback thread if it is running.
     */
    public synchronized void stopJniCallbackThread()
    {
        try
        {
            log.callBegin();

            // The references are cleared at once, so a later start creates a new thread even
            // before the old loop has seen the flag.
            if ((jniCallback != null) && jniCallbackThread.isAlive())
            {
                synchronized (jniCallback)
                {
                    log.SSFJ0009();
                    // setTerminateThread(true) also tells the native code to terminate the
                    // callback.
                    jniCallback.setTerminateThread(true);
                    jniCallbackThread = null;
                    jniCallback = null;
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Invoked by the JNI callback thread to receive Windows Registry callback data.
     */
    private native Object getJniCallbackData();

    /**
     * This native method tells the dynamic library to shut down the Java callback.
     */
    private native void terminateJniCallback();

    /**
     * A runnable that receives callback data from the dynamic library and processes it
     * until it is told to terminate.
     */
    private class JniCallbackThread implements Runnable
    {
        // This variable is used to stop this thread.
        private boolean terminateThread = false;

        public JniCallbackThread()
      {
      }

      /**
      * Returns whether this thread should stop running.
      *
      * @return
      *      A \c boolean.
      */
        public synchronized boolean isTerminateThread()
      {
         // Synchronized so that a flag set from another thread is seen by the run loop.
         return terminateThread;
      }

      /**
       * Sets whether this thread should stop running. When set, the native code is told to
       * terminate the callback.
       *
       * @param val
       *            A \c boolean.
       */
        public synchronized void setTerminateThread(boolean val)
      {
         terminateThread = val;
            if (val)
            {
                // This is called while holding this object's lock.
                terminateJniCallback();
            }
      }

      /**
       * Reads callback data from the JNI and processes it until terminated.
       */
      @Override
      public void run()
      {
         try
         {
            log.callBegin();

            // The flag is checked only between callbacks; setting it does not stop a callback that
            // is already being processed.
            while (!isTerminateThread())
            {
                // getJniCallbackData is an instance native method of the enclosing singleton,
                // which is why this is an inner class and not a static one.
                Object data = getJniCallbackData();

                // null data is only logged, and the loop goes back to check the flag.
                if (null == data)
                {
                    log.debug("JNI callback object is null.");
                }
                else if (data instanceof IJniCallback)
                {
                    ((IJniCallback)data).processData();
                }
                else
                {
                    log.debug("Unknown JNI callback object received.");
                }
            }

            log.SSFJ0010();
         }
         finally
         {
            log.callEnd();
            // This clears the log4j nested diagnostic context left on this thread.
            NDC.remove();
         }
      }
   }
}
