package com.melbevik.util.log;

/**
 * simple interface for FileWatcherActions.
 */
public interface FileWatcherActionInterface {

    /**
     * method that is called when last modified date changes or is found for the first time.
     *
     * @param sender the FileWatcher object calling the action
     */
    public void watchedFileChanged(FileWatcher sender);

    /**
     * method called for shortfall item such as exceptions, inability to validate last modify times etc.
     *
     * @param msg the message to log
     */
    public void watchedFileError(String msg);

}// end of FileWatcherActionInterface
