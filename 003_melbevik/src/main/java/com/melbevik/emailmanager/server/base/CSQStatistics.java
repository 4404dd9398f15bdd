/*
 * Carries a CSQ's queue size and the epoch time of its oldest queued email, and serializes them
 * through AbstractByteStreamable as an int followed by a long. toBytesList appends one buffer
 * holding the two values after the superclass's buffers, and fromBytes reads them back in that
 * order. fromBytes and getSize both mark the object not modifiable, and fromBytes does so even
 * when reading fails.
 */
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

public class CSQStatistics extends AbstractByteStreamable {
    SplkLoggerEEM log = new SplkLoggerEEM(EmailMessageData.class);

    private int queueSize;
    private long oldestInQueue;

    /**
     * An empty queue is represented as size 0 with oldestInQueue 0.
     */
    public CSQStatistics() {
        queueSize = 0;
        oldestInQueue = 0;
    }

    /**
     * Constructor
     * @param queueSize number of emails in the Queue
     * @param oldestInQueue epoch time of the oldest Email in queue
     */
    public CSQStatistics(int queueSize, long oldestInQueue) {
        this.queueSize = queueSize;
        this.oldestInQueue = oldestInQueue;
    }

    /**
     * Copies both counters from orig; orig must be non-null.
     */
    public CSQStatistics(CSQStatistics orig) {
        queueSize = orig.queueSize;
        oldestInQueue = orig.oldestInQueue;
    }

    public long getOldestInQueue() {
        return this.oldestInQueue;
    }

    public int getQueueSize() {
        return this.queueSize;
    }

    @Override
    public List<ByteBuffer> toBytesList(String name) throws SplkIllegalStateException {
        List<ByteBuffer>   list = super.toBytesList(name);

        try {
            // The order queueSize then oldestInQueue must match what fromBytes reads. If building
            // the buffer throws SplkIllegalArgumentException, it is only logged and the list is
            // returned without these two values.
            list.add(BufferUtils.getInstance(name).createByteBuffer(new Object[] { queueSize, oldestInQueue }));
        } catch (SplkIllegalArgumentException e) { log.debug("Caught <%s> which should not happen.",e); }

        return list;
    }

    public void fromBytes(ByteBuffer buffer, String name) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
        log.callBegin();
        try {
            // getInt reads 4 bytes and getLong 8, so 12 bytes must remain from the buffer's
            // position; with only 10 left, getLong throws BufferUnderflowException, which is
            // rethrown as SplkIllegalArgumentException.
            queueSize = buffer.getInt();
            oldestInQueue = buffer.getLong();
        } catch (IllegalArgumentException nestedException) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException("Internal error: Could not populate EmailMessageData object from data buffer.", nestedException);
            log.EEM2000(this.getClass().getName());
            throw e;
        } catch (BufferUnderflowException nestedException) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException("Internal error: Could not populate EmailMessageData object from data buffer.", nestedException);
            log.EEM2000(this.getClass().getName());
            throw e;
        } finally {
            // Runs in finally, so the object is locked after a failed read as well as a successful
            // one.
            setIsNotModifiable();
            log.callEnd();
        }
    }

    /**
     * Inherited from AbstractByteStreamable.
     */
    @Override
    public int getSize(String name) throws SplkIllegalStateException {
        // Once called the object is marked as not modifiable as the size has been locked into place.
        setIsNotModifiable();
        return super.getSize(name);
    }
}
