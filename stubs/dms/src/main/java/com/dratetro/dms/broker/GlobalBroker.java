/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.broker;

/** Holds the one broker of this process. */
public class GlobalBroker
{
    private static final Broker broker = new Broker();

    public static Broker getBroker()
    {
        return broker;
    }
}
