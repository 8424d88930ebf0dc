package com.dratetro.workgroup.framework.event;

/**
 * Hands an event to every registered listener.
 *
 * @param <Event> the event type.
 */
public interface IEventNotifier<Event> {

    void notifyListeners(Event event);
}
