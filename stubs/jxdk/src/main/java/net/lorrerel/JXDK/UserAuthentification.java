/* Stand-in for the client SDK's user credentials: a user name with a clear or digested password. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;

public final class UserAuthentification {
    public static final String DEFAULT_METHOD = "SHA-256";
    public static final UserAuthentification GUEST = new UserAuthentification("guest", "", null);

    private final String userName;
    private final String password;
    private final String method;

    private UserAuthentification(String userName, String password, String method) {
        this.userName = userName;
        this.password = password;
        this.method = method;
    }

    public static UserAuthentification fromClearStringPassword(String user, String password) {
        return new UserAuthentification(user, password, null);
    }

    public static UserAuthentification fromEncryptedPassword(String user, String encryptedPassword, String method) {
        return new UserAuthentification(user, encryptedPassword, method);
    }

    public String getUserName() {
        return userName;
    }

    /** The password digested with {@link #getMethod()}. */
    public String getEncryptedPassword() {
        return method == null ? AssetDatabase.digest(DEFAULT_METHOD, password) : password;
    }

    public String getMethod() {
        return method == null ? DEFAULT_METHOD : method;
    }

    /** The password as given: clear when no method was given. */
    public String getPassword() {
        return password;
    }

    /** The method the password was given with, null for a clear password. */
    public String getGivenMethod() {
        return method;
    }
}
