package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for the data passed to the restlet
 */
public abstract class AbstractRequest {
    /** The user making the request */
    private final UserSession userSession;

    /** The remaining path portion of the URI used to call this restlet */
    private final String[] path;

    /** Static GET or POST key value pairs associated with the registered restlet*/
    private final Map<String, String> args;

    /** Locale for response localization */
    private final Locale locale;

    /**
     * Constructor
     * @param path The remaining path portion of the URI used to call this restlet.
     * @param args Static GET or POST key value pairs associated with the registered restlet
     * @param userSession User making the request
     * @param locale Locale for the request.
     */
    public AbstractRequest(@NonNull String[] path,
                           @NonNull Map<String, String> args,
                           @NonNull UserSession userSession,
                           @NonNull Locale locale) {
        super();
        this.userSession = Preconditions.notNull(userSession, "userSession");
        // Cloned so later changes to the caller's array do not reach this request; a null path
        // throws NullPointerException here.
        this.path = path.clone();
        this.args = Preconditions.notNull(args, "args");
        this.locale = locale;
    }


    /**
     * Returns the name of the user making request
     * @return The name of the user.
     */
    public @NonNull String getUserName() {
        // Read from the session on each call; no copy of the name is kept in this request.
        return this.userSession.getUserName();
    }

    /**
     * Returns the remaining path portion of the URI used to call this restlet.
     * @return The remaining path portion of the URI used to call this restlet.
     */
    public final @NonNull String[] getPath() {
        // Returns a fresh copy each time, so callers may modify the result without affecting this
        // request or later calls.
        return Arrays.copyOf(this.path, this.path.length);
    }

    /**
     * Returns the static GET or POST key value pairs associated with the registered restlet
     * @return the static GET or POST key value pairs associated with the registered restlet
     */
    public final @NonNull Map<String, String> getArgs() {
        return this.args;
    }

    /**
     * Returns the user session making the request. This is for more complex requests.
     * @return The user session.
     */
    public final @NonNull UserSession getUserSession() {
        // Returned as given at construction, for restlets that need more than the user name.
        return this.userSession;
    }

    /**
     * Provides the locale for the request
     * @return Locale for the request.
     */
    public final @NonNull Locale getLocale() {
        return this.locale;
    }
}
