/*
 * Applies retention cleanup to the "Pending Delete/CSQs" folder. Every sub-folder it lists is
 * handed to the inherited delete, which removes the message groups whose newest message is older
 * than the number of days under the retention.deleted key.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.Date;

import javax.mail.Folder;
import javax.mail.MessagingException;

public class CleanupDeletedTask extends CleanupTask {

	private static SplkLoggerEEM log = new SplkLoggerEEM(CleanupDeletedTask.class);

	@Override
	public void doCleanup(Server server) throws MessagingException, SplkConnectException {
		log.debug("Cleaning up pending delete folders");

		EmailUtils util = server.getEmailUtils();
		try {
			Folder baseFolder = util.getFolder("Pending Delete/CSQs");
			baseFolder.getType();	
			Date filterDate = filterDate(server.getConfiguration());
			
			SearchCriteria criteria = new MostRecentCriteria(MostRecentCriteria.Type.BEFORE, filterDate);

			delete(server, criteria, baseFolder.list());
			
		} catch (SplkObjectNotFoundException e) {
			throw new SplkConnectException(e);
		} finally {
			// Runs whether or not delete succeeded; delete itself closes each sub-folder it opens.
			util.closeFolder("Pending Delete/CSQs");
		}

		
	}

	@Override
	public String parameter() {
		return "com.melbevik.eem.config.retention.deleted";
	}

}
