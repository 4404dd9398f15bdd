/*
 * Abstract base for connection implementers built on a javax.mail Session that can target one of
 * several remote services. Callers set credentials, timeouts, the socket factory and a validated
 * service list. They then choose an entry with useServiceConnectionInfo and call
 * establishConnection. That call hands the chosen host and port to the subclass's createService
 * and turns javax.mail failures into SplkConnectException. disconnectConnection calls
 * destroyService and clears the session. The instance registers itself as a log-configuration
 * listener, so mail debug output is routed to a StreamLogger whenever the DUMP level is active.
 */
package com.melbevik.emailmanager.connection;

import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.log.ILogConfigurationFileChangedListener;
import com.melbevik.util.log.SplkLevel;
import com.melbevik.util.log.StreamLogger;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.PrintStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

public abstract class EmailServiceConnectionImplementer implements IConnectionImplementer, ILogConfigurationFileChangedListener
{
	/*----------------------------------------------------------------------------*/

	private static final SplkLoggerEEM log = new SplkLoggerEEM( EmailServiceConnectionImplementer.class );

	/*----------------------------------------------------------------------------*/

	protected EmailSecurityConnectionType securityType = EmailSecurityConnectionType.ANY;

	/**
	 * There is no public setter for this; it is protected, so only subclasses or package code
	 * change it.
	 */
	protected EmailSecurityConnectionType securityHint = EmailSecurityConnectionType.SECURE;

	/**
	 * Nothing in this class assigns a non-null session; it is only cleared on failure or
	 * disconnect. The null checks elsewhere treat null as "not connected".
	 */
	protected Session mailSession;

	protected StreamLogger streamLogger;

	/*----------------------------------------------------------------------------*/

	private final String name;

	/**
	 * Replaced as a whole by setRemoteServices; getRemoteServices hands out copies.
	 */
	private List<EmailConnectionInformation> remoteServices = new ArrayList<EmailConnectionInformation>();

	/**
	 * Zero means unset; convertAndAdjustInt maps any value of zero or less to an empty string.
	 */
	private int connectionTimeout = 0;

	private int timeout = 0;

	private String socketFactory = IEmailSettings.DEFAULT_SOCKET_FACTORY;

	private boolean socketFactoryFallback = true;

	/**
	 * userName and password start empty, and their setters reject null, so neither field is ever
	 * null.
	 */
	private String userName = "";

	private String password = "";

	private boolean mimeDecodeTextStrict = false;

	private boolean useStartTLS = true;

	/*-----------------------------------------------------------------------*/

	private EmailConnectionInformation currentService;

	/*----------------------------------------------------------------------------*/

	public EmailServiceConnectionImplementer( String name )
			throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin( "Begin. Name <%s>.", name );
			// The name is validated before it is used to build the StreamLogger that captures mail
			// debug output.
			ExceptionUtils.isNullOrEmpty( name, "Connection implementer name" );

