package com.melbevik.emailmanager.server.proxy;

/**
* Exception used internally to indicate that
* the proxy is being shutdown.
*/
public class ShutdownException extends InterruptedException {
	
	/**
	 * Extends InterruptedException so that the processing thread's InterruptedException handler,
	 * not its generic one, catches it.
	 */
	private static final long serialVersionUID = 5384118212472380422L;
	
	public ShutdownException() {
	}
	
	public ShutdownException(String message) {
		super(message);
	}
	
    @Override
    public String toString() {
		return "ShutdownException{message=" + this.getMessage() + "}";
	}
}
