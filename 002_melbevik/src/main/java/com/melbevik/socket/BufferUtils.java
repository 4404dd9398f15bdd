package com.melbevik.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.ObjectFactory;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.socket.event.dto.IByteStreamable;
import com.melbevik.util.CollectionUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Utility class for I/O operations.</p>
 *
 * <p>This class is thread safe.</p>
 *
 * @see com.melbevik.socket.event.dto.IByteStreamable
 * @see java.nio.ByteBuffer
 */
public final class BufferUtils {

    /**
     * Instances created of this class will usually use this name.
     */
    public static final String DEFAULT_INSTANCE_NAME = "default";

    /**
     * The default charset name of <em>UTF-8</em> for the encoding/decoding of strings.
     */
    public static final String DEFAULT_CHARSET_NAME = "UTF-8";

    /**
     * Returns the instance of the BufferUtils with default instance name
     * {@linkplain #DEFAULT_INSTANCE_NAME} to be used for <method>toString</method> and
     * <method>setCharset</method> methods.
     * Charset will be defaulted to {@linkplain #DEFAULT_CHARSET_NAME}.
     *
     * @return the instance of the BufferUtils whose inspected name property would be
     *         {@linkplain #DEFAULT_INSTANCE_NAME}.
     */
    public static BufferUtils getInstance() {

        // Delegates to getInstance(String), so this can also return null when the factory fails.
        return getInstance(DEFAULT_INSTANCE_NAME);
    }

    /**
     * Returns an instance of the BufferUtils with the given <i>name</i> to be used for
     * <method>toString</method> and <method>setCharset</method> methods.
     * Charset will be defaulted to {@linkplain #DEFAULT_CHARSET_NAME}.
     *
     * @param name The name to set on the returned instance of the BufferUtils.
     * @return the instance of the BufferUtils or <i>null</i> if it could not be created.
     */
    public static BufferUtils getInstance(String name) {

        // callBegin and callEnd are paired through finally, so every exit closes the log scope,
        // including the null return.
        try {
            log.callBegin("Name <%s>.", name);
            // A factory failure reaches the caller as null rather than as an exception, so callers
            // must check the result.
            return factory.getObject(name); }
        catch (SplkIllegalArgumentException ignore) {
            return null; }
        finally {
            log.callEnd();
        }
    }

    /**
     * Converts the <i>value</i> to a byte where <i>true</i> means byte <i>one</i> and
     * <i>false</i> means byte <i>zero</i>.
     *
     * @param value The boolean to convert.
     * @return the boolean <i>value</i> converted to a byte with <i>one</i> meaning
     *         <i>true</i> while <i>zero</i> means <i>false</i>.
     * @see #byteToBoolean(byte)
     */
    public static byte booleanToByte(Boolean value) {

        // Only Boolean.TRUE maps to 1. FALSE and null both map to 0, so a null cannot be told
        // apart from false once written.
        return Boolean.TRUE.equals(value) ? (byte) 1 : (byte) 0; }

    /**
     * Converts the <i>value</i> to a boolean where <i>one</i> means <i>true</i> and
     * <i>zero</i> means <i>false</i>.
     * Anything other than one will yield a boolean <i>false</i>.
     *
     * @param value The byte to convert.
     * @return the byte <i>value</i> converted to a boolean with <i>one</i> meaning
     *         <i>true</i> while <i>zero</i> means <i>false</i>;
     *         otherwise, <i>false</i> will be returned for all other values.
     * @see #booleanToByte(java.lang.Boolean)
     */
    public static Boolean byteToBoolean(byte value) {

        // Any byte other than 1, such as 2 or -1, reads back as FALSE. The pair round-trips only
        // for 0 and 1.
        return 1 == value ? Boolean.TRUE : Boolean.FALSE; }

    /**
     * The maximum size of a string.
     */
    public static final int DEFAULT_MAX_STRING_SIZE = 0xFFFF;

    /**
     * The maximum size of a list.
     */
    public static final int DEFAULT_MAX_LIST_SIZE = 0xFFFF;

    /**
     * The size in bytes of a size field of a Byte Buffer.
     */
    public static final int DATA_SIZE_FIELD_LENGTH = Integer.SIZE / 8;

    /** The size in bytes of an int. */
    public static final int INT_BYTES = Integer.SIZE / 8;
    /** The size in bytes of a long. */
    public static final int LONG_BYTES = Long.SIZE / 8;

    /**
     * The logger for this class.
     *
     * @see com.melbevik.util.SplkLoggerSSFJ
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(BufferUtils.class);
    /**
     * The object factory for this class.
     */
    private static final ObjectFactory<String,BufferUtils> factory = newBufferUtilsFactory();

