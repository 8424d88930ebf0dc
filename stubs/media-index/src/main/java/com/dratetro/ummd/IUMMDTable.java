/* Stand-in for the media-indexer client API (IUMMDTable): the index table of one server. */
package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IUMMDTable extends Remote {
    UMMDStorageDescriptor[] getStorageDescriptors() throws RemoteException;
}
