/*
 * Sends a push notification to one user's session, addressed to a fixed recipient name so the
 * client-side handler with that name reacts; the ServerPush given at construction does the
 * delivery.
 */
package com.dratetro.central.services.process.push;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.api.ServerPush;

import javax.annotation.Nonnull;

public class ClientNotifier {

    private static final String BP_RECIPIENT_NAME = "BackgroundProcessUIHandler";

    private ServerPush push;

    public ClientNotifier(@Nonnull ServerPush push) {
        this.push = push;
    }

    public void sendNotification(@Nonnull String userName) {
        NotificationDTO notificationDTO = new NotificationDTO();
        notificationDTO.setRecipient(BP_RECIPIENT_NAME);
        push.push(userName, notificationDTO);
    }
}
