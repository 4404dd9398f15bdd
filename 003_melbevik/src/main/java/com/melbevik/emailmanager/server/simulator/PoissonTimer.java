/*
 * Produces random delays whose count of time units follows a Poisson distribution, and runs
 * TimerTasks after such delays on one java.util.Timer thread. getNextInterval draws a delay.
 * schedule uses one delay once, and scheduleRepeating wraps the task so each run reschedules
 * itself with a fresh draw.
 */
package com.melbevik.emailmanager.server.simulator;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PoissonTimer {
	public static final long INTERVAL_MILLISECONDS = 1L;
	public static final long INTERVAL_SECONDS = 1000L;
	public static final long INTERVAL_MINUTES = 60L * INTERVAL_SECONDS;
	public static final long INTERVAL_HOURS = 60L * INTERVAL_MINUTES;
	public static final long INTERVAL_DAYS = 24L * INTERVAL_HOURS;

	private class PoissonTimerTask extends TimerTask {
		private TimerTask localTask;
		
		public PoissonTimerTask(TimerTask localTask) {
			this.localTask = localTask;
		}
		
		@Override
		public void run() {
			localTask.run();
			timer.schedule(new PoissonTimerTask(localTask), getNextInterval());
		}
	}

	private String name;
	private Random random;
	private Timer timer;
	private double mean;
	private long intervalUnit;

	private PoissonTimer(String name) {
		this.name = name;
		timer = new Timer("PoissonTimer{" + name + "}");
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception e) {
			e.printStackTrace();
			random = new Random(System.currentTimeMillis());
		}
	}

	public PoissonTimer(String name, double mean, long intervalUnit) {
		this(name);
		this.mean = mean;
		this.intervalUnit = intervalUnit;
	}

	/**
	 * Adds exponential gaps of rate mean until their sum passes 1 and counts the gaps that fit, so
	 * x is Poisson with average mean. mean 30 with intervalUnit 1000 averages 30000 ms, and mean 0
	 * gives 0.
	 */
	public synchronized long getNextInterval() {
		int x = 0;
		double t = 0d;
		while (true) {
			t = t - (Math.log(random.nextDouble()) / mean);
			if (t > 1.0) {
				break;
			}
			x++;
		}
		return ((long) x) * intervalUnit;
	}

	public synchronized void schedule(TimerTask task) {
		timer.schedule(task, getNextInterval());
	}

	public synchronized void scheduleRepeating(TimerTask task) {
		timer.schedule(new PoissonTimerTask(task), getNextInterval());
	}

	public synchronized void cancel() {
		timer.cancel();
	}

	public synchronized int purge() {
		return timer.purge();
	}

	@Override
	public String toString() {
		return "PoissonTimer{name=" + name + ",mean=" + mean + "}";
	}
}
