/*
 * Event listener that receives one boolean callback saying whether actions are enabled.
 */
package com.dratetro.workgroup.ui.components.configuration;

import java.util.EventListener;

/**
 * ActionsEnabledListener listener interface.
 *
 */
public interface ActionsEnabledListener extends EventListener {
    void actionsEnabled(boolean b);

}
