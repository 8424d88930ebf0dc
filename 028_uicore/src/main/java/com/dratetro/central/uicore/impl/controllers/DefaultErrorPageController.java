/*
 * Builds the model for the generic HTTP error page /errors/http_error.ftl. Labels come from the
 * l10n/http-error bundle in the logged-in user's locale. When no user info is found for the
 * session, the request's locale is used instead. The error details are copied from request
 * parameters.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.http.UserInfoRetriever;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.Localizer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller should handle all un-catched exceptions
 */
public class DefaultErrorPageController extends BaseController {    
    public DefaultErrorPageController(UICoreService uiCoreService) {        
        super(uiCoreService);
    }
    
    @Override
    public ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Localizer localizer = Localizations.create(getClass().getClassLoader(), "l10n/http-error");

        UserInfoRetriever userInfoRetriever = getUiCoreService().getUserInfoRetriever();
        UserInfo userInfo = userInfoRetriever.retrieveUserInfo(request.getSession());
        // request.getLocale falls back to the server's default locale when the request carries no
        // Accept-Language header, so the request branch never yields null.
        Locale locale = userInfo == null ? request.getLocale() : userInfo.getLocale();
        ResourceBundle languageResource = localizer.getBundle(locale);
        Map<String, String> localization = Localizations.toMap(languageResource);

        String templatePath = "/errors/http_error.ftl";

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("localization", localization);
        // All six keys are always put into the model, so the template can reference each of them
        // even when the request left some out.
        addDecodeValue(modelMap, request, "errorDisplayName");
        addDecodeValue(modelMap, request, "status");
        addDecodeValue(modelMap, request, "requestURI");
        addDecodeValue(modelMap, request, "reason");
        addDecodeValue(modelMap, request, "locale");
        addDecodeValue(modelMap, request, "stacktrace");

        return new ModelAndViewRef(templatePath, modelMap);

    }

    /**
     * Copies the parameter text unchanged and substitutes an empty string when it is absent. For
     * example, a request without reason stores reason as "".
     */
    private void addDecodeValue(Map<String, Object> modelMap, HttpServletRequest request, String key) throws UnsupportedEncodingException {
        String parameter = request.getParameter(key);
        parameter = parameter != null ? parameter : "";
        modelMap.put(key, parameter);
    }

}
