/*
 * Holds one process-wide ErrorResponseHandler in a static atomic reference that callers read
 * through getInstance, which may return null. Package-level set and unset methods install or
 * remove the handler and log each change that takes effect.
 */
package com.dratetro.central.services.httperror;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public final class DefaultErrorResponseHandler {

    private DefaultErrorResponseHandler() {
        super();
    }
    
    private static final AtomicReference<ErrorResponseHandler> handler = new AtomicReference<ErrorResponseHandler>();
    private static final Logger LOG = Logger.getLogger(DefaultErrorResponseHandler.class.getName());
    
    @SuppressWarnings("null")
    @CheckForNull
    public static ErrorResponseHandler getInstance() {
        return handler.get();
    }
    
    static void setErrorResponseHandler(@Nullable ErrorResponseHandler h) {
        // Installs only while the slot is empty, so a second handler is ignored until the first
        // one has been unset.
        if (handler.compareAndSet(null, h)) {
            LOG.info("Global ErrorResponseHandler has been installed: " + (h != null ? h.getClass().getName() : "null"));
        }
    }
    
    static void unsetErrorResponseHandler(@Nullable ErrorResponseHandler h) {
        // Clears only when h is the installed handler, so unsetting a stale handler leaves the
        // current one in place.
        if (handler.compareAndSet(h, null)) {
            LOG.info("Global ErrorResponseHandler has been uninstalled: " + (h != null ? h.getClass().getName() : "null"));
        }
    }

}
