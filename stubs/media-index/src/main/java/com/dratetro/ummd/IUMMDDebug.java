/* Stand-in for the media-indexer client API (IUMMDDebug): the debug interface (code 5 is a ping). */
package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IUMMDDebug extends Remote {
    Object invoke(int code, Object arg) throws RemoteException;
}
