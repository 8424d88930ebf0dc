package com.dratetro.workgroup.notification;

/**
 * Read access to the payload of a notification made from a bytes message of a JMS broker.
 */
public interface IBytesPayload
{
    long getBodyLength() throws NotificationException;

    boolean readBoolean() throws NotificationEOFException, NotificationException;

    byte readByte() throws NotificationEOFException, NotificationException;

    int readBytes( byte[] value, int length ) throws NotificationException;

    int readBytes( byte[] value ) throws NotificationException;

    char readChar() throws NotificationEOFException, NotificationException;

    double readDouble() throws NotificationEOFException, NotificationException;

    float readFloat() throws NotificationEOFException, NotificationException;

    int readInt() throws NotificationEOFException, NotificationException;

    long readLong() throws NotificationEOFException, NotificationException;

    short readShort() throws NotificationEOFException, NotificationException;

    int readUnsignedByte() throws NotificationEOFException, NotificationException;

    int readUnsignedShort() throws NotificationEOFException, NotificationException;

    String readUTF() throws NotificationEOFException, NotificationException;
}
