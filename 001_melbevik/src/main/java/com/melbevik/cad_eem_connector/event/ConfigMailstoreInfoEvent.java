/*
 * Carries the mailstore settings from the desktop as one event: the nested MailstoreInfo first,
 * then the deleted-mail address string and six ints. localToBytes hands all eight values to
 * BufferUtils in a single call. localFromBytes reads them back in the same order and rebuilds the
 * MailstoreInfo through its own fromBytes, so both classes share one nested layout. The client's
 * dispatch passes each getter's value to the observer as a separate argument.
 */
package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.DataUtils;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Sent by the agent desktop in answer to ConfigInfoRequest MAILSTORE_INFO: the IMAP store and the
 * mail settings the client's setMailstoreInfo takes. The body is the MailstoreInfo, the deleted
 * e-mail address, then the six ints in the order of the getters below.
 */
@InputEvent
public class ConfigMailstoreInfoEvent extends EEMEvent
{
	/**
	 * The value constructor stores this as given, null included; only the address string is
	 * normalised.
	 */
	private MailstoreInfo mailstoreInfo;
	private String deletedEmailAddress;
	/**
	 * The six settings are plain ints with no checks; for example, a value sent as 2 reaches the
	 * observer as 2.
	 */
	private int maxAttachmentSize;
	private int requeueOnLogoutEnabled;
	private int resumeEmailProcessing;
	private int resumeEmailTimeoutSeconds;
	private int allowEmailPrint;
	private int useReplyTo;

	public ConfigMailstoreInfoEvent()
	{
		super();
	}

	public ConfigMailstoreInfoEvent( MailstoreInfo mailstoreInfo, String deletedEmailAddress, int maxAttachmentSize, int requeueOnLogoutEnabled, int resumeEmailProcessing, int resumeEmailTimeoutSeconds, int allowEmailPrint, int useReplyTo ) throws SplkIllegalArgumentException
	{
		// Takes a new sequence number, unlike the empty constructor, whose values come from the
		// buffer.
		super( getNextSequence() );
		this.mailstoreInfo = mailstoreInfo;
		this.deletedEmailAddress = DataUtils.notNull( deletedEmailAddress );
		this.maxAttachmentSize = maxAttachmentSize;
		this.requeueOnLogoutEnabled = requeueOnLogoutEnabled;
		this.resumeEmailProcessing = resumeEmailProcessing;
		this.resumeEmailTimeoutSeconds = resumeEmailTimeoutSeconds;
		this.allowEmailPrint = allowEmailPrint;
		this.useReplyTo = useReplyTo;
	}

	public MailstoreInfo getMailstoreInfo()
	{
		return mailstoreInfo;
	}

	public String getDeletedEmailAddress()
	{
		return deletedEmailAddress;
	}

	public int getMaxAttachmentSize()
	{
		return maxAttachmentSize;
	}

	public int getRequeueOnLogoutEnabled()
	{
		return requeueOnLogoutEnabled;
	}

	public int getResumeEmailProcessing()
	{
		return resumeEmailProcessing;
	}

	public int getResumeEmailTimeoutSeconds()
	{
		return resumeEmailTimeoutSeconds;
	}

	public int getAllowEmailPrint()
	{
		return allowEmailPrint;
	}

	public int getUseReplyTo()
	{
		return useReplyTo;
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// A new MailstoreInfo is created on each read, because its fromBytes freezes the object it
		// fills.
		mailstoreInfo = new MailstoreInfo();
		try
		{
			mailstoreInfo.fromBytes( buffer, charsetName );
		}
		catch( final SplkIllegalArgumentException ex )
		{
			// The checked exceptions of the nested read are rethrown as IllegalArgumentException,
			// which this method's signature allows; SplkInvalidPacketException passes through
			// unchanged.
			throw new IllegalArgumentException( ex );
		}
		catch( final SplkIllegalStateException ex )
		{
			throw new IllegalArgumentException( ex );
		}
		// Read only after the nested record has consumed its own bytes, so the buffer is now
		// positioned at the address string.
		deletedEmailAddress = BufferUtils.getInstance( charsetName ).getString( buffer );
		// The six ints follow in getter order. If the buffer ends early, BufferUnderflowException
		// leaves this method, as its signature declares.
		maxAttachmentSize = buffer.getInt();
		requeueOnLogoutEnabled = buffer.getInt();
		resumeEmailProcessing = buffer.getInt();
		resumeEmailTimeoutSeconds = buffer.getInt();
		allowEmailPrint = buffer.getInt();
		useReplyTo = buffer.getInt();
	}

	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( mailstoreInfo, deletedEmailAddress, maxAttachmentSize, requeueOnLogoutEnabled, resumeEmailProcessing, resumeEmailTimeoutSeconds, allowEmailPrint, useReplyTo );
	}
}
