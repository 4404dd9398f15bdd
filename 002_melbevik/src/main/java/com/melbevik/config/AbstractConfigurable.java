/*
 * Base for objects built from string settings: setProperty takes a key and value but does nothing
 * here, so a subclass must override it to keep them, and each subclass must implement newInstance
 * to build a new object from a map of initial state.
 */
package com.melbevik.config;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.Map;

/**
 * Base class for anything that can be configured.
 */
public abstract class AbstractConfigurable {
	
	public void setProperty(final String key, final String value) throws SplkIllegalArgumentException {
	}
	
	protected AbstractConfigurable() {
		super();
	}
	
	// ////////////////////////////////////////////////////////////////////////////////
	//
	// Methods.
	//
	// ////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("AbstractConfigurable{");
		builder.append("}");
		
		return builder.toString();
	}	
		
	@SuppressWarnings("javadoc")
	public abstract AbstractConfigurable newInstance(Map<String, String> initialState)
			throws SplkIllegalArgumentException;
}
