/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/** The names of a service's parameters. */
public class ServiceParameterList extends Vector<String>
{
    private static final long serialVersionUID = 1L;
}
