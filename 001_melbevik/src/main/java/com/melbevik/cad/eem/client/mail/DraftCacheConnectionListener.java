package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.connection.IConnectionStatusListener;

/**
 * 
 * When the connection is reported as up again, clears all of the objects
 * of the DraftCache that are associated with the MailStore.
 * 
 * @see DraftCache
 * 
 */
public class DraftCacheConnectionListener implements IConnectionStatusListener {

	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(
			DraftCacheConnectionListener.class);

	private DraftCache cache;

	public DraftCacheConnectionListener(DraftCache cache) {
		this.cache = cache;
	}

	@Override
	public void statusChanged(Boolean isUp, String hostname) {
		log.callBegin();
		// Only an up report clears objects; a down report leaves the cache untouched.
		if (isUp) {
			cache.clearMailStoreObjects();
		}
		log.callEnd();
	}

}
