package com.melbevik.util.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.IOException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.NDC;

/**
 * Accepts TCP connections on one port with a selector thread (ConnectionHandler) and hands each
 * readable client to a worker pool, which calls the request handler. Start and shutdown may be
 * repeated; each start opens a new server channel, selector and handler thread.
 */
public class SocketService
{
  public static final String NAME = "Socket Service";
  public static final int CORE_POOL_SIZE = 5;
  public static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
  public static final int KEEP_ALIVE_TIME = 600;

  /** SplkLoggerSSFJ object for this class. **/
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketService.class);

  private String name = NAME;

  private int corePoolSize = CORE_POOL_SIZE;
  private int maximumPoolSize = MAXIMUM_POOL_SIZE;
  private long keepAliveTime = KEEP_ALIVE_TIME; // Modify setKeepAliveTime if this unit changes!

  private final IServiceRequestHandler requestHandler;
  private final int port;

  private ServerSocketChannel serverChannel;
  private Selector selector;

  /**
   * Volatile because the handler thread reads it in its loop condition without taking the service
   * lock.
   */
  private volatile boolean isRunning;

  /** The connection handler for the socket service. **/
  private ConnectionHandler connectionHandler;

  /**
   * Create a new socket service.
   * 
   * @param requestHandler access to the application to handle the socket requests.
   * @param port the port for the service.
   * 
   * @exception SplkIllegalArgumentException when parameter is not valid.
   */
  public SocketService(final IServiceRequestHandler requestHandler, final int port)
      throws SplkIllegalArgumentException
  {
    this(requestHandler, port, NAME);
  }

  /**
   * Create a new socket service.
   * 
   * @param requestHandler access to the application to handle the socket requests.
   * @param port the port for the service.
   * @param name the service name.
   * 
   * @exception SplkIllegalArgumentException when parameter is not valid.
   */
  public SocketService(final IServiceRequestHandler requestHandler, final int port,
      final String name)
      throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Request handler <%s> port <%d> name <%s>.", requestHandler, port, name);
      ExceptionUtils.isNull(requestHandler, "Request handler");
      // Port 0 passes these checks. Binding to 0 lets the operating system pick a free port, while
      // getPort keeps returning 0.
      ExceptionUtils.belowMin(port, 0, "Port");
      ExceptionUtils.aboveMax(port, 65535, "Port");

      this.requestHandler = requestHandler;
      this.port = port;
      setName(name);
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Get the socket service name.
   * 
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the port.
   * 
   * @return the port
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Is the socket service running and accepting requests?
   * 
   * @return whether the service is running
   */
  public boolean isRunning()
  {
    return isRunning;
  }

  /**
   * Get the core pool size.
   * 
   * @return core pool size
   */
  public synchronized int getCorePoolSize()
  {
    return corePoolSize;
  }

  /**
   * Get the keep alive time.
   * 
   * @return keep alive time
   */
  public synchronized long getKeepAliveTime()
  {
    return keepAliveTime;
  }

  /**
   * Get the currently set maximum pool size.
   * 
   * @return maximum pool size
   */
  public synchronized int getMaximumPoolSize()
  {
    return maximumPoolSize;
  }

  /**
   * Get the current pool size.
   * 
   * @return pool size
   * 
   * @exception SplkIllegalStateException when the service has not been started.
   */
  public synchronized int getPoolSize() throws SplkIllegalStateException
  {
    // Throws between construction and the first start, and again after shutdown, because both
    // leave connectionHandler null.
    checkIfStarted();

    return connectionHandler.pool.getPoolSize();
  }

  /**
   * Set the socket service name.
   * 
   * @param name the name.
   * 
   * @exception SplkIllegalArgumentException when name is not valid.
   */
  public void setName(final String name) throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Name <%s>", name);
      ExceptionUtils.isNullOrEmpty(name, "Socket service name");

      this.name = name;
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Set the core pool size. Be careful if changing this value after the service has been started as
   * it will be immediately applied (no existing connections will be dropped and this will only take
   * effect once the thread count drops below the core count).
   * 
   * @param size of core pool.
   * 
   * @exception SplkIllegalArgumentException when size is not valid.
   */
  public synchronized void setCorePoolSize(final int size) throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Size <%d>.", size);
      ExceptionUtils.belowMin(size, 1, "Core pool size");

      // The stored value seeds the pool of every handler built by a later start, so a change made
      // while stopped applies on the next start.
      corePoolSize = size;

      // Adjust current connection handler, if any.
      if (connectionHandler != null)
      {
        connectionHandler.pool.setCorePoolSize(size);
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Set the keep alive time for idle threads for the connection handling thread pool. Be careful
   * if changing this value after the service has been started as it will be immediately applied -
   * no existing connections will be dropped.
   * 
   * @param time the time, in seconds.
   * 
   * @exception SplkIllegalArgumentException when size is not valid.
   */
  public synchronized void setKeepAliveTime(final long time) throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Time <%d>.", time);
      ExceptionUtils.belowMin(time, 1, "Worker thread pool keep alive time");

      keepAliveTime = time;

      // Adjust current connection handler, if any.
      if (connectionHandler != null)
      {
        connectionHandler.pool.setKeepAliveTime(time, TimeUnit.SECONDS);
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Set the maximum pool size. Be careful if changing this value after the service has been started
   * as it will be immediately applied (no existing connections will be dropped and this will only
   * take effect once the thread count reaches the existing maximum).
   * 
   * @param size of core pool.
   * 
   * @exception SplkIllegalArgumentException when size is not valid.
   */
  public synchronized void setMaximumPoolSize(final int size) throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Size <%d>.", size);
      ExceptionUtils.belowMin(size, corePoolSize, "Maximum worker thread pool size");

      maximumPoolSize = size;

      // Adjust current connection handler, if any.
      if (connectionHandler != null)
      {
        connectionHandler.pool.setMaximumPoolSize(size);
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Attempt to start the socket service.
   * 
   * @exception SplkSocketServiceException when the service can't be started.
   */
  public synchronized void startService() throws SplkSocketServiceException
  {
    try
    {
      log.callBegin();

      if (isRunning)
      {
        // Already started.
        return;
      }

      // An open or bind failure throws here, before isRunning is set, so the service stays marked
      // as stopped.
      initializeService();

      // Must be set before the handler thread starts. Its loop runs only while isRunning() is true
      // and would otherwise exit at once.
      isRunning = true;

      startConnectionHandlerThreadIfNecessary();

      log.SSFJ0003(getName(), getPort());
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Attempt to shutdown the socket service.
   */
  public synchronized void shutdown()
  {
    // The handler thread also calls this when its loop ends on its own, so every step tolerates
    // fields already set to null.
    try
    {
      log.callBegin();
      // Cleared first so the handler loop sees the stop once the selector below wakes or fails.
      isRunning = false;

      if (serverChannel != null)
      {
        try
        {
          serverChannel.socket().close();
        }
        catch (final IOException value)
        {
          log
              .debug(
                  "Shutting down <%s> service but cannot close server socket channel. Setting it to null.",
                  getName());
        }
        serverChannel = null;
      }

      if (selector != null)
      {
        // In case it is waiting.
        selector.wakeup();

        try
        {
          // Closing the selector makes a select in progress end with ClosedSelectorException. The
          // handler loop treats that as a signal to end.
          selector.close();
        }
        catch (final IOException value)
        {
          log.debug("Shutting down <%s> service but cannot close selector. Setting it to null.",
              getName());
        }
        selector = null;
      }

      // Null the connection handler for garbage collection.
      connectionHandler = null;

      requestHandler.socketServiceIsShutdown();

      log.SSFJ0002(getName(), getPort());
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    final StringBuilder buffer = new StringBuilder("SocketService{");
    buffer.append("name='").append(name);
    buffer.append("',port=").append(port);
    buffer.append(",requestHandler=").append(requestHandler);
    buffer.append(",isRunning=").append(isRunning).append('}');

    return buffer.toString();
  }

  /**
   * Check that the service has been started.
   * 
   * @exception SplkIllegalStateException when service is not yet started.
   */
  private synchronized void checkIfStarted() throws SplkIllegalStateException
  {
    if (null == connectionHandler)
    {
      throw new SplkIllegalStateException("Service has not been started.");
    }
  }

  /**
   * Perform the final configuration of the service for startup.
   * 
   * @throws SplkSocketServiceException when cannot finalize initialization.
   */
  private synchronized void initializeService() throws SplkSocketServiceException
  {
    try
    {
      log.callBegin();

      serverChannel = ServerSocketChannel.open();
      final ServerSocket serverSocket = serverChannel.socket();
      // SO_REUSEADDR only takes effect if set before bind. It lets a restart bind the port while
      // old connections are still closing.
      serverSocket.setReuseAddress(true);
      serverSocket.bind(new InetSocketAddress(port));
      // A channel must be non-blocking before it is registered with a selector; register throws
      // IllegalBlockingModeException otherwise.
      serverChannel.configureBlocking(false);

      selector = Selector.open();
      serverChannel.register(selector, SelectionKey.OP_ACCEPT);
    }
    catch (final IOException value)
    {
      if (serverChannel != null)
      {
        try
        {
          serverChannel.close();
        }
        catch (final IOException e)
        {
          log.dump("Caught <%s> which is ignored.", e);
        }
        serverChannel = null;
      }
      final SplkSocketServiceException exception = new SplkSocketServiceException(
          String.format("Unable to create <%s> service on port <%d>.", getName(), getPort()), value);
      log.SSFJ2003(getName(), getPort(), null, 50);

      throw exception;
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * The connection handler thread is started whenever the socket service is started. If there
   * is no connection manager thread created or if the thread is dead/no longer alive,
   * create a new instance of the {@link ConnectionHandler}.
   */
  private synchronized void startConnectionHandlerThreadIfNecessary()
  {
    try
    {
      log.callBegin();

      // A handler still alive from a previous start is kept. Otherwise a new thread and pool are
      // built from the current pool settings.
      if (null == connectionHandler || !connectionHandler.isAlive())
      {
        log.call("Creating connection handler thread for %s.", getName());

        connectionHandler = null; // to facilitate garbage collection of previous thread

        connectionHandler = new ConnectionHandler(selector, getName());
        // Daemon, so a handler thread still running does not keep the JVM from exiting.
        connectionHandler.setDaemon(true);
        connectionHandler.start();

        log.call("Created connection handler thread for %s.", getName());
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Connection handler is the thread that monitors new connections.
   */
  private class ConnectionHandler extends Thread
  {
    /** Identifier for the connection handler. **/
    private static final String CONNECTION_HANDLER_NAME = "connection handler";

    /** The selector where we monitor existing and new connections. **/
    private Selector selector;

    /**
     * Hold a temporary list of channels to register. These are channels that are registered on a
     * different thread than the one in which the connection handler is executing (which
     * is currently being blocked by the {@link Selector#select}. A good strategy is to
     * enqueue a changeRequest (the action of registering the channel) and wakeup the thread to allow it
     * to handle these outstanding changeRequests that can wake up a blocked {@link Selector#select}.
     */
    private final List<SocketChannel> channels = new ArrayList<SocketChannel>();

    /**
     * Stores pending requests to handle actual socket reads send to the appropriate thread pool
     * executor.
     */
    private final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Worker thread pool that handles the socket reads, sized from the service's pool settings.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(getCorePoolSize(),
        getMaximumPoolSize(),
        getKeepAliveTime(),
        TimeUnit.SECONDS,
        workQueue);

    /**
     * Create a new connection handler.
     * 
     * @param selector multi-plexing - listen to multiple (I/O) events.
     * @param name the socket service name.
     */
    private ConnectionHandler(final Selector selector, final String name)
    {
      // The pool field initializers call the outer synchronized getters. Construction happens
      // under the service lock in startConnectionHandlerThreadIfNecessary, so that lock is
      // re-entered, not waited for.
      super(String.format("%s %s", name, CONNECTION_HANDLER_NAME));
      log.debug("Name <%s>.", super.getName());
      this.selector = selector;
    }

    /**
     * Called when the thread is run.
     */
    @Override
    public void run()
    {
      try
      {
        log.callBegin();

        try
        {
          // Each pass blocks in select, registers queued channels, then dispatches ready keys.
          // Select failures lead back to this check, which ends the loop once shutdown has cleared
          // isRunning. A closed selector ends the loop at once.
          while (isRunning())
          {

            int selected = 0;
            try
            {
              log.dump("Before select.");
              selected = selector.select();
              log.dump("After select.");
            }
            catch (final IOException value)
            {
              log.debug("Internal error: IO exception during select. Shutting down <%s> service. %s", super.getName(),
                  value);
              // Shutdown clears isRunning, so the continue below ends the loop.
              shutdown();
              continue;
            }
            catch (final ClosedSelectorException value)
            {
              log.debug("<%s> service shutdown during select. %s", super.getName(), value);
              break;
            }

            // To add a channel for registration to the selector
            // (to listen in on communications with the clients).
            addRegistrations();

            // Registration runs before this check because a wakeup from register returns zero
            // keys. Without it, queued channels would wait for some unrelated event.
            if (0 == selected)
            {
              // If we reached this we were woken up. Either way, we're done here.
              continue;
            }

            try
            {
              processConnections(selector.selectedKeys());
            }
            catch (final ClosedSelectorException value)
            {
              log.debug("Selector may have been closed. %s", value);
            }
            catch (final CancelledKeyException value)
            {
              log.debug("Selector may have been closed. %s", value);
            }
          }
        }
        catch (final Exception value)
        {
          // Any other exception ends the loop and, through the calls below, the whole service.
          log.debug("Selector may have been closed. %s", value);
        }

        // Cleanup stops the worker pool from taking new work. Shutdown then closes the server
        // channel and selector unless an outside call has already done so or a later start has
        // replaced this handler.
        cleanup();
        synchronized (SocketService.this)
        {
          if (connectionHandler == this)
          {
            shutdown();
          }
        }
      }
      finally
      {
        log.callEnd();
        // NDC is per thread; this drops the handler thread's diagnostic context as the thread
        // ends.
        NDC.remove();
      }
    }

    /**
     * Convert to a string.
     * 
     * @return string representation.
     */
    @Override
    public String toString()
    {
      final StringBuilder buffer = new StringBuilder("ConnectionHandler{");
      buffer.append("name='").append(super.getName()).append("'}");

      return buffer.toString();
    }

    /**
     * Read the existing connections to see if they have events (such as disconnect).
     * 
     * @param selectedKeys the keyed connections
     */
    private void processConnections(final Set<SelectionKey> selectedKeys)
    {
      try
      {
        log.callBegin();

        // Select never clears the selected-key set. Each key is removed in the finally, even when
        // handling throws, or it would be reported again on the next pass.
        final Iterator<SelectionKey> iterator = selectedKeys.iterator();

        while (iterator.hasNext())
        {
          try
          {
            final SelectionKey key = iterator.next();

            // Only the server channel is registered for OP_ACCEPT and only client channels for
            // OP_READ, so at most one branch applies per key.
            if (key.isAcceptable())
            {
              log.trace("Is a new connection.");

              handleNewConnection((ServerSocketChannel) key.channel());
            }

            if (key.isReadable())
            {
              log.trace("Is a request on existing connection.");

              handleRequest(key);

            }
          }
          finally
          {
            iterator.remove();
          }
        }
      }
      finally
      {
        log.callEnd();
      }
    }

    /**
     * Obtain the new connection and register it in the selector so new requests are monitored. 
     * 
     * @param serverChannel the server channel object.
     */
    private void handleNewConnection(final ServerSocketChannel serverChannel)
    {
      try
      {
        log.callBegin();

        // Accept the connection; it is made non-blocking on the connection handler thread.

        SocketChannel channel = null;

        try
        {
          channel = serverChannel.accept();
        }
        catch (final IOException value)
        {
          log.debug("Cannot accept a connection. Ignoring it. %s.", value);
          return;
        }

        if (null == channel)
        {
          return;
        }

        log.debug("Client connected from <%s>.", channel.socket().getInetAddress().getHostAddress());

        register(channel);

      }
      finally
      {
        log.callEnd();
      }
    }

    /**
     * Allow the socket service to do additional validation and handling of channel registration.
     * 
     * @param channel the client comm channel to register.
     */
    private void register(final SocketChannel channel)
    {
      try
      {
        log.callBegin();

        // A channel the request handler refuses is closed below and never reaches the selector.
        if (requestHandler.register(channel))
        {
          log.call("Valid channel to register.");

          // Add the channel to the list of channels to register.
          // We'll do this in the selecting thread
          // so we avoid blocking in the select.
          synchronized (channels)
          {
            // Guarded by the same lock that addRegistrations holds while draining the list.
            channels.add(channel);
          }

          // Tell the selector to try a select again now.
          selector.wakeup();
        }
        else
        {
          log.debug("Rejected channel to register.");
          try
          {
            channel.close();
          }
          catch (final IOException value)
          {
            log.dump("Caught <%s> which is ignored.", value);
          }
        }
      }
      finally
      {
        log.callEnd();
      }
    }

    /**
     * Add new connections received to the multi-plexer, so it begins listening to those channels. 
     */
    private void addRegistrations()
    {
      try
      {
        log.callBegin();

        synchronized (channels)
        {
          if (channels.size() == 0)
          {
            log.call("Nothing to register. End.");
            return;
          }

          final Iterator<SocketChannel> iterator = channels.listIterator();

          while (iterator.hasNext())
          {
            log.trace("Registering channel.");
            try
            {
              final SocketChannel channel = iterator.next();
              registerChannel(channel);
            }
            finally
            {
              // Removed in a finally so each queued channel is tried once, even when its
              // registration throws.
              iterator.remove();
            }
          }
        }
      }
      finally
      {
        log.callEnd();
      }
    }

    /**
     * Register the channel in the selector.
     * 
     * @param channel the channel to register
     */
    public void registerChannel(final SocketChannel channel)
    {
      try
      {
        // Must be non-blocking before register, which throws IllegalBlockingModeException
        // otherwise.
        channel.configureBlocking(false);
        // Linger is off, so close returns at once; the 1 is ignored because the linger time
        // applies only when linger is enabled.
        channel.socket().setSoLinger(false, 1);
        channel.register(selector, SelectionKey.OP_READ);
        log.trace("Channel registered.");
      }
      catch (final ClosedChannelException value)
      {
        // ClosedChannelException is an IOException and so must be caught first. Both paths drop
        // the channel and unregister it only if the request handler still holds it.
        log.debug("Channel closed. Ignoring request. %s.", value);
        if (requestHandler.isRegistered(channel))
        {
          requestHandler.unregister(channel);
        }
      }
      catch (final IOException value)
      {
        log.debug("Unknown IO exception. Ignoring request. %s.", value);
        if (requestHandler.isRegistered(channel))
        {
          requestHandler.unregister(channel);
        }
      }
    }

    /**
     * Receive a new command.
     * 
     * @param key the channel identifier sending the command.
     */
    private void handleRequest(final SelectionKey key)
    {
      try
      {
        log.callBegin();

        // The RequestHandler constructor clears OP_READ on this thread, before the task is queued.
        final RequestHandler handler = new RequestHandler(key);

        pool.execute(handler);
      }
      finally
      {
        log.callEnd();
      }
    }

    /**
     * Cleanup when the thread ends.
     */
    private void cleanup()
    {
      selector = null;
      pool.shutdown();
    }
  }

  /**
   * Request handler.
   * 
   * The request handler is responsible for reading the request from the stream.
   */
  private class RequestHandler implements Runnable
  {
    private final SelectionKey key;

    /**
     * Create a new request handler.
     * 
     * @param key the channel identifier sending the command.
     */
    private RequestHandler(final SelectionKey key)
    {
      // Clears read interest before a worker runs. Later selects then do not report this key again
      // and hand the same channel to a second worker while the first is still reading. run
      // restores it.
      key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);

      this.key = key;
    }

    /**
     * Called when the thread is run.
     */
    @Override
    public void run()
    {
      try
      {
        log.callBegin();

        // After this returns, interest is set to exactly OP_READ, replacing any other bits.
        requestHandler.handleRequest((SocketChannel) key.channel());

        if (key.isValid())
        {
          key.interestOps(SelectionKey.OP_READ);
        }
      }
      catch (final CancelledKeyException value)
      {
        // If we cannot updated the interest ops, then the socket has been closed.
        log.call(
            "Caught exception %s when attempting to set interest ops for channel. Client connection may have been closed.",
            value);
      }
      catch (final SplkInvalidPacketException value)
      {
        log.debug("Caught exception %s while reading from channel. Client connection may have been closed.", value);
        try
        {
          requestHandler.unregister((SocketChannel) key.channel());
          key.channel().close();
        }
        catch (final IOException e)
        {
          log.debug("Caught exception %s when closing channel. Client connection may have been closed.", e);
        }
        // Unregistered, closed and cancelled so the channel leaves both the request handler and
        // the selector.
        key.cancel();
      }
      catch (final SplkObjectNotFoundException value)
      {
        // The channel is not registered with the request handler, so it is only closed and
        // cancelled.
        log.debug("Client connection has not been registered. Closing channel.");
        try
        {
          key.channel().close();
        }
        catch (final IOException e)
        {
          log.debug("Caught exception %s when closing channel. Client connection may have been closed.", e);
        }
        key.cancel();
      }
      finally
      {
        // We want to wake up the selector so we can reregister this key with a new interest op for
        // reading.
        if (key.isValid())
        {
          // A select already blocked may not see the interest change until it returns. The wakeup
          // makes the handler loop select again with OP_READ restored.
          key.selector().wakeup();
        }

        log.callEnd();
        // Pool threads are reused, so clearing NDC keeps this task's diagnostic context from
        // carrying into the next task.
        NDC.remove();
      }
    }
  }
}
