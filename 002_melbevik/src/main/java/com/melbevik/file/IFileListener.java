package com.melbevik.file;

import com.melbevik.pattern.functor.Function;

import java.io.File;

/**
 * Defines the interface for a listener of file events.
 */
public interface IFileListener extends Function
{
    /**
     * @param   file - the file that was deleted.
     */
    public void onFileDeleted( File file );

    /**
     * @param   file - the file that was created.
     */
    public void onFileCreated( File file );

    /**
     * Enumerate the file attribute set: hidden, read-only, etc.
     *
     * @param   file - the file whose attribute set was changed.
     */
    public void onFileAttributeChange( File file );

    /**
     * Enumerate: file size, file last write (modify) time.
     *
     * @param   file - the file whose content changed.
     */
    public void onFileContentChange( File file );
}
