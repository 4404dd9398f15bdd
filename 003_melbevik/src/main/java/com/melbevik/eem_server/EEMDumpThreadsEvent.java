/*
 * Input event with no payload. Only the fields that the superclass serializes travel with it.
 * localToBytes adds an empty buffer, and localFromBytes reads nothing.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

@InputEvent
public class EEMDumpThreadsEvent extends EEMEvent {
    
    /**
     * Constructs a request to dump the server's threads.
     * @throws SplkIllegalArgumentException 
     */
    public EEMDumpThreadsEvent() throws SplkIllegalArgumentException {
        super();
    }
    
    
    public EEMDumpThreadsEvent(long sequence) throws SplkIllegalArgumentException {
        // Unlike the agent events, this constructor uses the sequence the caller passes and does
        // not draw one from getNextSequence.
        super(sequence);
    }


    @Override
    protected void localFromBytes(ByteBuffer buffer, String character_set_name)
        throws BufferUnderflowException, IllegalArgumentException,
               SplkInvalidPacketException {
    }


    @Override
    protected ByteBuffer localToBytes(String character_set_name)
        throws SplkIllegalStateException, SplkIllegalArgumentException {
        // A zero-length buffer adds no bytes, so the serialized event holds only the superclass
        // fields.
        return ByteBuffer.allocate(0);
    }

}
