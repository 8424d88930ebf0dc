/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JobInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final int LIMBO = 0, PENDING = 1, PROCESSING = 2, DONE = 3, ERROR = 4, PAUSED = 5, CANCELLED = 6, HISTORY = 1000;
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    static
    {
        NAMES.put(LIMBO, "Limbo");
        NAMES.put(PENDING, "Pending");
        NAMES.put(PROCESSING, "Processing");
        NAMES.put(DONE, "Completed");
        NAMES.put(ERROR, "Error");
        NAMES.put(PAUSED, "Paused");
        NAMES.put(CANCELLED, "Cancelled");
        NAMES.put(HISTORY, "History");
    }

    public JobID id = new JobID();
    public JobID batchID = new JobID();
    public String name;
    public String serviceName;
    public String userName;
    public int state = LIMBO;
    public int priority;
    public JobStatus jobStatus;
    public JobError jobError;
    public Date startTime;
    public Date completeTime;
    public Map<String, String> properties = new HashMap<String, String>();

    /** Copies every value of another job info into this one: the broker fills in infos its callers hand it. */
    public void set(JobInfo o)
    {
        id = o.id; batchID = o.batchID; name = o.name; serviceName = o.serviceName; userName = o.userName;
        state = o.state; priority = o.priority; jobStatus = o.jobStatus; jobError = o.jobError;
        startTime = o.startTime; completeTime = o.completeTime; properties = new HashMap<String, String>(o.properties);
    }

    public JobID getID() { return id; }
    public JobID getBatchID() { return batchID; }
    public String getName() { return name; }
    public JobStatus getJobStatus() { return jobStatus; }
    public JobError getJobError() { return jobError; }
    public Date getStartTime() { return startTime; }
    public Date getCompleteTime() { return completeTime; }
    public int getPriority() { return priority; }
    public void setState(int state) { this.state = state; }

    public String getStateName()
    {
        return NAMES.get(state);
    }
}
