/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.broker;

import java.rmi.Remote;

/** A listener the broker keeps by name. */
public interface IUIUpdates extends Remote
{
}
