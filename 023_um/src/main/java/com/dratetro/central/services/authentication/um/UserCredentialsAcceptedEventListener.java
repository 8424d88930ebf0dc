/*
 * Callback for UserCredentialsAcceptedEventDispatcher; any exception it throws is logged there,
 * not propagated.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserCredentialsAcceptedEventListener
 * 
 */
public interface UserCredentialsAcceptedEventListener {
  void onUserCredentialsAccepted(final UserCredentialsAcceptedEvent event);
}
