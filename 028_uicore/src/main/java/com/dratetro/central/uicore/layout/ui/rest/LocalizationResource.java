/*
 * JAX-RS resource under "localization" that returns resource bundles as flat key-to-string maps
 * for the caller's locale, one bundle per requested id. It registers itself as its own singleton,
 * so one instance and its service reference serve every request. The localization service lives in
 * an AtomicReference changed by the set and unset methods, and while it is unbound both endpoints
 * answer null.
 */
package com.dratetro.central.uicore.layout.ui.rest;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("localization")
public class LocalizationResource implements SingletonsProvider {

    /**
     * compareAndSet means a set only takes effect when nothing is bound, and an unset only clears
     * the exact service that is bound.
     */
    private final AtomicReference<LocalizationService> localizationService = new AtomicReference<>();

    @Override
    public Set<?> getSingletons() {
        // The provider hands back this instance, so the bound service is shared by all requests.
        return Collections.singleton(this);
    }

    @POST
    @Path("uiplugin")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, Map<String, String>> getLocalizationList(LocalizationRequestDTO req, UserInfo info) {
        LocalizationService service = getLocalizationService();
        if (service == null) {
            // With no service bound the response body is null rather than an empty map.
            return null;
        }

        Map<String, Map<String, String>> resultMap = new HashMap<>();
        // Duplicate ids collapse into one entry because put replaces the earlier map.
        for (String id : req.getIds()) {
            Map<String, String> map = toMap(info, service, id);
            resultMap.put(id, map);
        }
        return resultMap;
    }

    @GET
    @Path("uiplugin/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Map<String, String>> getLocalization(@PathParam("id") String id, UserInfo info) {
        LocalizationService service = getLocalizationService();
        if (service == null) {
            return null;
        }

        Map<String, Map<String, String>> resultMap = new HashMap<>();
        Map<String, String> map = toMap(info, service, id);
        resultMap.put(id, map);
        return resultMap;
    }

    private Map<String, String> toMap(UserInfo info, LocalizationService service, String id) {
        // The locale comes from UserInfo; a null bundle still yields an empty map, so every
        // requested id gets an entry.
        ResourceBundle localization = service.getLocalization(id, info.getLocale());
        Map<String, String> map = new HashMap<>();
        if (localization != null) {
            // ResourceBundle.keySet includes keys inherited from parent bundles, so fallback
            // translations are copied too.
            for (String key : localization.keySet()) {
                map.put(key, localization.getString(key));
            }
        }
        return map;
    }

    public void setLocalizationService(LocalizationService s) {
        // A second service offered while one is bound is ignored.
        localizationService.compareAndSet(null, s);
    }

    public void unsetLocalizationService(LocalizationService s) {
        // Unbinding a service that is not the current one leaves the reference unchanged.
        localizationService.compareAndSet(s, null);
    }

    public LocalizationService getLocalizationService() {
        return localizationService.get();
    }
}
