package com.dratetro.workgroup.framework.event;

/**
 * Receives the events of an event producer.
 *
 * @param <Event> the event type.
 */
public interface IEventListener<Event> {

    void receive(Event event);
}
