package com.melbevik.emailmanager.server.message;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.Date;

import javax.mail.Message;

/**
* Wrapper class to keep the message ordered according to
* the date received.  Also used by the user interface
* to simply show information about the message.
*/
public class EmailMessageInfo implements Comparable<EmailMessageInfo> {

	private static final SplkLoggerEEM log = new SplkLoggerEEM(EmailMessageInfo.class);

	public String csqId;
	public Date receivedDate;
	public Message message;

	/**
	 * Construct a new Email message info.
	 *
	 * @param message The email message itself.
	 * @param csqId The ID of the CSQ to which the email is assigned.
	 */
	public EmailMessageInfo(Message message, String csqId) {
		// message and csqId are assigned before getReceivedDate, so they stay set even when
		// reading the date throws.
		try {
			this.message = message;
			this.csqId = csqId;
			this.receivedDate = message.getReceivedDate();
		} catch (Exception ex) {
			// Falls back to the current time so this entry still has a date to sort by.
			receivedDate = new Date();
			log.stack(ex);
		}
	}

	/**
	 * Compare this email message info to another one.
	 *
	 * @see Comparable
	 */
	@Override
	public int compareTo(EmailMessageInfo anotherEmailMessage) {
		// Ascending order: the earlier received date sorts first.
		return receivedDate.compareTo(anotherEmailMessage.receivedDate);
	}

}
