/*
 * Renders the change-password page from changepassword/changepassword.ftl. It uses the user's
 * locale from the session's user info to load the l10n/change-password strings. The model also
 * holds the imports collected for changepassword.html and the requesting User-Agent, the state of
 * a previous attempt taken from request attributes, and the redirect target returned by
 * PostFirstLogonController.getRedirect.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangePasswordController extends BaseController {

    public ChangePasswordController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    @Override
    public final ModelAndViewRef handle(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Get the user information
        UserInfo userInfo = getUiCoreService().getUserInfoRetriever().retrieveUserInfo(request.getSession());

        RootPage page = getUiCoreService().getRootPage("changepassword/changepassword.html");
        // The localizer is built with this class's own class loader, so the properties are looked
        // up on the UI core's classpath and not in any plugin.
        Localizer localizer = Localizations.create(getClass().getClassLoader(), "l10n/change-password");

        // Obtain the properties bundle for this user
        ResourceBundle languageResource = localizer.getBundle(userInfo.getLocale());

        // Map this properties bundle so that we can pass it into the template
        Map<String, String> localization = Localizations.toMap(languageResource);

        // The header may be absent. isChromeFrame treats null as false, and the possibly null
        // value is still passed both to import collection and to the model.
        String userAgentHeader = request.getHeader("User-Agent");
        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("localizationMap", localization);
        modelMap.put("imports", getImportViewModelBuilder().buildList(getUiCoreService().getImportCollector().collectForPage(page, userAgentHeader)));
        modelMap.put("applicationMode", ApplicationContext.getMode());
        modelMap.put("username", request.getParameter("username"));

        // This is a request attribute, not a parameter, so it exists only when earlier processing
        // of this same request stored one. hasError lets the template branch without testing for
        // null.
        Object changePassError = request.getAttribute("changePasswordError");
        modelMap.put("hasError", changePassError != null);
        modelMap.put("changePasswordError", changePassError);
        modelMap.put("password",
                String.valueOf(request.getAttribute("password")));
        modelMap.put("newpassword",
                String.valueOf(request.getAttribute("newpassword")));
        modelMap.put("chromeframe", isChromeFrame(userAgentHeader).toString());
        modelMap.put("useragent", userAgentHeader);
        modelMap.put("locale", userInfo.getLocale());
        String redirect = PostFirstLogonController.getRedirect(request);
        modelMap.put("redirect", redirect);

        return new ModelAndViewRef("changepassword/changepassword.ftl", modelMap);

    }

    /**
     * Case-sensitive substring test on the User-Agent, and a null header gives false. It returns a
     * boxed Boolean so the caller can call toString on it for the model.
     */
    private Boolean isChromeFrame(String userAgent) {
        return userAgent != null && userAgent.indexOf("chromeframe") != -1;
    }

}
