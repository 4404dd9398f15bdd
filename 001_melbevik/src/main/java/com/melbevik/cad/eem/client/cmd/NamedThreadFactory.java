/*
 * Builds threads named from a base name and a counter, such as EmailAppletExecutor_1 and then _2.
 * nextName is synchronized so concurrent calls never share a number.
 */
package com.melbevik.cad.eem.client.cmd;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
	private long counter = 0;
	private String name;
	
	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable run) {
		return new Thread(run, nextName());
	}
	
	private synchronized String nextName(){
		return this.name + "_" + (++counter);
	}
}
