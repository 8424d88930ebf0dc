/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

public class ConnectionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final int TYPE_USER = 1;
    public static final int TYPE_PROVIDER = 2;

    public String machine = "";
    public String machineIP = "";
    public int type = TYPE_USER;
    public String userName = "";
    public String password = "";
    public String appName = "";

    public String getMachine()
    {
        return machine;
    }

    public String getMachineIP()
    {
        return machineIP;
    }

    public int getType()
    {
        return type;
    }
}
