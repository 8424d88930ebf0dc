package com.dratetro.workgroup.notification;

/**
 * Read access to the payload of a notification made from a text message of a JMS broker.
 */
public interface ITextPayload
{
    String getText() throws NotificationException;
}
