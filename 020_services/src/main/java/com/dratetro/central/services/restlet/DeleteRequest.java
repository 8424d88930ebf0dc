package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

/**
 * Contains the data used to call the restlet.
 */
public class DeleteRequest extends AbstractRequest {

     /**
     * Constructor
     *
     * @param path The remaining path after the registration path.
     * @param args The static GET or POST arguments given at design time
     * @param userSession The current user session
     * @param locale The current locale
     */
    public DeleteRequest(String[] path, Map<String, String> args,
            UserSession userSession, Locale locale) {
        // Adds no fields; the distinct type matches the deleteJSON signature. Path and args keep
        // AbstractRequest's null rules.
        super(path, args, userSession, locale);
    }

}
