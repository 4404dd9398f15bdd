package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A wrapper class for the state of email messages.
 */
public class EmailMessageData extends AbstractByteStreamable
{
    /**
     *  Standard logging facility.
     */
    SplkLoggerEEM log = new SplkLoggerEEM(EmailMessageData.class);

    /**
     * These numbers are used only in memory. On the wire the state travels as the name from
     * getStateName, and 0 stands for an unknown name after decoding.
     */
    public static final int NEW = 1;
    public static final int DRAFT = 2;
    public static final int DELETED = 3;
    public static final int NOT_ROUTABLE = 4;
    public static final int PROCESSING = 5;
    public static final int COMPLETE = 6;


    /**
     * Message-ID from e-mail header.
     */
    public String messageId;

    /**
     * Unique id of this e-mail.
     */
    public String uniqueId;

    /**
     * CSQ id of this e-mail.
     */
    public String csqId;

    /**
     * IMAP folder of this e-mail.
     */
    public String folder;

    /**
     * IMAP recipient, such as an e-mail alias or mailing list.
     */
    public String recipient;

    /**
     * To recipient, such as a group list and email address.
     */
    public String to;

    /**
     * Cc recipient, such as a group list and email address.
     */
    public String cc;

    /**
     * Bcc recipient, such as a group list and email address.
     */
    public String bcc;

    /**
     * From field of email, as found in the e-mail header.
     */
    public String sender;

    /**
     * reply to address, or blank
     */
    public String replyTo;

    /**
     * Subject of email, as found in the e-mail header.
     */
    public String subject;

    /**
     * When this e-mail was received.
     */
    public long received;

    /**
     * A 'from' address when this email is replied to.  This may be different
     * from sender in the case of a follower address.
     */
    public String respondFrom;

    /**
     * The current state of this e-mail.
     */
    public int messageState;

    /**
     * The username of the person who deleted this e-mail.
     */
    public String deletedBy;

    /**
     * The username of the person who responded to this e-mail.
     */
    public String handledBy;


    /**
     * The date when the e-mail was handled.
     */
    public long handledDate;


    /**
     * Create an empty object.
     */
    public EmailMessageData()
    {
        // Strings start empty rather than null, so a new object has nothing for validate to
        // replace. Times start at 0, and the state starts as NEW.
        this.messageId = "";
        this.uniqueId = "";
        this.csqId = "";
        this.folder = "";
        this.recipient = "";
        this.to = "";
        this.cc = "";
        this.bcc = "";
        this.sender = "";
        this.replyTo = "";
        this.subject = "";
        this.received = 0;
        this.respondFrom = "";
        this.messageState = NEW;
        this.deletedBy = "";
        this.handledBy = "";
        this.handledDate = 0;
    }

