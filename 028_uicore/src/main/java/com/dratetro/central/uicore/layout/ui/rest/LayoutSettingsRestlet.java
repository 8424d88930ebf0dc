/*
 * Reads and stores a user's layout selection at "layouts/settings/{layoutId}". A read picks the
 * layout id from the path, else the user's last layout, else the primary one, and answers with
 * every system layout, each without its model, plus the chosen layout in full. An update takes the
 * "lastSelectedLayout" object from the body, merges it through LayoutUtils.fromExternalJson and
 * stores it as a user layout. Both handlers take the resolver and the data service from the same
 * LayoutService.
 */
package com.dratetro.central.uicore.layout.ui.rest;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.Collections;
import java.util.Locale;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class LayoutSettingsRestlet extends AbstractUriTemplateRestlet {

	private final LayoutService service;

	public LayoutSettingsRestlet(LayoutService service) {
		super("layouts/settings/{layoutId}");
		this.service = service;
	}

	@Override
	public JSON readJSON(final ReadRequest request) throws RestletException {
		LayoutDataService dataService = this.service.getLayoutDataService();
		LayoutResolver resolver = this.service.getLayoutResolver();
		UserSession userSession = request.getUserSession();

		String lastUserLayout = request.getArgs().get("layoutId");
		// An empty path value counts as missing, so "layouts/settings/" falls back to the stored
		// last layout.
		if (lastUserLayout == null || lastUserLayout.isEmpty()) {
			lastUserLayout = dataService.getLastUserLayout(userSession);
		}

		// Fall back to the primary layout
		if (lastUserLayout == null) {
			lastUserLayout = dataService.getPrimaryLayout(userSession);
		}

		if (lastUserLayout == null) {
			// User doesn't have layout id
			throw RestletException.notFoundError();
		}

		JSONObject root = new JSONObject();

		// The list is built before the selected layout is resolved, so it is produced even when
		// resolution then ends in not-found.
		JSONArray layoutList = resolveAvaiableLayouts(dataService, userSession, request.getLocale());
		root.put("layoutList", layoutList);

		try {
			// A null result still returns the root, with only "layoutList" set.
			Layout layout = resolver.resolveLayout(userSession, lastUserLayout, StorageScope.USER);
			// Resolve current selection
			if (layout != null) {
				LayoutProperties properties = dataService.resolveProperties(layout, request.getLocale());
				JSON layoutJson = LayoutUtils.toExternalJson(this.service, layout, properties, request.getLocale());
				root.put("lastSelectedLayout", layoutJson);
			}
			return root;
		} catch (LayoutUnavailableException e){
			throw RestletException.notFoundError("Layout '" + lastUserLayout + "' is not available.");
		}
	}

	/**
	 * Same string as the key written literally in readJSON, so a read reply can be sent back as an
	 * update body.
	 */
	private static final String LAST_LAYOUT_KEY = "lastSelectedLayout";

	@Override
	public JSON updateJSON(UpdateRequest request) throws RestletException {
		LayoutDataService dataService = this.service.getLayoutDataService();
		LayoutResolver resolver = this.service.getLayoutResolver();
		assert request instanceof JSONUpdateRequest;
		JSONUpdateRequest r = (JSONUpdateRequest) request;
		JSONObject json = r.getJson();
		// The id to store is taken from inside the nested object, not from the {layoutId} path
		// variable.
		JSONObject obj = (JSONObject) json.get(LAST_LAYOUT_KEY);
		String id = (String) obj.get(LayoutUtils.ID);

		UserSession userSession = request.getUserSession();
		try {
			Layout layout = resolver.resolveLayout(userSession, id, StorageScope.USER);
			// Unlike LayoutRestlet, there is no system-only check here; the merged layout is
			// always stored.
			if (layout == null) {
				//in case there is no such layout
				layout = new DefaultLayout(id, Localizations.toLocalizedString(id), Collections.<String> emptyList(), null, false);
			}

			Layout newLayout = LayoutUtils.fromExternalJson(layout, obj);
			dataService.createOrUpdateUserLayout(userSession, newLayout);

			return new JSONObject();
		} catch (LayoutUnavailableException e) {
			throw RestletException.notFoundError("Layout '" + id + "' is not available.");
		}
	}

	/**
	 * Lists system layouts without the admin filter used by LayoutRestlet, and drops the model key
	 * from each entry.
	 */
	private JSONArray resolveAvaiableLayouts(LayoutDataService dataService, UserSession session, Locale locale) {
		JSONArray layoutList = new JSONArray();
		for (Layout l : dataService.getAllSystem(session)) {
    		LayoutProperties properties = dataService.resolveProperties(l, locale);
			JSONObject j = LayoutUtils.toExternalJson(this.service, l, properties, locale);
			j.remove(LayoutUtils.MODEL);
			layoutList.add(j);
		}
		return layoutList;
	}
}
