/*
 * Keeps a client logged in: the run loop calls login on the client whenever it is not logged in,
 * then waits on a shared monitor for up to five seconds until setLoginState or shutdown notifies
 * it. Repeated failed waits make the client recover its connection.
 */
package com.melbevik.emailmanager.server.socket;

import com.melbevik.emailmanager.SplkLoggerEEM;

public class LoginThread extends Thread {
	private static final SplkLoggerEEM log = new SplkLoggerEEM(LoginThread.class);
	
	private static final long RETRY_TIME = 5000;
	private static final int MAX_RETRIES = 3;
	
	private boolean loggedIn;
	private boolean shutdown;
	private EEMServerClient client;
	private Object loginEvent;
	/**
	 * Consecutive failed login waits; reset after a recovery or on a new login.
	 */
	private int retryCount;
	
	public LoginThread(EEMServerClient client) {
		super("LoginThread");
		this.loginEvent = new Object();
		this.loggedIn = false;
		this.shutdown = false;
		this.retryCount = 0;
		this.client = client;
	}
	
	public void shutdown() {
		synchronized (loginEvent) {
			this.shutdown = true;
			loginEvent.notify();
		}
	}
	
	public void setLoginState(boolean loggedIn) {
		synchronized (loginEvent) {
			this.loggedIn = loggedIn;
			loginEvent.notify();
		}
	}
	
	public boolean isLoggedIn() {
		return this.loggedIn;
	}
	
	@Override
	public synchronized void start() {
		// Cleared first, so an earlier shutdown call does not end the loop at once.
		this.shutdown = false;
		super.start();
	}

	@Override
	public void run() {
		log.callBegin();
		while (!shutdown) {
			synchronized (loginEvent) {
				// only send it if not currently logged in
				boolean wasLoggedIn = this.loggedIn;
				if (!loggedIn) {
					log.trace("Attempting to log in.");
					client.login();
				}

				try {
					// wait for a response from the server or the retry time
					// to login again
					loginEvent.wait(RETRY_TIME);
				}
				catch (InterruptedException e) {
					log.debug("Interrupted.");
				}
				
				// no response was received, so try again
				if (!this.loggedIn) {
					log.debug("Failed to login.");
					retryCount++;
					// With MAX_RETRIES of 3, recovery happens on the fourth failed wait in a row,
					// after at most 20 seconds of waiting.
					if (retryCount > MAX_RETRIES) {
						log.debug("Login retry count reached maximum, recovering connection.");
						client.recoverConnection();
						retryCount = 0;
					}
				}
				else {
					// Only a change into the logged-in state resets the count; staying logged in
					// just waits again.
					if (!wasLoggedIn) {
						log.debug("Logged in.");
						retryCount = 0;
					}
				}
			}
			log.trace("Woke up.");
		}
		log.callEnd();
	}

}
