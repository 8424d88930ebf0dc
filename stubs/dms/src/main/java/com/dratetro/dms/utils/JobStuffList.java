/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/** The jobs of a batch: each its service name, job info and parameters. */
public class JobStuffList extends Vector<JobStuffList.JobStuff>
{
    private static final long serialVersionUID = 1L;

    public static class JobStuff implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        public String serviceName;
        public JobInfo jobInfo = new JobInfo();
        public JobParameterList parameters = new JobParameterList();
    }
}
