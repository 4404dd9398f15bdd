/*
 * Holds two prebuilt JavaMail fetch profiles, used to bulk-fetch message attributes before the
 * messages are examined.
 */
package com.melbevik.emailmanager.server.base.imap;

import javax.mail.FetchProfile;

public class FetchProfiles {

	/**
	 * Fetches only the Envelope, the message's Newsgroups header and content type. 
	 */
	public final static FetchProfile INBOX_PROFILE = createInboxProfile();
	/**
	 * Asks for flags instead of the Newsgroups header, which lets FolderUtil's draft check read
	 * prefetched flags.
	 */
	public final static FetchProfile CSQ_PROFILE = createCSQProfile();

	private static FetchProfile createInboxProfile() {
		FetchProfile fp = new FetchProfile();
		fp.add(FetchProfile.Item.ENVELOPE);
		fp.add("Newsgroups");
		fp.add("Content-Type");
		return fp;
	}

	private static FetchProfile createCSQProfile() {
		FetchProfile fp = new FetchProfile();
		fp.add(FetchProfile.Item.ENVELOPE);
		fp.add(FetchProfile.Item.FLAGS);
		fp.add("Content-Type");
		return fp;
	}
	
}
