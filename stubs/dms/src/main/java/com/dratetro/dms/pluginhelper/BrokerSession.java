/*
 * Part of the stand-in for the media-services plugin-helper API (outside code that can't be had):
 * one session with the broker, reached over RMI as the broker's RMI front (030 brokerRMI) serves
 * it: registry on the host at -Dcom.dratetro.dms.broker.rmiport (default 1099), name -Dbrokername
 * (default DMSBroker).
 */
package com.dratetro.dms.pluginhelper;

import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Vector;

import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.broker.rmi.BrokerResponse;
import com.dratetro.dms.broker.rmi.ConnectRequest;
import com.dratetro.dms.broker.rmi.ConnectResponse;
import com.dratetro.dms.broker.rmi.DeleteJobsRequest;
import com.dratetro.dms.broker.rmi.DeleteJobsResponse;
import com.dratetro.dms.broker.rmi.DisconnectRequest;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;

class BrokerSession
{
    protected RemoteBroker broker;
    protected ConnectionID connectionID;

    public synchronized void login(String appName, String host, String user, String password, Boolean passwordEncrypted) throws Exception
    {
        RemoteBroker remote = (RemoteBroker) LocateRegistry.getRegistry(host, Integer.getInteger("com.dratetro.dms.broker.rmiport", 1099))
                .lookup(System.getProperty("brokername", "DMSBroker"));
        ConnectRequest request = new ConnectRequest();
        request.connectionInfo = new ConnectionInfo();
        request.connectionInfo.appName = appName;
        request.connectionInfo.userName = user;
        request.connectionInfo.password = password;
        request.connectionInfo.machine = host;
        ConnectResponse response = (ConnectResponse) remote.Connect(request);
        check(response);
        broker = remote;
        connectionID = response.cid;
    }

    public synchronized void logout() throws Exception
    {
        if (broker == null)
            return;
        DisconnectRequest request = new DisconnectRequest();
        request.connectionID = connectionID;
        RemoteBroker remote = broker;
        broker = null;
        check(remote.Disconnect(request));
    }

    public synchronized boolean isLogin()
    {
        return broker != null;
    }

    protected RemoteBroker broker() throws Exception
    {
        if (broker == null)
            throw new IllegalStateException("Not logged in to the media-services broker");
        return broker;
    }

    protected static <T extends BrokerResponse> T check(T response) throws Exception
    {
        if (response.result != DMSResult.errNone)
            throw new Exception(response.result.GetUIString());
        return response;
    }

    protected HashMap<String, DMSResult> delete(Vector<String> jobIDs) throws Exception
    {
        DeleteJobsRequest request = new DeleteJobsRequest();
        request.connectionID = connectionID;
        request.jobIDList = jobIDs;
        return check((DeleteJobsResponse) broker().DeleteJobs(request)).resultsMap;
    }
}
