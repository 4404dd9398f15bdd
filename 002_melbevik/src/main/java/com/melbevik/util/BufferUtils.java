package com.melbevik.util;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * This class contains helper methods that take care of the manipulation of the contents of byte buffers
 * so that callers do not have to deal with it.
 */
public final class BufferUtils
{
    /**
     * This is the max data that can be put into a string for the sake of not having a really long string
     * that the receiver may or may not attempt to allocate and nothing else happens.
     */
    public static final int MAX_STRING_SIZE = 65535;

    /**
     * How many bytes on the beginning of the buffer for the buffer size field.
     */
    public static final int DATA_SIZE_FIELD_LENGTH = Integer.SIZE / Byte.SIZE;

    /**
     * Charset that the strings are put into.
     */
    public static final String STRING_CHARSET_NAME = "UTF-8";

    /**
     * Private Ctor .... full of fail and stay away.
     */
    private BufferUtils(){}

    /**
     * Read a string from the buffer.
     * @param buffer Buffer containing the string.
     * @return String at the current read position of the buffer.
     * @throws SplkInvalidPacketException If there isn't enough data in the buffer to retrieve the string.
     */
    public static String getString(final ByteBuffer buffer) throws SplkInvalidPacketException
    {
        String splkString = null;
        if (null == buffer || buffer.remaining() < DATA_SIZE_FIELD_LENGTH)
        {
            throw new SplkInvalidPacketException("Insufficient data in buffer.");
        }

        // The four-byte length prefix is read in the buffer's byte order, which is big-endian
        // unless the caller changed it.
        final int valueSize = buffer.getInt();
        // A zero or negative length consumes only the prefix and yields an empty string.
        if (valueSize <= 0)
        {
            //Just return an empty string.
            splkString = "";
        }
        else if (valueSize > buffer.remaining())
        {
            throw new SplkInvalidPacketException("String size " + valueSize + " is greater than buffer remaining " + buffer.remaining() + ".");
        }
        else if (valueSize > MAX_STRING_SIZE)
        {
            // The size check runs after the remaining check, so a length above the limit only gets
            // here when the buffer really holds that many bytes. The limit counts bytes, not
            // characters.
            throw new SplkInvalidPacketException("String size " + valueSize + " is greater than " + MAX_STRING_SIZE + ".");
        }
        else
        {
            byte[] bytes = new byte[valueSize];
            buffer.get(bytes);

            try
            {
                splkString = new String(bytes, STRING_CHARSET_NAME);
            }
            catch (UnsupportedEncodingException ignored)
            {
                // UTF-8 is always supported by the JVM, so this fallback to the default charset is
                // not expected to run.
                splkString = new String(bytes);
            }
        }

        return splkString;
    }

    /**
     * Read a byte array from the buffer.
     * @param buffer Buffer containing the byte array.
     * @return Byte array at the current read position of the buffer.
     * @throws SplkInvalidPacketException If there isn't enough data in the buffer to retrieve the byte array.
     */
    public static byte[] getByteArray(final ByteBuffer buffer) throws SplkInvalidPacketException
    {
        byte[] byteArray = null;
        if (null == buffer || buffer.remaining() < DATA_SIZE_FIELD_LENGTH)
        {
            throw new SplkInvalidPacketException("Insufficient data in buffer.");
        }

        // Unlike getString there is no upper bound, so only the bytes remaining in the buffer
        // limit the allocation.
        final int valueSize = buffer.getInt();
        if (valueSize <= 0)
        {
            //Just return an empty array.
            byteArray = new byte[0];
        }
        else if (valueSize > buffer.remaining())
        {
            throw new SplkInvalidPacketException("Byte array size " + valueSize + " is greater than buffer remaining " + buffer.remaining() + ".");
        }
        else
        {
            byteArray = new byte[valueSize];
            buffer.get(byteArray);
        }

        return byteArray;
    }

    /**
     * Creates a byte buffer with a copy of the byte array.
     * @param value Value to put into the buffer. Null is a valid value.
     * @return Empty buffer if the inputs are null other a byte buffer with a copied content that matches
     * the parameter.
     */
    public static ByteBuffer createByteBuffer(final byte[] value)
    {
        if (null == value)
        {
            return ByteBuffer.allocate(0);
        }
        else
        {
            return createByteBuffer(value, value.length);
        }
    }

    /**
     * Creates a byte buffer with a copy of the byte array passed in.
     * @param value Value to put into the buffer. Null is a valid value.
     * @param length The buffer size you need to copy.
     * @return Empty buffer if the inputs are null or length less than 1. Otherwise a byte buffer with a copied
     * content that matches the parameter.
     */
    public static ByteBuffer createByteBuffer(final byte[] value, final int length)
    {
        if (null == value || length <= 0)
        {
            return ByteBuffer.allocate(0);
        }
        else
        {
            final ByteBuffer buffer = ByteBuffer.allocate(length);
            // A length shorter than value copies only a prefix. A length longer than value makes
            // put throw IndexOutOfBoundsException.
            buffer.put(value, 0, length);
            // After the flip, position is 0 and limit is length, so the buffer is ready to read.
            buffer.flip();

            return buffer;
        }
    }

