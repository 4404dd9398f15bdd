package com.melbevik.cad.eem.client;

import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.util.log.SplkLogger;

import java.util.Locale;

public class SplkLoggerEemUi extends SplkLogger
{	
	/**
	 * Constructor used for messages within the context of the eem client ui.
	 * @param cls the class the logger is named after
	 */
	public SplkLoggerEemUi(Class cls)
	{
		super( cls );
	}
	public SplkLoggerEemUi(String name)
	{
		super( name );
	}

	/**
	 * User defined logging methods for the JavaScript layer.
	 * @param fmt the message format
	 * @param args the format arguments
	 * @return the logged message
	 */
	public String JSINFO(String fmt, Object... args)
	{
		return super.info( fmt, args );
	}
	
	public String JSWARN(String fmt, Object... args)
	{
		return super.warn( fmt, args );
	}
	
	public String JSERROR(String fmt, Object... args)
	{
		return super.error( fmt, args );
	}
	
	public String JSFATAL(String fmt, Object... args)
	{
		return super.fatal( fmt, args );
	}	
		

	//******************************************************************************
	//   Generic EEMUI error message methods.
	//******************************************************************************
	/**
	 * <p>
	 * A connection to CAD using the CADEEMConnector could not be established.
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will not function until the problem has been resolved.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Restart EEM Client UI and verify its configuration.  If
	 * the problem cannot be resolved, contact technical support.
	 * </p>
	 */
	public void EEMUI1000()
	{
		fatal("A connection to CAD using CADEEMConnector could not be established.");
	}

	
	/**
	 * <p>
	 * A connection to the mail store could not be established.
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will not function until the problem has been resolved.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Restart EEM Client UI and verify its configuration.  If
	 * the problem cannot be resolved, contact technical support.
	 * </p>
	 */
	public void EEMUI1001()
	{
		fatal("A connection to the mail store could not be established.");
	}
	
	
	//******************************************************************************
	//   Generic EEMUI error message methods.
	//******************************************************************************
	/**
	 * <p>
	 * EEMUI cannot load the %s bundle using the <br/>
	 * resource <%s> and locale <%s>.
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will not be able to reference the appropriate
	 * language resources until the problem has been resolved.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Restart EEM Client UI and reattempt the action.
	 * If the problem cannot be resolved, contact technical support.
	 * </p>
	 */

	public void EEMUI2000(String bundleName, String bundleResource, Locale locale)
	{
		error("EEMUI cannot load the %s bundle using the resource <%s> and locale <%s>.", bundleName, bundleResource, locale.toString());
	}

	
	/**
	 * <p>
	 * The resource <%s> could not be found.
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will not be able to reference the appropriate
	 * language resources until the problem has been resolved.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Restart EEM Client UI and reattempt the action.
	 * If the problem cannot be resolved, contact technical support.
	 * </p>
	 */

	public void EEMUI2001(String resourceKey)
	{
		error("The resource <%s> could not be found.", resourceKey);
	}


	/**
	 * <p>
	 * Unable to transfer message <%s>,<br/>
	 * caught <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will not be able to transfer the indicated message(s).
	 * </p>
	 * <p>
	 * <b>Resolution:</b> If the message is determined to be a necessary message,
	 * please contact technical support.
	 * </p>
	 */

	public void EEMUI2002(EmailMessageData message, Exception e)
	{
		error("Unable to transfer message <%s>, caught <%s>", message, e);
	}
	

	//******************************************************************************
	//   Generic EEMUI warning message methods.
	//******************************************************************************
	/**
	 * <p>
	 * The Applet connector port value <%s> is invalid.
	 * </p>
	 * <p>
	 * <b>Impact:</b> EEMUI will connect using the default connector port.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Verify that the connector port provided is a valid
	 * number between 0 and 65535 and try again.
	 * </p>
	 */

	public void EEMUI3000(String portValue)
	{
		warn("The Applet connector port value <%s> is invalid.", portValue);
	}
	
		
	/**
	 * <p>
	 * The Applet could not delete the email: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> The email will remain in the mail store for another agent to review.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the delete email command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */

	public void EEMUI3001(EmailMessageData activeEmail)
	{
		warn("The Applet could not delete the email: <%s>", activeEmail.toString());
	}

	/**
	 * <p>
	 * The Applet could not load the list of assigned emails
	 * </p>
	 * <p>
	 * <b>Impact:</b> The email UI shall display the status "Not In CSQ" until the reload
	 * succeeds.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Add the agent back into the assigned CSQ or retry the "reload emails"
	 * command.  If the problem persists, contact technical support.
	 * </p>
	 */
	public void EEMUI3002()
	{
		warn("The Applet could not load the list of assigned emails");
	}
	
	/**
	 * <p>
	 * The Applet could not load the assigned email: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> The email is unavailable to send a response or be deleted.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */

	public void EEMUI3003(EmailMessageData activeEmail)
	{
		warn("The Applet could not load the assigned email: <%s>", activeEmail);
	}

	
	/**
	 * <p>
	 * The Applet could not save a draft for the assigned email: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> Only the latest, saved version of the message will be retained.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */
	public void EEMUI3004(EmailMessageData activeEmail)
	{
		warn("The Applet could not save a draft for the assigned email: <%s>", activeEmail);
	}
	
