package com.dratetro.workgroup.ui.components.discoverytree;

import java.util.EventListener;

/**
 * This is the interface that all classes expected to be notified of indicator
 * state must implement.
 */
public interface IIndicatorStateListener extends EventListener
{
    /**
     * Called with the event that describes an indicator's new state.
     */
    public void indicatorStateChanged( IndicatorChangeEvent e );
}
