/*
 * Stand-in for the media-services plugin-helper API (outside code that can't be had): the calls
 * that 019's CachedMediaService makes.
 */
package com.dratetro.dms.pluginhelper;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;

public interface IPluginHelper2
{
    void login(String appName, String host, String user, String password, Boolean passwordEncrypted) throws Exception;

    void logout() throws Exception;

    boolean isLogin();

    List<JobInfo> ListJobInfo(String serviceName) throws Exception;

    JobInfo GetJobInfo(String jobID) throws Exception;

    void setJobPriority(String jobID, int priority) throws Exception;

    HashMap<String, DMSResult> deleteJobs(Vector<String> jobIDs) throws Exception;

    HashMap<String, DMSResult> cancelJobs(Vector<String> jobIDs) throws Exception;

    DMSResult RetryJob(String jobID) throws Exception;

    void SetUICallBack(Object callback);
}
