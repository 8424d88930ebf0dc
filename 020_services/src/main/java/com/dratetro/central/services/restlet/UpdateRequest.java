package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

/**
 * Simple request for restlet update calls.
 */
public class UpdateRequest extends AbstractRequest {

    /**
     * Constructor for the update request
     *
     * @param path The remaining path after the registration path.
     * @param args The static GET or POST arguments given at design time
     * @param userSession - The user making the request
     * @param locale Current locale.
     */
    public UpdateRequest(String[] path, Map<String, String> args,
                         UserSession userSession, Locale locale) {
        // The base type for updateJSON; JSONUpdateRequest extends it to carry the payload, so
        // handlers may need a runtime type check.
        super(path, args, userSession, locale);
    }
}
