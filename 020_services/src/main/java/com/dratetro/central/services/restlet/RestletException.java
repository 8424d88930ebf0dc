package com.dratetro.central.services.restlet;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * Simple exception wrapper for Restlet errors.
 */
public final class RestletException extends Exception {

    /**
     * Error codes returned to restlets to aid the client in
     * understanding failed calls. Each maps to an HTTP response code.
     */
    public static enum ErrorCode {

        /**
         * General error with REST Service.
         */
        InternalError(500),
        /**
         * Requested restlet or data cannot be found.
         */
        NotFound(404),
        /**
         * The server does not implement the functionality required to fulfill
         * the request
         */
        NotImplemented(501),
        /**
         * User is not authorized.
         */
        UNAUTHORIZED(401);
        /**
         * The maps the error internal to a client to an http error code.
         */
        private final int code;

        /**
         * Fixed at declaration; getHttpErrorCode returns it as the HTTP status for the failed
         * call.
         */
        private ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Gets the Http error code that corresponds to this errror condition.
         *
         * @return Gets the Http error code that corresponds to this errror condition.
         */
        public int getHttpErrorCode() {
            return this.code;
        }
    }
    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -1531427139489286192L;
    /**
     * The Restlet Error.
     */
    private final ErrorCode error;

    /**
     * Never null: the main constructor substitutes an empty JSONObject when no data is given.
     */
    private final JSON json;

    private RestletException(ErrorCode error) {
        // The cast picks the (ErrorCode, String) constructor; an uncast null would be ambiguous
        // with (ErrorCode, Throwable).
        this(error, (String) null);
    }

    private RestletException(JSON data, String explaination) {
        // Data-carrying errors are always InternalError (500), whatever the data holds.
        this(ErrorCode.InternalError, explaination, (Throwable) null, data);
    }

    private RestletException(ErrorCode error, Throwable cause) {
        // The message stays null even with a cause; Throwable does not derive it from the cause in
        // this constructor form.
        this(error, null, cause, null);
    }

    private RestletException(ErrorCode error, String message) {
        this(error, message, (Throwable) null, null);
    }

    private RestletException(ErrorCode error, String message,
            Throwable cause) {
        this(error, message, cause, null);
    }

    private RestletException(JSON data) {
        this(ErrorCode.InternalError, null, (Throwable) null, data);
    }

    /**
     * All other constructors delegate here, so the null-data default below applies to every
     * instance.
     */
    private RestletException(ErrorCode error, String message, Throwable cause,
            JSON data) {
        super(message, cause);
        this.error = error;
        if (data == null) {
            this.json = new JSONObject();
        } else {
            this.json = data;
        }
    }

    /**
     * Creates a restlet with an internal error
     *
     * @return Creates a restlet with an internal error
     */
    public static RestletException internalError() {
        // No message and no cause; getMessage() returns null.
        return new RestletException(ErrorCode.InternalError);
    }

    /**
     * Creates a restlet  with and internal error with additional throwable data.
     *
     * @param cause The cause of the internal error.
     * @return Creates a restlet  with and internal error
     */
    public static RestletException internalError(Throwable cause) {
        // The message is copied from the cause, so a null cause throws NullPointerException here.
        return new RestletException(ErrorCode.InternalError,cause.getLocalizedMessage(),
                cause);
    }


    /**
     * Creates a restlet with an internal error with an additional friendly message.
     *
     * @param message The message
     * @return Creates a restlet with an internal error with an additional friendly message.
     */
    public static RestletException internalError(String message) {
        return new RestletException(ErrorCode.InternalError, message);
    }

    /**
     * Creates a restlet with an internal error with an additional cause and friendly message.
     * @param message The message
     * @param cause The cause.
     * @return Creates a restlet with an internal error with an additional cause and friendly message.
     */
    public static RestletException internalError(String message,
            Throwable cause) {
        return new RestletException(ErrorCode.InternalError, message, cause);
    }

    /**
     * Creates a rest let with an internal error an attached JSONData.
     * @param data The json data attached to the exception
     * @return Creates a rest let with an internal error an attached JSONData.
     */
    public static RestletException internalError(JSON data) {
        // Status is always 500; the data is the only detail, since the message is null.
        return new RestletException(data);
    }

