package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.uicore.plugin.LoginPagePlugin;
import com.dratetro.central.uicore.plugin.LoginPagePluginParam;
import com.dratetro.central.uicore.plugin.LoginPageResponse;
import com.dratetro.central.uicore.plugin.URLFactory;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders the login form (login.ftl); the form posts name, password and redirect back to this page,
 * where the secured HTTP context signs the user in. A bound LoginPagePlugin may redirect instead, or
 * give the title, data and the header and body templates of its own bundle.
 */
public class LoginController extends BaseController {

    private volatile BundleInfo pluginBundle;
    private volatile LoginPagePlugin plugin;

    public LoginController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    public void setPlugin(BundleInfo pluginBundle, LoginPagePlugin plugin) {
        this.pluginBundle = pluginBundle;
        this.plugin = plugin;
    }

    @Override
    protected ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final BundleInfo bundle = pluginBundle;
        LoginPagePlugin loginPlugin = plugin;
        LoginPageResponse pageResponse;
        if (loginPlugin != null && bundle != null) {
            URLFactory urlFactory = new URLFactory() {
                @Override
                public String toAbsoluteBundlePath(String relativePath) {
                    return "/" + bundle.getName() + "/" + bundle.getVersion() + "/" + relativePath;
                }
            };
            pageResponse = loginPlugin.process(LoginPagePluginParam.builder().request(request).urlFactory(urlFactory).build());
            if (pageResponse.getRedirect() != null) {
                response.sendRedirect(pageResponse.getRedirect());
                return null;
            }
        } else {
            pageResponse = LoginPageResponse.builder().build();
        }

        Locale locale = request.getLocale();
        Map<String, String> localization = Localizations.toMap(
                Localizations.create(getClass().getClassLoader(), "l10n/ui-language").getBundle(locale));

        Object loginError = request.getAttribute("loginError");
        if (loginError == null) {
            loginError = request.getParameter("loginError");
        }

        Map<String, Object> modelMap = new HashMap<String, Object>(pageResponse.getDataMap());
        modelMap.put("pageTitle", pageResponse.getPageTitle());
        modelMap.put("headerTemplate", toTemplateUri(bundle, pageResponse.getHeaderTemplate()));
        modelMap.put("bodyTemplate", toTemplateUri(bundle, pageResponse.getBodyTemplate()));
        modelMap.put("localizationMap", localization);
        modelMap.put("hasError", loginError != null);
        modelMap.put("loginError", loginError == null ? "" : loginError.toString());
        modelMap.put("loginErrorMessage", loginError == null ? "" : localizeError(localization, loginError.toString()));
        modelMap.put("username", valueOf(request.getParameter("username")));
        modelMap.put("redirect", valueOf(request.getParameter("redirect")));
        modelMap.put("logout", request.getParameter("logout") != null);
        modelMap.put("mustLogout", request.getParameter("mustLogout") != null);
        modelMap.put("locale", locale.toString());
        return new ModelAndViewRef("login.ftl", modelMap);
    }

    private static String localizeError(Map<String, String> localization, String key) {
        String message = localization.get(key);
        return message != null ? message : key;
    }

    private static String toTemplateUri(BundleInfo bundle, String template) {
        if (template == null || bundle == null) {
            return "";
        }
        return "bundle://" + bundle.getName() + ":" + bundle.getVersion() + "/" + template;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}
