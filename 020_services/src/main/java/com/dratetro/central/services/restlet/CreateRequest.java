package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

/**
 * Contains the information used by a create call.
 */
public class CreateRequest extends AbstractRequest {

    /**
     * Constructor
     *
     * @param path The remaining path after the registration path.
     * @param args The static GET or POST arguments given at design time
     * @param session Current user session
     * @param locale Current locale.
     */
    public CreateRequest(String[] path, Map<String, String> args,
                         UserSession session, Locale locale) {
        // Adds no fields; the distinct type matches the createJSON signature. A null path throws
        // while it is cloned.
        super(path, args, session, locale);
    }
}