    /**
     * Creates a rest let with an internal error an attached JSONData and friendly
     * @param data The JSON Data.
     * @param message The message
     * @return Creates a rest let with an internal error an attached JSONData and friendly message.
     */
    public static RestletException internalError(JSON data,
            String message) {
        return new RestletException(data, message);
    }

    /**
     * Creates a restlet  with an internal error an attached JSONData, friendly message
     * and an attached cause.
     *
     * @param data The json Data
     * @param message The message
     * @param cause The cause of the restlet exception.
     * @return Creates a restlet  with an internal error an attached JSONData, friendly message
     * and an attached cause.
     */
    public static RestletException internalError(JSON data, String message,
            Throwable cause) {
        // The only factory that sets data, message and cause together; null data still becomes an
        // empty object.
        return new RestletException(ErrorCode.InternalError, message,
                cause, data);

    }


    /**
     * Creates a basic notFoundError.
     *
     * @return  Creates a basic notFoundError.
     */
    public static RestletException notFoundError() {
        return new RestletException(ErrorCode.NotFound);
    }

    /**
     * Creates a notFoundError with a cause.
     *
     * @param cause the cause of the notFound error.
     * @return Creates a notFoundError with a cause.
     */
    public static RestletException notFoundError(Exception cause) {
        // Unlike internalError(Throwable), the cause's message is not copied; getMessage() returns
        // null.
        return new RestletException(ErrorCode.NotFound, cause);
    }

    /**
     * Creates a notFoundError with additional message information.
     *
     * @param message The message
     * @return Creates a notFoundError with additional message information.
     */
    public static RestletException notFoundError(String message) {
        return new RestletException(ErrorCode.NotFound, message);
    }

    /**
     * Creates a notFoundError with additional message information and cause.
     *
     * @param message The message describing the notFound error.
     * @param cause The cause of the error.
     * @return Creates a notFoundError with additional message information and cause.
     */
    public static RestletException notFoundError(String message,
            Exception cause) {
        return new RestletException(ErrorCode.NotFound, message, cause);
    }

    /**
     * Creates an base not implemented exception.
     *
     * @return Creates an base not implemented exception.
     */
    public static RestletException notImplementedError() {
        // Thrown by every AbstractRestlet default; maps to HTTP 501.
        return new RestletException(ErrorCode.NotImplemented);
    }

    /**
     * Creates a not implemented error with a cause attached.
     *
     * @param cause The cause
     * @return Creates a not implemented error with a cause attached.
     */
    public static RestletException notImplementedError(Exception cause) {
        // As with notFoundError(Exception), getMessage() stays null; only getCause() carries
        // detail.
        return new RestletException(ErrorCode.NotImplemented, cause);
    }

    /**
     * Simple not implemented with additional information.
     *
     * @param message The detailed message
     * @param cause Why not implemented error.
     * @return Simple not implemented with additional information.
     */
    public static RestletException notImplementedError(String message,
            Exception cause) {
        return new RestletException(ErrorCode.NotImplemented, message, cause);
    }

    /**
     * Simple not implemented with additional information.
     *
     * @param message The detailed message
     * @return Simple not implemented with additional information.
     */
    public static RestletException notImplementedError(String message) {
        return new RestletException(ErrorCode.NotImplemented, message);
    }

    /**
     * Creates an unauthorized Restlet Exception.
     *
     * @return Creates an unauthorized Restlet Exception.
     */
    public static RestletException unauthorized() {
        // Maps to HTTP 401; there is no variant with a message or cause.
        return new RestletException(ErrorCode.UNAUTHORIZED);
    }

    /**
     * Gets the error associated with the thrown exception.
     *
     * @return Gets the error associated with the thrown exception.
     */
    public ErrorCode getError() {
        // Never null for instances built by the factories, since each passes a fixed ErrorCode.
        return this.error;
    }

    /**
     * Gets the JSON Data associated with this exception.
     * @return  Gets the JSON Data associated with this exception.
     */
    public JSON getJSON() {
        // Never null; an empty JSONObject when no data was supplied.
        return this.json;
    }
}
