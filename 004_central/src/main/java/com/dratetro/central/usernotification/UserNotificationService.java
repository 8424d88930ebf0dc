package com.dratetro.central.usernotification;

import com.dratetro.central.services.authentication.um.UserSession;

/**
 * Service to manage user notifications
 */
public interface UserNotificationService {

	/**
	 * Sends a message to the given user.
	 *
	 * @param session The session of target user to which message is to be sent
	 * @param type    The {@link MessageType} of Message to be sent
	 * @param title   A String giving a short introduction to the message you send
	 * @param message A String with the message to share
	 * @return If the message could be handed over for delivery.
	 */
	boolean sendMessage(UserSession session, MessageType type, String title, String message);
}
