/*
 * Holds one timed measurement: when it started, how long it took, and a context that ties it to a
 * monitor id plus optional key/value details. Details keeps added values in insertion order and
 * separately holds the full key list a domain declares, so a reader can walk every declared key
 * even when some were never added.
 */
package com.dratetro.central.monitoring.performance.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class MeasurementValue {
	
	private Context context;
	private long startedAt;
	/**
	 * Milliseconds between start and stop, filled in by the monitor when it stops.
	 */
	private long durationMs;

	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public long getStartedAt() {
		return startedAt;
	}
	
	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}
	
	public long getDurationMs() {
		return durationMs;
	}
	
	public void setDurationMs(long durationMs) {
		this.durationMs = durationMs;
	}
	
	public static class Context {
		
		private MonitorId id;
		private Details details;
		
		public Context(MonitorId id, Details details) {
			super();
			setId(id);
			setDetails(details);
		}

		public MonitorId getId() {
			return id;
		}
		
		public void setId(MonitorId id) {
			this.id = id;
		}
		
		public Details getDetails() {
			return details;
		}
		
		public void setDetails(Details details) {
			this.details = details;
		}
	}
	
	public static class Details {
		
		// Must be initialized before NONE, which uses it in its constructor
		private static final Key[] NO_KEYS = {};
		public final static Details NONE = new Details();
		
		private final Map<Key, Object> map = new LinkedHashMap<Key, Object>();
		/**
		 * The declared key list is independent of which keys actually have values in map, and get
		 * returns null for any key that was never added.
		 */
		private final Key[] keys;
		
		public Details() { this(NO_KEYS); }
		
		public Details(Key[] keys) { this.keys = keys; }
		
		public void add(Key key, Object value) {
				map.put(key, value);
		}
		
		public Object get(Key key) { return map.get(key); }
		
		public Key[] keys() { return keys; }
		
		public static interface Key {
			public String name();
		}
	}
}
