package com.melbevik.socket.event.dto;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to identify data being transmitted within socket communications.
 * The user of this class can pass one of his own defined enums as the type for <param>name</param>
 * in order to help
 * him quickly differentiate between the possible components this object may be referring to.
 *
 */
public class MelbevikEvent extends AbstractByteStreamable {
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikEvent.class);

    private long sequence;
    private String component;

    /**
     * Default Constructor.
     * Do not use this constructor to construct this object!
     * The object stays modifiable until populated through <tt>fromBytes</tt>.
     */
    public MelbevikEvent() {
    }

    /**
     * Constructor - calls <tt>MelbevikEvent(String, long)</tt>
     * with the second parameter set to <tt>0</tt>
     *
     * @param component the name of this event
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikEvent(String component)
            throws SplkIllegalArgumentException {
        // Sequence 0 means no sequence applies.
        this(component, 0);
    }

    /**
     * Main constructor for this class:
     * Sets the name of the calling event,
     * and optionally indicates the sequence.
     * The values of the parameters are
     * purely informational, and may be used to quickly identify an event given an enum & sequence
     * for example.
     *
     * @param component the name of this event
     * @param sequence  indicates the position of this event
     *                  within a sequence of events, or 0 if not applicable. <i>Note</i>: this number is not necessarily unique.
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikEvent(String component, long sequence)
            throws SplkIllegalArgumentException {
        try {
            log.callBegin("Component <%s> sequence <%d>.", component, sequence);
            // Order matters: fields are set while the instance is still modifiable, and it is
            // frozen only as the last step.
            ExceptionUtils.isNullOrEmpty(component, "Component");
            this.component = component;
            // Rejects a negative sequence; 0 is allowed.
            setSequence(sequence);
            setIsNotModifiable();
        } finally {
            log.callEnd();
        }
    }

    /**
     * Helper method - returns the enum value associated with the component
     * name stored in this object, for the enum class passed into
     * this method.
     * For example, if source code contains an <i>enum</i> named <tt>Component</tt>,
     * this method can be called like this:
     * <tt>
     * Component c = event.getComponent(Component.class);
     * </tt>
     * This will return <tt>null</tt> if no component name is stored.
     *
     * @param <E>       the type of enum to return
     * @param enumType a <tt>Class</tt> indicating the enum
     *                  class to use for finding the correct <tt>enum</tt> to return
     * @return the <tt>enum</tt> value from the class given
     *         , depending on the current state of this object
     * @throws SplkIllegalArgumentException if <tt>enumType</tt> is <tt>null</tt> or has no
     *                                           constant with the stored name
     */
    public <E extends Enum<E>> E getComponent(Class<E> enumType)
            throws SplkIllegalArgumentException {
    	// if the enum value is null, return null
        if (null == this.component) {
            return null;
        }
        // otherwise, let's try to get this value
        ExceptionUtils.isNull(enumType, "Enum type");
        try {
            // Needs an exact, case-sensitive match of the constant name. A mismatch is rethrown as
            // SplkIllegalArgumentException.
            return Enum.valueOf(enumType, component);
        }
        catch (IllegalArgumentException nestedException) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(
                    String.format("Enum type %s is not an enum.", enumType), nestedException);
            e.logDebug();
            throw e;
        }
    }

    /**
     * Returns the internally-stored name of the event as a string.
     * Use this method if the enum class type is not accessible to the client -
     * otherwise, use the method <tt>getComponent(Class)</tt>.
     *
     * @return the string value of the name of the component,
     *         may be <tt>null</tt>
     */
    public String getComponentName() {
        return this.component;
    }

    /**
     * Returns the sequence associated with this object.
     * For scenarios not necessitating usage of this, the intended implementation
     * is to set the value to 0.
     *
     * @return the sequence number associated with this event, which may be 0
     */
    public long getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("MelbevikEvent{");
        buffer.append(super.toString());
        buffer.append(",component='").append(component);
        buffer.append("',sequence=").append(sequence);
        buffer.append('}');

        return buffer.toString();
    }

    @Override
    public List<ByteBuffer> toBytesList(String instanceName)
            throws SplkIllegalStateException {
        try {
            log.callBegin("Begin. Name <%s>.", instanceName);

            // An unpopulated, still modifiable instance cannot be serialized.
            throwIfIsNotInitialized();
            // Starts its own list rather than calling super, which would add nothing. Subclasses
            // append their buffers after this one.
            List<ByteBuffer> list = new ArrayList<ByteBuffer>();
            // Writes component, then sequence. fromBytes must read them in the same order.
            list.add(BufferUtils.getInstance(instanceName).createByteBufferNoEx(component, sequence));
            return list;
        } finally {
            log.callEnd();
        }
    }

    @Override
    public void fromBytes(ByteBuffer buffer, String instanceName)
            throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
        try {
            log.callBegin("Begin. Name <%s>.", instanceName);

            // An instance already built by a filled constructor or by an earlier fromBytes cannot
            // be refilled.
            throwIfIsNotModifiable();       //ensure the object is in a correct state
            try {
                component = BufferUtils.getInstance(instanceName).getString(buffer);
                // Eight-byte long in the buffer's byte order. Unlike the constructor, this path
                // does not go through setSequence, so the value is stored without the non-negative
                // check.
                sequence = buffer.getLong();
                log.trace("Component <%s> Sequence <%d>.", component, sequence);
            } catch (BufferUnderflowException nestedException) {
                //not a lot of data in buffer
                SplkIllegalArgumentException e = new SplkIllegalArgumentException(
                        String.format("Internal error: Could not populate %s object from data.", this.getClass().getName()), nestedException);
                log.SSFJ2006(getClass().getName());
                throw e;
            }
            // Reached only after both reads succeed. On underflow the instance stays modifiable,
            // possibly with component already set, and can be filled again.
            setIsNotModifiable();           //declare us as immutable
        } finally {
            log.callEnd();
        }
    }

    @Override
    public int getSize(String instanceName)
            throws SplkIllegalStateException {
        throwIfIsNotInitialized();
        try {
            // Computed from the field values instead of serializing the object, as the inherited
            // getSize would.
            return BufferUtils.getInstance(instanceName).getTotalSize(component, sequence);
        } catch (SplkIllegalArgumentException e) {
            // this should never happen
            log.debug("Caught <%s> which should not happen.", e);
            return 0;
        }
    }

    /**
     * Helper method - sets the internal sequence.
     *
     * @param sequence the sequence associated with this event, which may be <tt> 0 </tt> if not applicable
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          if <tt> sequence < 0 </tt>
     */
    protected void setSequence(long sequence)
            throws SplkIllegalArgumentException {
        // Throws for sequence < 0. It does not check modifiability, which lets the constructor
        // call it before freezing.
        ExceptionUtils.belowMin(sequence, 0, "Sequence");
        this.sequence = sequence;
    }
}