			this.name = name;
			streamLogger = new StreamLogger( name );
			// After registering, logConfigChanged is called whenever the log configuration file
			// changes.
			log.addListener( this );
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public String getName()
	{
		return name;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized List<EmailConnectionInformation> getRemoteServices()
	{
		// Returns a copy, so callers can add or remove entries without touching the stored list.
		// The entries themselves are shared.
		List<EmailConnectionInformation> services = new ArrayList<EmailConnectionInformation>( remoteServices );
		return services;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized int getTimeout()
	{
		return timeout;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized String getSocketFactory()
	{
		return socketFactory;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized boolean getSocketFactoryFallback()
	{
		return socketFactoryFallback;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized String getUserName()
	{
		return userName;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized String getPassword()
	{
		return password;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized EmailSecurityConnectionType getSecurityType()
	{
		return securityType;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized boolean getMimeDecodeTextStrict()
	{
		return mimeDecodeTextStrict;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized EmailConnectionInformation getSocketConnectionInformation()
	{
		// The selected service is reported only while a session exists. Before connecting, or
		// after disconnecting, this returns null.
		if ( null != mailSession )
		{
			return currentService;
		}
		return null;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized String getHostName()
	{
		// Returns an empty host and port 0 when no service has been selected.
		if ( null != currentService )
		{
			return currentService.getHost();
		}
		return "";
	}

	/*----------------------------------------------------------------------------*/

	public synchronized int getPort()
	{
		if ( null != currentService )
		{
			return currentService.getPort();
		}
		return 0;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized EmailSecurityConnectionType getSecurityHint()
	{
		return securityHint;
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setRemoteServices( List<EmailConnectionInformation> remoteServices )
			throws SplkIllegalArgumentException
	{
		try
		{
			// The size is read null-safely because logging happens before the null check below.
			log.callBegin( "Begin. <%d> remote services.", ( null != remoteServices ? remoteServices.size() : 0 ) );
			ExceptionUtils.isNull( remoteServices, "Remote services" );
			// Every entry is checked before assignment, so a list with one bad entry leaves the
			// previous list in place.
			throwIfInvalid( remoteServices );

			// The caller's list is stored as given, without copying it.
			this.remoteServices = remoteServices;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setConnectionTimeout( int connectionTimeout )
	{
		try
		{
			log.callBegin( "Begin. Connect timeout <%d>.", connectionTimeout );
			this.connectionTimeout = connectionTimeout;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setTimeout( int timeout )
	{
		try
		{
			log.callBegin( "Begin. Timeout <%d>.", timeout );
			this.timeout = timeout;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setSocketFactory( String socketFactory )
	{
		try
		{
			log.callBegin( "Begin. Socket factory <%s>.", socketFactory );
			// A null factory is stored as an empty string, so the getter never returns null.
			this.socketFactory = ( null != socketFactory ? socketFactory : "" );
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setSocketFactoryFallback( boolean useDefaultIfNeeded )
	{
		try
		{
			log.callBegin( "Begin. Use default if needed <%b>.", useDefaultIfNeeded );
			socketFactoryFallback = useDefaultIfNeeded;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setUserName( String userName )
			throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin( "Begin. User name <%s>.", userName );
			ExceptionUtils.isNull( userName, "User name" );

			this.userName = userName;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setPassword( String password )
			throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin();
			ExceptionUtils.isNull( password, "Password" );

			this.password = password;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setSecurityType( EmailSecurityConnectionType securityType )
			throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin( "Begin. Security type <%s>.", securityType );
			ExceptionUtils.isNull( securityType, "Security type" );

			this.securityType = securityType;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void setMimeDecodeTextStrict( boolean isStrict )
	{
		try
		{
			log.callBegin( "Begin. Is strict <%b>.", isStrict );
			mimeDecodeTextStrict = isStrict;
		}
		finally
		{
			log.callEnd();
		}
	}
	
	public boolean isUseStartTLS() {
		return useStartTLS;
	}

	public void setUseStartTLS(boolean useStartTLS) {
		this.useStartTLS = useStartTLS;
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public synchronized String toString()
	{
		StringBuilder buffer = new StringBuilder( "EmailServiceConnectionImplementer{" );
		buffer.append( "name='" ).append( name );
		buffer.append( "',remoteServices={" );
		for ( EmailConnectionInformation info : remoteServices )
		{
			buffer.append( info ).append( "," );
		}
		buffer.append( "},securityType=" ).append( securityType );
		buffer.append( ",connectionTimeout=" ).append( connectionTimeout );
		buffer.append( ",timeout=" ).append( timeout );
		buffer.append( ",socketFactory='" ).append( socketFactory );
		buffer.append( "',socketFactoryFallback=" ).append( socketFactoryFallback );
		buffer.append( ",userName='" ).append( userName );
		buffer.append( "',mimeDecodeTextStrict=" ).append( mimeDecodeTextStrict );
		buffer.append( ",currentService=" ).append( currentService );
		buffer.append( ",mailSession=" ).append( mailSession ).append( "}" );
		return buffer.toString();
	}

	/*----------------------------------------------------------------------------*/

	public synchronized Session getSession()
	{
		try
		{
			log.callBegin();
			return mailSession;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized String useServiceConnectionInfo( int index )
			throws SplkObjectNotFoundException
	{
		try
		{
			log.callBegin( "Begin. Index <%d>.", index );
			// Valid indexes run from 0 to size minus 1. Example: with two services, index 2 or -1
			// throws, and with an empty list every index throws.
			if ( index >= remoteServices.size() || index < 0 || 0 == remoteServices.size() )
			{
				SplkObjectNotFoundException e = new SplkObjectNotFoundException( "There is no service for client " +
						name + " at specified index <" + index + ">." );
				e.logCall();
				throw e;
			}

			// The selection persists until the next call; establishConnection, getHostName and
			// getPort all read it.
			currentService = remoteServices.get( index );
			return currentService.getHost();
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void establishConnection()
			throws SplkConnectException
	{
		try
		{
			log.callBegin();

			throwIfHasNoCurrentServiceConnectionInfo();

			try
			{
				createService( currentService.getHost(), currentService.getPort() );
			}
			catch ( NoSuchProviderException nestedException )
			{
				mailSession = null;
				streamLogger.stop();
				logAndThrowSplkConnectException( currentService.getHost(), currentService.getPort(),
						"No provider for the given protocol.", nestedException );
			}
			catch ( AuthenticationFailedException nestedException )
			{
				mailSession = null;
				streamLogger.stop();
				logAndThrowSplkConnectException( currentService.getHost(), currentService.getPort(),
						"Failed to authenticate connection to host <" + currentService.getHost() + "> port <" +
								currentService.getPort() + ">.", nestedException );
			}
			catch ( MessagingException nestedException )
			{
				mailSession = null;
				streamLogger.stop();
				logAndThrowSplkConnectException( currentService.getHost(), currentService.getPort(),
						"Unable to connect to host <" + currentService.getHost() + "> port <" +
								currentService.getPort() + ">.", nestedException );
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void disconnectConnection()
			throws SplkConnectException
	{
		try
		{
			log.callBegin();

			// destroyService is called even when no session exists; the log line below uses
			// currentService only when a session is present.
			destroyService();

			if ( null != mailSession )
			{
				log.call( "Disconnecting from host <%s> port <%d>.", currentService.getHost(), currentService.getPort() );
				mailSession = null;
				streamLogger.stop();
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public Object internalGetConnection()
	{
		// Delegates to getSession, so it holds the same lock.
		return getSession();
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void logConfigChanged( String filename )
	{
		try
		{
			log.callBegin( "Begin. Filename <%s>.", filename );
			// Logging is reconfigured only while connected, because setEmailLogging dereferences
			// mailSession.
			if ( null != mailSession )
			{
				setEmailLogging();
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	protected abstract void createService( String host, int port )
			throws NoSuchProviderException, AuthenticationFailedException, MessagingException;

	/*----------------------------------------------------------------------------*/

	protected abstract void destroyService();

	/*----------------------------------------------------------------------------*/

	protected Authenticator getAuthenticator()
	{
		// A new authenticator is built on each call with the current credentials, so a later
		// setUserName or setPassword does not affect one already handed out.
		return new EmailAuthenticator( getUserName(), getPassword() );
	}

	/*----------------------------------------------------------------------------*/

	protected String convertAndAdjustInt( int value )
	{
		// Example: 0 or -5 give "", while 30000 gives "30000".
		return ( value <= 0 ? "" : Integer.toString( value ) );
	}

	/*----------------------------------------------------------------------------*/

	protected synchronized void setEmailLogging()
	{
		// At DUMP level, the first call starts the StreamLogger, points session debug output at it
		// and sets mail.debug to true. Later calls only re-point the output. Below DUMP, debugging
		// is switched off and the StreamLogger is stopped.
		if ( log.wouldLog( SplkLevel.DUMP ) )
		{
			if ( !streamLogger.isStarted() )
			{
				// If start fails, the exception is ignored, so debug output is not redirected
				// while mail.debug is still set to true below.
				try
				{
					streamLogger.start();
					mailSession.setDebugOut( new PrintStream( streamLogger.getOutputStream() ) );
				}
				catch ( SplkIOException e )
				{
				}
				Properties properties = mailSession.getProperties();
				properties.setProperty( IEmailSettings.MAIL_DEBUG_PROP, "true" );
			}
			else
			{
				mailSession.setDebugOut( new PrintStream( streamLogger.getOutputStream() ) );
			}
			mailSession.setDebug( true );
		}
		else
		{
			mailSession.setDebug( false );
			Properties properties = mailSession.getProperties();
			properties.setProperty( IEmailSettings.MAIL_DEBUG_PROP, "false" );
			streamLogger.stop();
		}
	}

	/*----------------------------------------------------------------------------*/

	protected void setSecurityProvider()
	{
		log.callBegin();
		// Registers the JSSE provider globally in java.security.Security; Security.addProvider
		// leaves the list unchanged if a provider with the same name is already installed.
		Security.addProvider( new Provider() );
		log.callEnd();
	}

	/*----------------------------------------------------------------------------*/

	private void throwIfInvalid( List<EmailConnectionInformation> remoteServices )
			throws SplkIllegalArgumentException
	{
		// Each entry must be non-null, pass the isModifiable check, have a non-empty host and have
		// a port from 1 to 65535; the first failure throws.
		for ( EmailConnectionInformation info : remoteServices )
		{
			ExceptionUtils.isNull( info, "One of remote service" );
			ExceptionUtils.equal( info.isModifiable(), true, "One of the email connection information is modifiable" );
			ExceptionUtils.isNullOrEmpty( info.getHost(), "Host" );
			ExceptionUtils.outsideRange( info.getPort(), 1, 0xFFFF, "Port" );
		}
	}

	/*----------------------------------------------------------------------------*/

	private void throwIfHasNoCurrentServiceConnectionInfo()
			throws SplkConnectException
	{
		if ( null == currentService )
		{
			SplkConnectException e = new SplkConnectException( "Internal error: Current service information is not set." );
			log.EEM2005( getName() );
			throw e;
		}
	}

	/*----------------------------------------------------------------------------*/

	private void logAndThrowSplkConnectException( String host, int port, String errorDescription,
			Exception nestedException )
			throws SplkConnectException
	{
		// Host and port are attached to the exception as named values before it is logged at debug
		// level and thrown.
		SplkConnectException e = new SplkConnectException( errorDescription, nestedException );
		e.setValue( "Host", host );
		e.setValue( "Port", Integer.toString( port ) );
		e.logDebug();
		throw e;
	}

	/*----------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------*/

	private class EmailAuthenticator extends Authenticator
	{
		private final String userName;
		private final String password;

		public EmailAuthenticator( String userName, String password )
		{
			this.userName = userName;
			this.password = password;
		}

		public PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication( userName, password );
		}
	}

	/*----------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------*/

}
