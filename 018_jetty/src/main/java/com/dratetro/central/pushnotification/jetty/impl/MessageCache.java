/*
 * Holds a bounded, newest-first history of notifications for one session behind a soft reference,
 * so the garbage collector may discard it under memory pressure. A cleared history restarts empty
 * and the earlier messages are lost. Readers ask for everything created after a System.nanoTime
 * value and get it back oldest-first.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.jetty.api.MessageIterator;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

final class MessageCache implements MessageIterator {
	
	private Reference<Deque<CachedItem>> items = new SoftReference<Deque<CachedItem>>(new LinkedList<CachedItem>());
	
	private static final Logger LOG = Logger.getLogger(MessageCache.class.getName());
	
	private int cacheSize;
	
	public MessageCache(int cacheSize) {
		this.cacheSize = cacheSize;
	}
	
	private synchronized Deque<CachedItem> getQueue() {
		Deque<CachedItem> cachedItems = items.get();
		if (cachedItems == null) {
			cachedItems = new LinkedList<CachedItem>();
			items = new SoftReference<Deque<CachedItem>>(cachedItems);
		}
		return cachedItems;
	}
	
	public synchronized void addToCache(@Nonnull NotificationDTO dto) {
		Deque<CachedItem> items = getQueue();
		// Once cacheSize items are held, the oldest one is dropped before adding.
		if (items.size() >= cacheSize) {
			// Example: with cacheSize 3 and items C,B,A (newest first), adding D drops A, giving
			// D,C,B.
			items.pollLast();
		}
		items.addFirst(new CachedItem(dto));
	}

	@Override
	@Nonnull
	public synchronized Result retrieveMessages(final long time) {
		// use linked list for performance
		LinkedList<NotificationDTO> result = new LinkedList<NotificationDTO>();
		Deque<CachedItem> items = getQueue();
		// The time is read as nanoseconds only for this log line; the comparisons below use the
		// raw value.
		LOG.fine("Cached Messages: " + items.size() + " Collected messages since: " + new Date(TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS)));
		long lastMessageTimestamp = -1;
		for (CachedItem msg : items) {
			// Items are newest first, so the first one that is not newer than time ends the scan.
			// Example: items at 300,200,100 with time 150 give [200,300] and timestamp 300.
			if (msg.createdAt() <= time) {
				break;
			}
			if (lastMessageTimestamp == -1) {
				lastMessageTimestamp = msg.createdAt();
			}
			result.addFirst(msg.getDto());
		}
		
		return new Result(lastMessageTimestamp, result);
	}

	static class CachedItem {
		
		private final long createdAt = System.nanoTime();
		
		private final NotificationDTO dto;
		
		CachedItem(@Nonnull NotificationDTO dto) {
			this.dto = dto;
		}
		
		public long createdAt() {
			return createdAt;
		}
		
		public NotificationDTO getDto() {
			return dto;
		}
	}
}
