/*
 * Stand-in for the media-services broker's RMI message type of the same name (outside code that
 * can't be had): a plain serializable holder of what brokerRMI and its clients read and write.
 */
package com.dratetro.dms.broker.rmi;

import java.util.HashMap;
import java.util.Vector;

import com.dratetro.dms.utils.*;

public class SetCapabilitiesRequest implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public ConnectionID connectionID;
    public String providerName;
    public String serviceName;
    public CapabilitiesParameterList parameterList;

    public CapabilitiesParameterList createParameterList()
    {
        return parameterList;
    }
}
