package com.dratetro.central.services.restlet;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.utility.URIBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * This class extends the base restlet and contains a uri template. The template
 * is used to indicate the base location of the restlet. When the various create *Request()
 * methods are called the given parameters are merged in with this template to
 * create proper restlet.
 */
public abstract class AbstractUriTemplateRestlet extends AbstractRestlet {
    /**
     * Parsed once at construction and shared by all requests made through this restlet.
     */
    private final RestUriTemplate restUriTemplate;

     /**
     * Constructor
     * @param uriTemplate Path template {name} markers represent object IDs associated with this path.
     */
    public AbstractUriTemplateRestlet(String uriTemplate) {
        // A null, empty or malformed template throws here, so a bad template fails when the
        // restlet is built rather than per request.
        this.restUriTemplate = RestUriTemplate.fromUriTemplate(uriTemplate);
    }

    /**
     * Gets the base path for this servlet.
     * @return The path location for this servlet.
     */
    @Override
    public final String getRegistrationUri() {
        // Only the literal segments register; e.g. template "/assets/{id}" registers as "assets".
        return this.restUriTemplate.getPathPrefix();
    }

    /**
     * Creates a request to read. Merges the template attributes with other arguments.
     * @param path Path to readRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @return ReadRequest
     */
    @Override
    public final ReadRequest createReadRequest(String[] path, Map<String, String> incomingArgs, UserSession user, Locale locale) throws RestletException {
        // Path items become named args; the request's path is then replaced by the single-element
        // prefix, e.g. ["assets"].
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);
        return super.createReadRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, user, locale);
    }

    /**
     * Creates a request to update. Merges the template attributes with other arguments.
     * @param path Path to updateRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @returns UpdateRequest
     */
    @Override
    public final UpdateRequest createUpdateRequest(String[] path, Map<String, String> incomingArgs, UserSession user, Locale locale) throws RestletException {
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);
        return super.createUpdateRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, user, locale);
    }

    /**
     * Creates a request to update. Merges the template attributes with other arguments.
     * @param path Path to updateRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @param json Provided JSON data for update
     * @returns JSONUpdateRequest
     */
    @Override
    public final JSONUpdateRequest createUpdateRequest(String[] path, Map<String, String> incomingArgs, JSONObject json, UserSession user, Locale locale) throws RestletException {
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);

      // Constructed directly rather than through super, whose return type is UpdateRequest, so
      // this override can declare JSONUpdateRequest.
      return new JSONUpdateRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, json, user, locale);
    }


    /**
     * Creates a request to create. Merges the template attributes with other arguments.
     * @param path Path to CreateRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @returns CreateRequest
     */
    @Override
    public final CreateRequest createCreateRequest(String[] path, Map<String, String> incomingArgs, UserSession user, Locale locale) throws RestletException {
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);
        return super.createCreateRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, user, locale);
    }

    /**
     * Creates a request to create taking JSON data. Merges the template attributes with other arguments.
     * @param path Path to CreateRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @param json The JSON data for the constructed object.
     * @returns JSONCreateRequest
     */
    @Override
    public final CreateRequest createCreateRequest(String[] path, Map<String, String> incomingArgs, JSONObject json, UserSession user, Locale locale)
            throws RestletException {
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);
        // The super overload builds a JSONCreateRequest, though the declared return type stays
        // CreateRequest.
        return super.createCreateRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, json, user, locale);
    }

    /**
     * Creates a request to delete. Merges the template attributes with other arguments.
     * @param path Path to DeleteRequest
     * @param incomingArgs Provided static arguments (Different than path arguments)
     * @returns DeleteRequest
     */
    @Override
    public final DeleteRequest createDeleteRequest(String[] path, Map<String, String> incomingArgs, UserSession user, Locale locale) throws RestletException {
        Map<String, String> args = this.mergeArgumentMap(path, incomingArgs);
        return super.createDeleteRequest(new String[]{this.restUriTemplate.getPathPrefix()}, args, user, locale);
     }



    /**
     * Merges the template arguments with new arguments making a new map that includes the template arguments.
     * @param path The received path items, matched against the template.
     * @param incomingArgs The static arguments; these override template arguments of the same name.
     * @return The merged argument map.
     */
    private Map<String, String> mergeArgumentMap(String[] path, Map<String, String> incomingArgs)
            throws RestletException {
        // Rebuilds the received path items into one string rooted at "/" so the template can match
        // it against its prefix.
        URIBuilder uriBuilder = new URIBuilder("/");
        for (String pathItem : path) {
            uriBuilder.component(pathItem);
        }
        Map<String, String> args;
        try {
             // extractArgumentMap returns a new map on each call, so adding incomingArgs below
             // never changes the template or the caller's map.
             args = this.restUriTemplate.extractArgumentMap(uriBuilder.toString());
        } catch (WrongNumberPathArgumentsException e) {
            // More path items than template attributes means no such resource, reported as
            // NotFound (404).
            throw RestletException.notFoundError(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            // A UTF-8 decoding failure is treated as a server fault (500).
            throw RestletException.internalError(e);
        }
        // Applied last, so a static argument overrides a path or query value with the same name.
        args.putAll(incomingArgs);
        return args;
    }
}
