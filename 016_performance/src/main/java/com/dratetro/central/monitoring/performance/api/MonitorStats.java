package com.dratetro.central.monitoring.performance.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Running statistics of the durations recorded under one monitor name: hits, total, average,
 * standard deviation, last, minimum and maximum value, and the first and last access time.
 */
public class MonitorStats implements Serializable {

	private final String name;
	private long hits;
	private double total;
	private double sumOfSquares;
	private double lastValue;
	private double minimum;
	private double maximum;
	private Date firstAccessTime;
	private Date lastAccessTime;

	public MonitorStats(String name) {
		this.name = name;
	}

	/**
	 * Adds one value (a duration in ms) measured at the given time (epoch ms).
	 */
	public synchronized void addValue(double value, long accessTime) {
		if (hits == 0 || value < minimum) {
			minimum = value;
		}
		if (hits == 0 || value > maximum) {
			maximum = value;
		}
		hits++;
		total += value;
		sumOfSquares += value * value;
		lastValue = value;
		if (firstAccessTime == null) {
			firstAccessTime = new Date(accessTime);
		}
		lastAccessTime = new Date(accessTime);
	}

	public String getName() {
		return name;
	}

	public synchronized long getHits() {
		return hits;
	}

	public synchronized double getTotal() {
		return total;
	}

	public synchronized double getAverage() {
		return hits == 0 ? 0 : total / hits;
	}

	/**
	 * The population standard deviation of the values.
	 */
	public synchronized double getStandardDeviation() {
		if (hits == 0) {
			return 0;
		}
		double average = total / hits;
		return Math.sqrt(Math.max(0, sumOfSquares / hits - average * average));
	}

	public synchronized double getLastValue() {
		return lastValue;
	}

	public synchronized double getMinimum() {
		return minimum;
	}

	public synchronized double getMaximum() {
		return maximum;
	}

	public synchronized Date getFirstAccessTime() {
		return firstAccessTime;
	}

	public synchronized Date getLastAccessTime() {
		return lastAccessTime;
	}
}
