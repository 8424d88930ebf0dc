package com.dratetro.workgroup.diagnostics.remotelogging.threads;

import com.dratetro.workgroup.util.ThreadDumper;
import com.dratetro.workgroup.util.ThreadMXDumper;

import java.rmi.RemoteException;

public class RemoteThreadLoggerHelper implements IRemoteThreadLogger {

    public String getThreadDetails() throws RemoteException {
        try {
            // Catching Throwable also covers Errors such as NoClassDefFoundError, so any failure
            // here falls through to the plain dumper.
            return ThreadMXDumper.getThreadList();
        } catch (Throwable e) {
            // fall back to the plain thread dumper if the MX based one is unavailable
            return ThreadDumper.getThreadList();
        }
    }
    
}
