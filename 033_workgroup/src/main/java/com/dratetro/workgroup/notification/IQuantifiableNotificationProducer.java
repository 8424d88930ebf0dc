package com.dratetro.workgroup.notification;

import java.util.Map;

/**
 * A producer that reports statistics about its work.
 */
public interface IQuantifiableNotificationProducer extends INotificationProducer
{
	/** @return named counters of the producer */
	Map<String, Number> getStatistics();
}
