/* Stand-in for the media-indexer client API (IEnumDataSource): enumerates data sources in blocks; a block past the end holds nulls. */
package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IEnumDataSource extends Remote {
    UMMDDataSource[] next(int count) throws RemoteException;
}
