package com.melbevik.socket.event;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SocketUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;
import com.melbevik.util.socket.SplkNotYetConnectedException;
import com.melbevik.util.socket.SplkSocketException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that reads and writes MelbevikEvents on sockets and socket channels.
 */
public final class MelbevikEventFactory {
    /**
     * Maximum size in bytes allowed for the header portion of the packet including the headerSize field.
     */
    public static final int MAX_HEADER_SIZE = 2048;

    /**
     * Minimum size in bytes allowed for the header portion of the packet including the headerSize field.
     */
//        4: Size of headerSize field.
//        4: Size of version field.
//        4: Size of body size field.
    public static final int MIN_HEADER_SIZE = 12;

    /**
     * Default maximum size in bytes allowed for the body portion of the packet.
     */
    public static final int DEFAULT_MAX_BODY_SIZE = 1000000;

    /**
     * Default time in milliseconds to sleep between read polls.
     */
    public static final int DEFAULT_READ_POLL_TIME = 50;

    /**
     * Created eagerly when the class loads, so every caller shares one instance and the class-name
     * cache below.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikEventFactory.class);
    private static final MelbevikEventFactory instance = new MelbevikEventFactory();

    /**
     * Maps wire class names to loaded classes. It is guarded by synchronizing on the map itself,
     * and only classes assignable to MelbevikEvent are ever stored.
     */
    private final Map<String, Class> classes = new HashMap<String, Class>();
    /**
     * Both settings are read and written only through the static synchronized accessors, so a
     * change made on one thread is seen by readers on other threads.
     */
    private int maxBodySize = DEFAULT_MAX_BODY_SIZE;
    private int readPollTime = DEFAULT_READ_POLL_TIME;

    /**
     * Singleton reference.
     */
    public static MelbevikEventFactory getInstance() {
        return instance;
    }

    /**
     * Returns the maximum size in bytes used for the body of the packet.
     */
    public static synchronized int getMaxBodySize() {
        return instance.maxBodySize;
    }

    /**
     * Returns the amount of time in milliseconds spent sleeping between read polls.
     */
    public static synchronized int getReadPollTime() {
        return instance.readPollTime;
    }

    /**
     * Sets maximum size in bytes used for the body of the packet. Minimum value 0.
     * @param size maximum size in bytes used for the body of the packet
     * @throws SplkIllegalArgumentException if a internal argument is invalid
     */
    public static synchronized void setMaxBodySize(int size) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Size <%d>.", size);
            // Negative sizes are rejected, but 0 is allowed. With a maximum of 0, any header that
            // declares a non-empty body fails on read.
            ExceptionUtils.belowMin(size, 0, "Maximum body size");
            instance.maxBodySize = size;
            log.SSFJ0004(size);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Sets amount of time in milliseconds spent sleeping between read polls. Minimum value 0.
     * @param pollTime amount of time in milliseconds spent sleeping between read polls
     * @throws SplkIllegalArgumentException if a internal argument is invalid
     */
    public static synchronized void setReadPollTime(int pollTime) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Poll time <%d>.", pollTime);
            // 0 is allowed. It makes the channel read loop retry without sleeping between polls.
            ExceptionUtils.belowMin(pollTime, 0, "Poll time");
            instance.readPollTime = pollTime;
            log.SSFJ0005(pollTime);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Private constructor.
     */
    private MelbevikEventFactory() {
    }

    /**
     * Debugging help
     */
    @Override
    public String toString() {
        // Goes through the synchronized getters so the printed values are the current shared ones.
        StringBuilder buffer = new StringBuilder("MelbevikEventFactory{");
        buffer.append("maxBodySize=").append(getMaxBodySize());
        buffer.append(",readPollTime=").append(getReadPollTime()).append('}');
        return buffer.toString();
    }