    /**
     * Create a buffer from a string.
     * @param value String to put into the buffer.
     * @return Returns buffer that contains the byte array. The first four bytes will be the size field
     * and then the byte array copied out of the string.
     */
    public static ByteBuffer createStringByteBuffer(final String value)
    {
        // Null and "" both encode as a lone zero length prefix, which getString reads back as "".
        if (null == value || value.length() == 0 )
        {
            return createIntByteBuffer(0);
        }

        byte[] valueBytes = null;

        try
        {
            valueBytes = value.getBytes(STRING_CHARSET_NAME);
        }
        catch (UnsupportedEncodingException ignored)
        {
            valueBytes = value.getBytes();
        }

        // Sized from the encoded byte length rather than value.length(), since one character can
        // take several UTF-8 bytes. "ab" becomes 00 00 00 02 61 62, six bytes in all.
        final ByteBuffer buffer = ByteBuffer.allocate(DATA_SIZE_FIELD_LENGTH + valueBytes.length);
        buffer.putInt(valueBytes.length);
        buffer.put(valueBytes);
        buffer.flip();
        valueBytes = null;

        return buffer;
    }

    /**
     * Creates a byte buffer and copies the byte arrays contents into it.
     * @param value Byte array to copy the contents from.
     * @return Buffer contain four bytes for the size and then the contents of the byte array.
     */
    public static ByteBuffer createByteArrayBuffer(final byte[] value)
    {
        if (null == value || value.length == 0 )
        {
            return createIntByteBuffer(0);
        }

        final ByteBuffer buffer = ByteBuffer.allocate(DATA_SIZE_FIELD_LENGTH + value.length);
        buffer.putInt(value.length);
        buffer.put(value);
        buffer.flip();

        return buffer;
    }

    /**
     * Create a buffer from an int.
     * @param value Int to put into the buffer.
     * @return Buffer with the value in it.
     */
    public static ByteBuffer createIntByteBuffer(final int value)
    {
        final ByteBuffer buffer = ByteBuffer.allocate(DATA_SIZE_FIELD_LENGTH);
        buffer.putInt(value);
        buffer.flip();

        return buffer;
    }

    /**
     * Create a buffer from a long.
     * @param value long to put into the buffer.
     * @return Buffer with the value in it.
     */
    public static ByteBuffer createLongByteBuffer(final long value)
    {
        // A long takes 8 bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(value);
        buffer.flip();

        return buffer;
    }

    /**
     * Returns a byte buffer that contains all data put into the buffer. The destination buffer is
     * flipped and ready for reading.
     * @param objects List of objects to create a buffer from. Each element of the array will be
     *                      put into the ByteBuffer.
     * @return If input is valid then it will be combined into a single buffer. Never null.
     */
    public static ByteBuffer createByteBuffer(final Object... objects) throws SplkIllegalArgumentException
    {
        // Sizes are summed first so the buffer is allocated exactly once. Each type's byte count
        // here must match what writeObjectToByteBuffer writes, or a put overflows the buffer. A
        // null element throws before anything is written, and a null array gives an empty buffer.
        // For example, ("ab", 7, true) needs 4+2 + 4 + 1 = 11 bytes.
        int size = 0;
        if (null != objects)
        {
            for (int nIndex = 0; nIndex < objects.length; nIndex++)
            {
                size += getSize(objects[nIndex]);
            }
        }

        final ByteBuffer buffer = ByteBuffer.allocate(size);

        if (null != objects)
        {
            for (int nIndex = 0; nIndex < objects.length; nIndex++)
            {
                writeObjectToByteBuffer(buffer, objects[nIndex]);
            }
        }

        //Buffer is constructed in its final state
        buffer.flip();
        return buffer;
    }

    /**
     * Converts a Boolean to a byte value.
     *
     * @param value Value to convert to byte. Null is treated as false.
     * @return 0 if the value was false or null or 1 if it was true.
     */
    public static byte booleanToByte(final Boolean value)
    {
        // Null is written as 0, the same as false.
        return Boolean.TRUE.equals(value) ? (byte)1 : (byte)0;
    }

    /**
     * Converts a byte value to a boolean value.
     * @param value Value to convert to a boolean.
     * @return Returns true if 1. False otherwise.
     */
    public static Boolean byteToBoolean(final byte value)
    {
        // Any byte other than 1, such as 2 or -1, reads as false.
        return 1 == value ? true : false;
    }

