/*
 * Deletes the message groups in the "Handled" folder whose newest message is older than now minus
 * the days under the retention.handled key, using the shared delete in CleanupTask.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.util.connection.SplkConnectException;

import javax.mail.MessagingException;

public class CleanupHandledTask extends CleanupTask {

	private static SplkLoggerEEM log = new SplkLoggerEEM(CleanupHandledTask.class);

	@Override
	public void doCleanup(Server server) throws MessagingException, SplkConnectException {
		log.debug("Cleaning up handled folder.");
		// BEFORE with this cutoff matches groups whose latest message is strictly older than the
		// cutoff.
		SearchCriteria criteria = new MostRecentCriteria(MostRecentCriteria.Type.BEFORE, filterDate(server.getConfiguration()));
		delete(server, criteria, "Handled");
	}

	@Override
	public String parameter() {
		return "com.melbevik.eem.config.retention.handled";
	}

}
