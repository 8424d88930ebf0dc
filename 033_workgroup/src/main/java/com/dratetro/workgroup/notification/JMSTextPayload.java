/*
 * Adapts a JMS TextMessage to the text payload interface, turning any JMSException from getText
 * into a NotificationException. toStringDetails appends the quoted text to the base description.
 */
package com.dratetro.workgroup.notification;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * A payload that wraps a JMS TextMessage to act as a ITextPayload.
 */
public class JMSTextPayload extends AbstractJMSPayload<TextMessage> implements ITextPayload
{
	private static final long serialVersionUID = 256L;

	public JMSTextPayload(TextMessage delegate)
    {
        super(delegate);
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.notification.ITextPayload#getText()
     */
    public String getText() throws NotificationException
    {
        try
        {
            return getMessage().getText();
        }
        catch (JMSException e)
        {
            throw new NotificationException("Cannot read message",e);
        }
    }

	@Override
	protected String toStringDetails()
	{
		String text = null;
		try
        {
            text = getMessage().getText();
        }
        catch (JMSException e)
        {
            // A read failure becomes a placeholder, so toString never fails; null text prints as
            // null inside the quotes.
            text = "<could not read text>";
        }

	    return super.toStringDetails() + ",text=\"" + text + '"';
	}

}
