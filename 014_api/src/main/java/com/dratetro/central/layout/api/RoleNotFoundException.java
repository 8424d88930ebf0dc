package com.dratetro.central.layout.api;

/**
 * Thrown when no layouts can be looked up for a role.
 */
public class RoleNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public RoleNotFoundException(String message) {
        super(message);
    }
}
