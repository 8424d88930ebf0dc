package com.dratetro.central.usernotification;

/**
 * Enum to describe the different message types
 */
public enum MessageType {

    /**
     * Error message
     */
    ERROR

}
