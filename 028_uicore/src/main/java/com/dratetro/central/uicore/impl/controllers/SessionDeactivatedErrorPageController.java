package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.Controller;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The 403 error page: the session is no longer valid, the user has to sign in again.
 */
public class SessionDeactivatedErrorPageController implements Controller {

    private final UICoreService uiCoreService;

    public SessionDeactivatedErrorPageController(UICoreService uiCoreService) {
        this.uiCoreService = uiCoreService;
    }

    @Override
    public ModelAndViewRef handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, String> localization = Localizations.toMap(
                Localizations.create(getClass().getClassLoader(), "l10n/http-error").getBundle(request.getLocale()));
        // mutable: ErrorPageController adds the shortcuts to it
        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("localization", localization);
        modelMap.put("status", String.valueOf(HttpServletResponse.SC_FORBIDDEN));
        modelMap.put("loginUrl", "/login/login.html?logout");
        return new ModelAndViewRef("errors/session_deactivated.ftl", modelMap);
    }
}
