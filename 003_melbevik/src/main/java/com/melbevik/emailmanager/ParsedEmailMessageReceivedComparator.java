package com.melbevik.emailmanager;

import java.util.Comparator;

/**
 * A comparator that can be used to sort a collection of email messages by the 
 * date received time, earliest first.
 */
public class ParsedEmailMessageReceivedComparator 
	implements Comparator<ParsedEmailMessage> {

	/**
	 * Both messages need a non-null received date.
	 */
	public int compare(ParsedEmailMessage em1, ParsedEmailMessage em2) 
	{
		int result = em1.getDateReceived().compareTo(em2.getDateReceived());
		/* If the dates are the same, make sure it is still sorted but make it arbitrary. */
		if(0 == result) {
			// Hash codes can collide, so distinct messages may still compare as equal.
			result = em1.getMessage().hashCode() - em2.getMessage().hashCode();
		}
		return result;
	}

}
