package com.dratetro.workgroup.abplugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.broker.rmi.AddProfileRequest;
import com.dratetro.dms.broker.rmi.AddServiceRequest;
import com.dratetro.dms.broker.rmi.ConnectRequest;
import com.dratetro.dms.broker.rmi.ConnectResponse;
import com.dratetro.dms.broker.rmi.brokerRMI;
import com.dratetro.dms.broker.rmi.example.BrokerRMIExample;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

/** DMSHelper against the broker stand-in, served over RMI on 127.0.0.1 by 030's broker front. */
public class DMSHelperTest {

    @Test
    public void logsInSubmitsABatchReadsJobStatesAndDeletesJobs() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("com.dratetro.dms.broker.rmiport", String.valueOf(port));
        new brokerRMI(port);
        RemoteBroker broker = BrokerRMIExample.lookup("localhost", port);
        ConnectRequest connect = new ConnectRequest();
        connect.connectionInfo = new ConnectionInfo();
        connect.connectionInfo.userName = "Administrator";
        AddServiceRequest service = new AddServiceRequest();
        service.connectionID = ((ConnectResponse) broker.Connect(connect)).cid;
        service.serviceName = "com.dratetro.dms.archive";
        service.serviceInfo = new ServiceInfo();
        broker.AddService(service);
        AddProfileRequest profile = new AddProfileRequest();
        profile.connectionID = service.connectionID;
        profile.serviceName = service.serviceName;
        profile.profileName = "Nearline";
        profile.profile = new Profile();
        profile.profile.parameters.put("TargetVideoQuality", DMSHelper.QUALITY_HIGHEST);
        broker.AddProfile(profile);

        assertTrue(DMSHelper.loadedOk());
        DMSHelper dms = new DMSHelper();
        dms.login("DMSHelperTest", "localhost", "Administrator", "", Boolean.FALSE);
        try {
            assertEquals(Collections.singletonList("Nearline"), dms.getProfileNames(service.serviceName));
            assertEquals(DMSHelper.QUALITY_HIGHEST, dms.getProfileParameterValue(service.serviceName, "Nearline", "TargetVideoQuality"));

            HashMap<String, Object> items = new HashMap<String, Object>();
            items.put("handle:11", "Clip A");
            items.put("handle:12", "Clip B");
            HashMap<String, Object> parms = new HashMap<String, Object>();
            parms.put(DMSHelper.KEYNAME_SERVICE, service.serviceName);
            parms.put(DMSHelper.KEYNAME_SOURCE_SERVER, "localhost");
            parms.put(DMSHelper.KEYNAME_DESTINATION_PATH, "Archive/Incoming Media");
            HashMap<String, Object> batch = new HashMap<String, Object>();
            batch.put(DMSHelper.KEYNAME_ASSET_MONIKERS, items);
            batch.put(DMSHelper.KEYNAME_PARMS, parms);
            Vector<?> jobs = dms.submitBatch(batch);
            assertEquals(2, jobs.size());
            HashMap<?, ?> states = dms.getJobStates(jobs);
            assertEquals(2, states.size());
            assertEquals(DMSHelper.JOBSTATE_PENDING, states.get(jobs.get(0)));

            Vector<Object> first = new Vector<Object>(jobs.subList(0, 1));
            assertEquals(Boolean.TRUE, dms.deleteJobs(first).get(jobs.get(0)));
            assertEquals("Unknown", dms.getJobStates(first).get(jobs.get(0)));
        } finally {
            dms.logout();
        }
    }
}
