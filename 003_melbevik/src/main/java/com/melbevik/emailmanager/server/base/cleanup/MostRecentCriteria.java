/*
 * Compares a message group's newest date with a fixed date, for EQUALS, BEFORE or AFTER.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.server.base.csq.MessageGroup;

import java.util.Date;

import javax.mail.MessagingException;

public class MostRecentCriteria implements SearchCriteria {

	public enum Type {EQUALS, BEFORE, AFTER};
	
	private Type type;
	private Date date;
	
	public MostRecentCriteria(Type type, Date date) {
		this.type = type;
		this.date = date;
	}

	@Override
    public boolean matches(MessageGroup group) throws MessagingException {

		if (Type.EQUALS == type) 
			return date.equals(group.mostRecentDate());
		
		// BEFORE is true when the group's newest message is strictly earlier than date. With a
		// 30-day cutoff, a group last touched 31 days ago matches, and one from 29 days ago does
		// not.
		if (Type.BEFORE == type)
			return date.after(group.mostRecentDate());
		
	    return date.before(group.mostRecentDate());
    }

}
