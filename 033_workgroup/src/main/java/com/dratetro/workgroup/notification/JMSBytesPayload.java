/*
 * Adapts a JMS BytesMessage to the IBytesPayload interface so that notification code can read a
 * byte payload without handling JMS types. Each accessor calls the same method on the message from
 * getMessage(). It turns a MessageEOFException into a NotificationEOFException and any other
 * JMSException into a NotificationException. Reads share the message's stream position, so
 * successive calls consume the body in the order it was written. Callers must therefore read
 * values back in the same order and types they were written.
 */
package com.dratetro.workgroup.notification;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

/**
 * @see IBytesPayload
 */
final class JMSBytesPayload extends AbstractJMSPayload< BytesMessage > implements IBytesPayload {
  
  /**
   * Serialization checks this value when reading a stream, so changing it stops earlier serialized
   * payloads from being read back.
   */
  private static final long serialVersionUID = 256;
  
  /**
   * The wrapped message is handed to the superclass, and every read below reaches it through
   * getMessage().
   */
  JMSBytesPayload( BytesMessage message ) {
    super(message);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getBodyLength() throws NotificationException {

    // In JMS this reports the total body size in bytes, not the bytes left to read. A message
    // still in write-only mode throws a JMSException, which ends up as a NotificationException.
    try {
      return getMessage().getBodyLength();
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean readBoolean() throws NotificationEOFException, NotificationException {

    // The EOF catch must stay before the JMSException catch because MessageEOFException is a
    // subclass. If swapped, the code no longer compiles, and merged, the end of data would look
    // like a general failure.
    try {
      return getMessage().readBoolean();
    } catch (MessageEOFException e) {
      // Reading past the end has its own exception type, so a caller can stop a read loop without
      // treating it as an error.
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte readByte() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readByte();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readBytes( byte[] value, int length ) throws NotificationException {

    // Unlike the single-value reads, JMS readBytes signals the end of data by returning -1 instead
    // of throwing, so only the general JMSException is mapped here.
    try {
      // Reads at most length bytes into value. For example, with 3 bytes left and length 10, it
      // returns 3, and the next call returns -1.
      return getMessage().readBytes(value, length);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readBytes( byte[] value ) throws NotificationException {

    // Fills as much of value as remaining data allows and returns the count read, or -1 once the
    // body is exhausted.
    try {
      return getMessage().readBytes(value);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public char readChar() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readChar();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double readDouble() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readDouble();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public float readFloat() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readFloat();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readInt() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readInt();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long readLong() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readLong();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public short readShort() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readShort();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readUnsignedByte() throws NotificationEOFException, NotificationException {

    try {
      // The byte comes back widened to an int from 0 to 255, so a stored 0xFF reads as 255, not
      // -1.
      return getMessage().readUnsignedByte();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readUnsignedShort() throws NotificationEOFException, NotificationException {

    try {
      // As with readUnsignedByte, the result is widened to an int from 0 to 65535.
      return getMessage().readUnsignedShort();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String readUTF() throws NotificationEOFException, NotificationException {

    try {
      return getMessage().readUTF();
    } catch (MessageEOFException e) {
      throw new NotificationEOFException("Attempted to read past the end of the payload data", e);
    } catch (JMSException e) {
      throw new NotificationException("Cannot read message", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  protected String toStringDetails() {

    // The length is only descriptive here, so a failure must not make toString throw.
    long length = 0;
    try {
      length = getMessage().getBodyLength();
    } catch (JMSException e) { //NOSONAR
      // -1 marks a length that could not be read, since no real body length is negative.
      length = -1;
    }

    // For a 12-byte body this appends ",length=12" to the superclass details, and ",length=-1" if
    // the query failed.
    return super.toStringDetails() + ",length=" + length;
  }
}