    /**
     * Reads a MelbevikEvent for the specified socket channel using a BufferUtils instance called default.
     * @param channel socket channel
     * @return melbevik event
     * @throws SplkInvalidPacketException if unable to parse packet from the socket channel
     * @throws SplkIllegalArgumentException if result from reading the packet is bad
     */
    public MelbevikEvent readEvent(SocketChannel channel) throws SplkInvalidPacketException, SplkIllegalArgumentException {
        return readEvent(channel, "default");
    }

    /**
     * Reads a MelbevikEvent for the specified socket channel using the specified BufferUtils instance.
     * @param channel socket channel
     * @param name name of BufferUtils instance
     * @return melbevik event
     * @throws SplkInvalidPacketException if unable to parse packet from the socket
     * @throws SplkIllegalArgumentException if result from reading the packet is bad
     */
    public MelbevikEvent readEvent(SocketChannel channel, String name) throws SplkInvalidPacketException, SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", name);
            ExceptionUtils.isNull(channel, "Socket channel");

            MelbevikEvent event = null;
            ByteBuffer buffer = null;

            // Readers of the same socket are serialised on its input stream, so two threads cannot
            // interleave header and body reads. The lock covers only the bytes taken off the wire;
            // decoding happens after it is released.
            synchronized (getSocketInputStream(channel.socket())) {
                GenericHeader header = readHeader(channel, name);
                // The event is created before the body is read. An unknown or non-event class name
                // therefore fails before any body bytes are consumed.
                event = newMelbevikEvent(header.getClassName());
                buffer = read(channel, header.getBodySize());
            }

            try {
                // A state error from decoding is only logged, and the event is still returned as
                // far as it was filled.
                event.fromBytes(buffer, name);
            } catch (SplkIllegalStateException e) {
                log.debug("Caught <%s> which should not happen.", e);
            }

            return event;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Reads a MelbevikEvent for the specified socket using a BufferUtils instance called default.
     * @param socket socket
     * @return melbevik event
     * @throws SplkInvalidPacketException if unable to parse packet from the socket
     * @throws SplkIllegalArgumentException if result from reading the packet is bad
     */
    public MelbevikEvent readEvent(Socket socket) throws SplkInvalidPacketException, SplkIllegalArgumentException {
        return readEvent(socket, "default");
    }

    /**
     * Reads a MelbevikEvent for the specified socket using the specified BufferUtils instance.
     * @param socket socket
     * @param name name of BufferUtils instance
     * @return melbevik event
     * @throws SplkInvalidPacketException if unable to parse packet from the socket
     * @throws SplkIllegalArgumentException if result from reading the packet is bad
     */
    public MelbevikEvent readEvent(Socket socket, String name) throws SplkInvalidPacketException, SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", name);
            ExceptionUtils.isNull(socket, "Socket");

            MelbevikEvent event = null;
            ByteBuffer buffer = null;

            // Same locking rule as the channel overload. Here the reads block on the stream, and
            // SO_TIMEOUT bounds them instead of polling.
            synchronized (getSocketInputStream(socket)) {
                GenericHeader header = readHeader(socket, name);
                event = newMelbevikEvent(header.getClassName());
                buffer = read(socket, header.getBodySize(), name);
            }

            try {
                event.fromBytes(buffer, name);
            } catch (SplkIllegalStateException e) {
                log.debug("Caught <%s> which should not happen.", e);
            }

            return event;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Writes a MelbevikEvent to the specified socket channel using a BufferUtils instance called default.
     * @param channel socket channel
     * @param melbevikEvent melbevik event object
     * @throws SplkNotYetConnectedException if current socket not connected
     * @throws SplkSocketException if unable to write to current socket
     * @throws SplkIllegalArgumentException if internal arguments are invalid
     */
    public void writeEvent(SocketChannel channel, MelbevikEvent melbevikEvent)
            throws SplkNotYetConnectedException, SplkSocketException, SplkIllegalArgumentException {
        writeEvent(channel, melbevikEvent, "default");
    }

