/*
 * Carries one unique id whose body is a single string, read and written through BufferUtils for
 * the given charset. Unlike the other events here, it carries no @InputEvent or @OutputEvent
 * annotation.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EEMReviewEmailAutoSentEvent extends EEMEvent {

	/**
	 * This is the only field, and it is the entire serialized body.
	 */
	public String uniqueId;
	
	/**
	 * The no-argument constructor is for reading; the other takes a fresh sequence.
	 */
	public EEMReviewEmailAutoSentEvent() throws SplkIllegalArgumentException {
		// With no explicit super call, Java runs EEMEvent's no-argument constructor implicitly
		// before this line.
		uniqueId = null;
	}

	public EEMReviewEmailAutoSentEvent( String UID ) throws SplkIllegalArgumentException {
		super( getNextSequence() );
		uniqueId = UID;
	}

	public String getUniqueId()	{		return uniqueId;	}
	
	/**
	 * @param uniqueId the uniqueId to set
	 */
	public void setUniqueId(String uniqueId) throws SplkIllegalStateException {
		// Checks modifiability before assigning, so a refused call leaves uniqueId unchanged.
		this.throwIfIsNotModifiable();
		this.uniqueId = uniqueId;
	}

	@Override
	protected void localFromBytes(ByteBuffer buffer, String charsetName) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException {
		// Replaces any earlier value with the next string in the buffer.
		this.uniqueId = BufferUtils.getInstance( charsetName ).getString( buffer );	

	}

	@Override
	protected ByteBuffer localToBytes(String charsetName) throws SplkIllegalStateException, SplkIllegalArgumentException {
		return BufferUtils.getInstance( charsetName ).createByteBuffer( this.uniqueId );
	}

}
