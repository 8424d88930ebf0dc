/*
 * Stand-in for the media-services broker (outside code that can't be had). Not the real broker:
 * a plain in-memory one with the calls that the broker's RMI front (030 brokerRMI) makes. It keeps
 * connections, users, services with their providers, parameters and profiles, jobs with their
 * parameters and results, messages and settings, and every call acts on them. No provider runs
 * jobs here: a job stays where the calls put it. The Administrator's password is the setting
 * -Dcom.dratetro.dms.broker.adminpassword (default empty).
 */
package com.dratetro.dms.broker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;

public class Broker
{
    private final AtomicLong ids = new AtomicLong();
    private final Map<ConnectionID, ConnectionInfo> connections = new HashMap<ConnectionID, ConnectionInfo>();
    private final Map<String, UserInfo> users = new LinkedHashMap<String, UserInfo>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, ServiceInfo> services = new LinkedHashMap<String, ServiceInfo>();
    private final Map<String, ServiceParameterList[]> serviceParameters = new HashMap<String, ServiceParameterList[]>();
    private final Map<String, Map<String, ProviderInfo>> providers = new HashMap<String, Map<String, ProviderInfo>>();
    private final Map<String, CapabilitiesParameterList> capabilities = new HashMap<String, CapabilitiesParameterList>();
    private final Map<String, Map<String, Profile>> profiles = new HashMap<String, Map<String, Profile>>();
    private final Map<JobID, JobInfo> jobs = new LinkedHashMap<JobID, JobInfo>();
    private final Map<JobID, JobParameterList> jobParameters = new HashMap<JobID, JobParameterList>();
    private final Map<JobID, JobParameterList> jobResults = new HashMap<JobID, JobParameterList>();
    private final Map<MessageID, MessageInfo> messages = new LinkedHashMap<MessageID, MessageInfo>();
    private final HashMap<String, String> settings = new HashMap<String, String>();

    public Broker()
    {
        UserInfo admin = new UserInfo();
        admin.name = "Administrator";
        admin.administrator = true;
        users.put(admin.name, admin);
        passwords.put(admin.name, System.getProperty("com.dratetro.dms.broker.adminpassword", ""));
        settings.put("MaxConnections", "100");
    }

    private String next(String prefix)
    {
        return prefix + ids.incrementAndGet();
    }

    // ---- connections

    public synchronized DMSResult Connect(ConnectionID cid, ConnectionInfo info)
    {
        String password = passwords.get(info.userName);
        if (password == null || !password.equals(info.password))
            return DMSResult.errLoginFailed;
        cid.set(new ConnectionID(next("C")));
        connections.put(new ConnectionID(cid.toString()), info);
        return DMSResult.errNone;
    }

    public synchronized DMSResult Disconnect(ConnectionID cid)
    {
        return connections.remove(cid) == null ? DMSResult.errInvalidConnection : DMSResult.errNone;
    }

    public synchronized DMSResult Heartbeat(ConnectionID cid)
    {
        return check(cid);
    }

    public synchronized DMSResult LookUpConnection(ConnectionID cid, ConnectionInfo info)
    {
        return GetConnectionInfo(cid, cid, info);
    }

    public synchronized DMSResult GetConnectionInfo(ConnectionID cid, ConnectionID idToCheck, ConnectionInfo info)
    {
        DMSResult r = check(cid);
        ConnectionInfo found = connections.get(idToCheck);
        if (r != DMSResult.errNone || found == null)
            return DMSResult.errInvalidConnection;
        info.machine = found.machine;
        info.machineIP = found.machineIP;
        info.type = found.type;
        info.userName = found.userName;
        info.appName = found.appName;
        return DMSResult.errNone;
    }

    public synchronized DMSResult ListConnectedUsers(ConnectionID cid, Vector<String> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (ConnectionInfo c : connections.values())
                if (c.type == ConnectionInfo.TYPE_USER && !out.contains(c.userName))
                    out.add(c.userName);
        return r;
    }

