package com.dratetro.dms.broker.rmi;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.broker.rmi.example.BrokerRMIExample;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

public class brokerRMITest
{
    @Test
    public void clientOverRmiSubmitsListsCancelsAndDeletesJobs() throws Exception
    {
        RemoteBroker broker = startBroker();
        ConnectionID cid = connectWithService(broker, "archive");

        SubmitJobRequest submit = new SubmitJobRequest();
        submit.connectionID = cid;
        submit.serviceName = "archive";
        submit.jobInfo = new JobInfo();
        String first = ((SubmitJobResponse) broker.SubmitJob(submit)).jobID.toString();
        String second = ((SubmitJobResponse) broker.SubmitJob(submit)).jobID.toString();

        CancelJobsRequest cancel = new CancelJobsRequest();
        cancel.connectionID = cid;
        cancel.jobIDList = new Vector<String>();
        cancel.jobIDList.add(first);
        HashMap<String, DMSResult> cancelled = ((CancelJobsResponse) broker.CancelJobs(cancel)).resultsMap;
        assertEquals(DMSResult.errNone, cancelled.get(first));

        DeleteJobsRequest delete = new DeleteJobsRequest();
        delete.connectionID = cid;
        delete.jobIDList = new Vector<String>();
        delete.jobIDList.add(second);
        broker.DeleteJobs(delete);

        ListJobStatesRequest states = new ListJobStatesRequest();
        states.connectionID = cid;
        states.jobIDList = new Vector<String>();
        states.jobIDList.add(first);
        states.jobIDList.add(second);
        HashMap<String, String> map = ((ListJobStatesResponse) broker.ListJobStates(states)).jobStatesMap;
        assertEquals("Cancelled", map.get(first));
        assertEquals("Unknown", map.get(second));

        states.connectionID = new ConnectionID("C-unknown");
        assertEquals(DMSResult.errInvalidConnection, broker.ListJobStates(states).result);
    }

    @Test
    public void aBrokerFailureIsAnsweredWithAnErrorResult() throws Exception
    {
        RemoteBroker broker = startBroker();
        ConnectionID cid = connectWithService(broker, "profiles");
        AddProfileRequest add = new AddProfileRequest();
        add.connectionID = cid;
        add.serviceName = "profiles";
        add.profileName = "p";
        add.profile = new Profile();
        assertEquals(DMSResult.errNone, broker.AddProfile(add).result);

        UpdatePrflRequest update = new UpdatePrflRequest();
        update.connectionID = cid;
        update.serviceName = "profiles";
        update.profileName = "p";
        assertEquals(DMSResult.errUnknown, broker.UpdateProfile(update).result);
    }

    @Test
    public void portFallbackStepsThroughTheSecondaryRangeAndWraps()
    {
        assertEquals(42000, brokerRMI.getNextRMIPort(1099));
        assertEquals(42003, brokerRMI.getNextRMIPort(42000));
        assertEquals(1099, brokerRMI.getNextRMIPort(42054));
    }

    @Test
    public void aTakenPortMovesTheRegistryToTheNextOne() throws Exception
    {
        try (ServerSocket taken = new ServerSocket(42000))
        {
            brokerRMI front = new brokerRMI(42000);
            assertNotNull(LocateRegistry.getRegistry(42003).lookup("DMSBroker"));
        }
    }

    private static RemoteBroker startBroker() throws Exception
    {
        int port = freePort();
        new brokerRMI(port);
        return BrokerRMIExample.lookup("localhost", port);
    }

    private static ConnectionID connectWithService(RemoteBroker broker, String serviceName) throws Exception
    {
        ConnectRequest connect = new ConnectRequest();
        connect.connectionInfo = new ConnectionInfo();
        connect.connectionInfo.userName = "Administrator";
        ConnectionID cid = ((ConnectResponse) broker.Connect(connect)).cid;
        AddServiceRequest service = new AddServiceRequest();
        service.connectionID = cid;
        service.serviceName = serviceName;
        service.serviceInfo = new ServiceInfo();
        assertEquals(DMSResult.errNone, broker.AddService(service).result);
        return cid;
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }
}
