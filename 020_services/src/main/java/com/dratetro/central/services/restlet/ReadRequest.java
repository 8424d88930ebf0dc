package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

/**
 * Simple holder for a call path provided to a restlet.
 */
public class ReadRequest extends AbstractRequest {

    /**
     * Constructor
     *
     * @param path The remaining path after the registration path.
     * @param args The static GET or POST arguments given at design time
     * @param userSession The current user's session.
     * @param locale The Current locale
     */
    public ReadRequest(String[] path, Map<String, String> args,
                       UserSession userSession, Locale locale) {
        // Adds no fields; the distinct type matches readJSON and readStream. AbstractRequest
        // clones the path and checks args and session.
        super(path,args, userSession, locale);
    }
}
