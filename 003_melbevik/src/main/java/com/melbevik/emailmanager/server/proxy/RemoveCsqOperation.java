/*
 * Removes one CSQ, given by its ID, from the server when the event-processing thread performs it.
 * It is queued at CSQ configuration priority.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Operation which will remove a CSQ from the system.
*/
public class RemoveCsqOperation extends ServerOperation {

	private String csqId;

	public RemoveCsqOperation(String csqId) {
		super(CSQ_CONFIGURATION_PRIORITY);
		this.csqId = csqId;
	}
	
	@Override
	public void perform(Server server) throws InterruptedException {
		server.removeCsq(csqId);
	}

}
