package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Specialized operation which holds a result (exception)
* that can be waited for with waitForResult.
* @param <ResultType> The result type to return from waitForResult
* @see ServerOperation
*/
public abstract class ServerResultOperation<ResultType> extends ServerOperation {
	
	private ResultType result;
	
	public abstract void perform(Server server) throws InterruptedException;
	
	/**
	 * Construct the operation with a given priority.
	 * 
	 * @param priority The priority of the operation.
	 */
	public ServerResultOperation(int priority) {
		super(priority);
		// A null result means success, so an operation that never calls setResult reports success.
		result = null;
	}
	
	/**
	 * Set the result.
	 * If null then the operation succeeded.
	 * If not null then the operation failed with
	 * the specified exception.
	 * 
	 * @param result Set to the result or null for success
	 */
	public void setResult(ResultType result) {
		this.result = result;
	}
	
	/**
	 * Wait on this operation's monitor and return the result.
	 * The caller must hold the monitor of this operation.
	 * This result is either an exception or null if the 
	 * operation succeeded.
	 * 
	 * @return null if successful or an exception if not
	 * @throws InterruptedException
	 */
	public ResultType waitForResult() throws InterruptedException {
		// The caller must hold this operation's monitor or wait throws
		// IllegalMonitorStateException. Because perform also runs under that monitor, it cannot
		// start until this wait releases it.
		this.wait();
		return result;
	}
}
