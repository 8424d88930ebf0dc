package com.dratetro.central.services.restlet;

/**
 * Thrown when the number of arguments is wrong. This is mainly used with
 * the uri template matching.
 */
public class WrongNumberPathArgumentsException extends Exception {
    /**
     * constructor
     * @param message The detail message.
     */
    public WrongNumberPathArgumentsException(String message) {
        // A checked exception; AbstractUriTemplateRestlet turns it into a NotFound
        // RestletException.
        super(message);
    }
}