    /**
     * Used to get the size of the given object or throw
     * an exception if the object is an invalid type or null.
     *
     * @param object Calculates the size in bytes to store the object.
     * @return Return the number of bytes needed to store the object.
     * @throws SplkIllegalArgumentException SplkIllegalArgumentException Thrown if this method could not calculate
     * the size of the object passed in. Typically this means that it is of an unexpected type.
     */
    public static int getSize(Object object) throws SplkIllegalArgumentException
    {
        int size = 0;
        if (null != object)
        {
            if (object instanceof String)
            {
                //Add four bytes for the int to hold the data size.
                size += DATA_SIZE_FIELD_LENGTH + ((String) object).getBytes(StandardCharsets.UTF_8).length;
            }
            else if (object instanceof Integer)
            {
                size += Integer.SIZE / Byte.SIZE;
            }
            else if (object instanceof Long)
            {
                size += Long.SIZE / Byte.SIZE;
            }
            else if (object instanceof Boolean)
            {
                // size is still 0 here, so (0 + 8) / 8 = 1 byte, matching the single byte
                // booleanToByte writes.
                size += (size + Byte.SIZE) / Byte.SIZE;
            }
            else
            {
                throw new SplkIllegalArgumentException("Object is of unknown type: " + object.getClass().getName());
            }
        }
        else
        {
            throw new SplkIllegalArgumentException("Object is null.");
        }
        return size;
    }

    /**
     * Gets the bytes that would be needed to consolidate these buffers into a list.
     * @param list Buffers to measure. Null entries are skipped.
     * @return Sum of the limits of the buffers, 0 if the list is null.
     */
    public static int getTotalBufferSize(List<ByteBuffer> list)
    {
        int totalSize = 0;

        if (null == list)
        {
            return totalSize;
        }

        for(ByteBuffer buffer : list)
        {
            if (null != buffer)
            {
                // Limit counts from index 0, so this equals the readable bytes only for buffers
                // whose position is 0, such as freshly flipped ones.
                totalSize += buffer.limit();
            }
        }

        return totalSize;
    }

    /**
     *
     * Puts many byte buffers into a single buffer. Null input is a valid and no exception will be thrown as a result.
     * After the buffers are consolidated they are rewound to allow the caller to use them again if desired.
     *
     * @param list Buffers to consolidate.
     * @return Buffer containing the remaining list buffers, flipped and ready for reading. Null if the list is
     * null or contains no data.
     */
    public static ByteBuffer consolidateList(List<ByteBuffer> list)
    {
        ByteBuffer returnBuffer = null;
        if (null == list)
        {
            return returnBuffer;
        }

        final int consolidatedSize = getTotalBufferSize(list);
        // An empty list, or one with only null or empty buffers, returns null rather than an empty
        // buffer.
        if (0 == consolidatedSize)
        {
            return returnBuffer;
        }

        returnBuffer = ByteBuffer.allocate(consolidatedSize);

        for(ByteBuffer buffer : list)
        {
            // put drains each source buffer to its limit. The rewind then sets its position back
            // to 0 so it can be read again.
            if (null != buffer)
            {
                //OK to put since buffer has been flipped already.
                returnBuffer.put(buffer);

                //re-wind buffer in case we need it later.
                buffer.rewind();
            }
        }

        //flip the buffer getting ready for reading.
        returnBuffer.flip();

        return returnBuffer;
    }

    /**
     * Takes the object passed in and puts it into the byte buffer specified.
     *
     * @param buffer Buffer to put the object.
     * @param object Object to put into the buffer.
     * @throws SplkIllegalArgumentException Thrown if an unexpected object is passed in typically.
     */
    private static void writeObjectToByteBuffer(ByteBuffer buffer, Object object) throws SplkIllegalArgumentException
    {
        if (object instanceof String)
        {
            final String value = (String)object;

            // An empty string writes only the zero prefix, which matches getSize's 4 + 0.
            if (value.length() == 0)
            {
                buffer.putInt(0);
            }
            else
            {
                byte[] valueBytes = null;
                try
                {
                    valueBytes = value.getBytes(STRING_CHARSET_NAME);
                }
                catch (UnsupportedEncodingException ignored)
                {
                    valueBytes = value.getBytes();
                }
                buffer.putInt(valueBytes.length);
                buffer.put(valueBytes);
                valueBytes = null;
            }
        }
        else if (object instanceof Integer)
        {
            buffer.putInt((Integer)object);
        }
        else if (object instanceof Long)
        {
            buffer.putLong((Long)object);
        }
        else if (object instanceof Boolean)
        {
            buffer.put(booleanToByte((Boolean)object));
        }
        else
        {
            // Only reachable if the type checks here and in getSize drift apart, since getSize
            // rejects other types before any write.
            throw new SplkIllegalArgumentException("Object is of unknown type: " + object.getClass().getName());
        }
    }
}
