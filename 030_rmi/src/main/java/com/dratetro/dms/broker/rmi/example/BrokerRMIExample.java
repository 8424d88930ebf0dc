package com.dratetro.dms.broker.rmi.example;

import java.rmi.registry.LocateRegistry;
import java.util.Vector;

import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.broker.rmi.AddServiceRequest;
import com.dratetro.dms.broker.rmi.BrokerResponse;
import com.dratetro.dms.broker.rmi.CancelJobRequest;
import com.dratetro.dms.broker.rmi.ConnectRequest;
import com.dratetro.dms.broker.rmi.ConnectResponse;
import com.dratetro.dms.broker.rmi.DeleteJobRequest;
import com.dratetro.dms.broker.rmi.ListJobsInfoRequest;
import com.dratetro.dms.broker.rmi.ListJobsInfoResponse;
import com.dratetro.dms.broker.rmi.SubmitJobRequest;
import com.dratetro.dms.broker.rmi.SubmitJobResponse;
import com.dratetro.dms.broker.rmi.brokerRMI;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.ServiceInfo;

/**
 * Example of the broker's RMI front: "host [port]" does the broker host's part (brokerRMI binds
 * itself in a registry it creates); "client [host] [port]" looks the broker up, connects, submits
 * two jobs, lists them, cancels one, deletes the other, and shows the answer to an unknown
 * connection.
 */
public class BrokerRMIExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length > 0 && args[0].equals("host"))
        {
            new brokerRMI(args.length > 1 ? Integer.parseInt(args[1]) : brokerRMI.BROKER_DEFAULT_RMI_PORT);
            System.out.println("Broker RMI front is bound as " + System.getProperty("brokername", "DMSBroker"));
            Thread.currentThread().join();
        }
        else if (args.length > 0 && args[0].equals("client"))
        {
            RemoteBroker broker = lookup(args.length > 1 ? args[1] : "localhost",
                    args.length > 2 ? Integer.parseInt(args[2]) : brokerRMI.BROKER_DEFAULT_RMI_PORT);
            runClient(broker);
        }
        else
        {
            System.out.println("usage: BrokerRMIExample host [port] | client [host] [port]");
        }
    }

    public static RemoteBroker lookup(String host, int port) throws Exception
    {
        return (RemoteBroker) LocateRegistry.getRegistry(host, port).lookup(System.getProperty("brokername", "DMSBroker"));
    }

    public static void runClient(RemoteBroker broker) throws Exception
    {
        ConnectRequest connect = new ConnectRequest();
        connect.connectionInfo = new ConnectionInfo();
        connect.connectionInfo.userName = "Administrator";
        connect.connectionInfo.appName = "BrokerRMIExample";
        ConnectResponse connected = (ConnectResponse) broker.Connect(connect);
        System.out.println("Connect: " + connected.result + " " + connected.cid);

        AddServiceRequest addService = new AddServiceRequest();
        addService.connectionID = connected.cid;
        addService.serviceName = "transcode";
        addService.serviceInfo = new ServiceInfo();
        System.out.println("AddService: " + broker.AddService(addService).result);

        SubmitJobResponse[] submitted = new SubmitJobResponse[2];
        for (int i = 0; i < 2; i++)
        {
            SubmitJobRequest submit = new SubmitJobRequest();
            submit.connectionID = connected.cid;
            submit.serviceName = "transcode";
            submit.jobInfo = new JobInfo();
            submit.jobInfo.name = "job " + (i + 1);
            submitted[i] = (SubmitJobResponse) broker.SubmitJob(submit);
            System.out.println("SubmitJob: " + submitted[i].result + " " + submitted[i].jobID);
        }
        list(broker, connected.cid);

        CancelJobRequest cancel = new CancelJobRequest();
        cancel.connectionID = connected.cid;
        cancel.jobID = submitted[0].jobID;
        System.out.println("CancelJob " + cancel.jobID + ": " + broker.CancelJob(cancel).result);
        DeleteJobRequest delete = new DeleteJobRequest();
        delete.connectionID = connected.cid;
        delete.jobID = submitted[1].jobID;
        System.out.println("DeleteJob " + delete.jobID + ": " + broker.DeleteJob(delete).result);
        list(broker, connected.cid);

        delete.connectionID = new ConnectionID("no-such-connection");
        BrokerResponse refused = broker.DeleteJob(delete);
        System.out.println("DeleteJob on an unknown connection: " + refused.result + " (" + refused.result.GetUIString() + ")");
    }

    private static void list(RemoteBroker broker, ConnectionID cid) throws Exception
    {
        ListJobsInfoRequest list = new ListJobsInfoRequest();
        list.connectionID = cid;
        Vector<JobInfo> jobs = ((ListJobsInfoResponse) broker.ListJobsInfo(list)).vectorOfJobInfo;
        for (JobInfo job : jobs)
            System.out.println("  " + job.getID() + " " + job.getName() + " " + job.getStateName());
    }
}
