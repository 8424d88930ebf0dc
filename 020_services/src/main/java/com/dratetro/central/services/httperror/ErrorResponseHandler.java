package com.dratetro.central.services.httperror;

import edu.umd.cs.findbugs.annotations.NonNull;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface defines that the implementing class can handle errors arise in http services.
 * It is using after the single {@link ErrorHandler} unable to handle the exception because 
 * they are not {@link ErrorHandler#accept(Throwable)}.
 * 
 */
public interface ErrorResponseHandler {
    
    /**
     * Writes the error for ex to the response as JSON.
     */
    void handleJson(@NonNull Throwable ex, @NonNull HttpServletRequest request, @NonNull HttpServletResponse response);
    
    /**
     * Writes the error for ex to the response as HTML.
     */
    void handleHtml(@NonNull Throwable ex, @NonNull HttpServletRequest request, @NonNull HttpServletResponse response);

}
