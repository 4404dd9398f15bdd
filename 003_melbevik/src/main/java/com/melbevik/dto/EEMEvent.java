package com.melbevik.dto;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Base class from which all other EEM events are derived.  All events that serialize/de-serialize fields to/from
 * ByteBuffers should inherit from this class. NOTE: subclasses SHOULD NOT override fromBytes()/toBytesList().
 */
public abstract class EEMEvent extends MelbevikEvent {
	/** The component name for MelbevikMessage type */
	public static final String COMPONENT_NAME = "EEM";
	
	/** Logger for EEM Event classes */
	protected static final SplkLoggerEEM log = new SplkLoggerEEM(EEMEvent.class);

	/** Sequence number for all EEM Events to use.  */
	private static long sequence = 0;
	
	/** Generate the next sequence number for MelbevikMessage */
	public static synchronized long getNextSequence() {
		// Synchronized so concurrent callers never get the same number. The counter starts at 0,
		// so the first call returns 1.
		sequence += 1L;
		return sequence;
	}
	
	/**
	 * Zero arg constructor.  Needed for fromBytes instantiation. DO NOT USE.  
	 */
	public EEMEvent() {
	} 
	
	/**
	 * Sequence arg constructor.  The sequence should be obtained via
	 * the "getNextSequence()" static method.  This allows a user to load up sequence with an explicitly provided
	 * sequence value.
	 * @param sequence
	 * @throws SplkIllegalArgumentException
	 */
	public EEMEvent(long sequence) throws SplkIllegalArgumentException {
		// Every EEM event carries COMPONENT_NAME "EEM". The sequence is passed through unchanged.
		super(COMPONENT_NAME, sequence);
	}

	/**
	 * "Local" toBytes method.  Called ONLY by toBytesList().  Fill in all of the locally-defined
	 * fields into the ByteBuffer.  THROWS: SplkIllegalArgumentException if required fields are missing 
	 * or incorrectly formatted.
	 */
	protected abstract ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException, SplkIllegalArgumentException;
	
	/**
	 * "Local" fromBytes method.  Called ONLY by fromBytes().  Populate locally-defined fields from ByteBuffer.
	 * THROWS: SplkIllegalArgumentException if required fields are missing 
	 * or incorrectly formatted. SplkInvalidPacketException if trying to deserialize a class that does not match this class.
	 */
    protected abstract void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException;
	
	/**
	 * The superclass buffers come first and this class's local buffer last. fromBytes reads in
	 * that same order, so the two must change together.
	 */
	@Override
    public List<ByteBuffer> toBytesList(String character_set_name) throws SplkIllegalStateException {
        List<ByteBuffer> list = super.toBytesList(character_set_name);
        try {
			// If localToBytes rejects the fields, the exception is logged at debug level and
			// rethrown, so no list without the local buffer is returned.
			list.add(localToBytes(character_set_name));
		} catch (SplkIllegalArgumentException e) {
			log.debug("Caught <%s> which should not happen.", e);
			throw new SplkIllegalStateException("Could not serialize " + this.getClass().getName() + " fields.", e);
		}
		return list;
	}
	
	@Override
	public void fromBytes(ByteBuffer buffer, String character_set_name) throws SplkIllegalArgumentException, SplkIllegalStateException {
		log.callBegin();
		try {
			// The header is read before the local fields, from the same buffer position, matching
			// the order in toBytesList.
			super.fromBytes(buffer, character_set_name);
			localFromBytes(buffer, character_set_name);
		} catch (BufferUnderflowException exception) {
			SplkIllegalArgumentException finalException;
			finalException = new SplkIllegalArgumentException("Internal error: Could not populate ConfigAgentInfoEvent object from data.", exception);
			log.EEM2000(this.getClass().getName());
			throw finalException;
		} catch (IllegalArgumentException exception) {
			SplkIllegalArgumentException finalException;
			finalException = new SplkIllegalArgumentException("Internal error: Could not populate ConfigAgentInfoEvent object from data.", exception);
			log.EEM2000(this.getClass().getName());
			throw finalException;
		} catch (SplkInvalidPacketException exception) {
			SplkIllegalArgumentException finalException;
			finalException = new SplkIllegalArgumentException("Internal error: Could not populate ConfigAgentInfoEvent object from data.", exception);
			log.EEM2000(this.getClass().getName());
			throw finalException;
		} finally {
			// Runs on every path, pairing with callBegin above.
			log.callEnd();
		}
	}
	
}
