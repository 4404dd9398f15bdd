package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.DataUtils;
import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Sent by the e-mail client to the agent desktop when the agent has acted on a message: the action
 * (one of the constants), the message, and the CSQ id the action names (the destination queue of
 * TRANSFERRED, the review queue of SENT_REVIEW_PENDING, empty otherwise). The body is action,
 * EmailMessageData, csqId in that order.
 */
@OutputEvent
public class EmailActionEvent extends EEMEvent
{
	public static final int SAVED = 1;
	public static final int SENT = 2;
	public static final int REQUEUED = 3;
	public static final int TRANSFERRED = 4;
	public static final int SENT_REVIEW_PENDING = 5;
	public static final int DELETED = 6;

	private int action;
	private EmailMessageData messageData;
	private String csqId;

	public EmailActionEvent()
	{
		super();
	}

	public EmailActionEvent( int action, EmailMessageData messageData, String csqId ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.action = action;
		this.messageData = messageData;
		this.csqId = DataUtils.notNull( csqId );
	}

	public int getAction()
	{
		return action;
	}

	public EmailMessageData getMessageData()
	{
		return messageData;
	}

	public String getCsqId()
	{
		return csqId;
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		action = buffer.getInt();
		messageData = new EmailMessageData();
		try
		{
			messageData.fromBytes( buffer, charsetName );
		}
		catch( final SplkIllegalArgumentException ex )
		{
			throw new IllegalArgumentException( ex );
		}
		catch( final SplkIllegalStateException ex )
		{
			throw new IllegalArgumentException( ex );
		}
		csqId = BufferUtils.getInstance( charsetName ).getString( buffer );
	}

	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( action, messageData, csqId );
	}
}
