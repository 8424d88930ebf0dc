package com.dratetro.workgroup.notification;

/**
 * Read access to the payload of a notification made from a stream message of a JMS broker.
 */
public interface IStreamPayload
{
    boolean readBoolean() throws NotificationEOFException, NotificationFormatException, NotificationException;

    byte readByte() throws NotificationEOFException, NotificationFormatException, NotificationException;

    int readBytes(byte[] value) throws NotificationEOFException, NotificationFormatException, NotificationException;

    char readChar() throws NotificationEOFException, NotificationFormatException, NotificationException;

    double readDouble() throws NotificationEOFException, NotificationFormatException, NotificationException;

    float readFloat() throws NotificationEOFException, NotificationFormatException, NotificationException;

    int readInt() throws NotificationEOFException, NotificationFormatException, NotificationException;

    long readLong() throws NotificationEOFException, NotificationFormatException, NotificationException;

    Object readObject() throws NotificationEOFException, NotificationFormatException, NotificationException;

    short readShort() throws NotificationEOFException, NotificationFormatException, NotificationException;

    String readString() throws NotificationEOFException, NotificationFormatException, NotificationException;
}
