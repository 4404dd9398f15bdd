package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for objects that can be converted to and from byte buffers.
 * An instance starts out modifiable and becomes immutable once it has been
 * initialized.
 */
public abstract class AbstractByteStreamable implements IByteStreamable {
    // Flag to indicate whether or not this object is modifiable. It is set
    // true by default.
    // All mutators should throw a <tt>SplkIllegalStateException</tt> exception
    // if this flag is false.
    // The value will be set to <tt>false</tt> when an instance is either
    // populated through a call to <tt>fromBytes</tt> or created explicitly
    // through a "filled constructor"
    // ex: <tt>public XXX(int xx)</tt>.
    // fromBytes cannot be called if this flag is false.
    // In this way, we ensure the object is immutable once initialized.
    private boolean isModifiable = true;

    /**
     * Constructor - simply sets this object as modifiable.
     */
    public AbstractByteStreamable() {
    }

    /**
     * Helper method to indicate whether the object is modifiable or not
     *
     * @return true if this flag is set to indicate
     *     that this object is modifiable or not.
     */
    public boolean isModifiable() {
        // The same flag doubles as the initialization state. True means not yet populated, so a
        // modifiable instance can be neither serialized nor sized.
        return isModifiable;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("AbstractByteStreamable{");
        buffer.append("isModifiable=").append(isModifiable());
        buffer.append('}');

        return buffer.toString();
    }

    @Override
    public ByteBuffer toBytes()
            throws SplkIllegalStateException {
        // The overloads without a name all use the instance name "default" to pick the BufferUtils
        // instance.
        return toBytes("default");
    }

    @Override
    public ByteBuffer toBytes(String name)
            throws SplkIllegalStateException {
        // The base list is empty, so the consolidated buffer holds only what subclasses add in
        // toBytesList(name).
        return BufferUtils.getInstance(name).consolidateList(toBytesList(name));
    }

    /**
     * Convert this object into a list of buffers.
     * A list of buffers is used because certain methods we need to invoke in order to
     * perform data conversions will require a buffer which "fits", so this
     * helps towards that end.
     * The recursive nature of the <tt>IByteStreamable</tt> interface makes this
     * necessary.
     * <p/>
     * For more convenient and similar method which <b>does not</b> return a list of buffers,
     * but rather a single buffer, see <tt>toBytes()</tt>.
     *
     * @return a list of ByteBuffers containing data from this object.
     * @throws com.melbevik.exception.SplkIllegalStateException
     *          if this object is not yet initialized
     */
    public List<ByteBuffer> toBytesList()
            throws SplkIllegalStateException {
        return toBytesList("default");
    }

    public List<ByteBuffer> toBytesList(String name)
            throws SplkIllegalStateException {
        // Returns a fresh, mutable list with no base bytes. Subclasses that call super append
        // their own buffers to it, so it must stay mutable.
        return new ArrayList<ByteBuffer>();
    }

    /**
     * Sets the values of this object at the current buffer position from
     * the given buffer.
     * After a call to <tt>fromBytes</tt>, the position indicates the next
     * position which is readable.
     *
     * @param buffer the buffer
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          if <tt>buffer</tt> could not be read
     * @throws com.melbevik.exception.SplkIllegalStateException
     *          if this object was not in a modifiable
     *          state
     */
    @Override
    public void fromBytes(ByteBuffer buffer)
            throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
        fromBytes(buffer, "default");
    }

    @Override
    public int getSize()
            throws SplkIllegalStateException {
        return getSize("default");
    }

    @Override
    public int getSize(String instanceName)
            throws SplkIllegalStateException {
        // Rejects unpopulated instances before a full serialization is attempted.
        throwIfIsNotInitialized();
        // Measures by serializing the whole object and taking the limit. Subclasses that can
        // compute the size from field values override this.
        return toBytes(instanceName).limit();
    }

    /**
     * Helper method - sets the flag to indicate
     * the object is not modifiable
     */
    protected void setIsNotModifiable() {
        // This is one-way: nothing here sets the flag back to true, so a frozen instance stays
        // frozen.
        isModifiable = false;
    }

    /**
     * Helper method - throws a <tt>SplkIllegalStateException</tt>
     * if the flag <tt>isModifiable</tt> is false.
     *
     * @throws com.melbevik.exception.SplkIllegalStateException
     *
     * @see #isModifiable()
     */
    protected void throwIfIsNotModifiable()
            throws SplkIllegalStateException {
        if (!isModifiable) {
            SplkIllegalStateException e = new SplkIllegalStateException(
                    String.format("Internal error: %s object cannot be modified.", this.getClass().getName()));
            throw e;
        }
    }

    /**
     * Throw exception if object getting serialized is not initialized.
     *
     * @throws SplkIllegalStateException
     */
    protected void throwIfIsNotInitialized()
            throws SplkIllegalStateException {
        // This is the inverse test of throwIfIsNotModifiable, so exactly one of the two guards
        // passes for any instance.
        if (isModifiable) {
            SplkIllegalStateException e = new SplkIllegalStateException(
                    String.format("Internal error: %s object has not been initialized.", this.getClass().getName()));
            throw e;
        }
    }
}
