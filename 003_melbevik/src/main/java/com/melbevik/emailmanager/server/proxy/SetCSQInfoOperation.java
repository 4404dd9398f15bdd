package com.melbevik.emailmanager.server.proxy;

import com.melbevik.eem_server.CSQInfo;
import com.melbevik.emailmanager.server.base.Server;

import java.util.LinkedList;
import java.util.List;

/**
* Operation that will set the server's CSQ information,
* which includes the response address, auto-response address,
* and template for the E-Mails.
*/
public class SetCSQInfoOperation extends ServerResultOperation<Exception> {

	private List<CSQInfo> csqList = new LinkedList<CSQInfo>();
	
	public SetCSQInfoOperation(List<CSQInfo> csqList) {
		super(CSQ_CONFIGURATION_PRIORITY);
		this.csqList = csqList;
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		
    	log.callBegin("Begin SetCSQInfoOperation.");
    	
    	Exception failure = null;
    	for (CSQInfo csqInfo : csqList) {
	    	// Each CSQ gets its own try so one failure does not stop the remaining CSQs from being
	    	// set.
	    	try {
	    		log.trace("Set CSQ Info: <%s>...", csqInfo.getCsqId());

    			server.setCsqInfo(
    					csqInfo.getCsqId(), 
    					csqInfo.getResponseAddress(), 
    					csqInfo.getAutoResponseAddress(), 
    					csqInfo.getAutoResponseTemplate(), 
    					csqInfo.getReviewType(), 
    					csqInfo.getAutoSendIdleEmails(), 
    					csqInfo.getAddresses());
    			
    			log.trace("Done.");
    			
	    	} catch (Exception ex) {
				// The first failure is kept and passed to setResult once all CSQs are done.
				log.debug("Unable to set csq info for <%s>.", csqInfo.getCsqId());
	    		log.stack(ex);
	    		if (failure == null) {
	    			failure = ex;
	    		}
	    	}
    	}
    	
    	if (failure != null) {
    		setResult(failure);
    	}
    	
    	log.callEnd("End SetCSQInfoOperation.");
	}	
}