    /**
     * <p>This is used by {@linkplain #factory} when creating a new instance of a BufferUtils.
     *
     * @see com.melbevik.pattern.ObjectFactory
     */
    private static ObjectFactory<String,BufferUtils> newBufferUtilsFactory() {

        return new ObjectFactory<String,BufferUtils>() {

            @Override
            protected String convertKey(String name) {

                // Null and empty names share the key DEFAULT_INSTANCE_NAME, so getInstance(null),
                // getInstance("") and getInstance() all ask the factory for the same key.
                if (StringUtils.isNullOrEmpty(name)) {
                    log.call("Name is null or empty. Using default instance.");
                    name = DEFAULT_INSTANCE_NAME;
                }

                return name;
            }

            @Override
            protected BufferUtils newObject(String name)
                throws SplkIllegalArgumentException {

                log.call("New BufferUtils instance %s.", name);
                // The private constructor is reachable here because this anonymous class is nested
                // in BufferUtils.
                return new BufferUtils(name);
            }
        };
    }

    /**
     * This checks a byte buffer for valid content and throws an exception if the content is
     * not valid.
     */
    private static void throwIfNullOrLessThanDataSizeFieldLength(ByteBuffer buffer)
        throws SplkInvalidPacketException {

        // Both checks must pass before the 4-byte size field is read. Otherwise getInt on fewer
        // than 4 remaining bytes would throw BufferUnderflowException instead of this packet
        // exception.
        if (null == buffer) {
            SplkInvalidPacketException exception =
                new SplkInvalidPacketException("Buffer is null.");
            exception.logDebug();
            throw exception;
        }

        else if (buffer.remaining() < DATA_SIZE_FIELD_LENGTH) {
            SplkInvalidPacketException exception =
                new SplkInvalidPacketException(String.format(
                    "Insufficient <%d> data in buffer.", Integer.valueOf(buffer.remaining())));
            exception.logDebug();
            throw exception;
        }
    }

    /**
     * This checks an array size in a byte buffer for valid content and throws an exception if the
     * content is
     * not valid.
     */
    private static void throwIfSizeGreaterThanRemainingBuffer(int size, ByteBuffer buffer)
        throws SplkInvalidPacketException {

        // Rejects a size field that claims more bytes than the packet holds, before an array of
        // that size is allocated.
        if (size > buffer.remaining()) {
            SplkInvalidPacketException exception =
                new SplkInvalidPacketException(String.format(
                    "Byte array size %d is greater than buffer remaining %d.",
                        Integer.valueOf(size), Integer.valueOf(buffer.remaining())));
            exception.logDebug();
            throw exception;
        }

    }

    /**
     * This checks a string size in a byte buffer for valid content and throws an exception if the
     * content is
     * not valid.
     */
    private static void throwIfSizeGreaterThanMaxStringSize(int size)
        throws SplkInvalidPacketException {

        // Limits a decoded string to 0xFFFF (65535) bytes. Only getString applies this limit;
        // writing strings and reading byte arrays are not bounded by it.
        if (size > DEFAULT_MAX_STRING_SIZE) {
            SplkInvalidPacketException exception =
                new SplkInvalidPacketException(String.format(
                    "String size %d is greater than %d.",
                        Integer.valueOf(size), Integer.valueOf(DEFAULT_MAX_STRING_SIZE)));
            exception.logDebug();
            throw exception;
        }

    }

    /** The instance name set at creation time. */
    private final String name;

    /** The default charset that the string value is encoded and decoded as. */
    private String defaultCharset = DEFAULT_CHARSET_NAME;

    /**
     * <p>This constructor is private so that only
     * {@linkplain com.melbevik.pattern.ObjectFactory factory} can create instances
     * of a BufferUtils.</p>
     *
     * <p>This sets the instance {@linkplain #DEFAULT_INSTANCE_NAME name} to the default.</p>
     *
     * @see #factory
     */
    private BufferUtils() {
        this(BufferUtils.DEFAULT_INSTANCE_NAME);
    }

    /**
     * <p>This constructor is private so that only
     * {@linkplain com.melbevik.pattern.ObjectFactory factory} can create instances
     * of a BufferUtils.</p>
     *
     * @param name The instance name of this BufferUtils object.
     * @see #factory
     */
    private BufferUtils(String name) {

        // This name is handed to every IByteStreamable in getSize and toBytes.
        this.name = name; }

    /**
     * Returns the name given to this BufferUtils.
     *
     * @return the name of this BufferUtils.
     */
    public String getName() { return name; }

    /**
     * Returns the default charset of this instance of BufferUtils;
     * will never be <i>null</i>.
     *
     * @return the default charset of this instance of BufferUtils; will never be <i>null</i>.
     * @see #setCharset(String)
     * @see #DEFAULT_CHARSET_NAME
     */
    public synchronized String getCharset() { return defaultCharset; }

    /**
     * Sets the <i>charset</i> that strings will be default encoded and decoded as.
     *
     * @throws SplkIllegalArgumentException is the <i>charset</i> is <i>null</i> or empty.
     * @see #getCharset()
     * @see #DEFAULT_CHARSET_NAME
     */
    public synchronized void setCharset(String charset)
        throws SplkIllegalArgumentException {

        // The charset name is not checked for support here. An unsupported name only shows up at
        // encode or decode time, where the platform default charset is used instead.
        ExceptionUtils.isNullOrEmpty(charset, "Charset");
        this.defaultCharset = charset;
    }

