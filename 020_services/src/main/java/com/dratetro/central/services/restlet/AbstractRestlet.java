package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * Convenience base class implementing the standard RESTlet interface defaulting
 * all JSON and stream methods to exceptions indicating the method was not implemented.
 */
public abstract class AbstractRestlet implements Restlet {

    /**
     * {@inheritDoc}
     */
    @Override
    public JSON createJSON(CreateRequest request) throws RestletException {
        // Every JSON operation defaults to NotImplemented, which maps to HTTP 501; subclasses
        // override only the verbs they serve.
        throw RestletException.notImplementedError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSON readJSON(ReadRequest request) throws RestletException {
        throw RestletException.notImplementedError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSON updateJSON(UpdateRequest request) throws RestletException {
        throw RestletException.notImplementedError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSON deleteJSON(DeleteRequest request) throws RestletException {
        throw RestletException.notImplementedError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readStream(ReadRequest request, HttpServletResponse resp)
            throws RestletException {
        // Streaming reads also default to NotImplemented; a restlet may implement readJSON,
        // readStream, both or neither.
        throw RestletException.notImplementedError();
    }


    /**
     * Creates a basic read request
     * @param path The path received.
     * @param args The static arguments
     * @return A read request
     * @throws RestletException
     */
    @Override
    public ReadRequest createReadRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale) throws RestletException {
        // Default factory: path and args pass through unchanged. AbstractUriTemplateRestlet
        // overrides this to fold path items into args.
        return new ReadRequest(path, args, userSession, locale);
    }

    /**
     * Creates a basic update request
     * @param path The path received.
     * @param args The static arguments
     * @return a basic update request
     * @throws RestletException
     */
    @Override
    public UpdateRequest createUpdateRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale) throws RestletException {
        // This overload takes no JSON, so updateJSON receives the request as a plain
        // UpdateRequest.
        return new UpdateRequest(path, args, userSession, locale);
    }

    /**
     * Creates a basic update request that comes with JSON.
     * @param path The path received.
     * @param args The static arguments
     * @param jsonObject The JSON
     * @return A JSON update request.
     * @throws RestletException
     */
    @Override
    public UpdateRequest createUpdateRequest(String[] path, Map<String, String> args, JSONObject jsonObject, UserSession userSession, Locale locale)
            throws RestletException {
        // Declared as UpdateRequest but built as JSONUpdateRequest, so updateJSON must check the
        // runtime type before casting to reach getJson().
        return new JSONUpdateRequest(path, args, jsonObject, userSession, locale);
    }

    /**
     * Creates a basic CreateRequest
     * @param path The path received.
     * @param args The static arguments
     * @return A Create request.
     * @throws RestletException
     */
    @Override
    public CreateRequest createCreateRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale) throws RestletException {
        // Plain create request without a JSON payload; createJSON gets it as a base CreateRequest.
        return new CreateRequest(path, args, userSession, locale);
    }

    /**
     * Creates a basic JSON create request;
     * @param path The path received.
     * @param args The static arguments
     * @param jsonObject Provided JSON data used for creation.
     * @return A JSON Create request.
     * @throws RestletException
     */
    @Override
    public CreateRequest createCreateRequest(String[] path, Map<String, String> args, JSONObject jsonObject, UserSession userSession, Locale locale)
            throws RestletException {
        // Built as JSONCreateRequest; createJSON reaches the payload only by checking the runtime
        // type and casting.
        return new JSONCreateRequest(path, args, jsonObject, userSession, locale);
    }

    /**
     * Creates a basic Delete Request
     * @param path The path received.
     * @param args The static arguments
     * @return A delete request.
     * @throws RestletException
     */
    @Override
    public DeleteRequest createDeleteRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale)
            throws RestletException {
        // Delete requests have no JSON overload; only path, args, session and locale are carried.
        return new DeleteRequest(path, args, userSession, locale);
    }

}
