package com.melbevik.socket.event.dto;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * <p/>
 * This class is used to confirm the success or failure of some previous request.
 * The user of this class can pass one of his own defined enums as the type for <param>name</param>
 * in order to help
 * him quickly differentiate between the possible components this object may be referring to.
 *
 */
public class MelbevikConfirmationEvent extends MelbevikEvent {
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikConfirmationEvent.class);

    private String requesterComponent;
    private boolean isSuccessful = false;
    private int errorCode;
    private String errorDescription = "";

    /**
     * Default Constructor.
     * Do not use this constructor to construct this object!
     * The object stays modifiable until populated through <tt>fromBytes</tt>.
     */
    public MelbevikConfirmationEvent() {
    }

    /**
     * Constructor - calls <tt>MelbevikConfirmationEvent(String, String, boolean, long, int, String)</tt>
     * with the last 3 parameters set to <tt>0</tt>,0, and <tt>""</tt>.
     *
     * @param component         the name of this event
     * @param requesterComponent the previous component that this event applies to, like an "ID" of the recipient information
     * @param isSuccessful      a <tt>boolean</tt> indicating success
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikConfirmationEvent(String component, String requesterComponent, boolean isSuccessful)
            throws SplkIllegalArgumentException {
        // Delegates with sequence 0, error code 0 and an empty description.
        this(component, requesterComponent, isSuccessful, 0, 0, "");
    }

    /**
     * Constructor - calls <tt>MelbevikConfirmationEvent(String, String, boolean, long, int, String)</tt>
     * with the last 2 parameters set to<tt>0</tt>, and <tt>""</tt>.
     *
     * @param component         the name of this event
     * @param requesterComponent the previous component that this event applies to, like an "ID" of the recipient information
     * @param isSuccessful      a <tt>boolean</tt> indicating success
     * @param sequence          indicates the position of this event
     *                          within a sequence of events, or 0 if not applicable. <i>Note</i>: this number is not necessarily unique.
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikConfirmationEvent(String component, String requesterComponent, boolean isSuccessful, long sequence)
            throws SplkIllegalArgumentException {
        this(component, requesterComponent, isSuccessful, sequence, 0, "");
    }

    /**
     * Constructor, just sets the parameters for this object
     *
     * @param component         the name of this event
     * @param requesterComponent the previous component that this event applies to, like an "ID" of the recipient information
     * @param isSuccessful      a <tt>boolean</tt> indicating success
     * @param sequence          indicates the position of this event
     *                          within a sequence of events, or 0 if not applicable. <i>Note</i>: this number is not necessarily unique.
     * @param errorCode         the error code from the previous component attempting to fulfill a requester's request
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikConfirmationEvent(String component, String requesterComponent, boolean isSuccessful, long sequence, int errorCode)
            throws SplkIllegalArgumentException {
        this(component, requesterComponent, isSuccessful, sequence, errorCode, "");
    }

    /**
     * Constructor, just sets the parameters for this object
     *
     * @param component         the name of this event
     * @param requesterComponent the previous component that this event applies to, like an "ID" of the recipient information
     * @param isSuccessful      a <tt>boolean</tt> indicating success
     * @param sequence          indicates the position of this event
     *                          within a sequence of events, or 0 if not applicable. <i>Note</i>: this number is not necessarily unique.
     * @param errorCode         an <tt>int</tt> code used to aid in lookups to associated
     *                          descriptions. This should hopefully be defined by the communicating components to avoid confusion.
     * @param errorDescription  a description of an error, if any. This may be <tt>null</tt>, which is stored as <tt>""</tt>
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikConfirmationEvent(String component, String requesterComponent, boolean isSuccessful, long sequence, int errorCode,
                                     String errorDescription)
            throws SplkIllegalArgumentException {
        // The superclass constructor validates component and sequence and already freezes the
        // instance. The fields below are assigned directly, not through guarded mutators, so the
        // freeze does not block them.
        super(component, sequence);
        try {
            log.callBegin("Request component <%s> Is successful <%b> Error code <%d> Error description <%s>.",
                    requesterComponent, isSuccessful, errorCode, errorDescription);
            // Rejects a null or empty requester component. This runs after super(), so a valid
            // component alone does not make construction succeed.
            ExceptionUtils.isNullOrEmpty(requesterComponent, "Request component");
            this.requesterComponent = requesterComponent;
            this.isSuccessful = isSuccessful;
            this.errorCode = errorCode;
            // Null is stored as "", so an instance built by this constructor never holds a null
            // description.
            this.errorDescription = (null == errorDescription) ? "" : errorDescription;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Helper method - returns the enum value associated with the requester
     * component name stored in this object, for the enum class passed into
     * this method.
     * For example, if source code contains an <i>enum</i> named <tt>Component</tt>,
     * this method can be called like this:
     * <tt>
     * Component c = event.getRequestComponent(Component.class);
     * </tt>
     * This will return <tt>null</tt> if no requester component name is stored.
     *
     * @param <E>       the type of enum to return
     * @param enumType a <tt>Class</tt> indicating the enum
     *                  class to use for finding the correct <tt>enum</tt> to return
     * @return the <tt>enum</tt> value from the class given
     *         , depending on the current state of this object
     * @throws SplkIllegalArgumentException if <tt>enumType</tt> is <tt>null</tt> or has no
     *                                           constant with the stored name
     */
    public <E extends Enum<E>> E getRequestComponent(Class<E> enumType)
            throws SplkIllegalArgumentException {
        // if the enum value is null, return null
        if (null == this.requesterComponent) {
            // This is checked before enumType, so a null enumType goes unreported when no
            // requester component is stored, as on a default-constructed instance.
            return null;
        }
        // otherwise, let's try to get this value
        ExceptionUtils.isNull(enumType, "Enum type");
        try {
            // Enum.valueOf needs an exact, case-sensitive match of the constant name. Any mismatch
            // is rethrown as SplkIllegalArgumentException.
            return Enum.valueOf(enumType, requesterComponent);
        }
        catch (IllegalArgumentException nestedException) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(
                    String.format("Enum type %s is not an enum.", enumType), nestedException);
            e.logDebug();
            throw e;
        }
    }

    /**
     * Returns the internally-stored name of the requester component as a string.
     * Use this method if the enum class type is not accessible to the client -
     * otherwise, use the method <tt>getRequestComponent(Class)</tt>.
     *
     * @return the string value of the name of the request component,
     *         may be <tt>null</tt>
     */
    public String getRequestComponentName() {
        return requesterComponent;
    }

    /**
     * Returns whether the request for the given requesterComponent was successful or not.
     *
     * @return <tt>true</tt> if the request was successful, <tt>false</tt> otherwise
     */
    public boolean isSuccessful() {
        return isSuccessful;
    }

    /**
     * Returns the nature of the error from a previous request
     * for the requesterComponent that sent the request this object is confirming.
     * This value is the raw error code from the source component that was
     * originally set.
     *
     * @return the error code from the request, which
     *         was whatever error code the previous component set
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns a string description of a nature of
     * an error.
     *
     * @return the internal description of an error as
     *         set by some previous component. This is <tt>""</tt> if no description was given.
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("MelbevikConfirmationEvent{");
        buffer.append(super.toString());
        buffer.append(",requesterComponent='").append(requesterComponent);
        buffer.append("',isSuccessful=").append(isSuccessful);
        buffer.append(",errorCode=").append(errorCode);
        buffer.append(",errorDescription='").append(errorDescription).append("'}");
        return buffer.toString();
    }

    @Override
    public List<ByteBuffer> toBytesList(String instanceName)
            throws SplkIllegalStateException {
        try {
            log.callBegin("Begin. Name <%s>.", instanceName);
            // The superclass checks initialization and returns a new list holding component and
            // sequence. Appending here gives the order component, sequence, requesterComponent,
            // isSuccessful, errorCode, errorDescription.
            List<ByteBuffer> list = super.toBytesList(instanceName);
            list.add(BufferUtils.getInstance(instanceName)
                    .createByteBufferNoEx(requesterComponent, isSuccessful, errorCode, errorDescription));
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
            // Reads component and sequence, then freezes the instance. A short buffer in that part
            // comes out as the SplkIllegalArgumentException thrown by the superclass, not through
            // the catch below.
            super.fromBytes(buffer, instanceName);
            // The read order must match the write order in toBytesList: string, one boolean byte,
            // four-byte int, string.
            requesterComponent = BufferUtils.getInstance(instanceName).getString(buffer);
            isSuccessful = BufferUtils.byteToBoolean(buffer.get());
            // Read in the buffer's own byte order.
            errorCode = buffer.getInt();
            errorDescription = BufferUtils.getInstance(instanceName).getString(buffer);
            log.trace("Request component <%s> Is successful <%b> Error code <%d> Error description <%s>.",
                    requesterComponent, isSuccessful, errorCode, errorDescription);
        } catch (BufferUnderflowException nestedException) {
            // By this point super.fromBytes has already frozen the instance and may have set some
            // fields. It cannot be refilled by another fromBytes call, so a new instance is
            // needed.
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(
                    String.format("Internal error: Could not populate %s object from data.", this.getClass().getName()),
                    nestedException);
            log.SSFJ2006(getClass().getName());
            throw e;
        } finally {
            log.callEnd();
        }
    }

    @Override
    public int getSize(String instanceName)
            throws SplkIllegalStateException {
        try {
            // Sums the base part (component, sequence) and these four fields, computed without
            // serializing.
            return super.getSize(instanceName) + BufferUtils.getInstance(instanceName)
                    .getTotalSize(requesterComponent, isSuccessful, errorCode, errorDescription);
        } catch (SplkIllegalArgumentException e) {
            // this should never happen
            log.debug("Caught <%s> which should not happen.", e);
            // Reports 0 instead of propagating the argument error. The base part can likewise
            // contribute 0 to the sum for the same reason.
            return 0;
        }
    }
}
