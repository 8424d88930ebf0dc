/*
 * Acts as a fallback error handler that accepts any throwable and turns it into an ErrorResponse.
 * A RestletException maps to its error's HTTP code, its JSON payload, its cause and a message
 * found by walking from the exception to its cause. Any other throwable keeps the default status
 * 500 along with its localized message.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.services.httperror.ErrorHandler;
import com.dratetro.central.services.httperror.ErrorParam;
import com.dratetro.central.services.httperror.ErrorResponse;
import com.dratetro.central.services.restlet.RestletException;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * This handler accepts every exception and can handle restlet and all other exceptions.
 * 
 *
 */
class DefaultErrorHandler implements ErrorHandler {

    @Override
    public boolean accept(@NonNull Throwable e) {
        // Never declines, so any throwable offered to this handler is converted.
        return true;
    }

    @NonNull
    @Override
    public ErrorResponse handle(@NonNull ErrorParam param) {
        
        final Throwable ex = param.getException();
        final ErrorResponse.Builder builder = ErrorResponse.builder();
        if (ex instanceof RestletException) {
            RestletException restEx = (RestletException) ex;
            // The response records the cause, not the RestletException itself, as its exception; a
            // cause of null leaves it unset.
            builder.status(restEx.getError().getHttpErrorCode())
                .message(findExceptionMessage(restEx))
                .data(restEx.getJSON())
                .exception(restEx.getCause());
        } else {
            builder.exception(ex).message(ex != null ? ex.getLocalizedMessage() : null);
        }
        
        return builder.build();
    }

    private String findExceptionMessage(RestletException e) {
        // Lookup order is the exception's own localized message, then the cause's localized
        // message, then the cause's toString, then a fixed text; for example, a message-less
        // RestletException wrapping a message-less IOException yields that IOException's toString.
        String message = e.getLocalizedMessage();
        if (message == null) {
            final Throwable cause = e.getCause();
            if (cause != null) {
                message = cause.getLocalizedMessage();
                if (message == null) {
                    message = cause.toString();
                }
            }
        }
        if (message == null) {
            message = "No further details.";
        }
        return message;
    }

}
