/*
 * Times intervals: each print shows seconds since construction, the last print or reset, then
 * restarts the clock.
 */
package com.melbevik.emailmanager.server.utils;

public class ElapsedTime {

	Long lastTime = System.currentTimeMillis();

	public void printElapsedTime( String label ) {
		Long currentTime = System.currentTimeMillis();

		// For example, 1500 ms gives 1.5 seconds.
		Float elapsedTimeInSeconds = (currentTime - lastTime)/1000F;

		System.out.println( label + ": " + elapsedTimeInSeconds + " seconds." );

		reset();
	}

	public void reset() {
		lastTime = System.currentTimeMillis();
	}

}
