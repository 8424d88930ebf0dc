package com.dratetro.workgroup.configuration;

import java.util.HashSet;
import java.util.Set;

public class DirtyNotifierImpl implements IDirtyNotifier
{   
    private final Set< IDirtyListener > m_listeners = new HashSet< IDirtyListener >();
    private final Object m_this;
    
    
    /**
     * Use this constructor if this object is the real origin.
     */
    public DirtyNotifierImpl()
    {
        m_this = null;
    }
    
    /**
     * Use this constructor if this object's origin really represents something else.  Fake location when notifying dirty.
     * @param wrappedObject is the object that truly holds the state being modified.
     */
    public DirtyNotifierImpl( Object wrappedObject )
    {
        m_this = wrappedObject;
    }
    
    public void notifyDirtyListeners()
    {
        for ( IDirtyListener listener : m_listeners )
        {
            if ( m_this != null )
            {
                listener.dirty( m_this );
            }
            else
            {
                listener.dirty( this );
            }
                
        }
    }
    
    public void addDirtyListener( IDirtyListener listener )
    {
        m_listeners.add( listener );
    }
    
    public void removeDirtyListener( IDirtyListener listener )
    {
        m_listeners.remove( listener );
    }
}