    /**
     * Create a new data object from an existing one.
     */
    EmailMessageData(EmailMessageData orig)
    {
        // Copies every field one by one; the strings are immutable, so the copy's fields can be
        // reassigned without affecting orig.
        this.messageId = orig.messageId;
        this.uniqueId = orig.uniqueId;
        this.csqId = orig.csqId;
        this.folder = orig.folder;
        this.recipient = orig.recipient;
        this.to = orig.to;
        this.cc = orig.cc;
        this.bcc = orig.bcc;
        this.sender = orig.sender;
        this.replyTo = orig.replyTo;
        this.subject = orig.subject;
        this.received = orig.received;
        this.respondFrom = orig.respondFrom;
        this.messageState = orig.messageState;
        this.deletedBy = orig.deletedBy;
        this.handledBy = orig.handledBy;
        this.handledDate = orig.handledDate;
    }


    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName());
        result.append("{messageId=" + this.messageId);
        result.append(",uniqueId=" + this.uniqueId);
        result.append(",csqId=" + this.csqId);
        result.append(",folder=" + this.folder);
        result.append(",recipient=" + this.recipient);
        result.append(",to=" + this.to);
        result.append(",cc=" + this.cc);
        result.append(",bcc=" + this.bcc);
        result.append(",sender=" + this.sender);
        result.append(",replyTo=" + this.replyTo);
        result.append(",subject=" + this.subject);
        result.append(",received=" + this.received);
        result.append(",respondFrom=" + this.respondFrom);
        result.append(",messageState=" + this.messageState);       
        result.append(",deletedBy=" + this.deletedBy);
        result.append(",handledBy=" + this.handledBy);
        result.append(",handledDate=" + this.handledDate);        
        result.append("}");

        return result.toString();
    }


    /**
     * Converts this object to byte buffers - use this for network transactions.
     *
     * @param end a string representing the endianness to use for multi-byte
     *        values - see BufferUtils#getInstance(String)
     *
     * @return a list of byte buffers representing this object
     */
    @Override
    public List<ByteBuffer> toBytesList(String end) throws SplkIllegalStateException
    {
        // This object's fields are appended after the buffers from the superclass.
        List<ByteBuffer> list = super.toBytesList(end);

        // validate changes this object itself, turning null strings into empty ones before they
        // are encoded.
        validate();

        try
        {
            // The field order here must match the read order in fromBytes exactly, since fields
            // carry no names on the wire.
            list.add(BufferUtils.getInstance(end).createByteBuffer(
                this.messageId,
                this.uniqueId,
                this.csqId,
                this.folder,
                this.recipient,
                this.to,
                this.cc,
                this.bcc,
                this.sender,
                this.replyTo,
                this.subject,
                this.received,
                this.respondFrom,
                getStateName(this.messageState),
                this.deletedBy,
                this.handledBy,
                this.handledDate));
        }
        catch (SplkIllegalArgumentException ex)
        {
            // Since validate() replaces null Strings, this
            // should not happen.
            log.debug("Caught <%s> which should not happen.", ex);
        }

        return list;
    }

    /**
     * Populate this object with the data contained in a data packet.
     *
     * @param buffer the buffer containing data to re-create this object
     * @param end a string representing the endianness to use for multi-byte
     *        values - see BufferUtils#getInstance(String)
     */
    public void fromBytes(ByteBuffer buffer, String end)
            throws SplkIllegalArgumentException, SplkIllegalStateException,
            SplkInvalidPacketException
    {
        log.callBegin();
        try
        {
            // Fields are read in the order toBytesList writes them; a change in either method
            // breaks the other.
            this.messageId = BufferUtils.getInstance(end).getString(buffer);
            this.uniqueId = BufferUtils.getInstance(end).getString(buffer);
            this.csqId = BufferUtils.getInstance(end).getString(buffer);
            this.folder = BufferUtils.getInstance(end).getString(buffer);
            this.recipient = BufferUtils.getInstance(end).getString(buffer);
            this.to = BufferUtils.getInstance(end).getString(buffer);
            this.cc = BufferUtils.getInstance(end).getString(buffer);
            this.bcc = BufferUtils.getInstance(end).getString(buffer);
            this.sender = BufferUtils.getInstance(end).getString(buffer);
            this.replyTo = BufferUtils.getInstance(end).getString(buffer);
            this.subject = BufferUtils.getInstance(end).getString(buffer);
            // The two longs are read straight from the buffer, so they use the buffer's own byte
            // order, not one taken from end.
            this.received = buffer.getLong();
            this.respondFrom = BufferUtils.getInstance(end).getString(buffer);
            // Any name not known to getStateByName becomes 0, which matches none of the state
            // constants.
            this.messageState = getStateByName(BufferUtils.getInstance(end).getString(buffer));
            this.deletedBy = BufferUtils.getInstance(end).getString(buffer);
            this.handledBy = BufferUtils.getInstance(end).getString(buffer);
            this.handledDate = buffer.getLong();
        }
        catch (IllegalArgumentException ex)
        {
            // Fields read before the failure keep their new values, so a failed call can leave the
            // object partly filled in.
            SplkIllegalArgumentException nex = new SplkIllegalArgumentException(
                "Internal error: Could not populate EmailMessageData object from data buffer.",
                ex);
            log.EEM2000(this.getClass().getName());
            throw nex;
        }
        catch (BufferUnderflowException ex)
        {
            SplkIllegalArgumentException nex = new SplkIllegalArgumentException(
                "Internal error: Could not populate EmailMessageData object from data buffer.",
                ex);
            log.EEM2000(this.getClass().getName());
            throw nex;
        }
        finally
        {
            // Runs on both success and failure, so the object is marked not modifiable even when
            // decoding threw.
            setIsNotModifiable();

            log.callEnd();
        }
    }

    /**
     * Get the size of this object as would be represented in byte form.
     *
     * <p>This is useful to compute the data packet size for network transmission.</p>
     *
     * @param end a string representing the endianness to use for multi-byte
     *        values - see BufferUtils#getInstance(String)
     *
     * @return the size
     */
    @Override
    public int getSize(String end) throws SplkIllegalStateException
    {
        // Marks the object not modifiable on every call before the size is taken.
        setIsNotModifiable();

        return super.getSize(end);
    }

    /**
     * Get the string representation of the current object state.
     *
     * @param state the numeric value
     * @return the string representation of the numeric value
     */
    public String getStateName(int state)
    {
        // The inverse of getStateByName; an unknown number gives "".
        switch (state)
        {
            case NEW:
            {
                return "NEW";
            }
            case DRAFT:
            {
                return "DRAFT";
            }
            case DELETED:
            {
                return "DELETED";
            }
            case NOT_ROUTABLE:
            {
                return "NOT_ROUTABLE";
            }
            case PROCESSING:
            {
                return "PROCESSING";
            }
            case COMPLETE:
            {
                return "COMPLETE";
            }
            default:
            {
                return "";
            }
        }
    }

    /**
     * Get the numeric representation of the given state.
     *
     * @param stateName the string value
     * @return the numeric representation of the string value
     */
    public int getStateByName(String stateName)
    {
        // Names must match exactly, including case; "new", "" or any other string gives 0.
        if (stateName.equals("NEW"))
        {
            return NEW;
        }
        else if (stateName.equals("DRAFT"))
        {
            return DRAFT;
        }
        else if (stateName.equals("DELETED"))
        {
            return DELETED;
        }
        else if (stateName.equals("NOT_ROUTABLE"))
        {
            return NOT_ROUTABLE;
        }
        else if (stateName.equals("PROCESSING"))
        {
            return PROCESSING;
        }
        else if (stateName.equals("COMPLETE"))
        {
            return COMPLETE;
        }

        return 0;
    }

    /**
     * Validate field values of this object.  Replaces all
     * null values with empty strings.
     *
     */
    private void validate()
    {
        if (this.messageId == null)
        {
            this.messageId = "";
        }
        if (this.uniqueId == null)
        {
            this.uniqueId = "";
        }
        if (this.csqId == null)
        {
            this.csqId = "";
        }
        if (this.folder == null)
        {
            this.folder = "";
        }
        if (this.recipient == null)
        {
            this.recipient = "";
        }
        if (this.to == null)
        {
            this.to = "";
        }
        if (this.cc == null)
        {
            this.cc = "";
        }
        if (this.bcc == null)
        {
            this.bcc = "";
        }
        if (this.sender == null)
        {
            this.sender = "";
        }
        if (this.replyTo == null)
        {
            this.replyTo = "";
        }
        if (this.subject == null)
        {
            this.subject = "";
        }
        if (this.respondFrom == null)
        {
            this.respondFrom = "";
        }
        if (this.deletedBy == null)
        {
            this.deletedBy = "";
        }
        if (this.handledBy == null)
        {
            this.handledBy = "";
        }
    }

}