    /**
     * Writes a MelbevikEvent to the specified socket channel using the specified BufferUtils instance.
     * @param socketChannel socket
     * @param melbevikEvent melbevik event object
     * @param name name of BufferUtils instance
     * @throws SplkNotYetConnectedException if current socket not connected
     * @throws SplkSocketException  if unable to write to current socket
     * @throws SplkIllegalArgumentException if internal arguments are invalid
     */
    public void writeEvent(SocketChannel socketChannel, MelbevikEvent melbevikEvent, String name)
            throws SplkNotYetConnectedException, SplkSocketException, SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", name);
            ExceptionUtils.isNull(socketChannel, "Socket");
            ExceptionUtils.isNull(melbevikEvent, "Event");

            try {
                // The body is serialised first because the header must carry its total size. The
                // header is then inserted at index 0 so it is written before the body, and the
                // whole list goes out in one write call.
                List<ByteBuffer> body = melbevikEvent.toBytesList(name);
                int bodySize = BufferUtils.getInstance(name).getTotalBufferSize(body);
                // constructHeader rejects a body size outside 0..maxBodySize, so an oversized
                // event fails before any byte reaches the socket.
                body.add(0, constructHeader(bodySize, melbevikEvent.getClass().getName(), name));
                SocketUtils.socketWrite(socketChannel, body);
            } catch (SplkIllegalStateException e) {
                // toBytesList signals an uninitialised event with a state exception. It is
                // rethrown as an argument exception to match this method's contract.
                SplkIllegalArgumentException exception = new SplkIllegalArgumentException("Internal error: Event has not been initialized yet.", e);
                exception.logDebug();
                throw exception;
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Writes a MelbevikEvent to the specified socket using a BufferUtils instance called default.
     * @param socket socket
     * @param melbevikEvent melbevik event object
     * @throws SplkNotYetConnectedException if current socket not connected
     * @throws SplkSocketException if unable to write to current socket
     * @throws SplkIllegalArgumentException if internal arguments are invalid
     */
    public void writeEvent(Socket socket, MelbevikEvent melbevikEvent)
            throws SplkNotYetConnectedException, SplkSocketException, SplkIllegalArgumentException {
        writeEvent(socket, melbevikEvent, "default");
    }

    /**
     * Writes a MelbevikEvent to the specified socket using the specified BufferUtils instance.
     * @param socket socket
     * @param melbevikEvent melbevik event object
     * @param name name of BufferUtils instance
     * @throws SplkNotYetConnectedException if current socket not connected
     * @throws SplkSocketException  if unable to write to current socket
     * @throws SplkIllegalArgumentException if internal arguments are invalid
     */
    public void writeEvent(Socket socket, MelbevikEvent melbevikEvent, String name)
            throws SplkNotYetConnectedException, SplkSocketException, SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", name);
            ExceptionUtils.isNull(socket, "Socket");
            ExceptionUtils.isNull(melbevikEvent, "Event");

            try {
                List<ByteBuffer> body = melbevikEvent.toBytesList(name);
                int bodySize = BufferUtils.getInstance(name).getTotalBufferSize(body);
                body.add(0, constructHeader(bodySize, melbevikEvent.getClass().getName(), name));
                SocketUtils.socketWrite(socket, body);
            } catch (SplkIllegalStateException e) {
                SplkIllegalArgumentException exception = new SplkIllegalArgumentException("Internal error: Event has not been initialized yet.", e);
                exception.logDebug();
                throw exception;
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Constructs a ByteBuffer from a melbevikEvent.
     * @param melbevikEvent melbevikEvent
     * @param name name of BufferUtils instance
     * @return the ByteBuffer for the melbevikEvent.
     * @throws SplkIllegalArgumentException if encapsulated exceptions are thrown
     */
    @SuppressWarnings("UnusedDeclaration")
    public ByteBuffer toBuffer(MelbevikEvent melbevikEvent, String name) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", name);
            ExceptionUtils.isNull(melbevikEvent, "Event");

            try {
                List<ByteBuffer> body = melbevikEvent.toBytesList(name);
                int bodySize = BufferUtils.getInstance(name).getTotalBufferSize(body);
                // Same header-then-body layout as writeEvent, merged into a single buffer instead
                // of being written.
                body.add(0, constructHeader(bodySize, melbevikEvent.getClass().getName(), name));
                return BufferUtils.getInstance(name).consolidateList(body);
            } catch (SplkIllegalStateException e) {
                SplkIllegalArgumentException exception = new SplkIllegalArgumentException("Internal error: Event has not been initialized yet.", e);
                exception.logDebug();
                throw exception;
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Get the input stream for a socket.
     * @param socket socket
     * @return input stream for a socket
     * @throws SplkInvalidPacketException if encapsulating exception thrown
     */
    private InputStream getSocketInputStream(Socket socket) throws SplkInvalidPacketException {
        try {
            // Failure here is reported as a packet error, so readEvent callers see a single
            // exception type for an unconnected socket.
            return socket.getInputStream();
        } catch (IOException e) {
            SplkInvalidPacketException exception = new SplkInvalidPacketException("Socket is not connected.", e);
            exception.logDebug();
            throw exception;
        }
    }

    /**
     * Constructs the generic header.
     * @param bodySize number of bytes of body
     * @param className class name
     * @param instanceName name of BufferUtils instance
     * @return the generic header
     * @throws SplkIllegalArgumentException if internal arguments are invalid
     */
    private ByteBuffer constructHeader(int bodySize, String className, String instanceName) throws SplkIllegalArgumentException {
        return new GenericHeader(bodySize, className, instanceName).toBytes();
    }

    /**
     * Reads the generic header from a socket channel that encapsulates the class type of the primary body bytes of a packet.
     * @param channel socket channel
     * @param instanceName name of BufferUtils instance
     * @return the generic header
     * @throws SplkInvalidPacketException if the packet fails validation
     */
    private GenericHeader readHeader(SocketChannel channel, String instanceName) throws SplkInvalidPacketException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", instanceName);
            // The first 4 bytes are the header size field. It is range-checked before allocation,
            // so a corrupt value cannot request more than MAX_HEADER_SIZE bytes.
            ByteBuffer buffer = read(channel, 4);
            int headerSize = parseHeaderSize(buffer);
            // The header size counts only the bytes after the size field (version, body size,
            // class name). The buffer handed to GenericHeader therefore excludes the size field.
            buffer = read(channel, headerSize);
            return new GenericHeader(buffer, instanceName);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Reads the generic header from a socket that encapsulates the class type of the primary body bytes of a packet.
     * @param socket socket
     * @param instanceName name of BufferUtils instance
     * @return the generic header
     * @throws SplkInvalidPacketException if the packet fails validation
     */
    private GenericHeader readHeader(Socket socket, String instanceName) throws SplkInvalidPacketException {
        try {
            log.callBegin("Begin. BufferUtils instance <%s>.", instanceName);
            ByteBuffer buffer = read(socket, 4, instanceName);
            int headerSize = parseHeaderSize(buffer);
            // Same two-step read as the channel overload: 4 bytes of size, then exactly that many
            // header bytes.
            buffer = read(socket, headerSize, instanceName);
            return new GenericHeader(buffer, instanceName);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Reads specified number of bytes from a socket channel
     * @param channel socket channel
     * @param size number of bytes to read
     * @return bytebuffer
     * @throws SplkInvalidPacketException if end of stream is reached or unable to read from a socket channel
     */
    private ByteBuffer read(SocketChannel channel, int size) throws SplkInvalidPacketException {
        try {
            log.callBegin("Size <%d>.", size);
            // size is bounded by the header or body checks. A negative value would make allocate
            // throw, and that is wrapped by the Throwable branch below.
            ByteBuffer buffer = ByteBuffer.allocate(size);
            long startTime = System.currentTimeMillis();
            // A channel read may return fewer bytes than requested, or 0 on a non-blocking
            // channel. The loop keeps polling until the buffer is full, the stream ends, or the
            // elapsed time exceeds SO_TIMEOUT.
            while (buffer.hasRemaining()) {
                log.dump("About to read <left: %d>.", buffer.remaining());
                int count;
                try {
                    count = channel.read(buffer);
                } catch (IOException e) {
                    SplkInvalidPacketException exception = new SplkInvalidPacketException("Unable to read from channel.", e);
                    exception.logDebug();
                    throw exception;
                }
                log.dump("Read: %d bytes.", count);
                if (-1 == count) {
                    SplkInvalidPacketException exception =
                            new SplkInvalidPacketException(String.format("End of stream reached before %d bytes read.", size));
                    exception.logDebug();
                    throw exception;
                } else if (buffer.hasRemaining()) {
                    // The timeout is measured from the start of the whole read, not from the last
                    // byte received, and it is checked only while bytes are still missing.
                    throwIfSocketChannelSoTimeout(startTime, channel);
                }
            }
            // Flipped so the caller reads from position 0 up to size.
            buffer.flip();
            return buffer;
        } catch (SplkInvalidPacketException e) {
            // Rethrown unchanged so the generic branch below does not wrap it a second time.
            throw e;
        } catch (Throwable e) {
            // Out-of-memory gets its own log message. Everything else is wrapped as a packet
            // error, so callers handle one type.
            if (e instanceof OutOfMemoryError) {
                log.SSFJ2004(e);
            } else {
                log.debug("Caught <%s> which should not happen.", e);
            }
            SplkInvalidPacketException exception = new SplkInvalidPacketException(e);
            exception.logDebug();
            throw exception;
        } finally {
            log.callEnd();
        }
    }

    private void throwIfSocketChannelSoTimeout(long startTime, SocketChannel channel) throws SplkInvalidPacketException {
        // If SO_TIMEOUT cannot be read, this stays at 1. The read then fails at the first check
        // after more than 1 ms, and sleeps at most 1 ms per poll.
        int timeout = 1;

        try {
            timeout = channel.socket().getSoTimeout();
            // An SO_TIMEOUT of zero means no timeout.
            if (0 == timeout) {
                // Integer.MAX_VALUE milliseconds, about 24.8 days, so in practice the read never
                // times out.
                timeout = Integer.MAX_VALUE;
            }
        } catch (SocketException e) {
            log.debug("Caught exception while getting SO_TIMEOUT. %s.", e);
        }

        // The comparison is strict. With a 500 ms timeout, a check exactly 500 ms after the start
        // still sleeps, and the first check past that throws.
        if (System.currentTimeMillis() - startTime > timeout) {
            SplkInvalidPacketException exception =
                    new SplkInvalidPacketException(String.format("Socket read timeout after %d milliseconds.",
                                                                 timeout));
            exception.logDump();
            throw exception;
        }
        try {
            // The sleep is capped at the timeout so a long poll time cannot overshoot a short
            // SO_TIMEOUT. For example, poll 50 with timeout 20 sleeps 20.
            Thread.sleep(Math.min(getReadPollTime(), timeout));
        } catch (InterruptedException e) {
            // An interrupt ends the read; the interrupt status is kept for the caller.
            log.dump("Received interrupt exception when sleep ended.");
            Thread.currentThread().interrupt();
            SplkInvalidPacketException exception = new SplkInvalidPacketException("Interrupted while reading from channel.", e);
            exception.logDebug();
            throw exception;
        }
    }

    /**
     * Reads specified number of bytes from a socket. Retries until specified number of bytes read or timeout occurs or
     * end of file
     * @param socket socket
     * @param size number of bytes to read
     * @param instanceName name of BufferUtils instance
     * @return bytebuffer
     * @throws SplkInvalidPacketException if end of stream is reached or unable to read from a socket
     */
    private ByteBuffer read(Socket socket, int size, String instanceName) throws SplkInvalidPacketException {
        try {
            log.callBegin("Size <%d> BufferUtils instance <%s>.", size, instanceName);
            byte[] buffer = null;
            int count = 0;
            int totalRead = 0;
            try {
                InputStream inputStream = socket.getInputStream();
                // A negative size raises NegativeArraySizeException, which the Throwable branch
                // wraps as a packet error.
                buffer = new byte[size];
                while (totalRead < size) {
                    // This blocks until data arrives, and the socket's SO_TIMEOUT bounds the wait.
                    // A return of -1 means end of stream.
                    count = inputStream.read(buffer, totalRead, size - totalRead);
                    log.dump("Read: %d bytes.", count);
                    if (count <= 0) {
                        break;
                    }
                    totalRead += count;
                    log.dump("Total read: %d bytes.", totalRead);
                }

                // Leaving the loop short of size means the stream ended mid-packet.
                if (totalRead < size) {
                    SplkInvalidPacketException exception =
                            new SplkInvalidPacketException(String.format("End of stream reached before %d bytes read.", size));
                    exception.logDebug();
                    throw exception;
                }
            } catch (SplkInvalidPacketException e) {
                throw e;
            } catch (SocketTimeoutException e) {
                SplkInvalidPacketException exception = null;
                // A timeout before any byte is reported as a plain timeout. A timeout after a
                // partial read means the packet was cut, and the stream is left part-way through
                // it.
                if (0 == totalRead) {
                    exception = new SplkInvalidPacketException("Timeout while reading from socket.", e);
                } else {
                    exception = new SplkInvalidPacketException("Unable to read from socket.", e);
                }
                exception.logDump();
                throw exception;
            } catch (IOException e) {
                SplkInvalidPacketException exception = new SplkInvalidPacketException("Unable to read from socket.", e);
                exception.logTrace();
                throw exception;
            } catch (Throwable e) {
                if (e instanceof OutOfMemoryError) {
                    log.SSFJ2004(e);
                } else {
                    log.debug("Caught <%s> which should not happen.", e);
                }
                SplkInvalidPacketException exception = new SplkInvalidPacketException(e);
                exception.logDebug();
                throw exception;
            }
            return BufferUtils.getInstance(instanceName).createByteBufferNoSize(buffer);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Retrieves and validates the packet header size.
     * @param buffer buffer
     * @return integer of header size
     * @throws SplkInvalidPacketException if the packet fails validation
     */
    private int parseHeaderSize(ByteBuffer buffer) throws SplkInvalidPacketException {
        // Accepted range is 12..2048 inclusive. The value then drives a second read of exactly
        // that many bytes.
        int headerSize = buffer.getInt();
        if (headerSize > MAX_HEADER_SIZE) {
            SplkInvalidPacketException exception =
                    new SplkInvalidPacketException(String.format("Internal error: Header size value <%d> exceeds maximum value allowed <%d>.",
                                                                 headerSize, MAX_HEADER_SIZE));
            exception.logDebug();
            throw exception;
        } else if (headerSize < MIN_HEADER_SIZE) {
            SplkInvalidPacketException exception =
                    new SplkInvalidPacketException(String.format("Internal error: Header size value <%d> is less than minimum value <%d>.",
                                                                 headerSize, MIN_HEADER_SIZE));
            exception.logDebug();
            throw exception;
        } else {
            log.trace("Header size <%d>.", headerSize);
            return headerSize;
        }
    }

    /**
     *
     * @param className fully qualified name of the class to load, as by Class.forName().
     * @return the Class object for the class with the specified name.
     * @throws SplkInvalidPacketException internal error: Invalid socket packet received if class name is invalid
     */
    private Class getClass(String className) throws SplkInvalidPacketException {
        // Lookup, load and insert all happen under the map lock so concurrent readers never race
        // on the HashMap. Failed names are not cached, so they are looked up again on every
        // packet.
        synchronized (classes) {
            Object lookup = classes.get(className);
            if (lookup != null) {
                return (Class) lookup;
            }
            try {
                // initialize=false, so no static initializer runs just because a name arrived in a
                // header. The factory's own class loader is used.
                Class classObject = Class.forName(className, false, MelbevikEventFactory.class.getClassLoader());
                // The type is checked before any instantiation, so a header naming an unrelated
                // class never has its constructor run.
                if (!MelbevikEvent.class.isAssignableFrom(classObject)) {
                    SplkInvalidPacketException exception =
                            new SplkInvalidPacketException(String.format("Internal error: Received a non MelbevikEvent <%s>.",
                                                                         className));
                    exception.logDebug();
                    throw exception;
                }
                classes.put(className, classObject);
                return classObject;
            } catch (ClassNotFoundException e) {
                SplkInvalidPacketException exception = new SplkInvalidPacketException("Internal error: Invalid socket packet received.", e);
                exception.logDebug();
                throw exception;
            }
        }
    }

    /**
     * Uses reflection to generate a new MelbevikEvent object matching the specified classname parameter.
     * @param className class name
     * @return a new MelbevikEvent object matching the specified class name
     * @throws SplkInvalidPacketException if internal error: Invalid socket packet received
     */
    private MelbevikEvent newMelbevikEvent(String className) throws SplkInvalidPacketException {
        try {
            log.callBegin("Class name <%s>.", className);
            Class classObject = getClass(className);
            // Requires every event class to have an accessible no-argument constructor. Otherwise
            // the catches below report an invalid packet.
            Object newInstance = classObject.newInstance();
            if (newInstance instanceof MelbevikEvent) {
                return (MelbevikEvent) newInstance;
            }
            SplkInvalidPacketException exception =
                    new SplkInvalidPacketException(String.format("Internal error: Received a non MelbevikEvent <%s>.",
                                                                 className));
            exception.logDebug();
            throw exception;
        } catch (InstantiationException e) {
            SplkInvalidPacketException exception = new SplkInvalidPacketException("Internal error: Invalid socket packet received.", e);
            exception.logDebug();
            throw exception;
        } catch (IllegalAccessException e) {
            SplkInvalidPacketException exception = new SplkInvalidPacketException("Internal error: Invalid socket packet received.", e);
            exception.logDebug();
            throw exception;
        } finally {
            log.callEnd();
        }
    }

    /**
     * The header portion of the packet encapsulates the header size, version, body size and class name fields.
     */
    private static class GenericHeader {
        /**
         * This is both the only version written and the only version accepted on read.
         */
        public static final int VERSION = 1;
        private final String instanceName;
        private final int headerSize;
        private final int version;
        private final int bodySize;
        private final String className;

        /**
         * Constructor.
         * <p>
         * Does not retrieve the header size from the packet.
         * </p>
         * @param buffer contains the version, body size and class name fields but not the header size field
         * @throws SplkInvalidPacketException if the packet fails validation
         */
        private GenericHeader(ByteBuffer buffer, String instanceName) throws SplkInvalidPacketException {
            try {
                log.callBegin("Begin. BufferUtils instance <%s>.", instanceName);
                // The buffer excludes the size field. It must hold the 4-byte version, the 4-byte
                // body size and at least 4 bytes of class name.
                if ((null == buffer) || (buffer.limit() < MIN_HEADER_SIZE)) {
                    SplkInvalidPacketException exception = new SplkInvalidPacketException("Internal error: Packet size too small.");
                    exception.logDebug();
                    throw exception;
                }

                this.instanceName = instanceName;
                // This equals the value parsed from the wire, because the buffer was read to
                // exactly that length.
                this.headerSize = buffer.limit();
                this.version = buffer.getInt();
                // The version is checked before anything else is interpreted, so a packet in
                // another layout is rejected early.
                throwIfInvalidVersion();
                this.bodySize = buffer.getInt();
                // The body size is bounded before readEvent allocates a buffer of that many bytes.
                throwIfInvalidBodySize(bodySize);
                // The encoding must match createStringByteBuffer in toBytes, because both sides
                // use the same named BufferUtils instance.
                this.className = BufferUtils.getInstance(instanceName).getString(buffer);

                log.trace("Header size <%d> version <%d> body size <%d> class name <%s>.",
                          headerSize, version, bodySize, className);
            } finally {
                log.callEnd();
            }
        }

        /**
         *
         * @param bodySize number of bytes used for the body of the packet
         * @param className the classname
         * @param instanceName the name of the BufferUtils instance
         * @throws SplkIllegalArgumentException if the body size is out of range or the class name is empty
         */
        private GenericHeader(int bodySize, String className, String instanceName) throws SplkIllegalArgumentException {
            try {
                log.callBegin("Body size <%d> Class name <%s> BufferUtils instance <%s>.", bodySize, className, instanceName);
                // An oversized body is rejected here, before anything is sent.
                ExceptionUtils.outsideRange(bodySize, 0, getMaxBodySize(), "Body size");
                ExceptionUtils.isNullOrEmpty(className, "Class name");

                this.instanceName = instanceName;
                // This counts the bytes after the size field: 4 version plus 4 body size plus the
                // string. For example, if getSize reports 30 bytes, headerSize is 38.
                this.headerSize = MIN_HEADER_SIZE + BufferUtils.getInstance(instanceName).getSize(className) - 4;
                log.trace("Header size <%d>.", headerSize);
                this.version = VERSION;
                this.bodySize = bodySize;
                this.className = className;
            } finally {
                log.callEnd();
            }
        }

        private int getBodySize() {
            return bodySize;
        }

        private String getClassName() {
            return className;
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder("GenericHeader{");
            {
                buffer.append("headerSize=").append(headerSize);
                buffer.append(",version=").append(version);
                buffer.append(",bodySize=").append(bodySize);
                buffer.append(",className='").append(className);
                buffer.append("'}");
            }
            return buffer.toString();
        }

        /**
         * Builds header information.
         * @return ByteBuffer containing the header portion of the packet
         */
        public ByteBuffer toBytes() {
            // The extra 4 bytes hold the size field itself, which headerSize excludes. With
            // headerSize 38, 42 bytes are allocated. createStringByteBuffer must yield exactly
            // getSize bytes; more would overflow this buffer.
            ByteBuffer buffer = ByteBuffer.allocate(headerSize + 4);
            buffer.putInt(headerSize);
            buffer.putInt(VERSION);
            buffer.putInt(bodySize);
            buffer.put(BufferUtils.getInstance(instanceName).createStringByteBuffer(className));
            buffer.flip();
            return buffer;
        }

        private void throwIfInvalidVersion() throws SplkInvalidPacketException {
            if (VERSION != version) {
                SplkInvalidPacketException exception =
                        new SplkInvalidPacketException(String.format("Internal error: Invalid packet version <%d>.", version));
                exception.logDebug();
                throw exception;
            }
        }

        private void throwIfInvalidBodySize(int bodysize) throws SplkInvalidPacketException {
            if (getMaxBodySize() < bodySize) {
                SplkInvalidPacketException exception =
                        new SplkInvalidPacketException(String.format("Internal error: Body size <%d> exceeds maximum of %d.",
                                                                     bodySize, getMaxBodySize()));
                exception.logDebug();
                throw exception;
            } else if (0 > bodySize) {
                SplkInvalidPacketException exception =
                        new SplkInvalidPacketException(String.format("Internal error: Body size <%d> is less than minimum of %d.",
                                                                     bodySize, 0));
                exception.logDebug();
                throw exception;
            }
        }
    }

}
