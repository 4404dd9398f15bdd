package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

/**
 * Event used to check whether a connection and the component on the other
 * side of it are still active. It carries the same data as a
 * {@link MelbevikEvent}.
 *
 */
public class MelbevikHeartBeatEvent extends MelbevikEvent {
    /**
     * Adds no fields and inherits toBytesList and fromBytes. Its bytes are therefore identical to
     * a MelbevikEvent with the same component and sequence, and the bytes alone do not tell the
     * two apart.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikHeartBeatEvent.class);

    /**
     * Default Constructor.
     * Do not use this constructor to construct this object!
     * The object stays modifiable until populated through <tt>fromBytes</tt>.
     */
    public MelbevikHeartBeatEvent() {
    }

    /**
     * Constructor
     *
     * @param component the name of this event
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikHeartBeatEvent(String component)
            throws SplkIllegalArgumentException {
        // Same as MelbevikEvent(component): sequence 0, validated and frozen before the log call,
        // because super() must come first.
        super(component, 0);
        try {
            log.callBegin();
        } finally {
            log.callEnd();
        }
    }

    /**
     * Constructor
     *
     * @param component the name of this event
     * @param sequence  indicates the position of this event
     *                  within a sequence of events, or 0 if not applicable. <i>Note</i>: this number is not necessarily unique.
     * @throws com.melbevik.exception.SplkIllegalArgumentException
     *          when an unexpected error occurs
     */
    public MelbevikHeartBeatEvent(String component, long sequence)
            throws SplkIllegalArgumentException {
        // The superclass rejects a negative sequence and freezes the instance.
        super(component, sequence);
        try {
            log.callBegin();
        } finally {
            log.callEnd();
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("MelbevikHeartBeatEvent{");
        buffer.append(super.toString()).append('}');
        return buffer.toString();
    }
}
