/*
 * Unchecked exception; HttpContextImpl's form logon catches it and redirects to login with
 * mustLogout.
 */
package com.dratetro.central.services.impl;

public class MustLogoutException extends RuntimeException {

    public MustLogoutException(String message) {
        super(message);
    }

}
