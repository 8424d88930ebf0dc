package com.dratetro.workgroup.health.consumer;

import java.util.EventListener;

/**
 * Told when the list of hosts required in the workgroup changes.
 */
public interface IRequiredHostsChangeListener extends EventListener {

    void requiredHostsChanged(String[] requiredHosts);
}
