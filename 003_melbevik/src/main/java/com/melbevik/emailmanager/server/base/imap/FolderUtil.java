/*
 * Loads and groups folder messages. fetchAll prefetches a folder's messages with a profile. group
 * pulls out drafts whose subject parses to a DraftKey and attaches each one to the message whose
 * hash code string equals the key id. select filters groups by a SearchCriteria. Drafts without a
 * matching parent become groups of their own.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.server.base.cleanup.SearchCriteria;
import com.melbevik.emailmanager.server.base.csq.DraftKey;
import com.melbevik.emailmanager.server.base.csq.MessageGroup;
import com.sun.mail.imap.IMAPFolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

public class FolderUtil {
	
	public static List<MessageGroup> fetchAll(EmailUtils util, IMAPFolder folder, FetchProfile profile) throws MessagingException {
		Message[] messages = folder.getMessages();
		folder.fetch(messages,profile);
		return group(util, messages);
	}
	
	public static List<MessageGroup> group(EmailUtils util, Message[] messages) throws MessagingException {
		// Copies the array into a LinkedList because getDrafts removes drafts from the list it is
		// given.
		return group(util, new LinkedList<Message>(Arrays.asList(messages)));
	}
	
	/**
	 * This overload changes the caller's list, removing keyed drafts from it. Example: [A, D1
	 * keyed to A's hash, D2 keyed to no message] gives groups A with child D1, then D2 alone.
	 */
	public static List<MessageGroup> group(EmailUtils util, List<Message> messages) throws MessagingException {
		List<MessageGroup> result = new LinkedList<MessageGroup>();
		Map<String,List<Message>> drafts = getDrafts(messages);

		for (Message m : messages) {
			String uniqueId = String.valueOf(util
					.getMessageHashCode(m));
			MessageGroup group = new MessageGroup(m);
			// Uses remove, not get, so when two messages share a hash only the first takes the
			// drafts.
			List<Message> children = drafts.remove(uniqueId);
			if (children != null) {
				group.addChildren(children);
			}
			result.add(group);
		}
		
		// drafts that have no parent message become groups of their own
		for (List<Message> orphans : drafts.values()) {
			for (Message message : orphans) {
				result.add(new MessageGroup(message));
			}
		}
		
		return result;
	}

	public static Map<String,List<Message>> getDrafts(List<Message> messages) throws MessagingException {
		Map<String,List<Message>> result = new TreeMap<String,List<Message>>();
		Iterator<Message> itr = messages.iterator();
		while (itr.hasNext()) {
			Message message = itr.next();
			if (message.getFlags().contains(Flags.Flag.DRAFT)) {
				DraftKey key = DraftKey.parse(message.getSubject());
				// A draft whose subject does not parse stays in the list and is grouped as an
				// ordinary message.
				if (key != null) {
					List<Message> drafts = result.get(key.id());
					if (drafts == null) {
						drafts = new LinkedList<Message>();
						result.put(key.id(), drafts);
					}
					drafts.add(message);
					itr.remove();
				}
			}
		}
		return result;
	}
	
	public static List<MessageGroup> select(Collection<MessageGroup> messages, SearchCriteria criteria) throws MessagingException {
		List<MessageGroup> result = new LinkedList<MessageGroup>();
		for (MessageGroup group : messages) {
			if (criteria.matches(group)) {
				result.add(group);
			}
		}
		return result;
	}
	
}
