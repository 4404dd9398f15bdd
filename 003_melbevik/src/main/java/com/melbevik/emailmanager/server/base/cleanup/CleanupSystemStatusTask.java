/*
 * Deletes the message groups in the "System Status Messages" folder whose newest message is older
 * than now minus the days stored under the retention.systemStatus key, through the shared delete
 * in CleanupTask.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.util.connection.SplkConnectException;

import javax.mail.MessagingException;

public class CleanupSystemStatusTask extends CleanupTask {

	private static SplkLoggerEEM log = new SplkLoggerEEM(CleanupSystemStatusTask.class);

	public CleanupSystemStatusTask() {
	}

	@Override
	public void doCleanup(Server server) throws MessagingException, SplkConnectException {
		log.debug("Cleaning up system status messages folder.");
		SearchCriteria criteria = new MostRecentCriteria(MostRecentCriteria.Type.BEFORE, filterDate(server.getConfiguration()));
		delete(server, criteria, "System Status Messages");
	}

	@Override
	public String parameter() {
		return "com.melbevik.eem.config.retention.systemStatus";
	}
}
