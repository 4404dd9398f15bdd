/*
 * Exposes the fully qualified class names of input events and of output events.
 */
package com.melbevik.dto;

import java.util.Set;

public interface IInputOutputEvents {
	public Set<String> getInputEventNames();
	public Set<String> getOutputEventNames();
}
