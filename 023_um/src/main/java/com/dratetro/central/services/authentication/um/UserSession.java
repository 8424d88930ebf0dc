/*
 * Serializable value describing one signed-in user: HTTP and ULS session ids, user name and id,
 * the role collection, the currently active role and a locale. The shorter constructors chain down
 * to the seven-argument one, which does the null checks, and a new active role is set by building
 * a new instance through the copy constructor, since no field can change. Equality and hashing use
 * only the user name, HTTP session id and ULS session id, so two sessions that differ only in
 * active role, roles or locale compare equal.
 */
package com.dratetro.central.services.authentication.um;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * UserSession
 * 
 */
public final class UserSession implements Serializable {
  private final String                      user;
  private final String                      httpSessionId;
  private final Integer                     userId;
  /**
   * Stored as given, not copied; later changes to the caller's collection show through hasRole and
   * getRoles.
   */
  private final Collection<String>           roles;
  private final String                      ulsSessionId;
  private final Locale                      defaultLocale;
  /**
   * May be null, when the session is built from an empty role collection or with a null role
   * passed explicitly.
   */
  private final String                      activeRole;

  public UserSession(
      @NonNull final String sessionId,
      @NonNull final String ulsSessionId,
      @NonNull final String user,
      @NonNull final Collection<String> roles,
      @NonNull final Integer userId) {
    // Takes the JVM default locale current at construction time.
    this(sessionId, ulsSessionId, user, roles, userId, Locale.getDefault());
  }
  
  public UserSession(
      @NonNull final String sessionId,
      @NonNull final String ulsSessionId,
      @NonNull final String user,
      @NonNull final Collection<String> roles,
      @NonNull final Integer userId,
      final @NonNull Locale defaultLocale) {
    // The active role becomes whatever the collection's iterator yields first; for an unordered
    // set that choice is not predictable, and an empty collection gives null.
    this(sessionId, ulsSessionId, user, roles, firstRole(roles), userId, defaultLocale);
  }

  public UserSession(
      @NonNull final String sessionId,
      @NonNull final String ulsSessionId,
      @NonNull final String user,
      @NonNull final Collection<String> roles,
      final String activeRole,
      @NonNull final Integer userId,
      final @NonNull Locale defaultLocale) {

    super();

    // Only these five arguments are checked; activeRole and defaultLocale are stored as given,
    // even when null.
    if (sessionId == null) {
      throw new NullPointerException("sessionId");
    }
    if (ulsSessionId == null) {
      throw new NullPointerException("ulsSessionId");
    }
    if (user == null) {
      throw new NullPointerException("authorization");
    }
    if (roles == null) {
      throw new NullPointerException("roles");
    }
    if (userId == null) {
      throw new NullPointerException("userId");
    }

    this.user = user;
    this.roles = roles;
    this.activeRole = activeRole;
    this.ulsSessionId = ulsSessionId;
    this.httpSessionId = sessionId;
    this.userId = userId;
    this.defaultLocale = defaultLocale;
  }
  
  /**
   * Copies every field of an existing session but replaces the active role; the role collection is
   * shared with the original, not duplicated.
   */
  public UserSession(final @NonNull UserSession userSession, final @NonNull String activeRole) {
    this(
        userSession.getSessionId(), userSession.getUlsSessionId(), userSession.getUserName(), 
        userSession.getRoles(), activeRole,
        userSession.getUserId(), userSession.getDefaultLocale()
        );
  }

  @NonNull
  public String getUserName() {
    return user;
  }
  
  @NonNull
  public Integer getUserId() {
    return userId;
  }

  @CheckForNull
  public String getActiveRole() {
    return this.activeRole;
  }

  public boolean hasRole(@NonNull final String group) {
    // Tests membership in the full role collection, whatever role is currently active.
    return roles.contains(group);
  }

  @NonNull
  public Collection<String> getRoles() {
    return roles;
  }

  @NonNull
  public String getSessionId() {
    return httpSessionId;
  }

  @NonNull
  public String getUlsSessionId() {
    return this.ulsSessionId;
  }
  
  public @NonNull Locale getDefaultLocale() {
    return this.defaultLocale;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if ((obj instanceof UserSession) == false) {
      return false;
    }
    final UserSession otherSession = (UserSession) obj;
    return user.equals(otherSession.getUserName()) && httpSessionId.equals(otherSession.getSessionId()) && ulsSessionId.equals(otherSession.getUlsSessionId());
  }

  @Override
  public int hashCode() {
    // Starts a long at 17, adds 31 times each of the three hashes, then folds the high 32 bits
    // into the low ones. Example: hashes 1, 2 and 3 give 17 + 31 + 62 + 93 = 203, whose high word
    // is 0, so the result is 203.
    long hashCode = 17;
    hashCode += 31 * user.hashCode();
    hashCode += 31 * this.ulsSessionId.hashCode();
    hashCode += 31 * httpSessionId.hashCode();
    return (int)(hashCode ^ (hashCode >>> 32));
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("UserSession{");
    sb.append("user='").append(user).append('\'');
    sb.append(", sessionId='").append(httpSessionId).append('\'');
    sb.append(", ulsSessionId='").append(ulsSessionId).append('\'');
    sb.append(", roles=").append(roles);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Returns null for a null or empty collection, otherwise the iterator's first element.
   */
  private static String firstRole(final Collection<String> roles) {
    if (roles != null && roles.isEmpty() == false) {
      return roles.iterator().next();
    }
    return null;
  }
}
