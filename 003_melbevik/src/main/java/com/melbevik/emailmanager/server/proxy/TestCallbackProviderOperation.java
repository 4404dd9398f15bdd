/*
 * Asks the server to send its test callback message when the event-processing thread performs it.
 * It is queued at user-action priority, like thread dumps.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Sends the test callback message to the client.
*/
public class TestCallbackProviderOperation extends ServerOperation {
	
	public TestCallbackProviderOperation() {
		super(USER_ACTION_PRIORITY);
	}
	
	@Override
	public void perform(Server server) throws InterruptedException {
		server.testCallback();
	}	
}
