package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.concurrent.atomic.AtomicLong;

public class MelbevikRequest extends MelbevikEvent {

    /**
     * This counter is separate from MelbevikMultiUserRequest's, so both classes can hand out the
     * same numbers.
     */
    private final static AtomicLong nextSequence = new AtomicLong(1);

    public MelbevikRequest() {
        super(); // NOSONAR
    }

    public MelbevikRequest(String eventType) throws SplkIllegalArgumentException {
        super(eventType);

        // Generate next sequence
        setSequence(getNextSequence());

    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder("MelbevikRequest{");
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }

    private long getNextSequence() {

        // Atomic, so each request built concurrently gets a distinct value.
        return nextSequence.getAndIncrement();
    }

}
