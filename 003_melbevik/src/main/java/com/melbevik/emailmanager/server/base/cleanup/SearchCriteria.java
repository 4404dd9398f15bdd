/*
 * A yes/no test on a message group, with its parent and children taken together.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.server.base.csq.MessageGroup;

import javax.mail.MessagingException;

public interface SearchCriteria {
	public boolean matches(MessageGroup group) throws MessagingException;
}
