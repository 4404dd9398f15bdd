/*
 * Protocol command that flags every message of a list of message groups as deleted, each parent
 * together with its children, and then expunges the selected folder.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.csq.MessageGroup;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.Utility;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.MessageSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Message;

public class DeleteMessagesCommand implements IMAPFolder.ProtocolCommand {
		
	private static SplkLoggerEEM log = new SplkLoggerEEM(DeleteMessagesCommand.class);
		
	private List<MessageGroup> messages;
	
	public DeleteMessagesCommand(Collection<MessageGroup> messages) {
		// The groups are copied into a new list here, so later changes to the passed collection do
		// not affect the command.
		this.messages = new ArrayList<MessageGroup>(messages);
	}
	
	@Override
	public Object doCommand(IMAPProtocol proto) throws ProtocolException {
		log.callBegin();
		try {
			ArrayList<Message> messageSet = new ArrayList<Message>();
			for (MessageGroup group : messages) {
				messageSet.add(group.parent());
				messageSet.addAll(group.children());
			}
			Message[] messages = messageSet.toArray(new Message[messageSet.size()]);
			
			log.debug("Converting <%d> messages to message sets.", messages.length);
			MessageSet[] set = Utility.toMessageSet(messages, null);
			Flags deleted = new Flags(Flags.Flag.DELETED);
			log.trace("Deleting messages.");
			proto.storeFlags(set, deleted, true);
			log.trace("Expunging folder.");
			// Per IMAP, EXPUNGE removes every message flagged deleted in the selected folder, not
			// only this set, including ones flagged earlier by RouteMessagesCommand.
			proto.expunge();
		} finally {
			log.callEnd();
		}
		return null;
	}

}
