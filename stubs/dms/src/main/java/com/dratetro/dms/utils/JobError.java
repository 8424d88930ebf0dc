/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

public class JobError implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String iDescription = "";

    public JobError(String description)
    {
        this.iDescription = description;
    }
}
