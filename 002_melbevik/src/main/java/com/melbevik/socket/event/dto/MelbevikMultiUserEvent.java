/*
 * Extends the base event's wire form with one trailing string token. toBytesList appends the
 * encoded token after the base buffers, and getSize adds the token's encoded length to the base
 * size. fromBytes lets the base consume its fields, then reads the token from the same buffer
 * position. All three must agree on order and encoding, so a change to one needs the others
 * changed too. A null token given to a constructor becomes an empty string.
 */
package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Event that adds a token after the fields of MelbevikEvent. The token is written last and read
 * last.
 */
public class MelbevikMultiUserEvent extends MelbevikEvent {

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikMultiUserEvent.class);

    /**
     * Starts empty so that an instance made with the no-argument constructor has a non-null token
     * before fromBytes fills it.
     */
    private String token = "";

    public MelbevikMultiUserEvent() {
        super(); // NOSONAR
    }

    public MelbevikMultiUserEvent(String eventType) throws SplkIllegalArgumentException {
        this(eventType, 0);
    }

    public MelbevikMultiUserEvent(String eventType, long sequence) throws SplkIllegalArgumentException {
        this(eventType, sequence, "");
    }

    public MelbevikMultiUserEvent(String eventType, String token) throws SplkIllegalArgumentException {
        this(eventType, 0, token);
    }

    public MelbevikMultiUserEvent(String eventType, long sequence, String token) throws SplkIllegalArgumentException {
        super(eventType, sequence);

        try {
            log.callBegin("Begin. Token <%s>.", token);
            // Turning null into "" means toString, getSize and toBytesList never receive a null
            // token.
            this.token = (null == token) ? "" : token;
        } finally {
            log.callEnd();
        }
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder("MelbevikMultiUserEvent{");
        buffer.append(super.toString());

        buffer.append(",token='").append(token).append("'");

        buffer.append('}');
        return buffer.toString();
    }

    @Override
    public List<ByteBuffer> toBytesList(String charSet) throws SplkIllegalStateException {

        List<ByteBuffer> list = super.toBytesList(charSet);
        // Adds to the list the base returned, so the token buffer is its final element.
        list.add(BufferUtils.getInstance(charSet).createByteBufferNoEx(token));

        return list;
    }

    @Override
    public int getSize(String charSet) throws SplkIllegalStateException {
        try {
            // The base part plus the token that toBytesList appends.
            return super.getSize(charSet) + BufferUtils.getInstance(charSet).getTotalSize(token);
        } catch (SplkIllegalArgumentException e) {
            // this should never happen
            log.debug("Caught <%s> which should not happen.", e);
            // Falls back to 0 so that getSize declares only SplkIllegalStateException.
            return 0;
        }
    }

    @Override
    public void fromBytes(ByteBuffer buffer, String charSet) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {

        try {
            log.callBegin();
            // The base must consume its fields first, which leaves the buffer positioned at the
            // token.
            super.fromBytes(buffer, charSet);
            this.token = BufferUtils.getInstance(charSet).getString(buffer);

            log.trace("Token <%s>.", this.token);

        }// try.
        catch (IllegalArgumentException ex) {
            // A malformed value and a buffer that ends early, such as a packet without the token,
            // are handled the same way: wrapped with the original as cause, logged by class name,
            // and rethrown.
            final SplkIllegalArgumentException splkEx = new SplkIllegalArgumentException(String.format(
                "Internal error: Could not populate %s object from data.", this.getClass().getName()), ex);

            log.SSFJ2006(this.getClass().getName());

            throw splkEx;
        }// catch (IllegalArgumentException ex).
        catch (BufferUnderflowException ex) {
            final SplkIllegalArgumentException splkEx = new SplkIllegalArgumentException(String.format(
                "Internal error: Could not populate %s object from data.", this.getClass().getName()), ex);

            log.SSFJ2006(this.getClass().getName());

            throw splkEx;
        }// catch (BufferUnderflowException ex).
        finally {
            // Runs on success and on every thrown path, pairing the callBegin above.
            log.callEnd();
        }
    }
}
