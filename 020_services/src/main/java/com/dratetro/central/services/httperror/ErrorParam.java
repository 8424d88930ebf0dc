/*
 * Immutable pair of the throwable being handled and the locale for the reply. ErrorHandler.handle
 * receives it and reads both fields back.
 */
package com.dratetro.central.services.httperror;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;

public final class ErrorParam {
 
    private final Throwable exception;
    private final Locale locale;

    public ErrorParam(@NonNull Throwable exception, @NonNull Locale locale) {
        this.exception = exception;
        this.locale = locale;
    }

    
    @NonNull
    public Throwable getException() {
        return exception;
    }

    
    @NonNull
    public Locale getLocale() {
        return locale;
    }
}
