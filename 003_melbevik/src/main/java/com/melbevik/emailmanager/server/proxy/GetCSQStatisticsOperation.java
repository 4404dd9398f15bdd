/*
 * Answers a client's CSQ statistics request on the event-processing thread. It looks up a snapshot
 * for the requested CSQ and sends that client either the report or a failure.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.eem_server.EEMGetCSQStatisticsEvent;
import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;
import com.melbevik.emailmanager.server.socket.EEMServerClient;

/**
* Operation which will get an immediate CSQ statistics snapshot.
*/
public class GetCSQStatisticsOperation extends ServerOperation {

	private EEMGetCSQStatisticsEvent originalEvent;
	private EEMServerClient client;
	
	public GetCSQStatisticsOperation(EEMGetCSQStatisticsEvent originalEvent, EEMServerClient client) {
		super(SERVER_REQUEST_PRIORITY);
		this.client = client;
		this.originalEvent = originalEvent;
	}
	
	public void perform(Server server) throws InterruptedException {
		CSQStatistics stats = server.getCSQStatistics(originalEvent.getCsqId());
		
		// A null snapshot gets a failure reply that carries the original event. If
		// getCSQStatistics throws, no reply is sent and the processing thread's loop logs the
		// exception.
		if (stats == null) {
			log.debug("Unable to get CSQ Stats.");
			client.sendFailure(originalEvent);
		} else {
			// The report carries the request's sequence number.
			client.sendCSQStatisticsReport(originalEvent.getSequence(), stats);
		}
	}
	
}
