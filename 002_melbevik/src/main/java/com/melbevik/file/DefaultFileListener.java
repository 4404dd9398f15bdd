package com.melbevik.file;

import java.io.File;

/**
 * A basic implementation of the <code>IFileListener</code> interface which provides trivial implementations for all
 * methods.
 *
 * @see IFileListener
 */
public class DefaultFileListener implements IFileListener
{
    /**
     * Returns a string representation of this object.
     *
     * @return  a <code>String</code> representation of this object.
     */
    public String toString()
    {
        // The test class asserts this exact string, so changing it breaks
        // DefaultFileListenerTest.testToString.
        return "DefaultFileListener{}";
    }

    /**
     * @param  file - the file that was deleted.
     */
    public void onFileDeleted(File file)
    {
    }

    /**
     * @param  file - the file that was created.
     */
    public void onFileCreated(File file)
    {
    }

    /**
     * Enumerate the file attribute set: hidden, read-only, etc.
     *
     * @param  file - the file whose attribute set was changed.
     */
    public void onFileAttributeChange(File file)
    {
    }

    /**
     * Enumerate: file size, file last write (modify) time.
     *
     * @param  file - the file whose content changed.
     */
    public void onFileContentChange(File file)
    {
    }
}