	/**
	 * <p>
	 * The Applet could not send a response for the assigned email: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> The email will not be sent but remain in the active assigned email queue.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the send email command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */
	public void EEMUI3005(EmailMessageData activeEmail)
	{
		warn("The Applet could not send a response for the assigned email: <%s>", activeEmail);
	}
	
	
	/**
	 * <p>
	 * The Applet was unable to send deleted email to address: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> The deleted email will be lost.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the delete email command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */
	public void EEMUI3006(String deletedEmailAddress)
	{
		warn("The Applet was unable to send deleted email to address: <%s>", deletedEmailAddress);
	}
	
	
	/**
	 * <p>
	 * Lost connection to the mail store or transport, attempting to recover.
	 * </p>
	 * <p>
	 * <b>Impact:</b> The impact of this warning depends on the result you obtained from the action
	 * you are attempting to run.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Attempt the requested action again.
	 * </p>
	 */
	public void EEMUI3007( )
	{
		warn("Lost connection to the mail store or transport, attempting to recover.");
	}
	
	
	/**
	 * <p>
	 * Caught TRYCREATE messaging exception, attempting to recover.
	 * </p>
	 * <p>
	 * <b>Impact:</b> The impact of this warning depends on the result you obtained from the action
	 * you are attempting to run.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Attempt the requested action again.
	 * </p>
	 */
	public void EEMUI3008( )
	{
		warn("Caught TRYCREATE messaging exception, attempting to recover.");
	}
	
	/**
	 * <p>
	 * Unable to get template contents for template: <%s> at url <%s>.
	 * </p>
	 * <p>
	 * <b>Impact:</b> The impact of this warning depends on the result you obtained from the action
	 * you are attempting to run.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Type a message in the message area.
	 * </p>
	 */
	public void EEMUI3009(String template, String url)
	{
		warn("Unable to get template contents for template: <%s> at url <%s>.", template, url);
	}
	
	
	/**
	 * <p>
	 * Unable to save draft for message <%s>.
	 * </p>
	 * <p>
	 * <b>Impact:</b> The impact of this warning depends on the result you obtained from the action
	 * you are attempting to run.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Try detaching and attaching again.
	 * </p>
	 */
	public void EEMUI3010(EmailMessageData message)
	{
		warn("Unable to save draft for message <%s>.", message);
	}
	

	/**
	 * <p>
	 * The Applet could not forward a response for the assigned email: <%s>
	 * </p>
	 * <p>
	 * <b>Impact:</b> The email will not be sent but remain in the active assigned email queue.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Retry the forward email command.  If the problem persists, contact
	 * technical support.
	 * </p>
	 */
	public void EEMUI3011(EmailMessageData activeEmail)
	{
		warn("The Applet could not forward a response for the assigned email: <%s>", activeEmail);
	}
	
	
	/**
	 * <p>
	 * Email received from IMAP different than advertised by EEMServer!
	 * EEMServer message: <%s>, IMAP message: <%s>.
	 * </p>
	 * <p>
	 * <b>Impact:</b> This warning means that the message ID in IMAP did not match the message ID given
	 * by the EEMServer.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Contact technical support.
	 * </p>
	 */
	public void EEMUI3012( EmailMessageData hMsg, ParsedEmailMessage bMsg )
	{
		warn("Email received from IMAP different than advertised by EEMServer! EEMServer message: <%s>, IMAP message: <%s>.", hMsg, bMsg);
	}
	
	
	/**
	 * <p>In accordance with the IEEE 754 specification used by JavaScript  
	 * to represent its "number" values, accuracy is lost when casting 
	 * a Java long to JavaScript number beyond 53 bits.
	 * </p>
	 * <p>
	 * <b>Impact:</b> This warning indicates that JavaScript numerical 
	 * arithmetic may produce inexact results, for example faulty arithmetic 
	 * with the mantissa's rightmost bit. If the value represents a database 
	 * ID, it could erroneously reference another table row. Note the max 
	 * "Safe Integer" value Number.MAX_SAFE_INTEGER = 9007199254740991.
	 * </p>
	 * <p>
	 * <b>Resolution:</b> Determine the cause of the integer overflow and on 
	 * the Java side find a way to produce values less than 2^53. 
	 * Contact technical support.
	 * </p>
	 */
	public void EEMUI3013( Long value )
	{
		warn("The Java long value %d may not have a precise representation as a double-precision floating point number in JavaScript: %.0f", value, (double)value);
	}
	
	
	//******************************************************************************
	//   Generic EEMUI Information message methods.
	//******************************************************************************
	/**
	 * <p>
	 * Local has been set to <%s>
	 * </p>
	 */
	public void EEMUI0000(Locale locale)
	{
		info("Local has been set to <%s>", locale.toString());
	}
	
	/**
	 * <p>
	 * The Applet connector port has been set to <%d>
	 * </p>
	 */
	public void EEMUI0001(int port)
	{
		info("The Applet connector port has been set to <%d>", port);
	}

	
	/**
	 * <p>
	 * User clicked %s.
	 * </p>
	 */

	public void EEMUI0002(String button)
	{
		info("User clicked %s.", button);
	}

	
	/**
	 * <p>
	 * Connection to Mail Store established.
	 * </p>
	 */

	public void EEMUI0003()
	{
		info("Connection to Mail Store established.");
	}

	/**
	 * Generic lifecycle event message.
	 * 
	 * @param event the lifecycle event name
	 */
	public void EEMUI0004(String event)
	{
		info("Lifecycle event <%s>.", event);
	}
}
