package com.dratetro.workgroup.health.producer;

import com.dratetro.workgroup.configuration.IConfigurationService;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Interface for any remote code requesting a health report. This is a representation of the process capabilities as a
 * whole, and is the clients' (ie, HealthConsumers) main interface to the health producing code.
 */
public interface IHealthProducer extends Remote {

    /**
     * Every method here declares RemoteException because calls go through java.rmi.Remote and can
     * fail in transport. This one returns no value, so the caller cannot get the complete set from
     * its return.
     */
    void getCompleteSet() throws RemoteException;

    /**
     * Gets the contents of all heath items registered with this health producer
     *
     * @return a vector of objects that make up this producer's health state
     * @throws RemoteException thrown in the scenario that this remote call fails
     */
    Vector<Object> getHealthStatusItems() throws RemoteException;

    /**
     * Gets the extended Configuration Service Interface for this management domain.
     * @return the configuration service proxy
     */
    IConfigurationService getConfigServiceRemoteProxy() throws RemoteException;

    /**
     * Override to allow this item to be suppressed (or turned off). When an item is suppressed, the current health
     * provider should stop reporting the alert until this health item is removed completely (i.e., when the
     * message/alert is resolved), at which point the user can set this value to false to re-enable reporting. The
     * granularity of suppressing a health item is restricted to a single HealthProvider - that is, there is no option
     * to suppress all health items of a particular name/URL/instance shared between several HealthProviders (for
     * example, if there was a messaging alert for 'a bad error', and there were three warnings - two from a single
     * HealthProvider and one from another - if the operator clicks the suppress icon for the one warning, or the two
     * warnings are from a single HealthProvider, that warning is the only one that can be suppressed by this call).
     *
     * @param itemKey the string-based URL key for this item (must match the item to suppress in full), for example
     *                "/server/sms/winmsmq/1234/name".
     * @param bSuppress true if the user wants to suppress this warning, false if they wish to un-suppress it.
     * @throws RemoteException
     */
    void suppressHealthStatus(String itemKey, boolean bSuppress) throws RemoteException;

    /**
     * Returns whether or not this item is currently suppressed
     * @param item if not null, id of item to check
     * @return true if item is currently suppressed, false if not
     * @throws RemoteException
     */
    boolean isSuppressed(String item) throws RemoteException;

}
