package com.melbevik.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter that accepts only the sub-directories of a directory.
 */
public class DirectoryFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return new File(dir, name).isDirectory();
    }
}
