package com.dratetro.central.pushnotification.jetty.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.jetty.api.MessageIterator;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.authentication.um.UserSessionEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PushRulesTest {

    private static NotificationDTO dto(String recipient) {
        NotificationDTO dto = new NotificationDTO();
        dto.setRecipient(recipient);
        return dto;
    }

    @Test
    public void cacheKeepsAtMostItsSizeAndReturnsOnlyNewerMessagesOldestFirst() {
        MessageCache cache = new MessageCache(2);
        long before = System.nanoTime();
        for (int i = 1; i <= 4; i++) {
            cache.addToCache(dto("m" + i));
        }
        MessageIterator.Result all = cache.retrieveMessages(before);
        assertEquals(2, all.getMessages().size());
        assertEquals("m3", all.getMessages().iterator().next().getRecipient());
        assertTrue(cache.retrieveMessages(all.getLastMessageTimestamp()).isEmpty());
    }

    @Test
    public void pushReachesOnlyTheSessionsOfThatUser() throws Exception {
        BroadcastManagerComponent manager = new BroadcastManagerComponent();
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("messageCacheSize", 10);
        manager.activate(config);
        manager.userSessionCreated(new UserSessionEvent(new UserSession("s1", "u1", "alice", Collections.singleton("User"), 1)));
        manager.userSessionCreated(new UserSessionEvent(new UserSession("s2", "u2", "bob", Collections.singleton("User"), 2)));
        ServerPushComponent push = new ServerPushComponent();
        push.setBroadcastManager(manager);
        Map<String, Object> pushConfig = new HashMap<String, Object>();
        pushConfig.put("broadcastDelay", 1L);
        push.activate(pushConfig);

        long before = System.nanoTime();
        push.push("ALICE", dto("for-alice"));
        Thread.sleep(200);
        assertEquals("for-alice", manager.getMessageIterator("s1").retrieveMessages(before).getMessages().iterator().next().getRecipient());
        assertTrue(manager.getMessageIterator("s2").retrieveMessages(before).isEmpty());

        push.pushToAllClients(dto("for-all"));
        Thread.sleep(200);
        assertEquals(1, manager.getMessageIterator("s2").retrieveMessages(before).getMessages().size());
        manager.deactivate();
    }

    @Test
    public void pushedMessagesAreSerializedAsAMessagesArray() {
        NotificationDTO dto = dto("BackgroundProcessUIHandler");
        dto.addProperty("title", "t");
        assertEquals("{\"messages\":[{\"recipient\":\"BackgroundProcessUIHandler\",\"properties\":{\"title\":\"t\"}}]}",
                PushNotificationServlet.serializeMessages(Collections.singletonList(dto)));
    }
}
