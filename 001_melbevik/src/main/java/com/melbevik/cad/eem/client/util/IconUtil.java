/*
 * Gets the system's small and large icons for a file type. It creates a temporary file with that
 * extension and asks Swing's FileSystemView for the small icon and the ShellFolder class for the
 * large one. The file is then deleted. getIconImage copies an icon into an ARGB BufferedImage for
 * code that needs its pixels.
 */
package com.melbevik.cad.eem.client.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

public class IconUtil {

    public static class IconSet {

        public ImageIcon small;
        public ImageIcon large;
    }

    /**
     * Extract large and small file icons for a specified extension.
     */

    public static IconSet getIconsForFileType(String extension) throws IOException {

        IconSet result = new IconSet();

        // A missing dot is added, so "txt" becomes ".txt"; an empty extension is left as is, and
        // the temp file gets no suffix.
        if (extension.length() > 0 && !extension.startsWith(".")) {
            extension = "." + extension;
        }

        File tempFile = File.createTempFile("icon", extension);

        // The finally block deletes the file even if an icon lookup throws.
        try {
            // We can now get the file icons

            result.small = getSmallIcon(tempFile);
            result.large = getLargeIcon(tempFile);

        } finally {

            // Remove the temporary file

            tempFile.delete();

        }

        return result;

    }

    public static ImageIcon getSmallIcon(File file) {

        FileSystemView view = FileSystemView.getFileSystemView();

        return (ImageIcon) view.getSystemIcon(file);

    }

    public static ImageIcon getLargeIcon(File file) throws FileNotFoundException {

        ShellFolder shellFolder = ShellFolder.getShellFolder(file);
        // getIcon(true) asks the shell folder for its large icon.
        ImageIcon icon = new ImageIcon(shellFolder.getIcon(true));

        return icon;

    }

    /**
     * Copies the icon into a new image of the same width and height, using ARGB so transparency is
     * kept, and disposes the graphics context once drawing is done.
     */
    public static BufferedImage getIconImage(ImageIcon icon) {

        Image img = icon.getImage();

        // Creating an empty BufferedImage

        BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image

        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(img, 0, 0, null);
        g2.dispose();

        return bi;

    }

}
