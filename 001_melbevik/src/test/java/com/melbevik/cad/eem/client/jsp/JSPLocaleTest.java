/*
 * Writes EemAppLocale.cfg with language fr and country CA into a temporary root, uses
 * root/webapps/EemUi as the base directory, and expects JSPLocale to report fr_CA, language and
 * country joined by an underscore.
 */
package com.melbevik.cad.eem.client.jsp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The pages' locale comes from EemAppLocale.cfg two folders above the base directory given.
 */
public class JSPLocaleTest {

    @Test
    public void localeIsReadFromTheSettingsFileTwoFoldersUp() throws Exception {
        File root = Files.createTempDirectory("jsplocale").toFile();
        File base = new File(root, "webapps/EemUi");
        base.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "EemAppLocale.cfg"));
        try {
            out.write("eemapp.language=fr\neemapp.country=CA\n".getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }

        // The base is two levels below root, so the settings file written at root is the one read.
        assertEquals("fr_CA", JSPLocale.getInstance(base.getPath()).getLocale());
    }
}
