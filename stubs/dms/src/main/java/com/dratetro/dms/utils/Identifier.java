/*
 * Part of the stand-in for the media-services broker API (outside code that can't be had): what
 * the broker's ids have in common, a string the broker hands out and fills into the ids its
 * callers give it.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

public abstract class Identifier implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id = "";

    protected Identifier(String id)
    {
        this.id = id;
    }

    /** Takes the value of another id of the same kind. */
    protected void take(Identifier other)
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
        return o != null && o.getClass() == getClass() && ((Identifier) o).id.equals(id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
