/*
 * Wraps a single IMAP CREATE of the given folder name as a protocol command, so it can run on an
 * already open folder's connection; it returns nothing and lets protocol errors propagate.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class CreateFolderCommand implements IMAPFolder.ProtocolCommand {
	private final static SplkLoggerEEM log = new SplkLoggerEEM(RouteMessagesCommand.class);
	
	private String folder;

	public CreateFolderCommand(String folder) {
		this.folder = folder;
	}

	@Override
	public Object doCommand(IMAPProtocol proto) throws ProtocolException {
		log.callBegin();
		try {
			proto.create(folder);
			return null;
		} finally {
			log.callEnd();
		}
	}
}
