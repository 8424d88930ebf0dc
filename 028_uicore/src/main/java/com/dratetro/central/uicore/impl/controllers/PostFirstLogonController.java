package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Factory;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Page shown after the first logon of a user (onfirstlogon.ftl); it leads on to the page the user
 * asked for.
 */
public class PostFirstLogonController extends BaseController {

    private static final String ROOT_URL = "/";
    /** The user data that the session service's isFirstLogon reads: module and logged-in key. */
    private static final String SERVICE_MODULE = "com.dratetro.central.ServiceManager";
    private static final String LOGGED_IN_KEY = "hasSuccessfullyLoggedIn";

    public PostFirstLogonController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    /**
     * The local page to go to next: the redirect parameter, or the root when it is missing or not a
     * path on this server.
     */
    public static String getRedirect(HttpServletRequest request) {
        String redirect = request.getParameter("redirect");
        if (redirect == null || !redirect.startsWith("/") || redirect.startsWith("//")
                || redirect.startsWith("/\\")) {
            return ROOT_URL;
        }
        return redirect;
    }

    @Override
    protected ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo userInfo = getUiCoreService().getUserInfoRetriever().retrieveUserInfo(request.getSession());
        String userName = userInfo.getUserSession().getUserName();
        ConfigurationService configuration = getUiCoreService().getConfigurationService();
        JSONObject json = configuration.getUserData(request.getSession().getId(), SERVICE_MODULE, userName).getJson();
        json.put(LOGGED_IN_KEY, true);
        UserData data = Factory.createUserData(userName);
        data.setJSON(json);
        configuration.addUserData(request.getSession().getId(), SERVICE_MODULE, data);

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("localizationMap", Localizations.toMap(
                Localizations.create(getClass().getClassLoader(), "l10n/ui-language").getBundle(userInfo.getLocale())));
        modelMap.put("username", userName);
        modelMap.put("redirect", getRedirect(request));
        modelMap.put("locale", userInfo.getLocale());
        return new ModelAndViewRef("onfirstlogon.ftl", modelMap);
    }
}
