/*
 * Stand-in for the media-services plugin helper (outside code that can't be had): the job calls of
 * IPluginHelper2, made on the broker over RMI (see BrokerSession).
 */
package com.dratetro.dms.pluginhelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import com.dratetro.dms.broker.rmi.CancelJobsRequest;
import com.dratetro.dms.broker.rmi.CancelJobsResponse;
import com.dratetro.dms.broker.rmi.GetJobInfoRequest;
import com.dratetro.dms.broker.rmi.GetJobInfoResponse;
import com.dratetro.dms.broker.rmi.ListJobsInfoRequest;
import com.dratetro.dms.broker.rmi.ListJobsInfoResponse;
import com.dratetro.dms.broker.rmi.RestartJobRequest;
import com.dratetro.dms.broker.rmi.SetJobInfoRequest;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;

public class PluginHelper2 extends BrokerSession implements IPluginHelper2
{
    private static final PluginHelper2 instance = new PluginHelper2();

    public static IPluginHelper2 instance()
    {
        return instance;
    }

    public List<JobInfo> ListJobInfo(String serviceName) throws Exception
    {
        ListJobsInfoRequest request = new ListJobsInfoRequest();
        request.connectionID = connectionID;
        request.jobInfo = new JobInfo();
        request.jobInfo.serviceName = serviceName;
        return new ArrayList<JobInfo>(check((ListJobsInfoResponse) broker().ListJobsInfo(request)).vectorOfJobInfo);
    }

    public JobInfo GetJobInfo(String jobID) throws Exception
    {
        GetJobInfoRequest request = new GetJobInfoRequest();
        request.connectionID = connectionID;
        request.jobID = new JobID(jobID);
        return check((GetJobInfoResponse) broker().GetJobInfo(request)).jobInfo;
    }

    public void setJobPriority(String jobID, int priority) throws Exception
    {
        SetJobInfoRequest request = new SetJobInfoRequest();
        request.connectionID = connectionID;
        request.jobID = new JobID(jobID);
        request.info = GetJobInfo(jobID);
        request.info.priority = priority;
        check(broker().SetJobInfo(request));
    }

    public HashMap<String, DMSResult> deleteJobs(Vector<String> jobIDs) throws Exception
    {
        return delete(jobIDs);
    }

    public HashMap<String, DMSResult> cancelJobs(Vector<String> jobIDs) throws Exception
    {
        CancelJobsRequest request = new CancelJobsRequest();
        request.connectionID = connectionID;
        request.jobIDList = jobIDs;
        return check((CancelJobsResponse) broker().CancelJobs(request)).resultsMap;
    }

    public DMSResult RetryJob(String jobID) throws Exception
    {
        RestartJobRequest request = new RestartJobRequest();
        request.connectionID = connectionID;
        request.jobID = new JobID(jobID);
        return broker().RestartJob(request).result;
    }

    /** The broker stand-in sends no UI updates, so the callback is not kept. */
    public void SetUICallBack(Object callback)
    {
    }
}
