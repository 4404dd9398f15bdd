/*
 * Sets one server parameter from a key and value pair, queued at secondary configuration priority.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

public class SetParameterOperation extends ServerOperation {
	private String key;
	private String value;
	
	public SetParameterOperation(String key, String value) {
		super(SECONDARY_CONFIGURATION_PRIORITY);
		this.key = key;
		this.value = value;
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		// Exceptions from setParameter are not caught here; the processing thread's loop logs them
		// and carries on.
		server.setParameter(key, value);
	}	
}
