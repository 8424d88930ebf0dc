/*
 * Keeps a locale per user name only while that user has at least one session id recorded.
 * addSession creates the entry, removeSession drops it once the last id is gone, and setLocale and
 * getLocale only act on an existing entry, so a locale set for a user with no sessions is not
 * kept. Each Value guards its own fields with its lock.
 */
package com.dratetro.central.services.localization.impl;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

final class LocaleCache {
  
  /**
   * Keyed by user name; an entry exists only between the first addSession and the removeSession
   * that empties its set.
   */
  private final ConcurrentMap<String, Value> map = new ConcurrentHashMap<String, Value>(); 
  
  public void addSession(String userName, String sessionId) {
    if(userName == null || sessionId == null) {
      throw new IllegalArgumentException("userName or sessionId is null.");
    }
    
    // The session is added under the value's lock only while that Value is still mapped, so
    // removeSession cannot drop the entry while it is being filled. If the Value was dropped
    // first, the loop tries again with the mapped Value or a new one.
    boolean added = false;
    do {
      Value value = new Value();
      // putIfAbsent lets only one Value win for a user even when two threads add at the same time.
      Value existing = map.putIfAbsent(userName, value);
      if(existing != null) {
        value = existing;
      }
      synchronized (value) {
        if(map.get(userName) == value) {
          value.addSession(sessionId);
          added = true;
        }
      }
    } while(!added);
  }
  
  public void removeSession(String userName, String sessionId) {
    if(userName == null || sessionId == null) {
      throw new IllegalArgumentException("userName or sessionId is null.");
    }

    Value value = map.get(userName);
    if(value != null) {
      synchronized (value) {
        value.removeSession(sessionId);
        if(value.hasNoSessions()) {
          // The two-argument remove deletes the key only if it still maps to this exact Value.
          map.remove(userName, value);
        }
      }
    }
  }
  
  /**
   * A null locale clears the cached one, so the next getLocale returns null.
   */
  public void setLocale(String userName, @Nullable Locale locale) {
    if(userName == null) {
      throw new IllegalArgumentException("userName");
    }

    Value value = map.get(userName);
    if(value != null) {
      value.setLocale(locale);
    }
  }
  
  @CheckForNull
  public Locale getLocale(String userName) {
    if(userName == null) {
      throw new IllegalArgumentException("userName");
    }
    
    Value value = map.get(userName);
    if(value != null) {
      return value.getLocale();
    }
    // Null covers both an unknown user and a known user whose locale is not yet set.
    return null;
  }
  
  /**
   * Counts users, not sessions.
   */
  int userCount() {
    return map.size();
  }
  
  private final class Value {

    private Locale locale;
    /**
     * A set, so duplicate ids are stored once: adding "s1" twice for user "u" and removing it once
     * leaves the set empty and drops the entry.
     */
    private final Set<String> sessions = new HashSet<String>();

    public synchronized void removeSession(String session) {
      sessions.remove(session);
    }

    public synchronized void addSession(String session) {
      sessions.add(session);
    }

    public synchronized void setLocale(Locale locale) {
      this.locale = locale;
    }

    public synchronized Locale getLocale() {
      return locale;
    }

    public synchronized boolean hasNoSessions() {
      return sessions.isEmpty();
    }
  }
  
}
