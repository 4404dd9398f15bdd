package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerCallbackProvider;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Operation to set the server's callback provider.
*/
public class SetCallbackProviderOperation extends ServerOperation {
	private ServerCallbackProvider callbackProvider;
	
	public SetCallbackProviderOperation(ServerCallbackProvider callbackProvider) {
		// Shares its priority with SetConfigurationOperation. Exceptions from setCallbackProvider
		// propagate to the processing thread.
		super(PRIMARY_CONFIGURATION_PRIORITY);
		this.callbackProvider = callbackProvider;
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		server.setCallbackProvider(callbackProvider);
	}	
}
