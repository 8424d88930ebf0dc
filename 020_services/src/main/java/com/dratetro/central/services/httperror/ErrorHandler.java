package com.dratetro.central.services.httperror;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * This is the interface to handle exceptions raised while a service processes a request.
 * Beware of actually accepting an exception you are handling.
 * 
 *
 */
public interface ErrorHandler {

    /**
     * Returns true if this handler can produce a response for the given exception.
     */
    boolean accept(@NonNull Throwable ex);

    
    @NonNull
    ErrorResponse handle(@NonNull ErrorParam param);
    
}
