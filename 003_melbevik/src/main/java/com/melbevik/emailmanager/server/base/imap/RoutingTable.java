/*
 * Collects messages per destination folder name for one source folder, for RouteMessagesCommand to
 * copy. Entries are kept in destination-name order. getDestinations and getMessages hand out
 * copies, with an empty array for an unknown destination. Added messages are not checked for
 * duplicates.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.melbevik.emailmanager.server.base.csq.MessageGroup;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.MessagingException;

public class RoutingTable {
	
	private IMAPFolder src;
	private Map<String, ArrayList<Message>> table;
	
	public RoutingTable(IMAPFolder src) {
		this.src = src;
		table = new TreeMap<String, ArrayList<Message>>();
	}
	
	public synchronized void add(String destination, Message message) {
		ArrayList<Message> messages = getOrCreate(destination);
		messages.add(message);
	}
	
	public synchronized void addAll(String destination, MessageGroup group) {
		ArrayList<Message> messages = getOrCreate(destination);
		// A group contributes its parent first, then its children.
		messages.add(group.parent());
		messages.addAll(group.children());
	}
	
	public synchronized void addAll(String destination, Collection<Message> group) {
		ArrayList<Message> messages = getOrCreate(destination);
		messages.addAll(group);
	}
	
	public synchronized Set<String> getDestinations() {
		return new TreeSet<String>(table.keySet());
	}
	
	public synchronized Message[] getMessages(String destination) {
		Message[] result = new Message[0];
		ArrayList<Message> messages = table.get(destination);
		if (messages != null) {
			result = messages.toArray(result);
		}
		return result;
	}

	public IMAPFolder getSource() {
		return src;
	}
	
	public synchronized boolean isEmpty() {
		return table.isEmpty();
	}
	
	public synchronized void clear() {
		table.clear();
	}
	
	/**
	 * route holds this table's lock while the command runs; the command's calls back into
	 * getDestinations and getMessages re-enter it on the same thread. The table is cleared only
	 * after the command returns, so a failure keeps the entries.
	 */
	public synchronized void route() throws MessagingException {
		src.doCommand(new RouteMessagesCommand(this));
		table.clear();
	}

	private synchronized ArrayList<Message> getOrCreate(String destination) {
		ArrayList<Message> messages = table.get(destination);
		if (messages == null) {
			messages = new ArrayList<Message>();
			table.put(destination, messages);
		}
		return messages;
	}
	
}
