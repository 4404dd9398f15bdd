/*
 * Builds multi-user requests whose constructors with an event type replace the parent's sequence
 * of 0 with the next value of a class-wide counter. The no-argument constructor leaves the counter
 * untouched.
 */
package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.concurrent.atomic.AtomicLong;

public class MelbevikMultiUserRequest extends MelbevikMultiUserEvent {

    /**
     * Shared by all instances of this class only. It starts at 1 and is independent of
     * MelbevikRequest's counter.
     */
    private final static AtomicLong nextSequence = new AtomicLong(1);

    public MelbevikMultiUserRequest() {
        super(); // NOSONAR
    }

    public MelbevikMultiUserRequest(String eventType) throws SplkIllegalArgumentException {
        this(eventType, "");
    }

    public MelbevikMultiUserRequest(String eventType, String token) throws SplkIllegalArgumentException {
        super(eventType, 0, token);

        // Generate next sequence
        setSequence(getNextSequence());
    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder("MelbevikMultiUserRequest{");
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }

    private long getNextSequence() {

        return nextSequence.getAndIncrement();
    }
}
