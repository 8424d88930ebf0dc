/*
 * Checked exception raised when a named user is absent; the name appears in its message.
 */
package com.dratetro.central.services.authentication.um.local;

public class UserDoesNotExistException extends Exception
{
    private static final long serialVersionUID = 4568803889113919596L;

    public UserDoesNotExistException(String userName) {

        super("User: " + userName + " does not exist.");
    }

}
