/*
 * Serves as the base for retention cleanups. A subclass names its configuration key in parameter()
 * and implements doCleanup, typically by turning filterDate into a SearchCriteria and passing it
 * to delete. shouldRun tells the caller whether the key holds a non-zero period. delete opens each
 * named folder, groups its messages, keeps the matching groups and removes them with one
 * DeleteMessagesCommand per folder.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Configuration;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.csq.MessageGroup;
import com.melbevik.emailmanager.server.base.imap.DeleteMessagesCommand;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.emailmanager.server.base.imap.FolderUtil;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;

public abstract class CleanupTask {
	private static final SplkLoggerEEM log = new SplkLoggerEEM(CleanupTask.class);

	public CleanupTask() {
	}

	/**
	 * A missing key or the value "0" turns the task off. Any other value counts as enabled, even a
	 * non-numeric one.
	 */
	public boolean shouldRun(Configuration config) {
		String period = config.configurationData.get(parameter());
		return !(period == null || "0".equals(period));
	}

	/**
	 * Reads the value as a whole number of days and subtracts it from now, so "30" gives the
	 * current time less 30 days. A missing or non-numeric value makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public Date filterDate(Configuration config) {

		String period = config.configurationData.get(parameter());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		calendar.add(Calendar.DATE, Integer.valueOf(period) * (-1));

		return calendar.getTime();
	}

	/**
	 * Converts the folders to full names and defers to the String overload, which reopens each
	 * folder by name.
	 */
	public void delete(Server server, SearchCriteria criteria, Folder...folders) throws MessagingException {
		String[] names = new String[folders.length];
		
		for (int i = 0; i < folders.length; i++) {
			names[i] = folders[i].getFullName();
		}

		delete(server, criteria, names);
	}

	public void delete(Server server, SearchCriteria criteria, String... folders) throws MessagingException {
		log.callBegin();
		try {
			EmailUtils util = server.getEmailUtils();
			for (String folderName : folders) {
				try {
					IMAPFolder folder = util.getFolder(folderName);
					List<MessageGroup> messages = FolderUtil.fetchAll(util, folder, FetchProfiles.CSQ_PROFILE);
					// An empty folder is skipped before selection, and the finally still closes
					// it.
					if (messages.isEmpty())
						continue;

					messages = FolderUtil.select(messages, criteria);
					log.debug("Search returned <%d> message groups.", messages.size());
					if (!messages.isEmpty()) {
						DeleteMessagesCommand cmd = new DeleteMessagesCommand(messages);
						folder.doCommand(cmd);
					}
				} catch (SplkConnectException e) {
					throw new MessagingException("Connect Exception", e);
				} catch (SplkObjectNotFoundException e) {
					throw new MessagingException("Connect Exception", e);
				} finally {
					util.closeFolder(folderName);
				}
			}
		} finally {
			log.callEnd();
		}
	}

	public abstract void doCleanup(Server server) throws MessagingException, SplkConnectException;

	/**
	 * Should return the Configuration Key that specifies the retention period
	 * for this cleanup task.
	 */
	public abstract String parameter();
}
