/*
 * Callback run when the control panel finishes through OK or Cancel.
 */
package com.dratetro.workgroup.controlpanel.host;

import java.util.EventListener;

public interface IHostControlPanelDoneListener extends EventListener
{
    void done();
}
