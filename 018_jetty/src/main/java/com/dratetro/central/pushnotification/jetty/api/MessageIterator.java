/*
 * Defines how cached notifications newer than a given time are read back as a Result. A Result
 * pairs those messages with a last-message timestamp that a caller can hand back on its next
 * retrieval.
 */
package com.dratetro.central.pushnotification.jetty.api;

import com.dratetro.central.pushnotification.api.NotificationDTO;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 *
 * {@link MessageIterator} retrieves the {@link NotificationDTO} objects
 * cached after a given time.
 *
 */
public interface MessageIterator {

    /**
     * Shared empty result, built by the private constructor: timestamp -1 and an immutable empty
     * list.
     */
    public static Result NULL_RESULT = new  Result();

    public static class Result {

	private final Collection<NotificationDTO> messages;
	private final long lastMessageTimestamp;

	private Result() {
	    this(-1, Collections.<NotificationDTO> emptyList());
	}

	public Result(long lastMessageTimestamp, Collection<NotificationDTO> messages) {
	    this.lastMessageTimestamp = lastMessageTimestamp;
	    this.messages = messages;
	}

	public Collection<NotificationDTO> getMessages() {
	    return messages;
	}

	public long getLastMessageTimestamp() {
	    return lastMessageTimestamp;
	}

	public boolean isEmpty() {
	    return messages.isEmpty();
	}
    }

    @Nonnull
    Result retrieveMessages(final long cacheDate);
}
