package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Operation to set the configuration file name
*/
public class SetConfigurationOperation extends ServerOperation {
	
	private String configurationFile;

	/**
	 * Construct the operation.
	 * 
	 * @param configurationFile The configuration file to set
	 */
	public SetConfigurationOperation(String configurationFile) {
		super(PRIMARY_CONFIGURATION_PRIORITY);
		this.configurationFile = configurationFile;
	}

	/**
	 * Perform the operation on the server.
	 * 
	 * @param server The server to perform the operation on
	 */
	@Override
	public void perform(Server server) throws InterruptedException {
		// Only the file name is handed to the server here. Exceptions are not caught and reach the
		// processing thread's handler.
		server.setConfigurationFile(configurationFile);
	}
}
