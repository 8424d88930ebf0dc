package com.dratetro.workgroup.notification;

import java.util.Enumeration;

/**
 * Read access to the payload of a notification made from a map message of a JMS broker.
 */
public interface IMapPayload
{
    boolean getBoolean(String key) throws NotificationFormatException, NotificationException;

    byte getByte(String key) throws NotificationFormatException, NotificationException;

    byte[] getBytes(String key) throws NotificationFormatException, NotificationException;

    char getChar(String key) throws NotificationFormatException, NotificationException;

    double getDouble(String key) throws NotificationFormatException, NotificationException;

    float getFloat(String key) throws NotificationFormatException, NotificationException;

    int getInt(String key) throws NotificationFormatException, NotificationException;

    long getLong(String key) throws NotificationFormatException, NotificationException;

    Enumeration<String> getMapNames() throws NotificationException;

    Object getObject(String key) throws NotificationException;

    short getShort(String key) throws NotificationFormatException, NotificationException;

    String getString(String key) throws NotificationFormatException, NotificationException;

    boolean itemExists(String key) throws NotificationException;
}
