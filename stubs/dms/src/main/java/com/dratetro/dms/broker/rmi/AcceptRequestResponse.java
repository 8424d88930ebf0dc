/*
 * Stand-in for the media-services broker's RMI message type of the same name (outside code that
 * can't be had): a plain serializable holder of what brokerRMI and its clients read and write.
 */
package com.dratetro.dms.broker.rmi;

import java.util.HashMap;
import java.util.Vector;

import com.dratetro.dms.utils.*;

public class AcceptRequestResponse extends BrokerResponse
{
    private static final long serialVersionUID = 1L;

    public JobInfo jobInfo;
    public JobParameterList parameterList;

    public AcceptRequestResponse(JobInfo jobInfo, JobParameterList parameterList, DMSResult r)
    {
        super(r);
        this.jobInfo = jobInfo;
        this.parameterList = parameterList;
    }
}
