/*
 * Delivers a user message by turning its title, type and text into a push notification addressed
 * to the session's user name and handing it to the currently bound ServerPush. That reference is
 * set and cleared from outside through setServerPush and unsetServerPush. Delivery returns true
 * only when a push service is bound and push completes without a runtime exception; otherwise it
 * logs and returns false.
 */
package com.dratetro.central.internal;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.usernotification.MessageType;
import com.dratetro.central.usernotification.UserNotificationService;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the User Notification service
 */
public class DefaultUserNotificationService implements UserNotificationService {
	private final AtomicReference<ServerPush> serverPush = new AtomicReference<>();
	private static final Logger LOG = Logger.getLogger(DefaultUserNotificationService.class.getName());

	@Override
	public boolean sendMessage(UserSession session, MessageType type, String title, String message) {
		if (session == null) {
			throw new IllegalArgumentException("session");
		}
		if (type == null) {
			throw new IllegalArgumentException("type");
		}
		// Null text and title become empty strings so no notification property is null, while a
		// missing session or type is rejected outright.
		if (message == null) {
			message = "";
		}
		if (title == null) {
			title = "";
		}
		// Read once per call so a concurrent unset cannot turn the reference null between the
		// check and the push.
		ServerPush serverPush = getServerPush();
		MessageDTO messageDTO = new MessageDTO();
		messageDTO.setMessage(message);
		messageDTO.setTitle(title);
		messageDTO.setType(type);
		NotificationDTO notificationDTO = new NotificationDTO();
		notificationDTO.setRecipient(messageDTO.getRecipient());
		notificationDTO.addProperty("title", title);
		notificationDTO.addProperty("type", type.toString());
		notificationDTO.addProperty("message", message);
		try {
			if (null != serverPush) {
				serverPush.push(session.getUserName(), notificationDTO);
				return true;
			}
			LOG.warning("Needed ServerPush service is not available. Message cannot be delivered: " + messageDTO + "User: " + session.getUserName());
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, "Message cannot be delivered:" + messageDTO + "User: " + session.getUserName(), e);
		}
		return false;
	}

	public void setServerPush(ServerPush serverPush) {
		this.serverPush.set(serverPush);
	}

	public void unsetServerPush(ServerPush serverPush) {
		// Clears the reference only if the given instance is still bound, so unbinding a replaced
		// service leaves its successor in place.
		this.serverPush.compareAndSet(serverPush, null);
	}

	public ServerPush getServerPush() {
		return serverPush.get();
	}

}
