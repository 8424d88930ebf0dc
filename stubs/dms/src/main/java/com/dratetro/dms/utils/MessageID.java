/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

public class MessageID extends Identifier
{
    private static final long serialVersionUID = 1L;

    public MessageID()
    {
        super("");
    }

    public MessageID(String id)
    {
        super(id);
    }
}
