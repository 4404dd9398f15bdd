package com.melbevik.emailmanager;

import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import javax.mail.MessagingException;
import javax.mail.Store;

/**
 *  This class is used the same as ImapOperation, except when we do not 
 *  expect a return value.
 *  
 * @see ImapOperation
 */
public abstract class ImapOperationVoid extends ImapOperation<Object>
{
	/**
	 * The array is passed on whole, so getArgument indices match the arguments given here.
	 */
	public ImapOperationVoid(Object ... args)
	{
		super(args);
	}
	
	/**
	 * Delegates to voidPerform(Store) and returns null.
	 */
	@Override
	public Object perform(Store store)
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException
	{
		voidPerform(store);
		// Null is the only result, so callers of perform must not rely on its value.
		return null;
	}
	
	/**
	 * The void imap operation to run against the Store. The void variant of
	 * ImapOperation.perform(Store), called from that method.
	 * 
	 * @param store The IMAP session 
	 */
	public abstract void voidPerform(Store store)
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException;
}
