package com.dratetro.workgroup.uls;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The user logon service, found by ULSServiceConsumer.
 */
public interface IULSService extends Remote
{
    /**
     * Logs the user on.
     *
     * @return the user's display name, or null if the user could not be logged on.
     */
    String logonUser(String userID, String password) throws RemoteException;
}
