/*
 * Combines several SearchCriteria with AND or OR. Terms are evaluated in insertion order, and
 * evaluation stops at the first term that decides the result.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.server.base.csq.MessageGroup;

import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;

public class CompositeCriteria implements SearchCriteria {

	public List<SearchCriteria> terms;
	public Type type;

	public enum Type {AND, OR};
	
	public CompositeCriteria(Type type, SearchCriteria...terms) {
		this(type);
		for (SearchCriteria term : terms) {
			add(term);
		}
	}
	
	public CompositeCriteria(Type type) {
		this.type = type;
		terms = new LinkedList<SearchCriteria>();
	}
	
	public void add(SearchCriteria term) {
		terms.add(term);
	}
	
	@Override
    public boolean matches(MessageGroup group) throws MessagingException {
		for (SearchCriteria term : terms) {
			if (term.matches(group)) {
				if (Type.OR == type) 
					return true;
			} else {
				if (Type.AND == type)
					return false;
			}
		}
	    // Reached only when no term decided early. AND then gives true, because every term matched
	    // or there were no terms. OR gives false, because no term matched or there were no terms.
	    return Type.AND == type;
    }

}
