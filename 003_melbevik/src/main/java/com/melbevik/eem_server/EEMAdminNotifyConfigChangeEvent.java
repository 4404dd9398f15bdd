package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Event from Administration that indicates the change of a configuration file.
 */
@InputEvent
public class EEMAdminNotifyConfigChangeEvent extends EEMEvent {

	/** The property that changed */
	private String propertyName;
	
	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMAdminNotifyConfigChangeEvent() throws SplkIllegalArgumentException {
		super();
		propertyName = null;
	}


    /**
     * Draws a fresh sequence number. The value is stored as given, without checks.
     */
    public EEMAdminNotifyConfigChangeEvent(String propertyName) throws SplkIllegalArgumentException {
		super(getNextSequence());
		this.propertyName = propertyName;
	}

	/**
	 * Get the configuration file that was changed.
	 * @return the changed configuration file
	 */
	public String getConfigFile() {
		// getConfigFile and setConfigFile read and write the same propertyName field that is
		// serialized.
		return propertyName;
	}

	/**
	 * Set the configuration file that was changed.
	 * @param configFile the changed configuration file
	 * @throws SplkIllegalStateException
	 */
	public void setConfigFile(String configFile) throws SplkIllegalStateException {
		// Throws SplkIllegalStateException once the event is no longer modifiable.
		throwIfIsNotModifiable();
		propertyName = configFile;
	}

    @Override
    protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException {
    	// Reads one string, matching the single field written by localToBytes.
    	this.propertyName = BufferUtils.getInstance(character_set_name).getString(buffer);
    }

    /*
     * (non-Javadoc)
     * @see com.melbevik.dto.EEMEvent#localToBytes(String)
     */
	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		return BufferUtils.getInstance(character_set_name).createByteBuffer(propertyName);
	}
}
