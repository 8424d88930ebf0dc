package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Similar to the UpdateRequest except the JSON Data is provided and is useable.
 */
public class JSONUpdateRequest extends UpdateRequest {

    /**
     * The payload is held by reference; getJson returns this same object, not a copy.
     */
    private final JSONObject json;

    public JSONUpdateRequest(String[] path, Map<String, String> args,
            JSONObject json, UserSession userSession, Locale locale) {
        // Path, args and session go through the base class handling before the payload is stored.
        super(path, args, userSession, locale);
        this.json = json;
    }

    /**
     * Gets the JSON Object that triggered this request
     * @return The json object.
     */
    public JSONObject getJson() {
        return this.json;
    }

}
