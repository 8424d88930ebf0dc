/*
 * Puts the shared network tester panel into the control panel as a tab. Loading is delegated to
 * the base panel, and the tab holds nothing to save.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.network.tester.ui.NetworkTesterBasePanel;

/**
 * The network tester control panel tab.
 */
final class NetworkTesterPanel extends NetworkTesterBasePanel implements IControlPanelTab
{
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // IControlPanelTab
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isChanged()
    {
        // Always false, so the tab never reports unsaved changes.
        return false;
    }

    public void load()
    {
        super.load();
    }

    public CommitResult commit() throws CommitException
    {
        // Nothing is committed, and callers receive null rather than a CommitResult.
        return null;
    }
}
