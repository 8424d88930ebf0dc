/*
 * Keeps a set of UserCredentialsAcceptedEventListener instances and, on each fire call, builds one
 * UserCredentialsAcceptedEvent and hands it to every listener in turn. Registration and delivery
 * share the synchronized set, so adding or removing a listener waits while a dispatch is running.
 */
package com.dratetro.central.services.authentication.um;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UserCredentialsAcceptedEventDispatcher
 *
 */
public class UserCredentialsAcceptedEventDispatcher {
  
  private static final Logger LOG = Logger.getLogger(UserCredentialsAcceptedEventDispatcher.class.getName());
  
  /**
   * Synchronized HashSet: a listener added twice is stored once, and the delivery order is
   * unspecified.
   */
  private final Collection<UserCredentialsAcceptedEventListener> listeners = Collections.synchronizedSet(new HashSet<>());
  
  public void fireUserCredentialsAccepted(final String userName, final String rawPassword, final UserSession session, final boolean firstTimeSignIn) {
    // Iterating a synchronized set needs an explicit lock, held here for the whole loop.
    synchronized(listeners) {
      // With no listeners the event is never built, so null arguments then raise no
      // IllegalArgumentException.
      if(!listeners.isEmpty()) {
        final UserCredentialsAcceptedEvent event = new UserCredentialsAcceptedEvent(userName, rawPassword, session, firstTimeSignIn);
        
        for(UserCredentialsAcceptedEventListener listener: listeners) {
          try {
            listener.onUserCredentialsAccepted(event);
          } catch(Throwable e) {
            LOG.log(Level.SEVERE, String.format("Listener '%s' throws an exception", listener.getClass().getName()), e);
          }
        }
      }
    }
  }
  
  /**
   * Returns false if this listener was already registered.
   */
  public boolean addListener(UserCredentialsAcceptedEventListener listener) {
    if(listener == null) {
      throw new IllegalArgumentException("Listener must not be null" );
    }
    
    return listeners.add(listener);
  }
  
  public boolean removeListener(UserCredentialsAcceptedEventListener listener) {
    if(listener == null) {
      throw new IllegalArgumentException("Listener must not be null" );
    }
    return listeners.remove(listener);
  }
}
