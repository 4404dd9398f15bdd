package com.melbevik.util.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Socket helper methods.
 */
public final class SocketUtils
{
  public static final int MAX_STRING_SIZE = 0xFFFF;

  public static final int MAX_BYTE_ARRAY_SIZE = 0xFFFF;

  /**
   * Milliseconds a channel write sleeps between attempts while the socket cannot take more bytes.
   */
  public static final int DEFAULT_WRITE_POLL_TIME = 50;

  /** SplkLoggerSSFJ object for this class. **/
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketUtils.class);

  /** Keep track of the poll time - multithread access, thus synchronize on reads/writes.  */
  private static int writePollTime = DEFAULT_WRITE_POLL_TIME;

  private SocketUtils()
  {
    // No instantiation of this class is allowed
  }

  public static String getLocalHost(final String clientHost)
  {
    try
    {
      return getCheckedLocalHost(clientHost);
    }
    catch (final SplkIllegalArgumentException value)
    {
      return "127.0.0.1";
    }
  }

  /**
   * Get the host address.
   * 
   * @param clientHost returned as is when not empty.
   * 
   * @return the host address
   * 
   * @exception SplkIllegalArgumentException when cannot get host address.
   */
  public static String getCheckedLocalHost(final String clientHost) throws SplkIllegalArgumentException
  {
    try
    {
      log.callBegin("Begin. Client host <%s>.", clientHost);

      // Null and empty both fall through to the local address lookup.
      if (StringUtils.isNotNullOrEmpty(clientHost))
      {
        return clientHost;
      }

      try
      {
        InetAddress local;
        local = InetAddress.getLocalHost();
        return local.getHostAddress();
      }
      catch (final UnknownHostException value)
      {
        final SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
            "Unable to get host address for this host.", value);
        throw exception;
      }
      catch (final SecurityException value)
      {
        final SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
            "Unable to get host address for this host.", value);
        throw exception;
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Get the host address for the local host.
   * 
   * @return the host address, or 127.0.0.1 when it cannot be determined.
   */
  public static String getLocalHost()
  {
    return getLocalHost(null);
  }

  /**
   * Write the data from the byte buffer to the connected socket. The data is written to the Java
   * network layer, and then to network protocol. However, this does not guarantee that the data has
   * been received at the destination host.
   * 
   * @param socket send the message from this.
   * @param buffer the data.
   * 
   * @exception SplkIllegalArgumentException when arguments are invalid.
   * @exception SplkNotYetConnectedException when the Socket is not connected.
   * @exception SplkSocketException when an IO error occurs.
   */
  public static void socketWrite(final Socket socket, final ByteBuffer buffer)
      throws SplkIllegalArgumentException, SplkNotYetConnectedException, SplkSocketException
  {
    try
    {
      log.callBegin();
      ExceptionUtils.isNull(socket, "Socket");
      ExceptionUtils.isNull(buffer, "Buffer");

      OutputStream stream = getSocketOutputStream(socket);

      try
      {
        // Writers that get the same stream object are serialized, so their bytes do not
        // interleave.
        synchronized (stream)
        {
          // Writes the backing array bytes between position and limit. The buffer
          // must be array-backed, since array() throws otherwise.
          stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
          stream.flush();
        }
        // Rewound only after a successful write, so the caller can send the same buffer again.
        buffer.rewind();
      }
      catch (final IOException value)
      {
        final SplkSocketException exception = new SplkSocketException("Problem writing to socket.", value);
        exception.logDebug();

        throw exception;
      }
      catch (final IllegalBlockingModeException value)
      {
        final SplkSocketException exception = new SplkSocketException("Problem writing to socket.", value);
        exception.logDebug();

        throw exception;
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Write the data from the byte buffer list to the connected socket.
   * 
   * @param socket send the message from this.
   * @param buffers the list of data.
   * 
   * @exception SplkIllegalArgumentException when arguments are invalid.
   * @exception SplkNotYetConnectedException when the Socket is not connected.
   * @exception SplkSocketException when an IO error occurs.
   */
  public static void socketWrite(final Socket socket, final List<ByteBuffer> buffers)
      throws SplkIllegalArgumentException, SplkNotYetConnectedException, SplkSocketException
  {
    try
    {
      log.callBegin();
      ExceptionUtils.isNull(socket, "Socket");
      ExceptionUtils.isNull(buffers, "List of buffers");

      OutputStream stream = getSocketOutputStream(socket);

      try
      {
        synchronized (stream)
        {
          for (final ByteBuffer buffer : buffers)
          {
            // Null entries are skipped, and one flush follows all buffers.
            if (buffer != null)
            {
              stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
              buffer.rewind();
            }
          }

          stream.flush();
        }
      }
      catch (final IOException value)
      {
        final SplkSocketException exception = new SplkSocketException("Problem writing to socket.", value);
        exception.logDebug();

        throw exception;
      }
      catch (final IllegalBlockingModeException value)
      {
        final SplkSocketException exception = new SplkSocketException("Problem writing to socket.", value);
        exception.logDebug();

        throw exception;
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Write the data from the byte buffer to the connected socket. <br>
   * 
   * The data is written to the Java network layer, and then to network protocol. However, this does
   * not guarantee that the data has been received at the destination host. This method sleeps
   * (instead of using {@code busy spin}) until the socket is ready to receive more bytes,
   * to prevent CPU wasting in a loop. It also prevents the loop
   * from going into the over sleeping state.
   * 
   * @param channel send the message on this channel.
   * @param buffer the data.
   * 
   * @exception SplkNotYetConnectedException when the channel is not connected. Must connect first before.
   * @exception SplkIllegalArgumentException when arguments are invalid.
   * @exception SplkInvalidPacketException when unable to write on timeout expiration.
   * @exception SplkSocketException when an IO error occurs.
   */
  public static void socketWrite(final SocketChannel channel, final ByteBuffer buffer)
      throws SplkNotYetConnectedException, SplkIllegalArgumentException, SplkSocketException
  {
    try
    {
      log.callBegin();
      ExceptionUtils.isNull(channel, "Socket channel");
      ExceptionUtils.isNull(buffer, "Buffer");

      // Uses the socket's output stream object as the lock, as the stream-based writers do.
      synchronized (getSocketOutputStream(channel.socket()))
      {
        writeChannel(channel, buffer);
      }

      buffer.rewind();
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Write the data from the byte buffer list to the connected socket. <br>
   * 
   * The data is written to the Java network layer, and then to network protocol. However, this does
   * not guarantee that the data has been received at the destination host. This method sleeps
   * (instead of using {@code busy spin}) until the socket is ready to receive more bytes,
   * to prevent CPU wasting in a loop. It also prevents the loop
   * from going into the over sleeping state.
   * 
   * @param channel send the message on this channel.
   * @param buffers list of data to write.
   * 
   * @exception SplkNotYetConnectedException when the channel is not connected.
   * @exception SplkIllegalArgumentException when arguments are invalid.
   * @exception SplkInvalidPacketException when cannot write on timeout.
   * @exception SplkSocketException when an IO error occurs.
   */
  public static void socketWrite(final SocketChannel channel, final List<ByteBuffer> buffers)
      throws SplkNotYetConnectedException, SplkIllegalArgumentException, SplkSocketException
  {
    try
    {
      log.callBegin();
      ExceptionUtils.isNull(channel, "Socket channel");
      ExceptionUtils.isNull(buffers, "List of buffers");

      synchronized (getSocketOutputStream(channel.socket()))
      {
        for (final ByteBuffer buffer : buffers)
        {
          // A failure on one buffer stops the rest; earlier buffers have already been sent and
          // rewound.
          writeChannel(channel, buffer);
          buffer.rewind();
        }
      }
    }
    finally
    {
      log.callEnd();
    }
  }

  /**
   * Get the next poll time.
   * 
   * @return the poll time.
   */
  public static synchronized int getWritePollTime()
  {
    return writePollTime;
  }

  /**
   * Get a socket output stream - note that the stream will be obtained based on the connectivity of
   * the socket such as whether it is connected or bound.
   * 
   * @param socket get output stream from this socket.
   * 
   * @return output stream
   * 
   * @exception SplkNotYetConnectedException when the socket is not connected.
   */
  private static OutputStream getSocketOutputStream(final Socket socket) throws SplkNotYetConnectedException
  {
    try
    {
      return socket.getOutputStream();
    }
    catch (final IOException value)
    {
      final SplkNotYetConnectedException exception = new SplkNotYetConnectedException("Socket is not connected.",
          value);
      exception.logDebug();
      throw exception;
    }
  }

  /**
   * Write the data from the byte buffer to the connected socket. <br>
   * 
   * @param channel send the message on this channel.
   * @param buffer the data.
   * 
   * @throws SplkNotYetConnectedException when the channel is not connected.
   */
  private static void writeChannel(final SocketChannel channel, final ByteBuffer buffer)
      throws SplkNotYetConnectedException, SplkInvalidPacketException
  {
    // The timeout covers the whole buffer, counted from this single start rather than per attempt.
    final long startTime = System.currentTimeMillis();

    while (buffer.hasRemaining())
    {
      log.dump("About to write <left: %d>.", buffer.remaining());

      int count = 0;

      try
      {
        // On a non-blocking channel this may write fewer bytes or none. The loop retries until the
        // buffer is drained or the timeout passes.
        count = channel.write(buffer);
      }
      catch (final NotYetConnectedException value)
      {
        final SplkNotYetConnectedException exception = new SplkNotYetConnectedException(
            "Socket channel is not yet connect.", value);
        exception.logDebug();

        throw exception;
      }
      catch (final IOException value)
      {
        final SplkInvalidPacketException exception = new SplkInvalidPacketException("Unable to write to channel.",
            value);
        exception.logDebug();

        throw exception;
      }

      log.dump("Wrote: %d bytes.", count);

      // Only a partial write checks the timeout and waits.
      if (buffer.hasRemaining())
      {
        throwIfSocketChannelSoTimeout(startTime, channel);
      }
    }
  }

  /**
   * Throws when socket timeout has been reached. Otherwise, sleeps for a set amount of time. 
   * @param startTime the beginning time at when we started writing to the socket.
   * @param channel the channel that holds the socket for which to write too.
   * 
   * @throws SplkInvalidPacketException when socket timeout has exceeded.
   */
  private static void throwIfSocketChannelSoTimeout(final long startTime, final SocketChannel channel)
      throws SplkInvalidPacketException
  {
    // Used when SO_TIMEOUT cannot be read.
    int timeout = 1;

    try
    {
      timeout = channel.socket().getSoTimeout();

      // SO_TIMEOUT 0 means no limit, taken here as Integer.MAX_VALUE ms, about 24.8 days.
      if (0 == timeout)
      {
        timeout = Integer.MAX_VALUE;
      }
    }
    catch (final SocketException value)
    {
      // If we cannot get the 'soTimeout' property, assume minimum of 1 ms and continue.
      log.debug("Caught exception while getting SO_TIMEOUT. %s.", value);
    }

    // Example: with a timeout of 200 ms and a poll of 50 ms, four or five sleeps pass before the
    // elapsed time exceeds 200 and this throws.
    if (System.currentTimeMillis() - startTime > timeout)
    {
      final SplkInvalidPacketException exception = new SplkInvalidPacketException(
          String.format("Socket read timeout after %d milliseconds.", timeout));

      exception.logDebug();

      throw exception;
    }
    // Sleeps the shorter of poll time and timeout, so a 1 ms timeout waits 1 ms, not 50. An
    // interrupt ends the sleep early, keeps the thread's interrupt flag set, and ends the write
    // with an exception.
    try
    {
      // Note: when the OS VM is not supporting high-resolution sleep times, 
      // write times on order of milliseconds will not work.
      Thread.sleep(Math.min(getWritePollTime(), timeout));
    }
    catch (final InterruptedException value)
    {
      Thread.currentThread().interrupt();
      log.dump("Received interrupt exception when sleep ended.");

      final SplkInvalidPacketException exception = new SplkInvalidPacketException(
          "Interrupted while waiting to write to channel.", value);
      exception.logDebug();

      throw exception;
    }
  }
}
