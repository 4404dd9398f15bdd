/*
 * Applies a JavaMail SearchTerm to the messages of a group: the parent only, the children only, or
 * both. The group matches as soon as any checked message matches.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.server.base.csq.MessageGroup;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.SearchTerm;

public class SearchTermCriteria implements SearchCriteria {

	private SearchTerm term;
	private Type type;

	public enum Type {
		PARENT, CHILD, ANY
	};

	public SearchTermCriteria(SearchTerm term) {
		this(term, Type.ANY);
	}

	public SearchTermCriteria(SearchTerm term, Type type) {
		this.term = term;
		this.type = type;
	}

	@Override
	public boolean matches(MessageGroup group) throws MessagingException {
		// With ANY the parent is checked first. A parent miss falls through to the children, and a
		// group with no children then gives false.
		if (Type.ANY == type || Type.PARENT == type) {
			if (term.match(group.parent())) 
				return true;
		} 
		
		if (Type.ANY == type || Type.CHILD == type) {
			for (Message child : group.children()) {
				if (term.match(child))
					return true;
			}
		}
		
		return false;
	}

}
