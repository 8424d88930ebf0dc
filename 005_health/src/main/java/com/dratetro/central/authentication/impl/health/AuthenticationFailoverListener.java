/*
 * Logs out every session through the bound authentication service when a system state change
 * reports the ILL condition. The service reference is set and cleared by the two setter methods.
 * The event handler and both setters lock on the listener instance, so the null check and the
 * logout call see the same reference and cannot interleave with an unset.
 */
package com.dratetro.central.authentication.impl.health;

import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.SystemStateChangedEvent;
import com.dratetro.central.health.api.SystemStateChangedListener;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.utility.ClassUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link SystemStateChangedListener} interface that releases acquired resources
 * by logging out all sessions when the system state changes to {@link Condition#ILL}.
 */
public class AuthenticationFailoverListener implements SystemStateChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationFailoverListener.class.getName());

    private AuthenticationService authenticationService;

    @Override
    public void onSystemStateChanged(SystemStateChangedEvent originalEvent) {

        synchronized (this) {

            // Events that arrive while no service is bound are ignored, as are all conditions
            // other than ILL.
            if (isAuthenticationServiceSet() && originalEvent.getSystemState().getCondition() == Condition.ILL) {

                LOGGER.info("System state changed to {}. Performing logout for all sessions to release acquired resources",
                        Condition.ILL.name());

                authenticationService.getUserAuthentication().logoutAll();

            }
        }
    }

    private boolean isAuthenticationServiceSet() {
        return authenticationService != null;
    }

    /**
     * A later call replaces any previously set service without a warning.
     */
    public synchronized void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
        LOGGER.info("Discovered and registered {}", ClassUtils.getClassNameSafely(authenticationService));
    }

    public synchronized void unsetAuthenticationService(AuthenticationService authenticationService) {
        // Compares by reference, so unsetting a different instance leaves the current one bound
        // and only logs a warning.
        if (authenticationService == this.authenticationService) {
            this.authenticationService = null;
            LOGGER.info("{} is successfully unregistered", ClassUtils.getClassNameSafely(authenticationService));
        } else {
            LOGGER.warn("{} is not unregistered because it was not registered before", ClassUtils.getClassNameSafely(authenticationService));
        }
    }

}
