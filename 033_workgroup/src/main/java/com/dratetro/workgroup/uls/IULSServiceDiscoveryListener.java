package com.dratetro.workgroup.uls;

import java.util.EventListener;

import net.jini.core.lookup.ServiceID;

/**
 * Told by ULSServiceConsumer when the primary ULS service appears or goes away.
 */
public interface IULSServiceDiscoveryListener extends EventListener
{
    void ulsServiceDiscovered(IULSService service, ServiceID serviceID);

    void ulsServiceRemoved(IULSService service, ServiceID serviceID);
}
