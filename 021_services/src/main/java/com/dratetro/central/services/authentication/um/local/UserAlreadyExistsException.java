/*
 * Checked exception signalling that a user name is already taken, with that name placed in its
 * message.
 */
package com.dratetro.central.services.authentication.um.local;

public class UserAlreadyExistsException extends Exception
{
    private static final long serialVersionUID = -5150523329734535932L;

    public UserAlreadyExistsException(String userName) {
        
        super("User: " + userName + " already exists.");
    }

}
