package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Operation which will dump the server threads
* stack traces (for debugging).
*/
public class DumpThreadsOperation extends ServerOperation {

	public DumpThreadsOperation() {
		super(USER_ACTION_PRIORITY);
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		// Runs on the processing thread while it holds the server lock.
		server.dumpThreads();
	}

}
