/*
 * For each destination in a RoutingTable, copies its messages from the selected folder to that
 * destination and then flags them deleted in the source. It does not expunge, so the originals
 * stay in the source, flagged, until the folder is expunged; destinations with no messages are
 * skipped.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.Utility;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.MessageSet;

import javax.mail.Flags;
import javax.mail.Message;

public class RouteMessagesCommand implements IMAPFolder.ProtocolCommand {
		
	private final static SplkLoggerEEM log = new SplkLoggerEEM(RouteMessagesCommand.class);
	
	private RoutingTable table;
	
	public RouteMessagesCommand(RoutingTable table) {
		this.table = table;
	}
	
	@Override
	public Object doCommand(IMAPProtocol proto) throws ProtocolException {
		log.callBegin();
		try {
			Flags deleted = new Flags(Flags.Flag.DELETED);
			for (String dest : table.getDestinations()) {
				Message[] messages = table.getMessages(dest);
				if (messages.length > 0) {
					MessageSet[] set = Utility.toMessageSet(messages, null);
					// The copy comes first, so a failed copy throws before any source message is
					// flagged.
					proto.copy(set, dest);
					proto.storeFlags(set, deleted, true);
				}
			}
		} finally {
			log.callEnd();
		}
		return null;
	}

}
