/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.broker.rmi;

import java.io.Serializable;

import com.dratetro.dms.utils.DMSResult;

/** What every broker call answers: its result, and in subclasses the values it returns. */
public class BrokerResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    public DMSResult result;

    public BrokerResponse(DMSResult result)
    {
        this.result = result;
    }
}
