/*
 * Gives each numbered event a method that formats a fixed message and passes it to the inherited
 * fatal, error, warn or info level. The first digit of the code follows the level: 1xxx are fatal
 * connection and mailbox failures, 2xxx are errors, 3xxx are warnings and 0xxx are informational
 * connection and send events. EEM2002 is the exception, because it prints its text straight to
 * standard output. The methods only log and change no state.
 */
package com.melbevik.emailmanager;

import com.melbevik.util.log.SplkLogger;

/**
 * Extension of SplkLogger, which is meant to be used from the EEM package.
 */
public class SplkLoggerEEM
	extends SplkLogger
{

	public SplkLoggerEEM(Class<?> cls)
	{
		super(cls);
	}

	public void EEM1000(String host){
		fatal("Cannot connect to IMAP service, could not resolve host name to an IP address: %s",
				host);
	}

	public void EEM1001(){
		fatal("Cannot connect to IMAP service, could not connect to server");
	}

	public void EEM1002(String user){
		// The user name is logged between angle brackets, and no password is passed.
		fatal("Cannot connect to IMAP service, Invalid username or password: <%s>",
				user);
	}

	public void EEM1003(String reason){
		fatal("Cannot connect to IMAP service: %s", reason);
	}

	public void EEM1004(String host){
		fatal("Cannot connect to SMTP service, could not resolve host name to an IP address: %s", host);
	}

	public void EEM1005(){
		fatal("Cannot connect to SMTP service, could not connect to server");
	}

	public void EEM1006(String user){
		fatal("Cannot connect to SMTP service, Invalid username or password: <%s>", user);
	}

	public void EEM1007(String reason){
		fatal("Cannot connect to SMTP service: %s", reason);
	}

	public void EEM1008(String user, String server){
		fatal("The user <%s> does not have a mailbox on the specified host <%s>", user, server);
	}
	
	/**
	 * Despite the wording, this method cancels and requeues nothing; numAttempts fills the %d.
	 */
	public void EEM1009(String agentID, String folderName, int numAttempts)
	{
		fatal("Agent <%s> could not be notified of assignment <%s> after <%d> attempts. Assignment will be canceled, and agent requeued.", agentID, folderName, numAttempts);
	}
	
	public void EEM1010(String agentID, String folderName, int numAttempts)
	{
		fatal("For agent <%s>: Could not cleanup from failed assignment in folder <%s> after <%d> attempts. Duplicate E-Mails may be present.", agentID, folderName, numAttempts);
	}

	public void EEM2000(String error){
		error("Could not retrieve <%s> information from data buffer.", error);
	}

	/**
	 * The Throwable itself, not its message, is passed for the %s placeholder.
	 */
	public void EEM2001(Throwable error){
		error("Insufficient memory to continue: <%s>.", error);
	}

	/**
	 * Uses System.out.println, so this message does not pass through the inherited logging methods
	 * or carry a level.
	 */
	public void EEM2002()
	{
		System.out.println("The IMAP server you are connecting to is using a self signed or unverifiable security certificate. Attempting to add it to the key store");
	}
	
	public void EEM2003(){
		error("Outbox contains a non-Mime encoded message.");
	}

	public void EEM2004(String event){
		error("Client cannot retrieve <%s> event information from socket message.", event);
	}

	public void EEM2005(String client){
		error("Internal error: Client <%s> is not configured with information to locate the service.", client);
	}
	
	public void EEM2006(String messageSubject, String fromEmailAddress)
	{
		error("Failed to send message using SMTP. Message: <%s> using e-mail from address: <%s>. Moving message to the Not Sendable folder. Check your SMTP and CAD configuration.", messageSubject, fromEmailAddress);
	}
	
	public void EEM2007(String messageSubject)
	{
		error("Failed to send message using SMTP. Message: <%s>. Probably an invalid recipient address. Moving message to the Not Sendable folder. Check your SMTP and CAD configuration.", messageSubject);
	}
	
	/**
	 * attemptNumber is reported as the last failure before the message says it moves to the
	 * Pending Error folder.
	 */
	public void EEM2008(String messageSubject, int attemptNumber)
	{
		error("Failed to send message using SMTP. Message: <%s>. This was the final failure number %d. Moving message to the Pending Error folder. Check your SMTP and CAD configuration.", messageSubject, attemptNumber);
	}
	
	/**
	 * The first %d takes attemptNumber as the current hour and the second takes attemptsLimit as
	 * the full grace period, so 3 and 24 read as hour 3 of its 24 hour Time-to-Live.
	 */
	public void EEM2009(String messageSubject, int attemptNumber, int attemptsLimit)
	{
		error("Failed to send message using SMTP. Message: <%s>. This message is currently on hour %d of its %d hour Time-to-Live grace period. After the TTL expires and the message still cannot be sent, the message will be moved to the Not Sendable folder. Check your SMTP and CAD configuration.", messageSubject, attemptNumber, attemptsLimit);
	}

	/**
	 * attemptsLimit is printed as the expired grace period, in hours.
	 */
	public void EEM2010(String messageSubject, int attemptsLimit)
	{
		error("Failed to send message using SMTP. Message: <%s>. This message's Time-to-Live grace period of %d hours has expired. Moving message to the Not Sendable folder. Check your SMTP and CAD configuration.", messageSubject, attemptsLimit);
	}

	/**
	 * The flag only chooses between the words secure and non-secure in the text.
	 */
	public void EEM3000(boolean secure){
		warn("Could not make %s IMAP connection.", (secure? "secure" : "non-secure"));
	}

	public void EEM3001(boolean secure){
		warn("Could not make %s SMTP connection.", (secure? "secure" : "non-secure"));
	}

	public void EEM3002(String agentId, String messageId, Throwable error){
		warn("Could not transfer message agentId=<%s>, messageId=<%s>, error=<%s>.",
				agentId,
				messageId,
				error);
	}

	public void EEM3003(){
		warn("Caught TRYCREATE messaging exception, attempting to recover.");
	}

	public void EEM3004(String subject, String toAddressList)
	{
		warn("Unable to map inbound e-mail to a CSQ. Moving to the Not Routable folder. Check your settings in desktop administrator if you want to route emails sent to this e-mail address. Message: <%s>, recipients: <%s>.", subject, toAddressList);
	}

	/**
	 * Logs e.getMessage() rather than the exception, so the exception type and stack trace are not
	 * in the message.
	 */
	public void EEM3005 (Exception e)
	{
		warn("Unable to create outbound autoresponse message. Exception: <%s>.", e.getMessage());
	}

	public void EEM3006 (Exception e)
	{
		warn("Unable to route message. Exception: <%s>.", e.getMessage());
	}

	/**
	 * Logged as a warning, unlike the SMTP failures EEM2008 and EEM2009; attemptNumber and
	 * attemptsLimit fill the two %d slots in order.
	 */
	public void EEM3007(String messageSubject, int attemptNumber, int attemptsLimit)
	{
		warn("Failed to send message using SMTP. Message: <%s>. This was failure number %d. Re-attempts will be made until a total of %d failures of this nature occur.", messageSubject, attemptNumber, attemptsLimit);
	}

	/**
	 * Here the port is a String for %s, while EEM0003 and EEM0004 take an int for %d.
	 */
	public void EEM0000(String host, String port, String user, boolean secure)
	{
		info("Trying %s connection IMAP server <%s> port <%s> user <%s>.",
				(secure? "secure" : "non-secure"),
				host,
				port,
				user);
	}

	/**
	 * The booleans choose words in order, auth then secure, so auth true and secure false reads as
	 * Trying authenticated non-secure connection.
	 */
	public void EEM0001(String host, String port, String user, boolean auth, boolean secure)
	{
		info("Trying %s %s connection to SMTP server <%s> port <%s> user <%s>.",
				(auth? "authenticated" : "unauthenticated"),
				(secure? "secure" : "non-secure"),
				host,
				port,
				user);
	}

	public void EEM0002(
			String from,
			String to,
			String cc,
			String bcc,
			String subj,
			String date
	){
		// Logs the sender, every recipient list, the subject and the date of each sent message at
		// info level.
		info("SMTP message sent FROM <%s> TO <%s> CC <%s> BCC <%s> SUBJ <%s> DATE <%s>.",
				from,			
				to,
				cc,
				bcc,
				subj,
				date);
	}

	public void EEM0003(String host, int port, String user)
	{
		info("Disconecting from IMAP server <%s> port <%d> user <%s>.",
				host,
				port,
				user);
	}

	public void EEM0004(String host, int port, String user)
	{
		info("Disconnecting from SMTP server <%s> port <%d> user <%s>.",
				host,
				port,
				user);
	}

	public void EEM0005()
	{
		info("EEM socket client is shutting down.");
	}

	/**
	 * Uses the adverbs securely and non-securely, where EEM0000 and EEM0001 use adjectives.
	 */
	public void EEM0006(String host, String port, String user, boolean secure)
	{
		info("Connected %s to IMAP server <%s> port <%s> user <%s>.",
				(secure? "securely" : "non-securely"),
				host,
				port,
				user);
	}

	public void EEM0007(String host, String port, String user, boolean secure)
	{
		info("Connected %s to SMTP server <%s> port <%s> user <%s>.",
				(secure? "securely" : "non-securely"),
				host,
				port,
				user);
	}

}
