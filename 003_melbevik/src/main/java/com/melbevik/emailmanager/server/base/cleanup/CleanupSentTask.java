/*
 * Deletes the message groups in the "Sent" folder whose newest message is older than now minus the
 * days stored under the retention.sent key, through the shared delete in CleanupTask.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.util.connection.SplkConnectException;

import javax.mail.MessagingException;

public class CleanupSentTask extends CleanupTask {

	private static SplkLoggerEEM log = new SplkLoggerEEM(CleanupSentTask.class);
	
	public CleanupSentTask() { }

	@Override
	public void doCleanup(Server server) throws MessagingException, SplkConnectException {
		log.debug("Cleaning up sent folder.");
		SearchCriteria criteria = new MostRecentCriteria(MostRecentCriteria.Type.BEFORE, filterDate(server.getConfiguration()));
		delete(server, criteria, "Sent");
	}

	@Override
	public String parameter() {
		return "com.melbevik.eem.config.retention.sent";
	}

}
