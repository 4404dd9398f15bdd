package com.melbevik.socket.service;

import com.melbevik.concurrency.Waitable;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.thread.ThreadUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;
import com.melbevik.util.socket.SplkSocketServiceException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates and instance of a socket service. The socket service listens for connections on a given port on a given network
 * interface and processes request on the established connections.
 */
public class SocketService
	extends Waitable
{
	/** The default core size for the internal thread pool. */
	public static final int DEFAULT_CORE_POOL_SIZE = 3;

	/** The default maximum size for the internal thread pool. */
	public static final int DEFAULT_MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;

	/** The default time out for threads in excess of the core in the internal thread pool. */
	public static final int DEFAULT_KEEP_ALIVE_TIME = 1000 * 60 * 60;

	/**
	 * The time to wait after shutting down the internal thread pool before closing the connection handler thread.
	 */
	public static final int CONN_HANDLER_THREAD_DEATH_DELAY = 1000;

	/** The maximum time to wait for the connection handler to start before continuing execution. */
	public static final int WAIT_FOR_THREAD_START_DELAY = 1000;

	/** The default pending connection queue for the server socket channel. */
	public static final int DEFAULT_BACKLOG = 50;

	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ( SocketService.class );

	private final String name;
	private final ISocketRequestHandler requestHandler;
	/**
	 * Created only by the constructors that build their own pool; it stays null when a pool is
	 * supplied.
	 */
	private BlockingQueue<Runnable> workQueue;
	private final ExecutorService pool;
	/**
	 * The configured port, which may be 0; the bound port is read from the server channel while it
	 * is open.
	 */
	private int port;
	private InetAddress bindAddress;
	private int backlog;
	/**
	 * The server channel and selector are read and written only under this object's lock, or from
	 * initializeService called inside startService.
	 */
	private ServerSocketChannel serverChannel;
	private Selector selector;
	/**
	 * Set in startService and cleared in shutdown, both under this object's lock.
	 */
	private ConnectionHandler connectionHandler;


	/**
	 * Constructs an instance using default values for the core size, maximum size, and keep alive time parameters.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, port, null );
	}


	/**
	 * Constructs an instance using default values for the core size, maximum size, and keep alive time parameters.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port,
		final InetAddress bindAddress )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, port, bindAddress, DEFAULT_CORE_POOL_SIZE );
	}


	/**
	 * Constructs an instance using default values for the maximum size and keep alive time parameters.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @param coreSize The core size for the service's internal thread pool.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port,
		final InetAddress bindAddress,
		final int coreSize )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, port, bindAddress, coreSize, DEFAULT_MAXIMUM_POOL_SIZE );
	}


	/**
	 * Constructs an instance using default value for the keep alive time parameter.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @param coreSize The core size for the service's internal thread pool.
	 * @param maxSize The maximum size for the service's internal thread pool.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port,
		final InetAddress bindAddress,
		final int coreSize,
		final int maxSize )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, port, bindAddress, coreSize, maxSize, DEFAULT_KEEP_ALIVE_TIME );
	}


	/**
	 * Constructs an instance.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @param coreSize The core size for the service's internal thread pool.
	 * @param maxSize The maximum size for the service's internal thread pool.
	 * @param keepAliveTime The time delay before killing a thread that has exceeded the core number required.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port,
		final InetAddress bindAddress,
		final int coreSize,
		final int maxSize,
		final int keepAliveTime )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, port, bindAddress, coreSize, maxSize, keepAliveTime, DEFAULT_BACKLOG );
	}


	/**
	 * Constructs an instance.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @param coreSize The core size for the service's internal thread pool.
	 * @param maxSize The maximum size for the service's internal thread pool.
	 * @param keepAliveTime The time delay before killing a thread that has exceeded the core number required.
	 * @param backlog The number of connection requests to queue before dropping new requests. This value must be at least 1. If a connection request
	 * is received and the queue is full the connection request will be dropped.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final int port,
		final InetAddress bindAddress,
		final int coreSize,
		final int maxSize,
		final int keepAliveTime,
		final int backlog )
		throws SplkIllegalArgumentException
	{
		// startService returns early when isRunning is true, so a new instance must begin in the
		// signaled (not running) state for the first start to go ahead.
		super( false, true );

		try
		{
			log.callBegin( "Begin. Name <%s> Request handler <%s> Port <%d> Bind address <%s> Core <%d> Max <%d> Keep alive <%d> Backlog <%d>.", name, requestHandler, port,
				bindAddress, coreSize, maxSize, keepAliveTime, backlog );

			ExceptionUtils.isNullOrEmpty( name, "Name" );
			ExceptionUtils.isNull( requestHandler, "Request handler" );
			// Port 0 is accepted and asks the system for a free port. getPort returns the bound
			// port once the server channel exists.
			ExceptionUtils.outsideRange( port, 0, 65535, "Port" );
			ExceptionUtils.belowMin( coreSize, 0, "Core pool size" );
			ExceptionUtils.belowMin( maxSize, 1, "Maximum pool size" );
			// The maximum must be at least the core size. Checking it here reports the problem as
			// a SplkIllegalArgumentException before the pool constructor would reject it.
			ExceptionUtils.belowMin( maxSize, coreSize, "Maximum pool size" );
			ExceptionUtils.belowMin( keepAliveTime, 0, "Keep alive time" );
			// The backlog is passed to bind as the length of the pending-connection queue and must
			// be at least 1.
			ExceptionUtils.belowMin( backlog, 1, "Backlog" );

			this.name = name;
			this.requestHandler = requestHandler;
			this.port = port;
			this.bindAddress = bindAddress;
			this.backlog = backlog;
			this.workQueue = new LinkedBlockingQueue<>( );
			// The keep-alive time is in milliseconds, so the default of 1000 * 60 * 60 = 3,600,000
			// is one hour.
			this.pool = new ThreadPoolExecutor( coreSize, maxSize, keepAliveTime, TimeUnit.MILLISECONDS, workQueue );
		}
		finally
		{
			log.callEnd( );
		}
	}


	/**
	 * Constructs an instance.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param pool The thread pool to use. NOTE: The {@link SocketService#startService()} method cannot be called during the same JVM life time when
	 * this service is shutdown. If the startService method is attempted afterwards a SplkIllegalStateException is thrown.
	 * @param port The port on which to establish the service.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final ExecutorService pool,
		final int port )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, pool, port, null );
	}


	/**
	 * Constructs an instance.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param pool The thread pool to use. NOTE: The {@link SocketService#startService()} method cannot be called during the same JVM life time when
	 * this service is shutdown. If the startService method is attempted afterwards a SplkIllegalStateException is thrown.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final ExecutorService pool,
		final int port,
		final InetAddress bindAddress )
		throws SplkIllegalArgumentException
	{
		this( name, requestHandler, pool, port, bindAddress, DEFAULT_BACKLOG );
	}


	/**
	 * Constructs an instance.
	 * @param name The name of the service.
	 * @param requestHandler The instance to which events fired by the service are sent.
	 * @param pool The thread pool to use. NOTE: The {@link SocketService#startService()} method cannot be called during the same JVM life time when
	 * this service is shutdown. If the startService method is attempted afterwards a SplkIllegalStateException is thrown.
	 * @param port The port on which to establish the service.
	 * @param bindAddress The network interface on which to establish the socket. The default, null, establishes the socket on all available network
	 * interfaces.
	 * @param backlog The number of connection requests to queue before dropping new requests. This value must be at least 1. If a connection request
	 * is received and the queue is full the connection request will be dropped.
	 * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if any of the arguments passed are illegal or missing.
	 */
	public SocketService(
		final String name,
		final ISocketRequestHandler requestHandler,
		final ExecutorService pool,
		final int port,
		final InetAddress bindAddress,
		final int backlog )
		throws SplkIllegalArgumentException
	{
		// As in the other constructor, the instance must begin signaled so that startService does
		// not return early on the first start.
		super( false, true );

		try
		{
			log.callBegin( "Begin. Name <%s> Request handler <%s> Pool <%s> Port <%d> Bind address <%s> Backlog <%d>.", name, requestHandler, pool, port, bindAddress,
				backlog );

			ExceptionUtils.isNullOrEmpty( name, "Name" );
			ExceptionUtils.isNull( requestHandler, "Request handler" );
			ExceptionUtils.isNull( pool, "Thread pool" );
			ExceptionUtils.outsideRange( port, 0, 65535, "Port" );
			ExceptionUtils.belowMin( backlog, 1, "Backlog" );

			this.name = name;
			this.requestHandler = requestHandler;
			this.pool = pool;
			this.port = port;
			this.bindAddress = bindAddress;
			this.backlog = backlog;
		}
		finally
		{
			log.callEnd( );
		}
	}


	/**
	 * Getter for the name property.
	 * @return the property value.
	 */
	public String getName( )
	{
		return name;
	}


	/**
	 * Getter for the request handler property.
	 * @return the property value.
	 */
	public ISocketRequestHandler getRequestHandler( )
	{
		return requestHandler;
	}


	/**
	 * Getter for the pool property.
	 * @return the property value.
	 */
	public ExecutorService getThreadPool( )
	{
		return pool;
	}


	/**
	 * Getter for the port property.
	 * @return the property value.
	 */
	public synchronized int getPort( )
	{
		// If the server socket channel is not null, the channel is active and we can reliably get the port from there.
		if ( null != serverChannel )
			return serverChannel.socket( ).getLocalPort( );
		return port;
	}


	/**
	 * Getter for the backlog property.
	 * @return the property value.
	 */
	public int getBacklog( )
	{
		return backlog;
	}


	/**
	 * Getter for the bind address property.
	 * @return the property value.
	 */
	public InetAddress getBindAddress( )
	{
		return bindAddress;
	}


	/**
	 * Determines if the socket service is currently running.
	 * @return A flag indicating the status of the socket service.
	 */
	public boolean isRunning( )
	{
		// If signaled, we are shutdown. If not signaled, we are running.
		return !isSignaled( );
	}


	/**
	 * Getter for the server socket channel property.
	 * @return the property value.
	 */
	public synchronized ServerSocketChannel getServerSocketChannel( )
	{
		return serverChannel;
	}


	/**
	 * Gets a textual representation of this object for debugging purposes.
	 * @return The object as a string.
	 */
	@Override
	public String toString( )
	{
		final StringBuilder buffer = new StringBuilder( "SocketService{" );

		buffer.append( "name='" ).append( this.name );
		buffer.append( "',requestHandler=" ).append( this.requestHandler );
		buffer.append( ",pool=" ).append( this.pool );
		buffer.append( ",port=" ).append( this.port );
		buffer.append( ",bindAddress=" ).append( this.bindAddress );
		buffer.append( ",backlog=" ).append( this.backlog );
		buffer.append( ",serverChannel=" ).append( this.getServerSocketChannel( ) );
		buffer.append( ",isRunning=" ).append( this.isRunning( ) ).append( '}' );

		return buffer.toString( );
	}


	/**
	 * Starts the socket service.
	 * @throws SplkSocketServiceException Thrown if an error occurs trying to establish the service.
	 * @throws com.melbevik.exception.SplkIllegalStateException Thrown if the socket service has already been started and shutdown within this
	 * runtime's lifetime. This method does not throw an exception if the service is currently active.
	 */
	public synchronized void startService( )
		throws SplkSocketServiceException, SplkIllegalStateException
	{
		try
		{
			log.callBegin( );

			if ( this.isRunning( ) )
				return;

			// The service is treated as stopped once its pool is shut down. A service that was
			// shut down can never be started again, and neither can one whose supplied pool was
			// shut down elsewhere.
			this.throwIfHasBeenShutdown( );

			this.initializeService( );

			// Before starting the connection handler thread, the service is marked as running.
			this.setSignaled( false );

			try
			{
				this.startConnectionHandlerThreadIfNecessary( );
				log.SSFJ0003( this.getName( ), this.getPort( ) );
			}
			catch ( SplkSocketServiceException e )
			{
				// Could not start the service, so mark it as not running again.
				this.setSignaled( true );
				throw e;
			}
		}
		finally
		{
			log.callEnd( );
		}
	}


	/**
	 * Causes the socket service to cease processing requests and shutdown.
	 * <p/>
	 * The server socket channel and selector are closed and the thread pool is shut down. The thread pool allows tasks already submitted to
	 * complete.
	 */
	public void shutdown( )
	{
		try
		{
			log.callBegin( );

			// This unlocked check lets repeated calls return without taking the lock. The check is
			// repeated under the lock because another thread may finish shutting down in between.
			if ( !this.isRunning( ) )
				return;

			synchronized ( this )
			{
				if ( !this.isRunning( ) )
					return;

				// The service is signaled before the selector is closed, so the connection handler
				// sees isRunning as false when its select returns and leaves the loop.
				this.signal( );

				if ( null != serverChannel )
				{
					try
					{
						serverChannel.close( );
					}
					catch ( IOException e )
					{
						log.debug( "Shutting down <%s> service but cannot close server socket channel. Setting it to null.", this.getName( ) );
					}

					serverChannel = null;
				}

				if ( null != selector )
				{
					try
					{
						// Closing the selector also wakes a select that is blocked on it in the
						// connection handler thread.
						selector.close( );
					}
					catch ( IOException e )
					{
						log.debug( "Shutting down <%s> service but cannot close selector. Setting it to null.", this.getName( ) );
					}

					selector = null;
				}

				pool.shutdown( );

				connectionHandler = null;

				// The request handler is notified while this object's lock is still held.
				requestHandler.socketServiceIsShutdown( );

				log.SSFJ0002( this.getName( ), this.getPort( ) );
			}
		}
		finally
		{
			log.callEnd( );
		}
	}


	private void throwIfHasBeenShutdown( )
		throws SplkIllegalStateException
	{
		// Shutting down the pool cannot be undone, so this flag stays set for the rest of the
		// service's life.
		if ( pool.isShutdown( ) )
		{
			// Throw an exception indicating that an attempt has been made to call startService after the service has been stopped.
			final SplkIllegalStateException e = new SplkIllegalStateException( "Socket service <" + name + "> has already been shutdown." );
			e.logDebug( );
			throw e;
		}
	}


	private void initializeService( )
		throws SplkSocketServiceException
	{
		try
		{
			log.callBegin( );

			try
			{
				serverChannel = ServerSocketChannel.open( );
				final ServerSocket serverSocket = serverChannel.socket( );
				// SO_REUSEADDR takes effect only when set before bind. It lets the port be rebound
				// while earlier connections are still in TIME_WAIT.
				serverSocket.setReuseAddress( true );
				// A null bind address binds the wildcard address on all interfaces. Port 0 binds
				// an ephemeral port that getPort then reports.
				serverSocket.bind( new InetSocketAddress( this.getBindAddress( ), port ), this.getBacklog( ) );
				// The server channel must be non-blocking before it can be registered with the
				// selector below.
				serverChannel.configureBlocking( false );
				selector = Selector.open( );
				// Only the server channel is registered for OP_ACCEPT, so an acceptable key always
				// holds this ServerSocketChannel.
				serverChannel.register( selector, SelectionKey.OP_ACCEPT );
			}
			catch ( IOException nestedException )
			{
				if ( null != serverChannel )
				{
					try
					{
						serverChannel.close( );
					}
					catch ( IOException ex )
					{
						log.dump( "Caught <%s> which is ignored.", ex );
					}

					serverChannel = null;
				}

				final InetAddress inetAddr = this.getBindAddress( );
				final String addr = ( null == inetAddr ) ? null : inetAddr.getHostAddress( );
				final SplkSocketServiceException e = new SplkSocketServiceException( String.format( "Unable to create <%s> service on port <%d> Backlog <%d> Bind address <%s>.",
					this.getName( ), this.getPort( ), this.getBacklog( ), addr ), nestedException );

				log.SSFJ2003( this.getName( ), this.getPort( ), addr, this.getBacklog( ) );

				throw e;
			}
			catch ( IllegalArgumentException e )
			{
				log.dump( "Ignoring <%s>.", e );
			}
		}
		finally
		{
			log.callEnd( );
		}
	}


	private void startConnectionHandlerThreadIfNecessary( )
		throws SplkSocketServiceException
	{
		try
		{
			// Do not bother starting up the connection handler if the current handler is still alive.
			// If the connection handler is null or it is not alive, a thread needs to be started.
			if ( ( null == connectionHandler ) || !connectionHandler.isAlive( ) )
			{
				log.call( "Creating connection handler thread for %s.", this.getName( ) );
				connectionHandler = new ConnectionHandler( this, selector, this.getName( ) );
				connectionHandler.start( );
				log.call( "Created connection handler thread for %s.", this.getName( ) );

				// A timeout here is only logged; the start still counts as successful.
				if ( !ThreadUtils.waitForStart( connectionHandler, WAIT_FOR_THREAD_START_DELAY ) )
				{
					log.debug( "Timeout waiting for <%s> connection handler thread to start.", this.getName( ) );
				}
			}
		}
		catch ( Exception nestedException )
		{
			final SplkSocketServiceException e = new SplkSocketServiceException( "Unable to start connection handling thread.", nestedException );
			e.logDebug( );
			throw e;
		}
	}


	/**
	 * Simple class to handle a request asynchronously.
	 */
	private static class RequestHandler implements Runnable
	{
		private SocketService parent;
		private SelectionKey key;


		public RequestHandler(
			final SocketService parent,
			final SelectionKey key )
			throws CancelledKeyException
		{
			try
			{
				log.callBegin( "Begin. Key <%s>.", key );

				this.parent = parent;
				this.key = key;

				// It is now known that an incoming request exists on an open connection so do not notify the socket selector of events on this channel.
				// The selector may notify of errors (useful for client connection closed) but not for incoming data. The key interest should be restored
				// to readable after the request has been processed.
				this.key.interestOps( key.interestOps( ) & ~SelectionKey.OP_READ );
			}
			finally
			{
				log.callEnd( );
			}
		}


		@Override
		public void run( )
		{
			try
			{
				log.callBegin( );

				try
				{
					parent.getRequestHandler( ).handleRequest( (SocketChannel) key.channel( ) );

					// Set the interest of this key back to OP_READ so the selector will notify of activity on this socket.
					key.interestOps( SelectionKey.OP_READ );
				}
				catch ( SplkInvalidPacketException e )
				{
					log.debug( "Caught exception <%s> while reading from channel. Client connection may have been closed.", e );

					// Attempt to unregister and close the socket channel in case this error condition has been caused by the client connection closing.
					// A closed socket channel will behave gracefully if attempted to close twice.
					try
					{
						parent.getRequestHandler( ).unregisterSocket( (SocketChannel) key.channel( ) );
						key.channel( ).close( );
					}
					catch ( IOException ex )
					{
						log.debug( "Caught exception <%s> when closing channel. Client connection may have been closed.", ex );
					}

					// Closing the channel cancels its keys as well; the explicit cancel keeps the
					// key from being used again either way.
					key.cancel( );
				}
				catch ( CancelledKeyException e )
				{
					log.call( "Caught exception %s when attempting to set interest ops for channel. Client connection may have been closed.", e );

					// Attempt to unregister and close the socket channel in case this error condition has been caused by the client connection closing.
					// A closed socket channel will behave gracefully if attempted to close twice.
					try
					{
						parent.getRequestHandler( ).unregisterSocket( (SocketChannel) key.channel( ) );
						key.channel( ).close( );
					}
					catch ( IOException ex )
					{
						log.debug( "Caught exception <%s> when closing channel. Client connection may have been closed.", ex );
					}
				}
				catch ( SplkObjectNotFoundException e )
				{
					// An unregistered channel is only closed; there is nothing to unregister.
					log.debug( "Client connection has not been registered. Closing channel." );

					// Client isn't registered, close the socket connection.
					try
					{
						key.channel( ).close( );
					}
					catch ( IOException ex )
					{
						log.debug( "Caught exception <%s> when closing channel. Client connection may have been closed.", ex );
					}

					key.cancel( );
				}
				finally
				{
					// Always wake up the selector.
					key.selector( ).wakeup( );
				}
			}
			finally
			{
				log.callEnd( );
			}
		}
	}


	/**
	 * Processes requests from socket channels. This handler accepts connections on a specified network interface and port and manages their I/O.
	 * Requests from the channels are allocated to threads from a thread pool. This handler is itself in a thread so to process data from the channels
	 * asynchronously.
	 */
	private class ConnectionHandler
		extends Thread
	{
		SocketService parent;
		ExecutorService pool;
		Selector selector;
		/**
		 * Channels accepted but not yet registered with the selector, guarded by this handler's
		 * monitor.
		 */
		List<SocketChannel> channels = new ArrayList<>( );


		public ConnectionHandler(
			final SocketService parent,
			final Selector selector,
			final String name )
		{
			// Set the thread name.
			super( name + " connection handler" );

			try
			{
				log.callBegin( "Begin. Selector <%s> Name <%s>.", selector, name );

				this.parent = parent;
				this.selector = selector;
				// The handler submits to the same pool the service shuts down, so shutdown also
				// stops new requests from being queued.
				this.pool = SocketService.this.getThreadPool( );
			}
			finally
			{
				log.callEnd( );
			}
		}


		@Override
		public String toString( )
		{
			return "ConnectionHandler{" +
				"name='" + super.getName( ) +
				"'}";
		}


		@Override
		public void run( )
		{
			try
			{
				log.callBegin( );

				final String name = super.getName( );
				int selected;
				try
				{
					// It is possible for the service to be shutdown while the connection handler is processing selected keys.
					// If this occurs, the closed selector is noticed in a later iteration of this loop.
					while ( SocketService.this.isRunning( ) )
					{
						selected = 0;
						try
						{
							log.dump( "Before select." );
							selected = selector.select( );
							log.dump( "After select <%d>.", selected );
						}
						catch ( ClosedSelectorException e )
						{
							log.debug( "<%s> service shutdown during select. <%s>", name, e );
							// The loop condition is checked next, and it is false once shutdown
							// has signaled.
							continue;
						}
						catch ( IOException e )
						{
							log.debug( "Internal error: IO exception during select. Shutting down <%s> service. <%s>", name, e );
							// This path returns without running cleanup; shutdown still closes the
							// selector.
							SocketService.this.shutdown( );
							return;
						}

						// No matter what is selected during select, once the register queue is processed, no channels should be in it.
						addRegistrations( );

						// Only process channel activity when channels need processing.
						if ( 0 != selected )
						{
							try
							{
								processConnections( selector.selectedKeys( ) );
							}
							catch ( ClosedSelectorException e )
							{
								// The selector may be closed while the selected keys are being processed.
								log.debug( "%s: Selector may have been closed. <%s>", name, e );
							}
							catch ( CancelledKeyException e )
							{
								log.debug( "%s: Selector may have been closed. <%s>", name, e );
							}
						}
					}
				}
				catch ( Throwable e )
				{
					// Log at debug instead of fatal since an exception can be thrown when the service is deliberately shutdown.
					log.debug( "%s: Selector may have been closed. <%s>", name, e );
				}

				cleanup( );

				// This also covers a loop that ended through an exception while the service was
				// still running. When shutdown already ran, the isRunning checks make this call
				// return at once.
				SocketService.this.shutdown( );
			}
			finally
			{
				log.callEnd( );
			}
		}


		/**
		 * Dispatches requests on readable channels to the thread pool and accepts new connections on the listening channel.
		 */
		private void processConnections(
			final Set<SelectionKey> selectedKeys )
			throws CancelledKeyException
		{
			try
			{
				log.callBegin( );

				for ( SelectionKey key : selectedKeys )
				{
					try
					{
						// Only accepted client channels are registered for OP_READ, so a readable
						// key always holds a SocketChannel and the cast in the handler below
						// holds.
						if ( key.isReadable( ) )
						{
							// Request on existing connection.
							log.trace( "Is a request on existing connection." );
							handleRequest( key );
						}
					}
					catch ( CancelledKeyException e )
					{
						log.debug( "Caught exception <%s> while reading from channel. Client connection may have been closed.", e );

						// Attempt to unregister and close the socket channel in case this error condition has been caused by the client connection closing.
						// A closed socket channel will behave gracefully if attempted to close twice.
						try
						{
							final SocketChannel channel = (SocketChannel)key.channel( );
							// Unregistering happens only for a known channel, because the key may
							// belong to a channel the request handler already dropped.
							if ( requestHandler.isRegistered( channel ) )
								requestHandler.unregisterSocket( channel );
							channel.close( );
						}
						catch ( IOException ex )
						{
							log.debug( "Caught exception <%s> when closing channel. Client connection may have been closed.", ex );
						}

						continue;
					}

					// This check is in its own try so that a cancelled client key reaches the
					// continue above instead of stopping the whole loop.
					try
					{
						if ( key.isAcceptable( ) )
						{
							// Connection request on listening port.
							log.trace( "Is a new connection." );
							handleNewConnection( (ServerSocketChannel)key.channel( ) );
						}
					}
					catch ( CancelledKeyException e )
					{
						// The server socket key has been cancelled, so the service has been shutdown; stop checking the selected keys.
						log.debug( "Caught exception <%s>. Server socket has been closed.", e );
						// The remaining selected keys are skipped in this pass, but the set is
						// still cleared below.
						break;
					}
				}

				// The set of selected keys is live and more are added by the selector.
				selectedKeys.clear( );
			}
			finally
			{
				log.callEnd( );
			}
		}


		private void handleNewConnection(
			final ServerSocketChannel serverChannel )
		{
			try
			{
				log.callBegin( "Begin. Server socket <%s>.", serverChannel );

				try
				{
					// Accept the pending connection.
					final SocketChannel channel = serverChannel.accept( );
					log.debug( "Client connected from <%s>.", channel.socket( ).getInetAddress( ).getHostAddress( ) );
					requestToRegisterChannel( channel );
				}
				catch ( IOException e )
				{
					log.debug( "Cannot accept a connection. Ignoring it. <%s>.", e );
				}
				catch ( IllegalStateException e )
				{
					log.dump( "Ignoring <%s>.", e );
				}
			}
			finally
			{
				log.callEnd( );
			}
		}


		private void requestToRegisterChannel(
			final SocketChannel channel )
		{
			try
			{
				log.callBegin( "Begin. Channel <%s>.", channel );

				// Client is only added if it passes the validation by server.
				if ( SocketService.this.requestHandler.registerSocket( channel ) )
				{
					log.call( "Valid channel to register." );

					// The connection handler thread may be blocked in select(), so the pending channels are
					// queued under this object's lock and registered after select returns.
					synchronized ( this )
					{
						// Any changes to the selector will be realized when the select method in the run
						// method continues and when the method addRegistrations is called.
						channels.add( channel );
					}

					// The wakeup makes a blocked select return so that addRegistrations runs
					// promptly for the new channel.
					selector.wakeup( );
				}
				else
				{
					log.debug( "Rejected channel to register." );

					try
					{
						// A rejected channel is closed here because nothing else holds a reference
						// to it.
						channel.close( );
					}
					catch ( IOException e )
					{
						// As a result of a previous debug message, printing a debug message here is redundant.
						log.dump( "Caught <%s> which is ignored.", e );
					}
				}
			}
			finally
			{
				log.callEnd( );
			}
		}


		/**
		 * This method is synchronized on the connection handler, the same monitor
		 * requestToRegisterChannel uses, so no channel can be added while the list is being walked
		 * and cleared.
		 */
		private synchronized void addRegistrations( )
		{
			try
			{
				log.callBegin( );

				if ( 0 == channels.size( ) )
				{
					log.call( "Nothing to register." );
					return;
				}

				log.trace( "%d channels to register.", channels.size( ) );

				for ( SocketChannel channel : channels )
				{
					log.trace( "Registering channel." );
					registerChannel( channel );
				}

				// All of the channels are bound to the select for the lifetime of the socket connection.
				channels.clear( );
			}
			finally
			{
				log.callEnd( );
			}
		}


		private void registerChannel(
			final SocketChannel channel )
		{
			try
			{
				log.callBegin( "Begin. Channel <%s>.", channel );

				try
				{
					// A channel must be non-blocking before it can be registered with a selector,
					// otherwise register throws IllegalBlockingModeException.
					channel.configureBlocking( false );
					// With linger off the timeout value is not used, and close returns without
					// waiting for unsent data.
					channel.socket( ).setSoLinger( false, 1 );
					channel.register( selector, SelectionKey.OP_READ );
					log.trace( "Channel registered." );
				}
				catch ( ClosedChannelException e )
				{
					// The client may close between accept and registration. It is unregistered so
					// that the request handler keeps no record of a channel the selector will
					// never report.
					log.debug( "Channel closed. Ignoring request. <%s>.", e );

					if ( SocketService.this.requestHandler.isRegistered( channel ) )
						SocketService.this.requestHandler.unregisterSocket( channel );
				}
				catch ( IOException e )
				{
					log.debug( "Unknown IO exception. Ignoring request. <%s>.", e );

					if ( SocketService.this.requestHandler.isRegistered( channel ) )
						SocketService.this.requestHandler.unregisterSocket( channel );

					try
					{
						channel.close( );
					}
					catch ( IOException ex )
					{
						log.dump( "Caught <%s> which is ignored.", ex );
					}
				}
				catch ( IllegalArgumentException e )
				{
					log.dump( "Ignoring <%s>.", e );
				}
			}
			finally
			{
				log.callEnd( );
			}
		}


		private void handleRequest(
			final SelectionKey key )
		{
			try
			{
				log.callBegin( "Begin. Key <%s>.", key );

				try
				{
					// Creating an instance of the RequestHandler object can throw an exception if the channel key is cancelled signaling that the channel
					// has been closed. When this happens, it is safe to ignore the exception since the channel is closed and nothing on it needs to be read.
					final RequestHandler handler = new RequestHandler( this.parent, key );
					pool.execute( handler );
				}
				catch ( CancelledKeyException e )
				{
					log.trace( "Ignore cancelled key." );
				}
				catch ( RejectedExecutionException e )
				{
					// RejectedExecutionException thrown by thread pool.
					log.debug( "Thread pool unable to handle request for <%s>: <%s>.", key, e );
				}
			}
			finally
			{
				log.callEnd( );
			}
		}


		private void cleanup( )
		{
			try
			{
				log.callBegin( );

				// After this the thread ends, so the handler keeps no reference to the closed
				// selector.
				this.selector = null;
			}
			finally
			{
				log.callEnd( );
			}
		}
	}
}
