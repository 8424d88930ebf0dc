/* Stand-in for the media-indexer client API (IUMMDServer): the media-indexer server. */
package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IUMMDServer extends Remote {
    IUMMDTable getUMMDTable(String name) throws RemoteException;
}
