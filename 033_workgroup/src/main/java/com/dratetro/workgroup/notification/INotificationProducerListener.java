package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.framework.event.IEventListener;

/**
 * Told when consumers become interested or lose interest in the topics of a producer.
 */
public interface INotificationProducerListener extends IEventListener<InterestEvent>
{
}