    /**
     * Returns a string representation of this Utils;
     * will never be <i>null</i>.
     *
     * <p>This will return a JSON-like string of the form:</p>
     *
     * <pre>BufferUtils{name='...',defaultCharset='...'}</pre>
     *
     * @return a String representation of this Utils; will never be <i>null</i>.
     */
    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder("BufferUtils{");

        buffer
            .append("name='").append(getName())
            .append("',")
            .append("defaultCharset='").append(getCharset())
            .append("'}");

        return buffer.toString();
    }

    /**
     * Copies the <i>value</i> into a new byte buffer and then flips it for reading.
     *
     * @param value The value to place into a byte buffer. This may be <i>null</i>.
     * @return a flipped byte buffer containing the <i>value</i> or an empty byte buffer
     *         if the value is null.
     */
    public ByteBuffer createByteBufferNoSize(byte[] value) {

        if (null == value) {
            return ByteBuffer.allocate(0); }

        return createByteBufferNoSize(value, value.length);
    }

    /**
     * Copies the <i>value</i> into a new byte buffer and then flips it for reading.
     *
     * @param value The value to place into a byte buffer. This may be <i>null</i>.
     * @param length The length of the byte buffer to create. This can larger or smaller than
     *               the <i>value</i>. If it is larger, the remaining buffer will contain zeroes.
     *               If it is smaller, only <i>length</i> bytes from the <i>value</i> will be
     *               added to the buffer.
     * @return a flipped byte buffer containing the <i>value</i> or an empty byte buffer
     *         if the value is null or empty or the <i>length</i> is not positive.
     */
    public ByteBuffer createByteBufferNoSize(byte[] value, int length) {

        // A null or empty value, or a non-positive length, yields a zero-capacity buffer, never an
        // exception.
        if (null == value || value.length <= 0 || length <= 0) {
            return ByteBuffer.allocate(0); }

        ByteBuffer buffer = ByteBuffer.allocate(length);
        // Copies min(length, value.length) bytes. A larger length only enlarges the capacity.
        buffer.put(value, 0, (length > value.length ? value.length : length));

        // flip sets the limit to the bytes copied, so the readable size is min(length,
        // value.length). A 4-byte value with length 6 gives capacity 6 but limit 4, and the two
        // trailing zero bytes are past the limit.
        buffer.flip();
        return buffer;
    }

    /**
     * Returns the string value that is located at the current position of this buffer.
     *
     * <pre>
     * ByteBuffer buffer = get the buffer of bytes to get a string from.
     * String value = BufferUtils.getInstance().getString(buffer);
     * </pre>
     *
     * @param buffer The buffer of bytes where the string value is located.
     * @return the string value that is located at the current position of this buffer.
     * @throws SplkInvalidPacketException if the buffer contains invalid data.
     */
    public String getString(ByteBuffer buffer)
        throws SplkInvalidPacketException {

        try {
            log.callBegin();

            throwIfNullOrLessThanDataSizeFieldLength(buffer);
            // The size field is a signed big-endian int, the ByteBuffer default order, as written
            // by createStringByteBuffer and writeValueToByteBuffer(String).
            int size = buffer.getInt();
            log.trace("Size <%d>.", Integer.valueOf(size));

            // Zero and negative sizes both decode as the empty string and consume only the size
            // field.
            if (size <= 0) {
                return ""; }

            // If this check or the next one throws, the 4-byte size field has already been
            // consumed and the position stays past it.
            throwIfSizeGreaterThanRemainingBuffer(size, buffer);
            throwIfSizeGreaterThanMaxStringSize(size);

            byte[] stringValue = new byte[size];

            buffer.get(stringValue);
            String string;     try {
                // Decoding uses the charset current at this call. Writer and reader must agree on
                // it: "é" is 2 bytes in UTF-8 but decodes differently under a single-byte charset.
                string = new String(stringValue, getCharset()); }
            catch (UnsupportedEncodingException exception) {
                log.debug("Internal error: Unsupported charset <%s>: %s. Using Java default charset.",
                    getCharset(), exception);
                // With an unsupported charset the bytes are decoded with the platform default, so
                // the result can differ between hosts.
                return new String(stringValue); }

            return string; }
        finally {
            log.callEnd();
        }
    }

    /**
     * Creates a byte buffer whose size will be set to the <i>value</i> followed by the
     * <i>value</i> itself encoded with the instance charset and then flips it for reading.
     *
     * @param value The string value to place into a byte buffer. This may be <i>null</i>.
     * @return a flipped byte buffer containing an int that contains the <i>value</i> size
     *         followed by the <i>value</i> itself in an encoded byte array.
     * @see #getCharset()
     */
    public ByteBuffer createStringByteBuffer(String value) {

        log.trace("Value <%s>.", value);

        // Null and empty both encode as a lone 4-byte zero size, which getString reads back as "",
        // so null does not survive a round trip.
        if (null == value || 0 == value.length()) {
            return createIntByteBuffer(0); }

        byte[] encodedValue = null;
        try {
            encodedValue = value.getBytes(getCharset()); }
            catch (UnsupportedEncodingException exception) {
                log.debug("Internal error: Unsupported charset <%s>: %s. Using Java default charset.",
                    getCharset(), exception);
                encodedValue = value.getBytes(); }

        // The size field counts encoded bytes, not characters. "héllo" in UTF-8 is 6 bytes, so the
        // buffer is 4 + 6 = 10 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(DATA_SIZE_FIELD_LENGTH + encodedValue.length);
        buffer.putInt(encodedValue.length);
        log.trace("Size <%d>.", Integer.valueOf(encodedValue.length));
        buffer.put(encodedValue);

        buffer.flip();

        encodedValue = null;

        return buffer;
    }

    /**
     * Returns the byte array that is located at the current position of this buffer.
     *
     * <pre>
     * ByteBuffer buffer = get the buffer of bytes to get a byte array from.
     * byte[] bytes = instance.getByteArray(buffer);
     * </pre>
     *
     * @param buffer The buffer of bytes where the byte array is located.
     * @return the byte array that is located at the current position of this buffer.
     * @throws SplkInvalidPacketException if the buffer contains invalid data.
     */
    public byte[] getByteArray(ByteBuffer buffer) throws SplkInvalidPacketException {

        // Same layout as strings: a 4-byte size followed by that many bytes. No upper bound
        // applies beyond the remaining buffer.
        throwIfNullOrLessThanDataSizeFieldLength(buffer);
        int size = buffer.getInt();

        // A zero or negative size gives an empty array, and only the size field is consumed.
        if (size <= 0) {
            return new byte[0]; }

        throwIfSizeGreaterThanRemainingBuffer(size, buffer);

        byte[] byteValue = new byte[size];

        buffer.get(byteValue);

        return byteValue;
    }

    /**
     * Creates a byte buffer whose size will be set to the <i>value</i> followed by the
     * <i>value</i> itself as a byte array and then flips it for reading.
     *
     * @param value The byte array value to place into a byte buffer. This may be <i>null</i>.
     * @return a flipped byte buffer containing an int that contains the <i>value</i> size
     *         followed by the <i>value</i> itself in a as a byte array.
     */
    public ByteBuffer createByteArrayByteBuffer(byte[] value) {

        // Null and empty arrays both encode as a single zero size field, so getByteArray returns
        // an empty array for either.
        if (null == value || 0 == value.length) {
            return createIntByteBuffer(0); }

        ByteBuffer buffer = ByteBuffer.allocate(DATA_SIZE_FIELD_LENGTH + value.length);
        buffer.putInt(value.length);
        buffer.put(value);

        buffer.flip();

        return buffer;
    }

    /**
     * Gets a buffer that contains the <i>value</i> given.
     *
     * @param value The integer value to put into a byte buffer.
     * @return a byte buffer containing the <i>value</i> given.
     */
    public ByteBuffer createIntByteBuffer(int value) {

        // 4 bytes, big-endian, the same encoding as the size fields.
        ByteBuffer byteBuffer = ByteBuffer.allocate(INT_BYTES);
        byteBuffer.putInt(value);

        byteBuffer.flip();

        return byteBuffer;
    }

    /**
     * Gets a buffer that contains the <i>value</i> given.
     *
     * @param value The long value to put into a byte buffer.
     * @return a byte buffer containing the <i>value</i> given.
     */
    public ByteBuffer createLongByteBuffer(long value) {

        // 8 bytes, big-endian.
        ByteBuffer byteBuffer = ByteBuffer.allocate(LONG_BYTES);
        byteBuffer.putLong(value);

        byteBuffer.flip();

        return byteBuffer;
    }

    /**
     * Gets the total size of the data that will be written to a byte buffer
     * from the objects given as <i>arguments</i>; cannot be <i>null</i>.
     *
     * @param arguments The objects whose size is to be calculated.
     * @return size of the data that will be written to a byte buffer
     *         from the objects given as <i>arguments</i>; cannot be <i>null</i>.
     * @throws SplkIllegalArgumentException if the <i>arguments</i> is <i>null</i>.
     */
    public int getTotalSize(Object...arguments)
        throws SplkIllegalArgumentException {

        // Only the array itself is checked here. A null element is rejected later by
        // getSize(Object).
        ExceptionUtils.isNull(arguments, "Argument");

        int totalSize = 0;
        // This sum must equal exactly what writeValueToByteBuffer puts, because createByteBuffer
        // allocates this many bytes up front. Writing more throws BufferOverflowException, and
        // writing less leaves the limit short of the capacity after flip.
        for (int index = 0; index < arguments.length; ++index) {
            totalSize += getSize(arguments[index]); }

        return totalSize;
    }

    /**
     * Creates a byte buffer and then writes the <i>data</i> given to it and then flips
     * it for reading.
     *
     * @param arguments The objects whose data is to be put into a byte buffer. This cannot be
     *                  <i>null</i>; but, it can be empty.
     * @return a byte buffer that contains the <i>data</i> given.
     * @throws SplkIllegalArgumentException
     *         if the <i>arguments</i> is <i>null</i> or contains an object of an unknown type.
     */
    public ByteBuffer createByteBuffer(Object...arguments)
        throws SplkIllegalArgumentException {

        // Two passes run over the same arguments: sizing, then writing. Each getSize overload and
        // its writer must agree byte for byte. The charset must also stay the same between the
        // passes, since both read getCharset().
        ByteBuffer buffer;
        synchronized (this) {
            buffer = ByteBuffer.allocate(getTotalSize(arguments));
            for (int index = 0; index < arguments.length; ++index) {
                writeValueToByteBuffer(buffer, arguments[index]); }
        }

        buffer.flip();

        return buffer;
    }

    /**
     * Creates a byte buffer and then writes the <i>data</i> given to it and then flips
     * it for reading.
     *
     * @param arguments The objects whose data is to be put into a byte buffer. This can be
     *                  empty.
     * @return a byte buffer that contains the <i>data</i> given or an empty byte buffer
     *         if the <i>arguments</i> are invalid.
     */
    public ByteBuffer createByteBufferNoEx(Object...arguments) {

        try {
            // Same two passes as createByteBuffer. Any SplkIllegalArgumentException, such as an
            // unknown element type, becomes a zero-length buffer that looks the same as empty
            // input.
            ByteBuffer buffer;
            synchronized (this) {
                buffer = ByteBuffer.allocate(getTotalSize(arguments));
                for (int index = 0; index < arguments.length; ++index) {
                    writeValueToByteBuffer(buffer, arguments[index]); }
            }

            buffer.flip();

            return buffer; }

        catch (SplkIllegalArgumentException nestedException) {
            log.debug("Caught <%s> which should not happen.", nestedException);
            return ByteBuffer.allocate(0); }

}

    /**
     * <p>This throws an exception if the given <i>object</i> is <i>null</i>.</p>
     *
     * @param object The object to check.
     * @throws SplkIllegalArgumentException if the object given is null.
     */
    private void throwIfNull(Object object)
        throws SplkIllegalArgumentException {

        if (null == object) {
            SplkIllegalArgumentException exception =
                new SplkIllegalArgumentException("Object is null.");
            exception.logDebug();
            throw exception;
        }
    }

    /**
     * Gets the total byte buffer size from the limits of the <i>objects</i>.
     *
     * @param objects The objects whose size is to be considered. This may be <i>null</i>.
     * @return the byte buffer size from the size of the <i>objects</i> or
     *         zero if the <i>objects</i> is <i>null</i>.
     */
    public int getTotalBufferSize(List<ByteBuffer> objects) {

        // A null list gives 0, and null elements are skipped.
        if (null == objects) {
            return 0; }

        int totalBufferSize = 0;
        for (ByteBuffer object : objects) {

            if (object != null) {
                // Uses limit, not remaining, so each buffer counts from index 0 whatever its
                // current position. This matches the rewind in consolidateList.
                totalBufferSize += object.limit();
            }
        }

        return totalBufferSize;
    }

    /**
     * Combines the buffers in the list into a single byte buffer and then flips it for reading.
     *
     * @param objects The list of byte buffers to combine into a single byte buffer. This may be
     *                <i>null</i>.
     * @return a flipped byte buffer containing all of the <i>objects</i> in list
     *         or an empty byte buffer if the <i>objects</i> is null.
     */
    public ByteBuffer consolidateList(List<ByteBuffer> objects) {

        if (null == objects) {
            return ByteBuffer.allocate(0); }

        int totalBufferSize = getTotalBufferSize(objects);

        log.trace("Size <%d>.", Integer.valueOf(totalBufferSize));

        // A non-null list whose buffers are all null or empty also gives a zero-capacity buffer.
        if (0 == totalBufferSize) {
            return ByteBuffer.allocate(0); }

        ByteBuffer buffer = ByteBuffer.allocate(totalBufferSize);

        for (ByteBuffer object : objects) {

            if (object != null) {
                // put(ByteBuffer) copies from position to limit, so rewinding first makes each
                // buffer contribute its whole 0..limit content, as counted by getTotalBufferSize.
                object.rewind();
                buffer.put(object);
                // Leaves each source buffer at position 0 rather than at its limit. Its position
                // from before the call is not restored.
                object.rewind();
            }
        }

        buffer.flip();

        return buffer;
    }

    /**
     * <p>If the object is not <i>null</i>, this method checks that each of its elements
     * are not <i>null</i> and is an instance of an <i>AbstractByteStreamable</i> whose
     * modifiable property is false.</p>
     * @param object The iterable object to check where each of its elements cannot be
     *               <i>null</i> and cannot be <i>modifiable</i>.
     * @param name   The name of the <i>object</i> for if an exception has to be thrown.
     * @param errorCode for an exception to throw if an iterable element is null or is modifiable.
     *
     * @throws SplkIllegalArgumentException
     *         if any member of the iterable is <i>null</i> or is <i>modifiable</i>.
     */
    public void hasNullOrModifiableElement(Iterable object, String name, int errorCode)
        throws SplkIllegalArgumentException {

        // A null iterable passes, since only elements are checked.
        if (null == object) {
            return; }

        Iterator objectIterator = object.iterator();
        while (objectIterator.hasNext()) {

            Object entry = objectIterator.next();

            // Each element is checked in the order null, type, modifiable. The first failing
            // element throws, and later elements are not examined.
            if (null == entry) {
                SplkIllegalArgumentException exception =
                    new SplkIllegalArgumentException(
                        errorCode, name + " has null element.");
                exception.logDebug();
                throw exception;
            }

            // Elements must be AbstractByteStreamable, not just IByteStreamable, because
            // isModifiable is read from that class.
            if ( ! (entry instanceof AbstractByteStreamable)) {
                SplkIllegalArgumentException exception =
                    new SplkIllegalArgumentException(
                        errorCode, name + " has non AbstractByteStreamable element.");
                exception.logDebug();
                throw exception;
            }

            AbstractByteStreamable streamable = ((AbstractByteStreamable) entry);

            if (streamable.isModifiable()) {
                SplkIllegalArgumentException exception =
                    new SplkIllegalArgumentException(
                        errorCode, name + " has modifiable AbstractByteStreamable element.");
                exception.logDebug();
                throw exception;
            }
        }
    }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.String) writing} of the <i>value</i> to
     * the buffer takes.</p>
     *
     * @param value The string to get the size of: &gt;=4 bytes.
     *
     * @return the size of a <i>value</i> string in a byte buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the string is <i>null</i>.
     *
     */
    public int getSize(String value)
        throws SplkIllegalArgumentException {

        // Null is rejected here even though the writer encodes an empty string as a zero size. So
        // a null String inside createByteBuffer fails in the sizing pass.
        throwIfNull(value);

        // The size is 4 for the size field plus the encoded length: "ab" in UTF-8 takes 4 + 2 = 6
        // bytes, and "" takes 4.
        int totalSize = DATA_SIZE_FIELD_LENGTH;
        try {
            totalSize += value.getBytes(getCharset()).length;}
            catch (UnsupportedEncodingException exception) {
                log.debug("Internal error: Unsupported charset <%s>: %s. Using Java default charset.",
                    getCharset(), exception);
                // Uses the same fallback as the writer, so the measured size still matches the
                // bytes written.
                totalSize += value.getBytes().length; }
        return totalSize; }


    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.Integer) writing} of the <i>integer</i> to
     * the buffer takes.</p>
     *
     * @param integer The Integer to get the size of.
     *
     * @return the size of the byte buffer value of the integer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the integer is null.
     *
     */
    public int getSize(Integer integer)
        throws SplkIllegalArgumentException {

        throwIfNull(integer);

        return INT_BYTES; }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.Long) writing} of the <i>long</i> to
     * the buffer takes.</p>
     *
     * @param value The Long to get the size of.
     *
     * @return the size of the byte buffer value of the long.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the long is null.
     *
     */
    public int getSize(Long value)
        throws SplkIllegalArgumentException {

        throwIfNull(value);

        return LONG_BYTES; }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.Boolean) writing} of the <i>boolean</i> to
     * the buffer takes.</p>
     *
     * @param value The Boolean to get the size of.
     *
     * @return the size of the byte buffer value of the boolean.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the boolean is null.
     *
     */
    public int getSize(Boolean value)
        throws SplkIllegalArgumentException {

        throwIfNull(value);

        // One byte, as written by booleanToByte.
        return 1; }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.Iterable) writing} of the <i>iterable</i> to
     * the buffer takes.</p>
     *
     * @param value The iterable to get the size of: &gt;=4 bytes.
     *
     * @return the size of the byte buffer value of the iterable.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the iterable is null.
     *
     */
    public int getSize(Iterable value)
        throws SplkIllegalArgumentException {

        throwIfNull(value);

        // Null elements add nothing here and are also skipped by the writer, whose count is the
        // number of non-null elements.
        int totalSize = 0;
        Iterator iterator = value.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (null == next) {
                continue; }

            totalSize += getSize(next); }

        // For example, a list of "a", null, 7 in UTF-8 takes 4 (count) + 5 + 4 = 13 bytes.
        totalSize += DATA_SIZE_FIELD_LENGTH;

        return totalSize; }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.util.Map.Entry) writing} of the <i>entry</i> to
     * the buffer takes.</p>
     *
     * @param value The entry to get the size of.
     *
     * @return the size of the byte buffer value of the entry.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the entry is null or the key or value is null.
     *
     */
    public int getSize(Map.Entry value)
        throws SplkIllegalArgumentException {

        throwIfNull(value);

        Object key = value.getKey();
        Object v = value.getValue();
        // Key and value are both required. An entry is its key then its value with no prefix of
        // its own, so "a" -> 1 takes 5 + 4 = 9 bytes.
        ExceptionUtils.isNull(key, "Map entry key");
        ExceptionUtils.isNull(v, "Map entry value");

        int totalSize = 0;

        totalSize += getSize(key);

        totalSize += getSize(v);

        return totalSize; }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.util.Map) writing} of the <i>map</i> to
     * the buffer takes.</p>
     *
     * @param value The map to get the size of: &gt;=4 bytes.
     *
     * @return the size of the byte buffer value of the map.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the map is null.
     *
     */
    public int getSize(Map value)
        throws SplkIllegalArgumentException {

        throwIfNull(value);

        // A map is sized as its entry set: a 4-byte entry count, then each key and value. {"a" ->
        // 1} takes 4 + 9 = 13 bytes, and entries follow the map's entrySet iteration order.
        return getSize(value.entrySet()); }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, com.melbevik.socket.event.dto.IByteStreamable) writing} of the <i>object</i> to
     * the buffer takes.</p>
     *
     * @param object The byte streamable to get the size of.
     *
     * @return the size of the byte buffer value of the streamable.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the streamable is null or its size cannot be determined.
     *
     */
    public int getSize(IByteStreamable object)
        throws SplkIllegalArgumentException {

        throwIfNull(object);

        try {
            // The streamable reports its own size for this instance name. It must equal the length
            // of toBytes(getName()), or the preallocated buffer will not match.
            return object.getSize(getName()); }
            catch (SplkIllegalStateException nestedException) {
                // Wrapped so that callers of the sizing pass handle a single exception type.
                SplkIllegalArgumentException exception = new SplkIllegalArgumentException(nestedException);
                exception.logDebug();
                throw exception; }
        }

    /**
     * <p>Returns the size that the {@linkplain #writeValueToByteBuffer(java.nio.ByteBuffer, java.lang.Object) writing} of the <i>value</i> to
     * the buffer takes, dispatching on its type.</p>
     *
     * @param value The object to get the size of.
     *
     * @return the size of the byte buffer value of the object.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the object is null or of an unknown type.
     *
     */
    public int getSize(Object value) throws SplkIllegalArgumentException {

        // This branch order must match writeValueToByteBuffer(Object). An object of more than one
        // listed type takes the first matching branch: an Iterable that is also IByteStreamable is
        // sized as an Iterable.
        throwIfNull(value);

        if (value instanceof String) {
            return getSize((String) value); }

        else if (value instanceof Integer) {
            return getSize((Integer) value); }

        else if (value instanceof Long) {
            return getSize((Long) value); }

        else if (value instanceof Boolean) {
            return getSize((Boolean) value); }

        else if (value instanceof Iterable) {
            return getSize((Iterable) value); }

        else if (value instanceof Map.Entry) {
            return getSize((Map.Entry) value); }

        else if (value instanceof Map) {
            return getSize((Map) value); }

        else if (value instanceof IByteStreamable) {
            return getSize((IByteStreamable) value); }

        else {
            SplkIllegalArgumentException exception =
                new SplkIllegalArgumentException(
                    String.format(
                        "Object is of unknown type: %s.",
                            value.getClass().getName()));

            exception.logDebug();
            throw exception;
        }
    }

    /**
     * <p>Writes the size of the encoded <i>value</i> followed by the encoded <i>value</i> to
     * the buffer.</p>
     *
     * @param buffer The buffer to write the string to.
     * @param value The string to write to the buffer: &gt;=4 bytes.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the value cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, String value)
        throws SplkIllegalArgumentException {

        log.trace("String value <%s>.", value);

        // An empty string writes only a zero size field, matching the 4 bytes from
        // getSize(String).
        if (0 == value.length()) {
            buffer.putInt(0); }

        else {

            byte[] encodedValue = null;
            try {
                encodedValue = value.getBytes(getCharset()); }
            catch (UnsupportedEncodingException exception) {
                log.debug("Internal error: Unsupported charset <%s>: %s. Using Java default charset.",
                    getCharset(), exception);
                // Uses the same fallback as getSize(String), so the allocated space still fits.
                encodedValue = value.getBytes(); }

            buffer.putInt(encodedValue.length);
            log.trace("Size <%d>.", Integer.valueOf(encodedValue.length));
            buffer.put(encodedValue);

            encodedValue = null; }
    }

    /**
     * <p>Writes the <i>value</i> to the buffer; its size is given by
     * {@linkplain #getSize(Integer)}.</p>
     *
     * @param buffer The buffer to write the value to.
     * @param value The value to write to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the value cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Integer value)
        throws SplkIllegalArgumentException {

        log.trace("Integer value <%s>.", value);

        buffer.putInt(value.intValue()); }

    /**
     * <p>Writes the <i>value</i> to the buffer; its size is given by
     * {@linkplain #getSize(Long)}.</p>
     *
     * @param buffer The buffer to write the value to.
     * @param value The value to write to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the value cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Long value)
        throws SplkIllegalArgumentException {

        log.trace("Long value <%s>.", value);

        buffer.putLong(value.longValue()); }

    /**
     * <p>Writes the <i>value</i> to the buffer as a single byte; its size is given by
     * {@linkplain #getSize(Boolean)}.</p>
     *
     * @param buffer The buffer to write the value to.
     * @param value The value to write to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the value cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Boolean value)
        throws SplkIllegalArgumentException {

        log.trace("Boolean value <%b>.", value);

        // Null never arrives here through createByteBuffer, because getSize rejects it in the
        // sizing pass.
        buffer.put(booleanToByte(value));
    }

    /**
     * <p>Writes the count of non-null elements followed by each non-null element to the
     * buffer; its size is given by {@linkplain #getSize(Iterable)}.</p>
     *
     * @param buffer The buffer to write the value to: &gt;=4 bytes.
     * @param value The value to write to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If an element cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Iterable value)
        throws SplkIllegalArgumentException {

        // The count excludes nulls because the loop below skips them. A reader relies on this
        // count matching the number of elements that follow.
        final int size = CollectionUtils.getNotNullSize(value);

        log.trace("Iterable size <%d>.", Integer.valueOf(size));

        buffer.putInt(size);

        Iterator iterator = value.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (null == next) {
                continue;
            }

            // Elements go through the Object dispatcher, so nested lists, maps and streamables are
            // written recursively.
            writeValueToByteBuffer(buffer, next);
        }
    }

    /**
     * <p>Writes the key followed by the value of the entry to the buffer; its size is given by
     * {@linkplain #getSize(Map.Entry)}.</p>
     *
     * @param buffer The buffer to write the value to.
     * @param value The value to write to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the key or value is null.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Map.Entry value)
        throws SplkIllegalArgumentException {

        Object key = value.getKey();
        Object v = value.getValue();

        ExceptionUtils.isNull(key, "Map entry key");
        ExceptionUtils.isNull(v, "Map entry value");

        // Written without a length or count for the entry itself, so a reader must know the key
        // and value types in advance.
        writeValueToByteBuffer(buffer, key);

        writeValueToByteBuffer(buffer, v);
    }

    /**
     * <p>Writes the entries of the map to the buffer; its size is given by
     * {@linkplain #getSize(Map)}.</p>
     *
     * @param buffer The buffer to write the map to.
     * @param value The map to write to the buffer: &gt;=4 bytes.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If an entry cannot be written.
     *
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Map value)
        throws SplkIllegalArgumentException {

        writeValueToByteBuffer(buffer, value.entrySet()); }

    /**
     * Writes the bytes of the streamable to the buffer.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the streamable cannot be converted to bytes.
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, IByteStreamable object)
        throws SplkIllegalArgumentException {

        try {
            // The bytes from toBytes are put as they are. Their length must equal
            // getSize(IByteStreamable) for the same name.
            buffer.put(object.toBytes(getName())); }
        catch (SplkIllegalStateException nestedException) {
            SplkIllegalArgumentException exception = new SplkIllegalArgumentException(nestedException);
            exception.logDebug();
            throw exception; }
    }

    /**
     * Writes the object to the buffer, dispatching on its type.
     *
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          If the object is of an unknown type.
     */
    private void writeValueToByteBuffer(ByteBuffer buffer, Object object)
        throws SplkIllegalArgumentException {

        // Must keep the same branch order as getSize(Object). Null is not checked here because the
        // sizing pass rejects it first.
        if (object instanceof String) {
            writeValueToByteBuffer(buffer, (String) object); }

        else if (object instanceof Integer) {
            writeValueToByteBuffer(buffer, (Integer) object); }

        else if (object instanceof Long) {
            writeValueToByteBuffer(buffer, (Long) object); }

        else if (object instanceof Boolean) {
            writeValueToByteBuffer(buffer, (Boolean) object); }

        else if (object instanceof Iterable) {
            writeValueToByteBuffer(buffer, (Iterable) object); }

        else if (object instanceof Map.Entry) {
            writeValueToByteBuffer(buffer, (Map.Entry) object); }

        else if (object instanceof Map) {
            writeValueToByteBuffer(buffer, (Map) object); }

        else if (object instanceof IByteStreamable) {
            writeValueToByteBuffer(buffer, (IByteStreamable) object); }

        else {
            SplkIllegalArgumentException exception =
                new SplkIllegalArgumentException(
                    String.format(
                        "Object is of unknown type: %s.",
                            object.getClass().getName()));

            exception.logDebug();
            throw exception;
        }
    }
}
