package com.dratetro.workgroup.framework.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to implement the Event Producer.
 *
 * @param <Listener> The notification listener type to be managed by the producer.
 * @param <Event> The notification event to be given to listeners.
 */
public class EventProducer<Listener extends IEventListener<Event>, Event> implements IEventProducer<Listener, Event>, IEventNotifier<Event> {
    
    /** The logger for EventProducer. */
    private static final Logger s_logger = Logger.getLogger(EventProducer.class.getPackage().getName());
    
    /** The listeners for event notifications. */
    private List<Listener> m_listeners = new CopyOnWriteArrayList<Listener>();
    
    /**
     * Add an event listener to the list that is notified when the event notifier is fired.
     *
     * @param listener the listener to be added to the list.
     */
    public void addListener(Listener listener) {
        m_listeners.add(listener);
    }
    
    /**
     * Removes an event listener from the list that is notified when the event notifier is fired.
     *
     * @param listener the listener to be removed from the list.
     */
    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }
    
    /**
     * Notifies the listeners that the event is fired and "here's the event".
     * Exceptions thrown by a listener are logged and do not stop the remaining listeners.
     *
     * @param payload the notification payload.
     */
    public void notifyListeners(Event payload) {
        for (IEventListener<Event> l : m_listeners) {
            try {
                l.receive(payload);
            } catch (Exception e) {
                s_logger.log(Level.FINE, "Listener's notify() threw an exception.", e);
            }
        }
    }
    
    /**
     * Returns a representation of this producer as a string.
     */
    @Override
    public String toString() {
        return super.toString() + m_listeners.toString();
    }
}
