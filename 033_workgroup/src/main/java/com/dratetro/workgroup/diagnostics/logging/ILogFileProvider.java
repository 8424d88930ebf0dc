package com.dratetro.workgroup.diagnostics.logging;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote service that lists a process's log files and sends them to a socket.
 */
public interface ILogFileProvider extends Remote
{
	Object[][] getLogFileList() throws RemoteException, IOException;

	void sendLogFile(String strFilename, InetSocketAddress isaDest) throws RemoteException, IOException;

	void sendLogFileRange(Date dateStart, Date dateEnd, InetSocketAddress isaDest) throws RemoteException, IOException;
}
