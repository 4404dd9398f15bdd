/*
 * Transfers one message, given by ID, from a source CSQ to a destination CSQ on behalf of an
 * agent. Any failure is stored as the result for waitForResult.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;

/**
* Operation which will transfer an email between two CSQ.
*/
public class TransferMessageOperation extends ServerResultOperation<Exception> {

	private String messageId;
	private String agentId;
	private String sourceCsqId;
	private String destinationCsqId;

	public TransferMessageOperation(String agentId, String sourceCsqId, String messageId, String destinationCsqId) {
		
		super(LOWEST_PRIORITY);
		
		this.agentId = agentId;
		this.messageId = messageId;
		this.sourceCsqId = sourceCsqId;
		this.destinationCsqId = destinationCsqId;
	}
	@Override
	public void perform(Server server) throws InterruptedException {

		try {
			server.transferMessage(agentId, sourceCsqId, messageId, destinationCsqId);
		} catch (Exception ex) {
			log.EEM3002(agentId, messageId, ex);
			log.stack(ex);
			// On success setResult is never called, so the result stays null, which signals
			// success. A failure is logged with the agent and message IDs first.
			setResult(ex);
		}
	}
}
