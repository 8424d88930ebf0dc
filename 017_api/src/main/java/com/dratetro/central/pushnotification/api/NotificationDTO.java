package com.dratetro.central.pushnotification.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message pushed to the client: the name of the client-side recipient and its string properties.
 * getData() is the form that is serialized to JSON for the client.
 */
public class NotificationDTO {

    private String recipient;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public NotificationDTO() {
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, Object> getData() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("recipient", recipient);
        data.put("properties", new LinkedHashMap<String, String>(properties));
        return data;
    }
}
