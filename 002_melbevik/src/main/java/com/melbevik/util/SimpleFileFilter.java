package com.melbevik.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Verifies if a file is of an accepted type. Directories are always accepted; other files are accepted only if their
 * name ends with one of the file extensions passed into the constructor.
 */
public final class SimpleFileFilter extends FileFilter
{

    /**
     * List of extension names.
     */
    private final String[] extensions;

    /**
     * Description of the filed filter.
     */
    private final String description;

    /**
     * Creates a file filter constructor.
     *
     * @param extension A file extension.
     */
    public SimpleFileFilter(String extension)
    {
        // With one extension, the description becomes "<extension> files".
        this(new String[]{extension}, null);
    }

    /**
     * Creates a file filter constructor.
     *
     * @param extensionList A list of file extensions to allow.
     * @param description Description of the file accepted types.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DM_CONVERT_CASE", justification = "legacy code. is usually English.")
    public SimpleFileFilter(final String[] extensionList, final String description)
    {
        extensions = new String[extensionList.length];
        for (int ii = extensionList.length - 1; ii >= 0; ii--)
        {
            // Extensions are stored lowercase and accept lowercases the name, so matching ignores
            // case. Elements must not be null.
            extensions[ii] = extensionList[ii].toLowerCase();
        }
        // The default description uses the first extension as passed, not lowercased. It needs at
        // least one entry when description is null.
        this.description = (description == null) ? extensionList[0] + " files" : description;
    }

    /**
     * Returns the description set in construction.
     *
     * @return the description set in construction.
     */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Provides a simple accept method. All files not contained in a pre-defined list will be rejected. Directories are
     * always accepted by this filter.
     *
     * @param file A file to be tested.
     *
     * @return true if the file matches; otherwise false.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DM_CONVERT_CASE", justification = "legacy code. is usually English.")
    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        String s = file.getName().toLowerCase();
        int i;
        for (i = extensions.length - 1; i >= 0; i--)
        {
            // This is a plain suffix test with no dot required: "txt" accepts both "file.txt" and
            // "mytxt".
            if (s.endsWith(extensions[i]))
            {
                return true;
            }
        }
        return false;
    }

}
