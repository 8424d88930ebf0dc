package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page shown after the first logon of a user (onfirstlogon.ftl); it leads on to the page the user
 * asked for.
 */
public class PostFirstLogonController extends BaseController {

    private static final String ROOT_URL = "/";

    public PostFirstLogonController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    /**
     * The local page to go to next: the redirect parameter, or the root when it is missing or not a
     * path on this server.
     */
    public static String getRedirect(HttpServletRequest request) {
        String redirect = request.getParameter("redirect");
        if (redirect == null || !redirect.startsWith("/") || redirect.startsWith("//")) {
            return ROOT_URL;
        }
        return redirect;
    }

    @Override
    protected ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo userInfo = getUiCoreService().getUserInfoRetriever().retrieveUserInfo(request.getSession());

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("localizationMap", Localizations.toMap(
                Localizations.create(getClass().getClassLoader(), "l10n/ui-language").getBundle(userInfo.getLocale())));
        modelMap.put("username", userInfo.getUserSession().getUserName());
        modelMap.put("redirect", getRedirect(request));
        modelMap.put("locale", userInfo.getLocale());
        return new ModelAndViewRef("onfirstlogon.ftl", modelMap);
    }
}
