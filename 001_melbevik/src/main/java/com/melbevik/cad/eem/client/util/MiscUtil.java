package com.melbevik.cad.eem.client.util;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Various handy functions. 
 */
public class MiscUtil {

    /**
     * default encoding for convert byte[] to string and convert string to byte[] 
     */

    public static final String STRING_ENCODING = "UTF-8";

    /** mime type constants */

    public static final String MIME_JAVASCRIPT = "text/javascript";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_TEXT = "text/plain";
    public static final String MIME_JSON = "application/json";

    /**
     * Copies the contents of one file to another
     * @param in
     * @param out
     * @throws IOException
     */

    public static void copyFile(File in, File out) throws IOException {

        // saveStream closes this stream when the copy finishes.
        FileInputStream fis = new FileInputStream(in);

        saveStream(fis, out);

    }

    /**
     *
     * Saves the contents of an InputStream to a file
     * @param in    The input stream whose contents will be saved
     * @param out   The file to which the stream contents  will be saved
     * @throws IOException
     */

    public static void saveStream(InputStream in, File out) throws IOException {

        // Replaces any existing content of out. It also closes the caller's input stream after
        // copying.
        try {
            FileOutputStream fos = new FileOutputStream(out);

            try {
                byte[] buf = new byte[1024];

                int i = 0;

                while ((i = in.read(buf)) != -1) {

                    // A read can return fewer than 1024 bytes, so only i bytes are written.
                    fos.write(buf, 0, i);

                }
            } finally {
                fos.close();
            }
        } finally {
            in.close();
        }

    }

    /**
     * Converts a string into a hex representation, one hex value per
     * character separated by colons.
     * @param str    The string to be hex'd
     * @return The hex string
     */

    public static String stringToHex(String str) {

        // One unpadded hex value per char, upper-cased. "Hi\n" gives "48:69:A". An empty string
        // gives "".
        StringBuffer result = new StringBuffer();

        for (Character c : str.toCharArray()) {

            result.append(Integer.toHexString(c));

            result.append(":");

        }

        if (result.length() > 0) {

            // Removes the trailing colon.
            result.setLength(result.length() - 1);
        }

        return result.toString().toUpperCase();

    }

    /**
     * Returns a string representation of multiple paths, suitable for
     * use on the command line, with each file separated with the OS specific
     * path separator.
     * @param files    The file paths to be concatenated
     * @return The single path string
     */

    public static String pathsToString(Collection<String> files) {

        // The separator goes only between entries. ["a.jar","b.jar"] gives "a.jar:b.jar" on Unix
        // and "a.jar;b.jar" on Windows. An empty collection gives "".
        StringBuilder result = new StringBuilder();

        Iterator<String> itr = files.iterator();

        while (itr.hasNext()) {

            result.append(itr.next());

            if (itr.hasNext()) {
                result.append(File.pathSeparator);
            }

        }

        return result.toString();

    }

    /**
     * Shows a dialog to the user which allows them to select a file and returns the
     * file they choose, or null if the dialog was cancelled.
     * @param title  The title to be shown as part of the chooser dialog
     * @param load   If true, the chooser will be a load dialog, if false a save dialog
     * @return The choosed file path, or null if the dialog was cancelled
     */

    public static String showChooseFileDialog(String title, boolean load) {
        return showChooseFileDialog(title, load, null, null);
    }

    /**
     * Shows a dialog to the user which allows them to select a file and returns the
     * file they choose, or null if the dialog was cancelled.
     * @param title  The title to be shown as part of the chooser dialog
     * @param load   If true, the chooser will be a load dialog, if false a save dialog
     * @param defaultFile    The default file path for the chooser.
     * @param icon The icon for the chooser window, or null if no icon should be used
     * @return The choosed file path, or null if the dialog was cancelled
     */

    public static String showChooseFileDialog(String title, boolean load, String defaultFile, Image icon) {

        int mode = load ? FileDialog.LOAD : FileDialog.SAVE;
        FileDialog dialog = new FileDialog((Frame) null, title, mode);
        if (defaultFile != null) {
            dialog.setFile(defaultFile);
        }
        if (icon != null) {
            dialog.setIconImage(icon);
        }
        // FileDialog is modal, so this call blocks until the user closes the dialog.
        dialog.setVisible(true);

        String file = dialog.getFile();
        String directory = dialog.getDirectory();
        dialog.dispose();

        // Both values are null when the dialog is cancelled.
        if (file != null && directory != null) {

            File result = new File(directory, file);

            String path = "";

            try {
                // The canonical form resolves ".." and links. If that fails, the absolute path is
                // used instead.
                path = result.getCanonicalPath();
            } catch (Exception e) {
                path = result.getAbsolutePath();
            }

            return path;

        }

        return null;

    }

}
