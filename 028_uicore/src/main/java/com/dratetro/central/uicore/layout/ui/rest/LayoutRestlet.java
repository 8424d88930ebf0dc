/*
 * Serves layouts over a URI template made of the service's API base plus "/{id}/", mapping read,
 * create, update and delete onto the layout data service. A read without an id lists the system
 * layouts that pass the session's admin filter; with an id it resolves one layout in user scope
 * and gates it through the same filter. Create and update both go through createOrUpdate, which
 * overlays the request JSON's name and model on the resolved layout, or on a fresh empty one, and
 * stores the result unless the layout is system only. Every JSON reply is built by
 * LayoutUtils.toExternalJson with properties resolved for the request locale.
 */
package com.dratetro.central.uicore.layout.ui.rest;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.CreateRequest;
import com.dratetro.central.services.restlet.DeleteRequest;
import com.dratetro.central.services.restlet.JSONCreateRequest;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilters;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.util.uiplugin.UIPluginUtils;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class LayoutRestlet extends AbstractUriTemplateRestlet {

    private final static Logger LOG = Logger.getLogger(LayoutRestlet.class.getName());
    
    /**
     * Single source of the base URI, the resolver, the data service and the URIs written into each
     * JSON reply.
     */
    private final LayoutService provider;

    public LayoutRestlet(LayoutService provider) {
        // Each handler reads the {id} variable through LayoutUtils.ID; a null value picks the list
        // path on read, a generated id on create and a not-found error on update and delete.
        super(provider.getAPIBaseURI() + "/{id}/");
        this.provider = provider;
    }

    @Override
    public JSON readJSON(final ReadRequest request) throws RestletException {

        String id = request.getArgs().get(LayoutUtils.ID);
        LayoutDataService service = provider.getLayoutDataService();
        final UserSession userSession = request.getUserSession();
        // Built once from the session and used twice: to trim the listing and to gate a single
        // read.
        LayoutFilter adminFilter = LayoutFilters.admin(userSession);

        if (id == null) { //fetch all layouts.
            LOG.finest("Resolve all layout");
            // Only system layouts are listed, and only those the admin filter accepts.
            Collection<Layout> layouts = LayoutFilters.filter(adminFilter, service.getAllSystem(userSession));
            JSONArray res = new JSONArray();
            for (Layout l : layouts) {
                LayoutProperties properties = this.provider.getLayoutDataService().resolveProperties(l, request.getLocale());
                res.add(LayoutUtils.toExternalJson(provider, l, properties, request.getLocale()));
            }
            return res;
        } else {
            LOG.finest("Resolve layout for ID: " + id);
            LayoutResolver layoutResolver = provider.getLayoutResolver();
            try {
                // A null result falls through to the plain not-found at the end, while
                // LayoutUnavailableException becomes a not-found carrying the id.
                Layout layout = layoutResolver.resolveLayout(userSession, id, StorageScope.USER);
                if (layout != null) {
                    // The SecurityException is not a RestletException, so it leaves the method
                    // uncaught by the catch below.
                    if (!adminFilter.accept(layout)) {
                        throw new SecurityException("No prevelegs to access the administration layout data");
                    }

                
                    LayoutProperties properties = this.provider.getLayoutDataService().resolveProperties(layout, request.getLocale());
                    return LayoutUtils.toExternalJson(provider, layout, properties, request.getLocale());
                }
            } catch (LayoutUnavailableException e) {
                throw RestletException.notFoundError("Layout '" + id + "' is not available.");
            }
            // Reached only when the resolver returned null for this id.
            throw RestletException.notFoundError();
        }
    }

    @Override
    public JSON createJSON(CreateRequest request) throws RestletException {
        String id = request.getArgs().get(LayoutUtils.ID);
        // With no id a random UUID is used, so the lookup in createOrUpdate will normally find
        // nothing and start from an empty layout.
        if (id == null) {
            id = UUID.randomUUID().toString();
            LOG.finest("Generated ID: " + id);
        }
        LOG.finest("Update or create new layout. ID: " + id);
        // The assert only runs with assertions enabled; without them a request of another type
        // fails at the cast below with ClassCastException.
        assert request instanceof JSONCreateRequest;

        final UserSession userSession = request.getUserSession();
        final JSONObject obj = ((JSONCreateRequest) request).getJson();
        final Locale locale = request.getLocale();

        return createOrUpdate(id, userSession, locale, obj);
    }
    
    @Override
    public JSON updateJSON(UpdateRequest request) throws RestletException {
        String id = request.getArgs().get(LayoutUtils.ID);
        // Unlike create, update never invents an id.
        if (id == null) {
            throw RestletException.notFoundError("Please specifiy id of Layout you want to update.");
        }
        
        LOG.finest("Update layout. ID: " + id);
        assert request instanceof JSONUpdateRequest;
        
        final UserSession userSession = request.getUserSession();
        final JSONObject obj = ((JSONUpdateRequest) request).getJson();
        
        return createOrUpdate(id, userSession, request.getLocale(), obj);
    }

    /**
     * Shared by create and update, so a POST and a PUT with the same existing id behave alike.
     */
    private JSON createOrUpdate(String id, UserSession userSession, Locale locale, final JSONObject obj) throws RestletException {
        try {
            Layout layout = provider.getLayoutResolver().resolveLayout(userSession, id, StorageScope.USER);
            if (layout == null) {
                // no layout with this id yet, start from an empty one
                layout = new DefaultLayout(id, Localizations.toLocalizedString(id), Collections.<String>emptyList(), null, false);
            }
            
            // Only name and model come from the JSON; id, views, selector, properties and the
            // primary flag are kept from the resolved layout.
            Layout newLayout = LayoutUtils.fromExternalJson(layout, obj);
            // The system-only check looks at the resolved layout; when it holds, nothing is
            // stored, yet the merged layout is still returned to the caller.
            if(UIPluginUtils.isLayoutSystemOnly(layout)) {
                LOG.finest("Do not save layout '" + layout.getId() + "' because it is a 'system only'");
            } else {
                provider.getLayoutDataService().createOrUpdateUserLayout(userSession, newLayout);
            }
            
            // Properties are resolved from the layout as it was before the merge, while the body
            // is built from newLayout.
            LayoutProperties properties = provider.getLayoutDataService().resolveProperties(layout, locale);
            return LayoutUtils.toExternalJson(provider, newLayout, properties, locale);
        } catch (LayoutUnavailableException e) {
            throw RestletException.notFoundError();
        }
    }

    @Override
    public JSON deleteJSON(final DeleteRequest request) throws RestletException {
        String id = request.getArgs().get(LayoutUtils.ID);
        if (id == null) {
            throw RestletException.notFoundError();
        }

        LayoutDataService service = provider.getLayoutDataService();
        service.deleteUserLayout(request.getUserSession(), id);
        // An empty object is the reply whatever the delete did.
        return new JSONObject();
    }
}
