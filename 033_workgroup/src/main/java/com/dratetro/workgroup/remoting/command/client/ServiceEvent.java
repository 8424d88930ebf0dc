/*
 * Abstract EventObject base that only passes the event source through to EventObject.
 */
package com.dratetro.workgroup.remoting.command.client;

import java.util.EventObject;

/**
 * Base class for service events.
 */
@SuppressWarnings("javadoc")
public abstract class ServiceEvent extends EventObject {
    private static final long serialVersionUID = -6003401338307648094L;

    public ServiceEvent(Object source) {
        super(source);
    }
}
