package com.dratetro.central.internal;

import com.dratetro.central.usernotification.MessageType;

/**
 * A user message as DefaultUserNotificationService pushes it; the recipient is the client-side
 * handler of user messages.
 */
class MessageDTO {

	private static final String RECIPIENT = "UserNotificationUIHandler";

	private String message;
	private String title;
	private MessageType type;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getRecipient() {
		return RECIPIENT;
	}

	@Override
	public String toString() {
		return "MessageDTO[type=" + type + ", title=" + title + ", message=" + message + "]";
	}
}
