/*
 * Describes an HTTP error reply: status, headers, message, payload data and the causing exception.
 * Instances come only from the nested Builder. The builder starts with status 500 and an empty
 * header map, and each setter returns the builder for chaining. build passes the current values
 * into a new response. createIPCUnavailable preconfigures a 503 builder that names the IPC service
 * and the reason in two custom headers.
 */
package com.dratetro.central.services.httperror;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class ErrorResponse {
    
    private final int status;
    private final Map<String, String> header;
    private final String message;
    private final Object data;
    private final Throwable exception;
    
    private static final String HEADER_SEVICE_NAME = "X-AVID-WWW-SERVICENAME";
    private static final String HEADER_REASON = "X-AVID-WWW-REASON";
    private static final String IPC_SERVICE_NAME = "IPC";
    
    private ErrorResponse(int status, Map<String, String> headers, Object data, String message, Throwable exception) {
        super();
        this.status = status;
        this.header = headers;
        this.message = message;
        this.data = data;
        this.exception = exception;
    }

    public int getStatus() {
        return status;
    }
    
    @NonNull
    public Map<String, String> getHeader() {
        // Returns the builder's own map, because build does not copy it, so headers added to that
        // builder after build also show up here.
        return header;
    }
    
    @CheckForNull
    public Throwable getException() {
        return exception;
    }
    
    @NonNull
    public String getSimpleExceptionName() {
        // Falls back to the literal "unknown" when no exception was set, so callers always get a
        // non-null name.
        return exception != null ? exception.getClass().getSimpleName() : "unknown";
    }
    
    @CheckForNull
    public String getMessage() {
        return message;
    }
    
    @CheckForNull
    public Object getData() {
        return data;
    }
    
    /*
     * builder creation
     */
    
    public static Builder createIPCUnavailable(String reason) {
        // Returns a builder rather than a response, so callers can still add a message, data or
        // exception before build; a null reason is stored as a null header value.
        return builder().status(503).header(HEADER_SEVICE_NAME, IPC_SERVICE_NAME).header(HEADER_REASON, reason);
    }
    
    
    public static Builder builder() {
        return new Builder();
    }

    /*
     * builder class
     */
    
    public static final class Builder {
        
        /**
         * Used when status is never called, so a plain builder().build() yields status 500.
         */
        private int status = 500;
        private String message;
        private Object data;
        private Throwable ex;

        private final Map<String, String> header;

        /**
         * Every response built from this builder shares this one map.
         */
        private Builder() {
            header = new HashMap<String, String>();
        }
        

        @NonNull
        public Builder header(String name, String value) {
            header.put(name, value);
            return this;
        }
        
        @NonNull
        public Builder status(int status) {
            this.status = status;
            return this;
        }
        
        @NonNull
        public Builder message(String message) {
            this.message = message;
            return this;
        }
        
        @NonNull
        public Builder data(Object data) {
            this.data = data;
            return this;
        }
        
        @NonNull
        public Builder exception(Throwable ex) {
            this.ex = ex;
            return this;
        }
        
        @NonNull
        public ErrorResponse build() {
            return new ErrorResponse(status, header, data, message, ex);
        }
        
    }
    
}
