package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.utils.MiscUtils;

/**
 * Thread that manages sending messages in the Outbox folder in email
 */
public	class	OutboxThread
			extends Thread
{
	private static final SplkLoggerEEM log = new SplkLoggerEEM(OutboxThread.class);
	public	OutboxThread(Server emailManagerIn) {
		super("OutboxThread");
		emailManager = emailManagerIn;
	}

	private Server emailManager;
	// Define how often should the pending error folder be scanned for re-sends
	private static final int pendingErrorInterval = 60;

	@Override
	public void run()
	{
		log.callBegin();
		// Counts passes. The pending error folder is processed when it reaches 60, which is every
		// 61st pass, roughly hourly with the 60 s sleep.
		int counter = 0;

		while (true)
        	{
		try
		{
			boolean	outboxIsConnected;

			outboxIsConnected = emailManager.processOutbox("Outbox");
			// False means connection data was missing, not that sending failed.
			if (! outboxIsConnected)
			{
				// Connection data was missing; pick up the latest values.
				emailManager.copyDataForOutboxThread ();
			}

			// every pendingErrorInterval minute, retry resending the 'failed' (smtp send fail) messages in the 'PendingError' Folder
			if(counter == pendingErrorInterval) {
			    emailManager.processOutbox("PendingError");
			    counter = 0;
			}
			else {counter++;}
		}
		catch (Exception e)
		{
			log.stack(e);
		}

		//	Wait until it's time to try again
		try
		{
		    // Sleeping for a 60 seconds before retrying the outbox folder in the server again.
		    // Note: In some instances the sleep time might be the actual time that elapses in between successive invocations of OutboxThread.
		    // This is the case if it took longer than a minute to finish processing the outbox. But it is never less than the sleep interval.
			MiscUtils.sleep (60000);
		}
		catch (InterruptedException e)
		{
			log.debug("Got InterruptedException.");
			// Interruption during the sleep is the only way out of the loop. Exceptions from a
			// pass are logged and the loop goes on.
			break ;
		}
        	}
		log.callEnd();
	}
}
