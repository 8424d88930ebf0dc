/*
 * Stand-in for the media-services plugin helper that 001's DMSHelper loads by name (outside code
 * that can't be had): batch submission, profiles, job states and deletion, made on the broker over
 * RMI (see BrokerSession). A batch is the "parms" map (its "Service" names the service, the rest
 * are the job parameters) and one job per entry of "asset_monikers" (moniker to name).
 */
package com.dratetro.dms.pluginhelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.dratetro.dms.broker.rmi.GetProfileRequest;
import com.dratetro.dms.broker.rmi.GetProfileResponse;
import com.dratetro.dms.broker.rmi.ListJobStatesRequest;
import com.dratetro.dms.broker.rmi.ListJobStatesResponse;
import com.dratetro.dms.broker.rmi.ListProfilesRequest;
import com.dratetro.dms.broker.rmi.ListProfilesResponse;
import com.dratetro.dms.broker.rmi.SubmitBatchRequest;
import com.dratetro.dms.broker.rmi.SubmitBatchResponse;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobStuffList;

public class PluginHelper extends BrokerSession
{
    private static final PluginHelper instance = new PluginHelper();

    public static PluginHelper instance()
    {
        return instance;
    }

    public Vector<String> submitBatch(HashMap jobArgs) throws Exception
    {
        Map<?, ?> parms = (Map<?, ?>) jobArgs.get("parms");
        Map<?, ?> assets = (Map<?, ?>) jobArgs.get("asset_monikers");
        String service = (String) parms.get("Service");
        JobStuffList jobs = new JobStuffList();
        for (Map.Entry<?, ?> asset : assets.entrySet())
        {
            JobStuffList.JobStuff job = new JobStuffList.JobStuff();
            job.serviceName = service;
            job.jobInfo.name = String.valueOf(asset.getValue());
            for (Map.Entry<?, ?> p : parms.entrySet())
                job.parameters.put(String.valueOf(p.getKey()), String.valueOf(p.getValue()));
            job.parameters.put("asset_moniker", String.valueOf(asset.getKey()));
            jobs.add(job);
        }
        SubmitBatchRequest request = new SubmitBatchRequest();
        request.connectionID = connectionID;
        request.batchName = service;
        request.jobStuffList = jobs;
        Vector<String> ids = new Vector<String>();
        for (JobID id : check((SubmitBatchResponse) broker().SubmitBatch(request)).jiList)
            ids.add(id.toString());
        return ids;
    }

    public Vector<String> getProfileNames(String serviceName) throws Exception
    {
        ListProfilesRequest request = new ListProfilesRequest();
        request.connectionID = connectionID;
        request.serviceName = serviceName;
        return check((ListProfilesResponse) broker().ListProfiles(request)).vectorOfStrings;
    }

    public Map<String, String> getProfileParameters(String serviceName, String profileName) throws Exception
    {
        GetProfileRequest request = new GetProfileRequest();
        request.connectionID = connectionID;
        request.serviceName = serviceName;
        request.profileName = profileName;
        return check((GetProfileResponse) broker().GetProfile(request)).info.parameters;
    }

    public String getProfileParameterValue(String serviceName, String profileName, String parameterName) throws Exception
    {
        return getProfileParameters(serviceName, profileName).get(parameterName);
    }

    public HashMap<String, String> getJobStates(Vector jobIDs) throws Exception
    {
        ListJobStatesRequest request = new ListJobStatesRequest();
        request.connectionID = connectionID;
        request.jobIDList = jobIDs;
        return check((ListJobStatesResponse) broker().ListJobStates(request)).jobStatesMap;
    }

    /** Job id to whether the broker deleted it. */
    public HashMap<String, Boolean> deleteJobs(Vector jobIDs) throws Exception
    {
        HashMap<String, Boolean> deleted = new HashMap<String, Boolean>();
        for (Map.Entry<String, DMSResult> e : delete((Vector<String>) jobIDs).entrySet())
            deleted.put(e.getKey(), e.getValue() == DMSResult.errNone);
        return deleted;
    }
}
