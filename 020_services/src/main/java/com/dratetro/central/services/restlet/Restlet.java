package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * The Restlet interface. All restlets implement this interface.
 */
public interface Restlet {

    /**
     * Creates a new JSON JSONObject or array of object. 
     * Implies a a POST verb, with JSON Posted to the server
     *
     * @param request The create request data
     * @return The JSON Data created by the operation. Can be an object, array or null;
     * @throws RestletException
     *
     */
    public JSON createJSON(CreateRequest request)
            throws RestletException;

    /**
     * Reads an already created JSON object. Implies a GET verb.
     * The result can be a null, a JSONObject or a JSON array of objects
     *
     * @param request Container holding the static parameters of the initial
     * registration along with the call URL.
     * @return Creates the JSONData object, might be object, or array or null.
     * @throws RestletException
     */
    public JSON readJSON(ReadRequest request)
            throws RestletException;

    /**
     * Updates a JSON object on the server. Implies a PUT verb.
     *
     * @param request Container holding the static parameters of the initial
     * registration along with the call URL.
     * @return Returns an updated JSON Object.
     * @throws RestletException
     */
    public JSON updateJSON(UpdateRequest request)
            throws RestletException;

    /**
     * Deletes a JSON Object from the system. Implies a DELETE HTTP verb.
     *
     * @param request Container holding the static parameters of the initial
     * registration along with the call URL.
     * @return Returns the deleted object
     * @throws RestletException
     */
    public JSON deleteJSON(DeleteRequest request)
            throws RestletException;

    /**
     * Gets a file stream from the server Implies a GET verb.
     *
     * @param request Container holding the static parameters of the initial
     * registration along with the call URL.
     * @param resp The response output annotated with the file.
     * @throws RestletException
     */
    public void readStream(ReadRequest request,
            HttpServletResponse resp)
            throws RestletException;

    /**
     * Gets the uri under which this Restlet is registered
     *
     * @return The registration uri of this Restlet
     */
    public String getRegistrationUri();

    /**
     * Creates a read request for this type of REST service.
     * The default implementation simply passes through default parameters.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param userSession The user making the request
     * @param locale The locale used to render any localized data.
     *
     * @return The non null read request
     * @throws RestletException
     */
    ReadRequest createReadRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale)
            throws RestletException;

    /**
     * Creates an update request for REST service
     * The default implementation simply passes through default parameters.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param userSession The user making the request
     * @param locale The locale used to render any localized data.
     * @return The update request
     * @throws RestletException
     */
    UpdateRequest createUpdateRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale)
            throws RestletException;

    /**
     * Creates an update request for REST that contains a JSON data payload
     * The default implementation simply passes through the default parameters
     * plus the json data.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param jsonObject Map containing an object name and JSON data.
     * @param userSession The user making the request
     * @param locale The locale used to render any localized data.
     * @return The update request
     * @throws RestletException
     */
    UpdateRequest createUpdateRequest(String[] path, Map<String, String> args, JSONObject jsonObject, UserSession userSession, Locale locale)
            throws RestletException;

    /**
     * Creates a create request
     * The default implementation simply passes through the default parameters.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param userSession The user making the request.
     * @param locale The locale used to render any localized data.
     * @return The Create request
     * @throws RestletException
     */
    CreateRequest createCreateRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale)
            throws RestletException;

    /**
     * Creates a create request
     * The default implementation simply passes through the default parameters.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param jsonObject Map that contains the json create data.
     * @param userSession The user making the request.
     * @param locale The locale used to render any localized data.
     * @return The Create request
     * @throws RestletException
     */
    CreateRequest createCreateRequest(String[] path, Map<String, String> args, JSONObject jsonObject, UserSession userSession, Locale locale)
            throws RestletException;

        /**
     * Creates a delete request
     * The default implementation simply passes through the default parameters.
     * @param path The extra path found after the registration.
     * @param args The args Found in the original registration along with the servletURI.
     * @param userSession The user making the request.
     * @param locale The locale used to render any localized data.
     * @return The Delete request
     * @throws RestletException
     */
    DeleteRequest createDeleteRequest(String[] path, Map<String, String> args, UserSession userSession, Locale locale)
            throws RestletException;

}
