package com.dratetro.workgroup.timesync.common;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The workgroup time synchronization service. Besides answering these calls, the service sends
 * AvidTimeSynchronizationTimeStampNotifications that consumers derive the workgroup time from.
 */
public interface IAvidTimeSynchronizationService extends Remote {

    /**
     * @return the current time of the time master.
     */
    Date getCurrentTime() throws RemoteException;

    /**
     * Asks the service to send an AvidTimeSynchronizationLatencyCheckNotification carrying the
     * given request ID.
     */
    void requestLatencyCheck(Serializable requestID) throws RemoteException;
}
