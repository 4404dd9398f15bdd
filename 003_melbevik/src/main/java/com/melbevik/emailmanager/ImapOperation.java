package com.melbevik.emailmanager;

import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * An operation that deals strictly with interaction against the 
 * IMAP Store. Arguments given to the constructor can be read back
 * with getArgument(int).
 */
public abstract class ImapOperation<ReturnType>
{
	/* Arguments of any type passed to the operation. */
	private Vector<Object> args = new Vector<Object>();
	
	/**
	 * Arguments are kept in the order given, so getArgument(0) is the first one.
	 */
	public ImapOperation(Object ... args) {
		for(Object o : args) {
			this.args.add(o);
		}
	}
	
	/* Returns null when there are no arguments or the index is out of range. */
	protected <ArgumentType> ArgumentType getArgument(int index) {

		ArgumentType result = null;
		
		if(!this.args.isEmpty()) {
			try{
				// The cast is unchecked; a wrong ArgumentType surfaces as a ClassCastException at
				// the caller's assignment, outside this catch.
				result = (ArgumentType) this.args.get(index);
			}catch(Exception e) {
			}
		}
		
		return result;
	}
	
	/**
	 * The imap operation to run against the Store.
	 * 
	 * @param store The IMAP session 
	 */
	public abstract ReturnType perform(Store store)
		throws MessagingException, SplkConnectException, SplkObjectNotFoundException;
}
