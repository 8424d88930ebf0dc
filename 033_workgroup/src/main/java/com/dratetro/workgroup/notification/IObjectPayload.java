package com.dratetro.workgroup.notification;

import java.io.Serializable;

/**
 * Read access to the payload of a notification made from an object message of a JMS broker.
 */
public interface IObjectPayload
{
    Serializable getObject() throws NotificationFormatException, NotificationException;
}
