package com.dratetro.workgroup.notification;

import java.util.LinkedList;

/**
 * List of {@link TCPNotificationQueuedBuffer}s which keeps track of the total number of elements added to and
 * removed from all instances.
 */
@Deprecated
public class TCPNotificationQueuedBufferList extends LinkedList<TCPNotificationQueuedBuffer> {

   /**
     * A unique identifier for this version of the class. When the
     * class is serialized, an ID is also serialized along with
     * the object. This is used to determine if the version of the
     * object being de-serialized is the same version of the object
     * in the JVM into which it is being de-serialized. If the unique
     * identifer of the serialized object does not match the identifer
     * of the class in the local JVM, then a
     * {@link java.io.InvalidClassException} is thrown.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This count is shared by every list. Only add(TCPNotificationQueuedBuffer) and remove(Object)
     * below change it, and both do so while holding the class lock.
     */
    private static long s_sizeAllInstances = 0;

    @Override
    public boolean add(TCPNotificationQueuedBuffer o) {
        // LinkedList.add always returns true, so every call through this method increments the
        // count.
        boolean didAdd = super.add(o);
        if ( didAdd ) {
            synchronized (TCPNotificationQueuedBufferList.class) {
                s_sizeAllInstances++;
            }
        }
        return didAdd;
    }

    @Override
    public boolean remove(Object o) {
        // This removes only the first equal element. If the element is absent it returns false and
        // the count is left unchanged.
        boolean didRemove = super.remove(o);
        if ( didRemove ) {
            synchronized (TCPNotificationQueuedBufferList.class) {
                s_sizeAllInstances--;
            }
        }
        return didRemove;
    }

    public static synchronized long sizeAllInstances() {
        return s_sizeAllInstances;
    }
}
