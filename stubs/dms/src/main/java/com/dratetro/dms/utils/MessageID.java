/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

public class MessageID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id = "";

    public MessageID()
    {
    }

    public MessageID(String id)
    {
        this.id = id;
    }

    /** Takes the value of another id: the broker fills in ids its callers hand it. */
    public void set(MessageID other)
    {
        this.id = other.id;
    }

    @Override
    public String toString()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof MessageID && (((MessageID) o).id).equals(id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
