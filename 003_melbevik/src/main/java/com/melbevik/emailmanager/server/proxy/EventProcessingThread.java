package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

import java.util.concurrent.PriorityBlockingQueue;

/**
* {@link Server} client.  Provides access to the server by
* queueing different operations to perform.  Operations are
* performed on this thread while holding the server's lock.
* @see ServerOperation
*/
public class EventProcessingThread extends Thread {
	
	private static final SplkLoggerEEM log = new SplkLoggerEEM(EventProcessingThread.class);
	
	public static final int MAX_QUEUE_SIZE = 2048;
	/**
	 * Batch limit. The count is checked after each perform, so one hold of the server lock runs up
	 * to 51 operations (counts 0 through 50).
	 */
	public static final int MAX_OPERATIONS = 50;
	
	private Server server;
	private PriorityBlockingQueue<ServerOperation> operationQueue;

	
	/**
	 * Construct the proxy.
	 * @see Server
	 */
	public EventProcessingThread() {
		this(new Server());
	}
	
	/**
	 * Construct the proxy for the specified server.
	 * 
	 * @param server The server to proxy.
	 */
	public EventProcessingThread(Server server) {
		super("ServerProxyThread");
		this.server = server;
		// PriorityBlockingQueue is unbounded; MAX_QUEUE_SIZE is only the initial capacity, so put
		// never blocks.
		operationQueue = new PriorityBlockingQueue<ServerOperation>(MAX_QUEUE_SIZE);
	}
	
	/**
	 * Shutdown the proxy by scheduling a shutdown
	 * operation and waiting for the thread to complete.
	 * 
	 * If the thread is still running after
	 * the wait then it will be interrupted.
	 * 
	 * @param waitTime Time to wait (in milliseconds) before
	 * 					interrupting the operating thread.  A value
	 * 					of 0 specifies an infinite wait, which
	 * 					is not recommended.
	 * @return <code>true</code> if successful, otherwise false
	 */
	public boolean shutdown(long waitTime) {
		log.callBegin();
		
		try {
			log.debug("Scheduling shutdown operation.");
			// The shutdown operation throws ShutdownException, an InterruptedException, which ends
			// run().
			operationQueue.put(new ShutdownOperation());
			log.debug("Waiting for operation to complete.");

			// A waitTime of 0 waits forever.
			this.join(waitTime);
			
			if (this.isAlive()) {
				log.debug("Thread is still running, interrupting.");
				this.interrupt();
				// Brief wait for the interrupted thread to exit; the result below reflects whether
				// it did.
				this.join(1);
			}
			
		} catch (InterruptedException ex) {
			log.stack("Interrupted while waiting for shutdown", ex);
			// The processing thread may still be running here.
			return false;
		}
		
		boolean result = !this.isAlive();
		log.callEnd("End. Result=" + result);
		
		return result;
	}
	
	/**
	 * Schedule the operation for execution.
	 * 
	 * If the proxy has not yet been started then
	 * it will be started here.
	 * 
	 * @param operation The operation to schedule.
	 * @throws InterruptedException If the thread is shutting down
	 */
	public void schedule(ServerOperation operation) throws InterruptedException {
		
		log.callBegin("Begin. isAlive=<%s>, queueSize=<%d>.", isAlive(), operationQueue.size());
		
		// Checked again under the lock so concurrent callers cannot both call start(), which
		// throws if called twice.
		if (!isAlive()) {
			synchronized(this) {
				if (!isAlive())
					super.start();
			}
		}
		
		// The thread is started before the put; run() just blocks in take() until this arrives.
		operationQueue.put(operation);
	}

	/**
	 * Remove any operation that matches 
	 * the specified operation.
	 * 
	 * @param operation The operation to remove
	 */
	public void remove(ServerOperation operation) {
		log.callBegin("Begin. operation=<%s>", operation);
		
		int removed = 0;
		// remove(Object) drops one equal element per call, so keep looping until none remain;
		// equality is whatever the operation's equals defines.
		while (operationQueue.remove(operation))
			removed++;
		
		log.debug("Removed " + removed + " previous operation(s).");
		
		log.callEnd();
	}
	
	/**
	 * The main thread loop.  Takes the next operation and, while
	 * holding the server lock, keeps performing queued operations
	 * until the queue is drained or the operation maximum is reached.
	 * An InterruptedException (including a shutdown) ends the loop.
	 */
	public void run() {
		log.callBegin();
		
		boolean shutdown = false;
		
		while(!shutdown) {
			ServerOperation op;
			try {
				log.trace("Getting next operation.");
				op = operationQueue.take();
				
				log.trace("Got: " + op.getClass().getName());
				
				log.trace("Waiting for server lock.");
				synchronized (server) {

					int operationCount = 0;
					
					while (true) {
						// perform runs holding the operation's monitor, the same monitor
						// waitForResult waits on.
						synchronized(op) {						
							log.trace("Performing operation %d of %d.", operationCount, MAX_OPERATIONS);
							op.perform(server);
						}
						
						// Stop when nothing is queued, releasing the server lock rather than
						// blocking in take() while holding it.
						if (operationQueue.isEmpty()) {
							log.trace("Operation queue is drained, breaking.");
							break;
						}
						
						if (operationCount >= MAX_OPERATIONS) {
							log.trace("Operation max reached, breaking.");
							break;
						}
						
						op = operationQueue.take();
						operationCount++;
					}
				}
				
				// Gives other threads waiting for the server lock a chance before the next batch.
				yield();
			
			} catch (InterruptedException e) {
				// Both an interrupted take() and a ShutdownException from ShutdownOperation land
				// here.
				shutdown = true;
				log.debug("Caught InterruptedException(" + e.toString() + "), shutting down.");
			} catch (Exception e) {
				log.debug("Caught Exception performing operation.");
				log.stack(e);
			}
		}
		
		log.callEnd();
	}
	
	/**
	 * Internal operation used when we want the proxy to shutdown
	 */
	private class ShutdownOperation extends ServerOperation {
		
		public ShutdownOperation() {
			super(SHUTDOWN_PRIORITY);
		}
		
		@Override
		public void perform(Server server) throws InterruptedException {
			server.shutdown();
			// Must stay an InterruptedException subclass, otherwise the generic Exception catch in
			// run() would swallow it and keep the loop going.
			throw(new ShutdownException());
		}
	}
}
