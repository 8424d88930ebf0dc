/*
 * Forwards apply and reset requests to a set of registered listeners. Each listener receives as
 * the source either the object given at construction or, when none was given, the notifier itself.
 * Listeners are held in a HashSet, so adding the same listener twice registers it once, and the
 * order of the calls is unspecified.
 */
package com.dratetro.workgroup.configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of IApplyActivationNotifier that will request the apply and
 * reset on the associated object.
 *
 */
public class ApplyActivationNotifierImpl implements IApplyActivationNotifier
{
    private final Set<IApplyActivationListener> m_listeners = new HashSet<IApplyActivationListener>();
    /**
     * Source handed to listeners; null makes the notifier itself the source.
     */
    private final Object m_this;
    
    public ApplyActivationNotifierImpl()
    {
        m_this = null;
    }
    
    public ApplyActivationNotifierImpl(Object _this)
    {
        m_this = _this;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IApplyActivationNotifier#addApplyActivationListener(com.dratetro.workgroup.configuration.IApplyActivationListener)
     */
    public void addApplyActivationListener(IApplyActivationListener listener) {
        m_listeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IApplyActivationNotifier#removeApplyActivationListener(com.dratetro.workgroup.configuration.IApplyActivationListener)
     */
    public void removeApplyActivationListener(IApplyActivationListener listener) {
        m_listeners.remove(listener);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IApplyActivationNotifier#requestApply()
     */
    public void requestApply() {
        // Every listener is called in turn. A listener that adds or removes listeners during its
        // call changes the HashSet while it is being iterated, and the fail-fast iterator then
        // throws ConcurrentModificationException.
        for (IApplyActivationListener listener : m_listeners)
        {
            if (m_this != null)
            {
                listener.requestApply(m_this);
            }
            else
            {
                listener.requestApply(this);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IApplyActivationNotifier#requestReset()
     */
    public void requestReset() {
        for (IApplyActivationListener listener : m_listeners)
        {
            if (m_this != null)
            {
                listener.requestReset(m_this);
            }
            else
            {
                listener.requestReset(this);
            }
        }
    }
}
