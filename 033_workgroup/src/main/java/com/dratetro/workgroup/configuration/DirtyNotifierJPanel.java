/*
 * A Swing panel that serves as both dirty notifier and apply/reset notifier by forwarding every
 * call to two helper objects it owns. Both helpers are given the panel itself, so dirty listeners
 * receive this panel, not the helper, as the changed object.
 */
package com.dratetro.workgroup.configuration;

import javax.swing.JPanel;

public class DirtyNotifierJPanel extends JPanel implements IDirtyNotifier, IApplyActivationNotifier
{
    private static final long serialVersionUID = 1L;

    // implements-has Change Notification
    private DirtyNotifierImpl m_dirtyNotifierImpl = new DirtyNotifierImpl( this );

    // implements-has Activation Apply and Reset
    private ApplyActivationNotifierImpl m_applyActivationNotifierImpl = new ApplyActivationNotifierImpl( this );

    public void addDirtyListener( IDirtyListener listener )
    {
        m_dirtyNotifierImpl.addDirtyListener( listener );
    }

    public void removeDirtyListener( IDirtyListener listener )
    {
        m_dirtyNotifierImpl.removeDirtyListener( listener );
    }

    /**
     * Each registered listener is called once; listeners are held in a set, so adding the same one
     * twice still gives one call, and the call order is not fixed.
     */
    public void notifyDirtyListeners()
    {
        m_dirtyNotifierImpl.notifyDirtyListeners();
    }

    public void addApplyActivationListener( IApplyActivationListener listener )
    {
        m_applyActivationNotifierImpl.addApplyActivationListener( listener );
    }

    public void removeApplyActivationListener( IApplyActivationListener listener )
    {
        m_applyActivationNotifierImpl.removeApplyActivationListener( listener );
    }


    /**
     * Delegates the apply request to the apply activation notifier.
     */
    public void requestApply()
    {
        m_applyActivationNotifierImpl.requestApply();
    }

    /**
     * Delegates the reset request to the apply activation notifier.
     */
    public void requestReset()
    {
        m_applyActivationNotifierImpl.requestReset();
    }
}
