/*
 * Creates threads named from a fixed prefix plus a counter starting at 1, such as "worker-1" and
 * then "worker-2".
 */
package com.melbevik.emailmanager.server.utils;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

	private String name;

	private int index;

	public NamedThreadFactory( String name ) {
		this.name = name;

		index = 1;
	}

	// @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	@Override
	public Thread newThread( Runnable target ) {
		return new Thread( target, nextName() );
	}

	/**
	 * Synchronized so concurrent newThread calls never get the same number.
	 */
	private synchronized String nextName() {
		return new StringBuilder( name ).append( "-" ).append( index++ ).toString();
	}
}