    private DMSResult check(ConnectionID cid)
    {
        return cid != null && connections.containsKey(cid) ? DMSResult.errNone : DMSResult.errInvalidConnection;
    }

    private String user(ConnectionID cid)
    {
        return connections.get(cid).userName;
    }

    // ---- users

    public synchronized DMSResult AddUser(ConnectionID cid, String name, String password, UserInfo info)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        if (users.containsKey(name))
            return DMSResult.errAlreadyExists;
        info.name = name;
        users.put(name, info);
        passwords.put(name, password == null ? "" : password);
        return r;
    }

    public synchronized DMSResult DeleteUser(ConnectionID cid, String name)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        if (users.remove(name) == null)
            return DMSResult.errNotFound;
        passwords.remove(name);
        return r;
    }

    public synchronized DMSResult ChangePassword(ConnectionID cid, String name, String newPassword)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone && !users.containsKey(name))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
            passwords.put(name, newPassword);
        return r;
    }

    public synchronized DMSResult GetUserInfo(ConnectionID cid, String name, UserInfo info)
    {
        DMSResult r = check(cid);
        UserInfo u = users.get(name);
        if (r == DMSResult.errNone && u == null)
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            info.name = u.name;
            info.fullName = u.fullName;
            info.administrator = u.administrator;
        }
        return r;
    }

    public synchronized DMSResult SetUserInfo(ConnectionID cid, String name, UserInfo info)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone && !users.containsKey(name))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            info.name = name;
            users.put(name, info);
        }
        return r;
    }

    public synchronized DMSResult ListUsers(ConnectionID cid, Vector<String> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            out.addAll(users.keySet());
        return r;
    }

    public synchronized DMSResult ListUsersInfo(ConnectionID cid, Vector<UserInfo> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            out.addAll(users.values());
        return r;
    }

    // ---- services, providers, profiles

    public synchronized DMSResult AddService(ConnectionID cid, String name, ServiceInfo info)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        if (services.containsKey(name))
            return DMSResult.errAlreadyExists;
        info.name = name;
        services.put(name, info);
        return r;
    }

    public synchronized DMSResult AddServiceFromXMLString(ConnectionID cid, ServiceInfo info)
    {
        return AddService(cid, info.name, info);
    }

    public synchronized DMSResult DeleteService(ConnectionID cid, String name)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        if (services.remove(name) == null)
            return DMSResult.errNotFound;
        providers.remove(name);
        profiles.remove(name);
        serviceParameters.remove(name);
        return r;
    }

    public synchronized DMSResult GetServiceInfo(ConnectionID cid, String name, ServiceInfo info)
    {
        DMSResult r = service(cid, name);
        if (r == DMSResult.errNone)
        {
            ServiceInfo s = services.get(name);
            info.name = s.name;
            info.description = s.description;
            info.xml = s.xml;
        }
        return r;
    }

    public synchronized DMSResult SetServiceInfo(ConnectionID cid, String name, ServiceInfo info)
    {
        DMSResult r = service(cid, name);
        if (r == DMSResult.errNone)
        {
            info.name = name;
            services.put(name, info);
        }
        return r;
    }

    public synchronized DMSResult ListServices(ConnectionID cid, Vector<String> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            out.addAll(services.keySet());
        return r;
    }

    public synchronized DMSResult ListServicesInfo(ConnectionID cid, Vector<ServiceInfo> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            out.addAll(services.values());
        return r;
    }

    public synchronized DMSResult ListConnectedServices(ConnectionID cid, Vector<String> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (Map.Entry<String, Map<String, ProviderInfo>> e : providers.entrySet())
                if (!e.getValue().isEmpty())
                    out.add(e.getKey());
        return r;
    }

    public synchronized DMSResult SetServiceParameterList(ConnectionID cid, String name, ServiceParameterList in, ServiceParameterList out)
    {
        DMSResult r = service(cid, name);
        if (r == DMSResult.errNone)
            serviceParameters.put(name, new ServiceParameterList[] { in, out });
        return r;
    }

    public synchronized DMSResult GetServiceInputParameterList(ConnectionID cid, String name, ServiceParameterList out)
    {
        return parameters(cid, name, 0, out);
    }

    public synchronized DMSResult GetRawServiceInputParameterList(ConnectionID cid, String name, ServiceParameterList out)
    {
        return parameters(cid, name, 0, out);
    }

    public synchronized DMSResult GetOfflineServiceInputParameterList(ConnectionID cid, String name, ServiceParameterList out)
    {
        return parameters(cid, name, 0, out);
    }

    public synchronized DMSResult GetServiceOutputParameterList(ConnectionID cid, String name, ServiceParameterList out)
    {
        return parameters(cid, name, 1, out);
    }

    private DMSResult parameters(ConnectionID cid, String name, int which, ServiceParameterList out)
    {
        DMSResult r = service(cid, name);
        ServiceParameterList[] lists = serviceParameters.get(name);
        if (r == DMSResult.errNone && lists != null && lists[which] != null)
            out.addAll(lists[which]);
        return r;
    }

    private DMSResult service(ConnectionID cid, String name)
    {
        DMSResult r = check(cid);
        return r == DMSResult.errNone && !services.containsKey(name) ? DMSResult.errNotFound : r;
    }

    public synchronized DMSResult AddProvider(ConnectionID cid, String service, String name, String machine, String app, ProviderInfo info)
    {
        DMSResult r = service(cid, service);
        if (r != DMSResult.errNone)
            return r;
        info.name = name;
        info.machineName = machine;
        info.appName = app;
        providersOf(service).put(name, info);
        return r;
    }

    public synchronized DMSResult DeleteProvider(ConnectionID cid, String service, String name)
    {
        DMSResult r = service(cid, service);
        return r == DMSResult.errNone && providersOf(service).remove(name) == null ? DMSResult.errNotFound : r;
    }

    public synchronized DMSResult GetProviderInfo(ConnectionID cid, String service, String name, ProviderInfo info)
    {
        DMSResult r = service(cid, service);
        ProviderInfo p = r == DMSResult.errNone ? providersOf(service).get(name) : null;
        if (r == DMSResult.errNone && p == null)
            return DMSResult.errNotFound;
        if (p != null)
        {
            info.name = p.name;
            info.machineName = p.machineName;
            info.appName = p.appName;
            info.description = p.description;
        }
        return r;
    }

    public synchronized DMSResult SetProviderInfo(ConnectionID cid, String service, String name, ProviderInfo info)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone && !providersOf(service).containsKey(name))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            info.name = name;
            providersOf(service).put(name, info);
        }
        return r;
    }

    public synchronized DMSResult ListProviders(ConnectionID cid, String service, Vector<String> out)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone)
            out.addAll(providersOf(service).keySet());
        return r;
    }

    public synchronized DMSResult ListConnectedProviders(ConnectionID cid, String service, Vector<String> out)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone)
            for (ConnectionInfo c : connections.values())
                if (c.type == ConnectionInfo.TYPE_PROVIDER && providersOf(service).containsKey(c.appName))
                    out.add(c.appName);
        return r;
    }

    private Map<String, ProviderInfo> providersOf(String service)
    {
        Map<String, ProviderInfo> m = providers.get(service);
        if (m == null)
            providers.put(service, m = new LinkedHashMap<String, ProviderInfo>());
        return m;
    }

    public synchronized DMSResult SetCapabilities(ConnectionID cid, String provider, String service, CapabilitiesParameterList caps)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone)
            capabilities.put(service + "/" + provider, caps);
        return r;
    }

    public synchronized DMSResult GetCapabilities(ConnectionID cid, String provider, String service, CapabilitiesParameterList caps)
    {
        DMSResult r = service(cid, service);
        CapabilitiesParameterList c = capabilities.get(service + "/" + provider);
        if (r == DMSResult.errNone && c == null)
            return DMSResult.errNotFound;
        if (c != null)
            caps.putAll(c);
        return r;
    }

    public synchronized DMSResult AddProfile(ConnectionID cid, String service, String name, Profile profile)
    {
        DMSResult r = service(cid, service);
        if (r != DMSResult.errNone)
            return r;
        if (profilesOf(service).containsKey(name))
            return DMSResult.errAlreadyExists;
        profile.name = name;
        profilesOf(service).put(name, profile);
        return r;
    }

    public synchronized DMSResult UpdateProfile(ConnectionID cid, String service, String name, Profile profile)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone && !profilesOf(service).containsKey(name))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            profile.name = name;
            profilesOf(service).put(name, profile);
        }
        return r;
    }

    public synchronized DMSResult DeleteProfile(ConnectionID cid, String service, String name)
    {
        DMSResult r = service(cid, service);
        return r == DMSResult.errNone && profilesOf(service).remove(name) == null ? DMSResult.errNotFound : r;
    }

    public synchronized DMSResult GetProfile(ConnectionID cid, String service, String name, Profile out)
    {
        DMSResult r = service(cid, service);
        Profile p = r == DMSResult.errNone ? profilesOf(service).get(name) : null;
        if (r == DMSResult.errNone && p == null)
            return DMSResult.errNotFound;
        if (p != null)
        {
            out.name = p.name;
            out.parameters.putAll(p.parameters);
        }
        return r;
    }

    public synchronized DMSResult ListProfiles(ConnectionID cid, String service, Vector<String> out)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone)
            out.addAll(profilesOf(service).keySet());
        return r;
    }

    public synchronized DMSResult ListProfilesInfo(ConnectionID cid, String service, Vector<Profile> out)
    {
        DMSResult r = service(cid, service);
        if (r == DMSResult.errNone)
            out.addAll(profilesOf(service).values());
        return r;
    }

    private Map<String, Profile> profilesOf(String service)
    {
        Map<String, Profile> m = profiles.get(service);
        if (m == null)
            profiles.put(service, m = new LinkedHashMap<String, Profile>());
        return m;
    }

    // ---- jobs

    public synchronized DMSResult SubmitJob(ConnectionID cid, String service, JobInfo info, JobParameterList params, JobID jobID)
    {
        DMSResult r = AllocateJob(cid, service, info, 0, jobID);
        if (r == DMSResult.errNone)
        {
            jobParameters.put(jobID, params == null ? new JobParameterList() : params);
            r = KickOffJob(cid, jobID);
        }
        return r;
    }

    public synchronized DMSResult AllocateJob(ConnectionID cid, String service, JobInfo info, int updateCount, JobID jobID)
    {
        DMSResult r = service(cid, service);
        if (r != DMSResult.errNone)
            return r;
        JobInfo job = new JobInfo();
        if (info != null)
            job.set(info);
        job.id = new JobID(next("J"));
        job.serviceName = service;
        job.userName = user(cid);
        job.state = JobInfo.LIMBO;
        job.jobStatus = new JobStatus();
        jobs.put(job.id, job);
        jobParameters.put(job.id, new JobParameterList());
        jobID.set(job.id);
        return r;
    }

    public synchronized DMSResult KickOffJob(ConnectionID cid, JobID jobID)
    {
        return move(cid, jobID, new int[] { JobInfo.LIMBO }, JobInfo.PENDING);
    }

    public synchronized DMSResult SubmitBatch(ConnectionID cid, String batchName, JobStuffList list, boolean notify, Vector<JobID> jobIDs, JobID batchID)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        JobID batch = new JobID(next("B"));
        for (JobStuffList.JobStuff stuff : list)
        {
            JobID id = new JobID();
            stuff.jobInfo.batchID = batch;
            r = SubmitJob(cid, stuff.serviceName, stuff.jobInfo, stuff.parameters, id);
            if (r != DMSResult.errNone)
                return r;
            jobIDs.add(id);
        }
        batchID.set(batch);
        return r;
    }

    public synchronized DMSResult CancelJob(ConnectionID cid, JobID jobID)
    {
        return move(cid, jobID, new int[] { JobInfo.LIMBO, JobInfo.PENDING, JobInfo.PROCESSING, JobInfo.PAUSED }, JobInfo.CANCELLED);
    }

    public synchronized DMSResult PauseJob(ConnectionID cid, JobID jobID)
    {
        return move(cid, jobID, new int[] { JobInfo.PENDING, JobInfo.PROCESSING }, JobInfo.PAUSED);
    }

    public synchronized DMSResult ResumeJob(ConnectionID cid, JobID jobID)
    {
        return move(cid, jobID, new int[] { JobInfo.PAUSED }, JobInfo.PENDING);
    }

    public synchronized DMSResult RestartJob(ConnectionID cid, JobID jobID)
    {
        DMSResult r = move(cid, jobID, new int[] { JobInfo.CANCELLED, JobInfo.ERROR, JobInfo.HISTORY, JobInfo.PAUSED }, JobInfo.PENDING);
        if (r == DMSResult.errNone)
        {
            JobInfo job = jobs.get(jobID);
            job.jobError = null;
            job.jobStatus = new JobStatus();
            job.completeTime = null;
            jobResults.remove(jobID);
        }
        return r;
    }

    private DMSResult move(ConnectionID cid, JobID jobID, int[] from, int to)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        JobInfo job = jobs.get(jobID);
        if (job == null)
            return DMSResult.errNotFound;
        for (int state : from)
            if (job.state == state)
            {
                job.state = to;
                return r;
            }
        return DMSResult.errInvalidState;
    }

    public synchronized DMSResult CancelJobs(ConnectionID cid, Vector<String> ids, HashMap<String, DMSResult> results)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (String id : ids)
                results.put(id, CancelJob(cid, new JobID(id)));
        return r;
    }

    public synchronized DMSResult DeleteJob(ConnectionID cid, JobID jobID)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        if (jobs.remove(jobID) == null)
            return DMSResult.errNotFound;
        jobParameters.remove(jobID);
        jobResults.remove(jobID);
        return r;
    }

    public synchronized DMSResult DeleteJobs(ConnectionID cid, Vector<String> ids, HashMap<String, DMSResult> results)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (String id : ids)
                results.put(id, DeleteJob(cid, new JobID(id)));
        return r;
    }

    public synchronized DMSResult PurgeJobs(ConnectionID cid, String userName, String service, HashMap<String, String> map)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        for (JobInfo job : new ArrayList<JobInfo>(jobs.values()))
            if ((userName == null || userName.equals(job.userName)) && (service == null || service.equals(job.serviceName))
                    && (job.state == JobInfo.HISTORY || job.state == JobInfo.CANCELLED || job.state == JobInfo.ERROR))
            {
                DeleteJob(cid, job.id);
                if (map != null)
                    map.put(job.id.toString(), job.getStateName());
            }
        return r;
    }

    public synchronized DMSResult GetJobInfo(ConnectionID cid, JobID jobID, JobInfo out)
    {
        DMSResult r = check(cid);
        JobInfo job = jobs.get(jobID);
        if (r == DMSResult.errNone && job == null)
            return DMSResult.errNotFound;
        if (job != null)
            out.set(job);
        return r;
    }

    public synchronized DMSResult SetJobInfo(ConnectionID cid, JobID jobID, JobInfo info)
    {
        DMSResult r = check(cid);
        JobInfo job = jobs.get(jobID);
        if (r == DMSResult.errNone && job == null)
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            job.name = info.name;
            job.priority = info.priority;
            job.properties = new HashMap<String, String>(info.properties);
        }
        return r;
    }

    public synchronized DMSResult AddToJobInfo(ConnectionID cid, JobID jobID, JobInfo info)
    {
        DMSResult r = check(cid);
        JobInfo job = jobs.get(jobID);
        if (r == DMSResult.errNone && job == null)
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
            job.properties.putAll(info.properties);
        return r;
    }

    public synchronized DMSResult GetJobParams(ConnectionID cid, JobID jobID, JobParameterList out)
    {
        return copy(cid, jobID, jobParameters, out);
    }

    public synchronized DMSResult SetJobParams(ConnectionID cid, JobID jobID, JobParameterList params)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone && !jobs.containsKey(jobID))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
            jobParameters.put(jobID, params);
        return r;
    }

    public synchronized DMSResult AddJobParameters(ConnectionID cid, JobID jobID, JobParameterList params)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone && !jobs.containsKey(jobID))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
            jobParameters.get(jobID).putAll(params);
        return r;
    }

    public synchronized DMSResult GetJobResults(ConnectionID cid, JobID jobID, JobParameterList out)
    {
        return copy(cid, jobID, jobResults, out);
    }

    private DMSResult copy(ConnectionID cid, JobID jobID, Map<JobID, JobParameterList> from, JobParameterList out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone && !jobs.containsKey(jobID))
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone && from.get(jobID) != null)
            out.putAll(from.get(jobID));
        return r;
    }

    /** A provider takes a pending job: it is processing from now on. */
    public synchronized DMSResult AcceptRequests(ConnectionID cid, JobID jobID, JobInfo info, JobParameterList params)
    {
        DMSResult r = move(cid, jobID, new int[] { JobInfo.PENDING }, JobInfo.PROCESSING);
        if (r == DMSResult.errNone)
        {
            JobInfo job = jobs.get(jobID);
            job.startTime = new Date();
            info.set(job);
            params.putAll(jobParameters.get(jobID));
        }
        return r;
    }

    /** A provider hands in the results of a job it processed: the job goes to the history. */
    public synchronized DMSResult SubmitResults(ConnectionID cid, JobID jobID, JobInfo info, JobParameterList results)
    {
        DMSResult r = move(cid, jobID, new int[] { JobInfo.PROCESSING }, JobInfo.HISTORY);
        if (r == DMSResult.errNone)
        {
            JobInfo job = jobs.get(jobID);
            job.completeTime = new Date();
            job.jobStatus = info != null && info.jobStatus != null ? info.jobStatus : new JobStatus();
            job.jobStatus.iPercentDone = 100;
            if (info != null && info.jobError != null)
                job.jobError = new JobError(info.jobError.iDescription);
            jobResults.put(jobID, results);
        }
        return r;
    }

    public synchronized DMSResult AcceptResults(ConnectionID cid, JobID jobID, JobInfo info, JobParameterList results)
    {
        DMSResult r = GetJobResults(cid, jobID, results);
        if (r == DMSResult.errNone)
            info.set(jobs.get(jobID));
        return r;
    }

    public synchronized DMSResult ListRequests(ConnectionID cid, Vector<JobID> out, int numOfJobs)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (JobInfo job : jobs.values())
                if (job.state == JobInfo.PENDING && (numOfJobs <= 0 || out.size() < numOfJobs))
                    out.add(job.id);
        return r;
    }

    public synchronized DMSResult ListResults(ConnectionID cid, Vector<JobID> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (JobInfo job : jobs.values())
                if (job.state == JobInfo.HISTORY && user(cid).equals(job.userName))
                    out.add(job.id);
        return r;
    }

    public synchronized DMSResult ListJobs(ConnectionID cid, JobInfo filter, Vector<JobID> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (JobInfo job : matching(filter, null))
                out.add(job.id);
        return r;
    }

    public synchronized DMSResult ListJobsInfo(ConnectionID cid, JobInfo filter, Vector<JobInfo> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            out.addAll(matching(filter, null));
        return r;
    }

    /** The jobs that match the filter and the state name, from start to end index (inclusive; a negative end: to the last). */
    public synchronized DMSResult ListJobsInfoSmall(ConnectionID cid, JobInfo filter, String stateFilter, int start, int end, Vector<String> matches, Vector<JobInfo> out)
    {
        DMSResult r = check(cid);
        if (r != DMSResult.errNone)
            return r;
        List<JobInfo> all = matching(filter, stateFilter);
        for (int i = Math.max(start, 0); i < all.size() && (end < 0 || i <= end); i++)
        {
            out.add(all.get(i));
            matches.add(all.get(i).id.toString());
        }
        return r;
    }

    private List<JobInfo> matching(JobInfo filter, String stateName)
    {
        List<JobInfo> found = new ArrayList<JobInfo>();
        for (JobInfo job : jobs.values())
            if ((filter == null || filter.serviceName == null || filter.serviceName.equals(job.serviceName))
                    && (filter == null || filter.userName == null || filter.userName.equals(job.userName))
                    && (stateName == null || stateName.length() == 0 || stateName.equalsIgnoreCase(job.getStateName())))
                found.add(job);
        return found;
    }

    public synchronized DMSResult ListJobStates(ConnectionID cid, Vector<String> ids, HashMap<String, String> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (String id : ids)
            {
                JobInfo job = jobs.get(new JobID(id));
                out.put(id, job == null ? "Unknown" : job.getStateName());
            }
        return r;
    }

    // ---- messages

    public synchronized DMSResult SubmitMessage(ConnectionID cid, String recipient, MessageInfo info)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
        {
            info.id = new MessageID(next("M"));
            info.sender = user(cid);
            info.recipient = recipient;
            messages.put(info.id, info);
        }
        return r;
    }

    public synchronized DMSResult SubmitReply(ConnectionID cid, MessageID messageID, MessageInfo info)
    {
        DMSResult r = check(cid);
        MessageInfo original = messages.get(messageID);
        if (r == DMSResult.errNone && original == null)
            return DMSResult.errNotFound;
        if (r == DMSResult.errNone)
        {
            info.replyTo = messageID;
            r = SubmitMessage(cid, original.sender, info);
        }
        return r;
    }

    public synchronized DMSResult ListMessages(ConnectionID cid, MessageInfo filter, Vector<MessageID> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (MessageInfo m : messages.values())
                if (filter == null || filter.recipient == null || filter.recipient.length() == 0 || filter.recipient.equals(m.recipient))
                    out.add(m.id);
        return r;
    }

    public synchronized DMSResult ListMyMessages(ConnectionID cid, Vector<MessageID> out)
    {
        DMSResult r = check(cid);
        if (r == DMSResult.errNone)
            for (MessageInfo m : messages.values())
                if (user(cid).equals(m.recipient))
                    out.add(m.id);
        return r;
    }

    public synchronized DMSResult GetMessageInfo(ConnectionID cid, MessageID id, MessageInfo out)
    {
        DMSResult r = check(cid);
        MessageInfo m = messages.get(id);
        if (r == DMSResult.errNone && m == null)
            return DMSResult.errNotFound;
        if (m != null)
        {
            out.id = m.id;
            out.sender = m.sender;
            out.recipient = m.recipient;
            out.replyTo = m.replyTo;
            out.text = m.text;
            out.accepted = m.accepted;
        }
        return r;
    }

    public synchronized DMSResult AcceptMessage(ConnectionID cid, MessageID id, MessageInfo out)
    {
        DMSResult r = GetMessageInfo(cid, id, out);
        if (r == DMSResult.errNone)
            messages.get(id).accepted = out.accepted = true;
        return r;
    }

    public synchronized DMSResult DeleteMessage(ConnectionID cid, MessageID id)
    {
        DMSResult r = check(cid);
        return r == DMSResult.errNone && messages.remove(id) == null ? DMSResult.errNotFound : r;
    }

    // ---- broker

    public synchronized DMSResult GetBrokerSettings(HashMap<String, String> out)
    {
        out.putAll(settings);
        return DMSResult.errNone;
    }

    public synchronized DMSResult GetVersion(ConnectionID cid, Version version)
    {
        DMSResult r = check(cid);
        version.major = 1;
        version.minor = 0;
        return r;
    }

    /** No provider runs jobs here, so no listener is ever notified: listeners are not kept. */
    public synchronized void AddProviderListener(Notifiable n, String name, String cid)
    {
    }

    public synchronized void AddUIListener(IUIUpdates n, String name)
    {
    }
}
