package com.melbevik.emailmanager.server.base;

/**
 * Native implementation of the ServerCallbackProvider interface.
 */
public	class	JNIServerCallbackProvider
		implements ServerCallbackProvider
{
	// Reference value held for the native side
	private		long		callbackRef	= 0;

	JNIServerCallbackProvider ()
	{
	}

	/**
	 * Bodies are implemented natively. callbackRef is never written from Java after its initial 0.
	 */
	native public void	messageArrived		(EmailMessageData message);
	native public void	reviewMailAutoSent	(String address);
	native public void	messageAssigned		(String csqId, EmailMessageData message);
}
