/*
 * Holds per-message compose state keyed by message id: the message data, its parsed form, a stored
 * draft with its parsed form, and draft text not yet saved. Setters create an entry on demand but
 * do nothing while the cache is disabled. Getters return null for an unknown id or an unset part.
 * Disabling clears everything, while clearMailStoreObjects drops only the mail-store objects. The
 * backing HashMap has no locking.
 */
package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;

public class DraftCache {
	
	/**
	 * Each field may be null independently, and an entry can remain with every field null after
	 * clearMailStoreObjects or invalidateDraft.
	 */
	private class MessageCacheEntry
	{
		public EmailMessageData data = null;
		public ParsedEmailMessage message = null;
		public Message draft = null;
		public ParsedEmailMessage parsedDraft = null;
		public UnsavedDraft unsavedDraft = null;
	}

	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(DraftCache.class);

	/**
	 * Starts enabled. Because disabling empties the map, re-enabling begins with an empty cache.
	 */
	private boolean enabled = true;
	private Map<String, MessageCacheEntry> cache = new HashMap<String, MessageCacheEntry>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			this.clear();
		}
	}

	public void clear() {
		cache.clear();
	}

	/**
	 * Keeps data and unsavedDraft, so text the user has not saved survives this reset.
	 */
	public void clearMailStoreObjects() {
		for (MessageCacheEntry entry : cache.values()) {
			entry.draft = null;
			entry.message = null;
			entry.parsedDraft = null;
		}
	}

	public void removeMessage(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		cache.remove(messageId);
		log.callEnd();
	}

	public boolean hasUnsavedDraft(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		MessageCacheEntry entry = cache.get(messageId);
		Boolean result;
		// An entry that exists but holds no unsaved draft counts as false.
		if (entry == null || entry.unsavedDraft == null) {
			result = false;
		} else {
			result = true;
		}
		log.callEnd("End. Return <%s>.", result);
		return result;
	}

	public boolean hasUnsavedDrafts() {
		log.callBegin();
		// Stops at the first entry that has an unsaved draft.
		for (MessageCacheEntry entry : cache.values()) {
			if (entry.unsavedDraft != null) {
				log.callEnd("End. Return <true>.");
				return true;
			}
		}
		log.callEnd("End. Return <false>.");
		return false;
	}

	public void addMessage(EmailMessageData data) {
		// data is dereferenced for its id before the enabled check, so it must be non-null even
		// while disabled.
		log.callBegin("Begin. messageId=<%s>.", data.messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(data.messageId);
			entry.data = data;
		}
		log.callEnd();
	}

	public void setParsedMessage(String messageId, ParsedEmailMessage message) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(messageId);
			entry.message = message;
		}
		log.callEnd();
	}

	public void setDraft(String messageId, Message draft) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(messageId);
			entry.draft = draft;
			// The parsed form belonged to the previous draft, so it is dropped; setParsedDraft has
			// to follow setDraft to survive.
			entry.parsedDraft = null;
		}
		log.callEnd();
	}

	public void setParsedDraft(String messageId, ParsedEmailMessage draft) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(messageId);
			entry.parsedDraft = draft;
		}
		log.callEnd();
	}

	public void setUnsavedDraft(String messageId, String draftText,
			List<String> attachments) {
		log.callBegin("begin. messageId=<%s>.", messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(messageId);
			// Replaces any earlier unsaved draft; this overload records only the text and
			// attachments.
			entry.unsavedDraft = new UnsavedDraft(draftText, attachments);
		}
		log.callEnd();
	}

	public void setUnsavedDraft(String messageId, String draftText,
			boolean html, String cc, String bcc, List<String> attachments) {
		log.callBegin("begin. messageId=<%s>.", messageId);
		if (enabled) {
			MessageCacheEntry entry = getOrCreate(messageId);
			entry.unsavedDraft = new UnsavedDraft(draftText, html, cc, bcc,
					attachments);
		}
		log.callEnd();
	}

	public EmailMessageData getMessageData(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		EmailMessageData result = null;
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			result = entry.data;
		}
		log.callEnd();
		return result;
	}

	public ParsedEmailMessage getParsedMessage(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		ParsedEmailMessage result = null;
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			result = entry.message;
		}
		log.callEnd();
		return result;
	}

	/**
	 * The entry stays, with its data and parsed message, and hasUnsavedDraft returns false
	 * afterward.
	 */
	public void invalidateDraft(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			entry.draft = null;
			entry.parsedDraft = null;
			entry.unsavedDraft = null;
		}
		log.callEnd();
	}

	public Message getDraft(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		Message result = null;
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			result = entry.draft;
		}
		log.callEnd();
		return result;
	}

	public ParsedEmailMessage getParsedDraft(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		ParsedEmailMessage result = null;
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			result = entry.parsedDraft;
		}
		log.callEnd();
		return result;
	}

	public UnsavedDraft getUnsavedDraft(String messageId) {
		log.callBegin("Begin. messageId=<%s>.", messageId);
		UnsavedDraft result = null;
		MessageCacheEntry entry = cache.get(messageId);
		if (entry != null) {
			result = entry.unsavedDraft;
		}
		log.callEnd();
		return result;
	}

	/**
	 * A new id gets an empty entry stored at once; a null id is accepted as a HashMap key.
	 */
	private MessageCacheEntry getOrCreate(String messageId) {
		MessageCacheEntry result = cache.get(messageId);
		if (result == null) {
			result = new MessageCacheEntry();
			cache.put(messageId, result);
		}
		return result;
	}

}
