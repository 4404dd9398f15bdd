/*
 * Manages temporary mail files. saveTempEmail writes a parsed message's HTML body and embedded
 * parts into a new temp folder and returns the URL of its index.html. deleteTemporaryFolders
 * removes the matching folders under the temp root together with everything inside them. Deletion
 * failures are only logged and never raised as exceptions.
 */
package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.utils.TempFolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;

import javax.mail.MessagingException;

public abstract class DraftUtil {

	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(
			DraftUtil.class);

	public static URL saveTempEmail(ParsedEmailMessage message) throws IOException, MessagingException {
		// Each call creates a fresh folder, and the embedded parts are saved into the same folder
		// as index.html.
		TempFolder folder = TempFolder.createTempFolder("eem_message", "_embedded");
		File htmlFile = new File(folder.getFolder(), "index.html");
		message.saveHtmlBody(htmlFile.getAbsolutePath());
		message.saveEmbed(folder.getFolder().getAbsolutePath());
		return htmlFile.toURL();
	}
	
    /**
    * This function deletes temporary folders based on below conditions
    * 1. If the folder name ends with draft_attachments
    * 2. If the folder name starts with eem_message
    * 3. If the folder name ends with inbound_attachments.
    */
	public static void deleteTemporaryFolders() throws IOException {
		File rootFolder = TempFolder.getTemporaryFolderRoot();

		// Only directories match; a plain file with one of these names is left in place.
		FileFilter tmpFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				if ((file.getName().endsWith(
						"draft_attachments")) && (file.isDirectory())) {
					log.debug("Found folder with name ending with draft_attachments");
					return true;
				} else if (file.getName().startsWith(
						"eem_message") && (file.isDirectory())) {
					log.debug("Found folder with name starting with eem_message");
					return true;
				} else if (file.getName().endsWith("inbound_attachments") && (file.isDirectory())) {
					log.debug("Found folder with name ending with inbound_attachments");
					return true;
				}
				return false;
			}
		};

		for (File tmpFile : rootFolder.listFiles(tmpFilter)) {
			if (tmpFile.exists()) {
				log.debug("Going to Delete temporary folder <%s>",
						tmpFile.getAbsolutePath());
				// The contents go first because File.delete does not remove a directory that still
				// holds entries.
				deleteDirContents(tmpFile);
				tmpFile.delete();
				// Success is judged by whether the folder still exists after the delete.
				if (tmpFile.exists()) {
					log.debug("Delete Unsuccessful");
				} else {
					log.debug("Delete successful");
				}
			}
		}
	}

	/**
	   * This function deletes all the file and folders which are 
	   * present in the parent folder.
	   * 
	   */
  private static void deleteDirContents(File dir) {
    File[] dirContents = dir.listFiles();
    // listFiles gives null when the directory can't be listed, and that case is treated as empty.
    for (File dirContent : null == dirContents ? new File[0] : dirContents) {
      if (dirContent.exists()) {
        if (dirContent.isFile()) {
          log.debug("Going to delete temporary file : "
              + dirContent.getAbsolutePath());
          dirContent.delete();
        } 
        // A separate if rather than else: a file removed above is no longer a directory, so this
        // branch only runs for real subfolders, which are emptied depth-first before being
        // deleted.
        if (dirContent.isDirectory()) {
          log.debug("Goint to delete temporary folder : "
              + dirContent.getAbsolutePath());
          deleteDirContents(dirContent);
          dirContent.delete();
        }
        if (dirContent.exists()) {
          log.debug("Delete Unsuccessful");
        } else {
          log.debug("Delete successful");
        }
      }
    }
  }
}
