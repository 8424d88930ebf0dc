/*
 * Adapts a JMS MapMessage to IMapPayload by reading named values through the wrapped message's
 * typed getters. Each typed getter turns a MessageFormatException, raised when the stored value
 * cannot be converted to the requested type, into a NotificationFormatException that names the
 * key. Any other JMSException becomes a NotificationException. getMapNames and itemExists do no
 * conversion and handle only the second case. Conversions follow the JMS MapMessage rules, so a
 * String entry "42" read with getInt yields 42, while a boolean entry read with getInt is a format
 * error.
 */
package com.dratetro.workgroup.notification;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

/**
 * This IMapPayload implementation uses a JMS MapMessage
 */
final class JMSMapPayload extends AbstractJMSPayload<MapMessage> implements IMapPayload
{
    /**
     * Serial UID
     */

    private static final long serialVersionUID = 256L;

    /**
     * The MapMessage is passed to AbstractJMSPayload; every getter below reads it through
     * getMessage.
     */
    JMSMapPayload(MapMessage mm)
    {
        super(mm);
    }


    public boolean getBoolean(String key) throws NotificationFormatException, NotificationException
    {
        // MessageFormatException extends JMSException, so it has to be caught first, or the
        // general handler would take every failure.
        try
        {
            return getMessage().getBoolean(key);
        }
        catch (MessageFormatException mfe)
        {
            // The key goes into the message so that the caller can tell which entry had the wrong
            // type.
            throw new NotificationFormatException("Value " + key + " could not be read as a boolean", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public byte getByte(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            return getMessage().getByte(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a byte", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public byte[] getBytes(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // Under the JMS rules only a byte[] entry can be read this way; an entry of any other
            // type is a format error.
            return getMessage().getBytes(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a byte[]", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public char getChar(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // JMS allows a char to be read only from a char entry, so even a one-character String
            // entry fails here with NotificationFormatException.
            return getMessage().getChar(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a char", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public double getDouble(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // A float entry widens to double, but an int entry is a format error under the JMS
            // conversion table.
            return getMessage().getDouble(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a double", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public float getFloat(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            return getMessage().getFloat(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a float", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public int getInt(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // byte, short, int and String entries convert; for example, a short entry holding 300
            // comes back as 300.
            return getMessage().getInt(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a int", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public long getLong(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            return getMessage().getLong(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a long", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public Enumeration<String> getMapNames() throws NotificationException
    {
        try
        {
            // Lists only the names of the entries and converts nothing, so only the general read
            // failure is mapped.
            return getMessage().getMapNames();
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public Object getObject(String key) throws NotificationException
    {
        try
        {
            // Returns the stored value in its object wrapper form, such as Integer for an int
            // entry, so no type conversion is requested.
            return getMessage().getObject(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as an Object", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public short getShort(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // A byte entry widens to short, but an int entry is a format error even when its value
            // would fit.
            return getMessage().getShort(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a short", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public String getString(String key) throws NotificationFormatException, NotificationException
    {
        try
        {
            // Every JMS primitive type converts to String; byte[] entries are the one type that
            // cannot be read this way.
            return getMessage().getString(key);
        }
        catch (MessageFormatException mfe)
        {
            throw new NotificationFormatException("Value " + key + " could not be read as a String", mfe);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

    public boolean itemExists(String key) throws NotificationException
    {
        try
        {
            // Lets callers check that a key is present before calling a typed getter.
            return getMessage().itemExists(key);
        }
        catch (JMSException ex)
        {
            throw new NotificationException("Cannot read message", ex);
        }
    }

}
