package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Event to report on the status of a workflow queue.
 */
@OutputEvent
public class EEMCSQStatisticsReportEvent extends EEMEvent {

	/** The CSQ statistics */
	private CSQStatistics csqStats;

	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMCSQStatisticsReportEvent() throws SplkIllegalArgumentException {
		super();
		csqStats = null;
	}

	/**
	 * The caller supplies the sequence. csqStats is stored by reference without checks.
	 */
	public EEMCSQStatisticsReportEvent(long sequence, CSQStatistics csqStats) throws SplkIllegalArgumentException {
		super(sequence);
		this.csqStats = csqStats;
	}

	/**
	 * Gets a set of statistics gathered for system queues.
	 * @return the csqStats
	 */
	public CSQStatistics getCsqStats() {
		return csqStats;
	}

	/**
	 * Sets a set of statistics gathered for system queues.
	 * @param csqStats to report on workflow queues.
	 * @throws SplkIllegalStateException invalid state encountered.
	 */
	public void setCsqStats(CSQStatistics csqStats) throws SplkIllegalStateException {
		// Throws SplkIllegalStateException once the event is no longer modifiable.
		throwIfIsNotModifiable();
		this.csqStats = csqStats;
	}

	@Override
	protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException,
			IllegalArgumentException, SplkInvalidPacketException {
		// A fresh instance is built on every read, so nothing from an earlier read carries over.
		csqStats = new CSQStatistics();
		try {
			// The nested read's checked exceptions are rethrown as IllegalArgumentException, since
			// this method cannot declare them. EEMEvent.fromBytes then wraps them as
			// SplkIllegalArgumentException.
			csqStats.fromBytes(buffer, character_set_name);
		} catch (SplkIllegalArgumentException e) {
			throw new IllegalArgumentException(e);
		} catch (SplkIllegalStateException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		// The statistics are written as one nested object that CSQStatistics.fromBytes reads back.
		return BufferUtils.getInstance(character_set_name).createByteBuffer(csqStats);
	}

}
