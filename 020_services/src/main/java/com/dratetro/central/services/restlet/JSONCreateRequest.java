/*
 * Create request carrying a JSON body, built by the five-argument createCreateRequest in
 * AbstractRestlet, and through it AbstractUriTemplateRestlet; restlets read the body with getJson.
 */
package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

public class JSONCreateRequest extends CreateRequest {

    private final JSONObject json;

    public JSONCreateRequest(String[] path, Map<String, String> args,
            JSONObject json, UserSession userSession, Locale locale) {
        super(path, args, userSession, locale);
        // Stored with no null check, unlike userSession and args, so getJson returns null if null
        // was passed.
        this.json = json;
    }

    /**
     * Gets the JSON Object that triggered this request
     *
     * @return The json object.
     */
    public JSONObject getJson() {
        return this.json;
    }

}
