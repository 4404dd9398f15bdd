/*
 * Receives callbacks with the new up or down state and the host concerned.
 */
package com.melbevik.connection;

import com.melbevik.pattern.functor.Function;

public interface IConnectionStatusListener extends Function {
	void statusChanged(Boolean isUp, String host);
}
