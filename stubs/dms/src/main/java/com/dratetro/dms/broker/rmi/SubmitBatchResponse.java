/*
 * Stand-in for the media-services broker's RMI message type of the same name (outside code that
 * can't be had): a plain serializable holder of what brokerRMI and its clients read and write.
 */
package com.dratetro.dms.broker.rmi;

import java.util.HashMap;
import java.util.Vector;

import com.dratetro.dms.utils.*;

public class SubmitBatchResponse extends BrokerResponse
{
    private static final long serialVersionUID = 1L;

    public Vector<JobID> jiList;
    public JobID batchID;

    public SubmitBatchResponse(Vector<JobID> jiList, JobID batchID, DMSResult r)
    {
        super(r);
        this.jiList = jiList;
        this.batchID = batchID;
    }
}
