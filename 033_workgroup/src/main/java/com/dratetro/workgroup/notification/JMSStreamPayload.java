/*
 * Exposes a JMS StreamMessage as a sequential stream payload. Each typed read delegates to the
 * message and moves its read position forward, so values must be read in the order they were
 * written. Every read maps failures the same way: reading past the last value becomes
 * NotificationEOFException, a stored value that cannot convert to the requested type becomes
 * NotificationFormatException, and any other JMSException becomes NotificationException.
 */
package com.dratetro.workgroup.notification;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.StreamMessage;

/**
 * A payload that wraps a JMS StreamMessage to act as a IStreamPayload.
 */
final class JMSStreamPayload extends AbstractJMSPayload<StreamMessage> implements IStreamPayload
{
	private static final long serialVersionUID = 256L;

	/**
	 * Every read works against the wrapped message's own read position.
	 */
	public JMSStreamPayload(StreamMessage delegate)
    {
        super(delegate);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readBoolean()
     */
    public boolean readBoolean() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        // Under JMS conversion, readBoolean accepts a stored boolean or a String; for example the
        // String "true" yields true.
        try
        {
            return getMessage().readBoolean();
        }
        catch (MessageEOFException e) {
            // The EOF and format catches must come before the JMSException catch because both
            // exception types extend it; a broader clause placed first would not compile.
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            // Under the JMS rules a failed conversion leaves the read position where it was, so a
            // caller catching NotificationFormatException can retry the same value with another
            // read method.
            throw new NotificationFormatException("Value could not be read as a boolean",e);
        }
        catch (JMSException e)
        {
            // Any other JMS failure, such as reading a message still in write-only mode, becomes
            // the general NotificationException.
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readByte()
     */
    public byte readByte() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // A stored byte converts, and so does a String parsed as a byte.
            return getMessage().readByte();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a byte",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readBytes(byte[])
     */
    public int readBytes(byte[] value) throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Reads one byte-array field into value and returns the count copied, or -1 once the
            // field is used up. A 10-byte field read with a 4-byte buffer returns 4, 4, 2 and then
            // -1, so callers loop until -1 before they read the next value.
            return getMessage().readBytes(value);
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a byte[]",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readChar()
     */
    public char readChar() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Only a stored char converts; any other stored type raises the format exception.
            return getMessage().readChar();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a char",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readDouble()
     */
    public double readDouble() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // A stored double, float or String converts; for example a stored float 1.5 comes back
            // as 1.5.
            return getMessage().readDouble();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a double",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readFloat()
     */
    public float readFloat() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Only a stored float or String converts; a stored double raises the format exception
            // because the conversion would narrow.
            return getMessage().readFloat();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a float",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readInt()
     */
    public int readInt() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // A stored byte, short, int or String converts; a stored long does not, because the
            // conversion would narrow.
            return getMessage().readInt();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a int",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readLong()
     */
    public long readLong() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Accepts any stored integral type up to long, or a String; for example a stored short
            // 7 returns 7L.
            return getMessage().readLong();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a long",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readObject()
     */
    public Object readObject() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Returns whatever was stored, with primitives in their wrapper form; for example a
            // stored int 5 comes back as Integer 5, which makes this the read for a value of
            // unknown type.
            return getMessage().readObject();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as an Object",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readShort()
     */
    public short readShort() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // A stored byte, short or String converts.
            return getMessage().readShort();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a short",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IStreamPayload#readString()
     */
    public String readString() throws NotificationEOFException, NotificationFormatException, NotificationException
    {
        try
        {
            // Any stored type except a byte array converts to its string form; for example a
            // stored int 42 yields "42".
            return getMessage().readString();
        }
        catch (MessageEOFException e)
        {
            throw new NotificationEOFException("Attempted to read past the end of the payload data",e);
        }
        catch (MessageFormatException e)
        {
            throw new NotificationFormatException("Value could not be read as a String",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }


}
