package com.dratetro.workgroup.framework.event;

/**
 * Keeps the listeners of an event.
 *
 * @param <Listener> the listener type.
 * @param <Event> the event type.
 */
public interface IEventProducer<Listener extends IEventListener<Event>, Event> {

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
