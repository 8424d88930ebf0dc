/*
 * Adapts a JMS ObjectMessage to the object payload interface and turns JMS exceptions into
 * notification exceptions. getObject reports a deserialization failure as
 * NotificationFormatException and any other JMS failure as NotificationException, and
 * toStringDetails appends the object to the base description.
 */
package com.dratetro.workgroup.notification;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * A payload that wraps a JMS ObjectMessage to act as a IObjectPayload.
 */
final class JMSObjectPayload extends AbstractJMSPayload<ObjectMessage> implements IObjectPayload
{
	private static final long serialVersionUID = 256L;

    JMSObjectPayload(ObjectMessage delegate)
    {
        super(delegate);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.IObjectPayload#getObject()
     */
    public Serializable getObject() throws NotificationFormatException, NotificationException
    {
        try
        {
            return getMessage().getObject();
        }
        catch (MessageFormatException e)
        {
            // This catch must come before the JMSException catch: MessageFormatException extends
            // JMSException, so the broader clause placed first would make it unreachable.
            throw new NotificationFormatException("Object could not be deserialized",e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }
    
	@Override
	protected String toStringDetails()
	{
	    Serializable obj = null;
		try
        {
            obj = getMessage().getObject();
        }
        catch (JMSException e)
        {
            // Any read failure, including a format failure, becomes a placeholder, so building the
            // string never throws.
            obj = "<could not read text>";
        }

	    return super.toStringDetails() + ",object=" + obj;
	}

}
