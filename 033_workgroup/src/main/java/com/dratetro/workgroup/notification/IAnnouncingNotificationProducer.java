package com.dratetro.workgroup.notification;

/**
 * A producer that announces the interest of its consumers to listeners.
 */
public interface IAnnouncingNotificationProducer extends INotificationProducer
{
	void addListener(INotificationProducerListener listener);

	void removeListener(INotificationProducerListener listener);
}
