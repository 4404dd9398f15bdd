package com.melbevik.emailmanager.server.base;

/**
 * Callback interface to implement the methods needed to impliment the notification callbacks.
 */
public interface ServerCallbackProvider {

	/**
	 * This method is called when a message is assigned to an agent.
	 * @param agentId Agent who's email box got the assignment.
	 * @param messageData Message data that has been assigned.
	 */
	public void messageAssigned(String agentId, EmailMessageData messageData);

	/**
	 * This method is called when a messages arrives into a CSQ.
	 * @param messageData Data of the message that arrived.
	 */
	public void messageArrived(EmailMessageData messageData);

	/**
	 * This method is called when a mail enters the outbox in a review state and
	 * the mail is autosent.
	 *
	 * @param uniqueId identifies the mail to display the Gateway agent
	 */
	public void reviewMailAutoSent(String uniqueId);

}
