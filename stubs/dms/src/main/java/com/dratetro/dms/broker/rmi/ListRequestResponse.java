/*
 * Stand-in for the media-services broker's RMI message type of the same name (outside code that
 * can't be had): a plain serializable holder of what brokerRMI and its clients read and write.
 */
package com.dratetro.dms.broker.rmi;

import java.util.HashMap;
import java.util.Vector;

import com.dratetro.dms.utils.*;

public class ListRequestResponse extends BrokerResponse
{
    private static final long serialVersionUID = 1L;

    public Vector<JobID> vectorOfJobID;

    public ListRequestResponse(Vector<JobID> vectorOfJobID, DMSResult r)
    {
        super(r);
        this.vectorOfJobID = vectorOfJobID;
    }
}
