package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.utils.MiscUtils;

/**
 * Thread that manages recovery of the email server mail store
 */
public	class	RecoveryThread
			extends Thread
{
	public	RecoveryThread(Server emailManagerIn)
	{
		super("RecoveryThread");
		emailManager = emailManagerIn;
	}

	private Server				emailManager;
	private static final SplkLoggerEEM log = new SplkLoggerEEM(RecoveryThread.class);

	@Override
	public void run()
	{
		log.callBegin();

		while (true)
        	{
			try
			{
				// Runs every second with no end condition. Exceptions are logged and the loop
				// continues; only an interrupt during the sleep stops the thread.
				emailManager.mailStoreRecovery ();
			}
			catch (Exception e)
			{
				log.debug("Caught exception doing mail store recovery.");
				log.stack(e);
			}

			//	Wait one second until it's time to try again
			try
			{
				MiscUtils.sleep (1000);
			}
			catch (InterruptedException e)
			{
				log.debug("Got InterruptedException.");
				break ;
			}
        	}
		log.callEnd();
	}
}
