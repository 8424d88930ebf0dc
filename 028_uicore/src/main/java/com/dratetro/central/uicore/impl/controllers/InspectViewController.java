/*
 * Renders inspect_view.ftl for one view type named in the request path. It resolves the type to a
 * view and its owning plugin, collects imports for inspect_view.html together with that view, and
 * localizes the view's configuration properties into the user's locale. It also adds every known
 * view type, the first value of each request parameter and the user's localization data as JSON.
 * An unknown type or a path that is too short ends in ViewNotResolvedException.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.impl.LocalizationDataImporter;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.uicore.impl.mvc.ViewNotResolvedException;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.UIPluginUtils;
import com.dratetro.central.util.uiplugin.View;
import com.dratetro.central.util.uiplugin.ViewPair;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.URIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InspectViewController extends BaseController {
    /**
     * Minimum number of URI components that extractViewName requires, since the view name is read
     * from the third component.
     */
    private static final int SEGMENT_COUNT = 3;

    public InspectViewController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    @Override
    public ModelAndViewRef handle(HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        UICoreService coreService = getUiCoreService();
        UserInfo user = coreService.getUserInfo(request);
        UserSession userSession = user.getUserSession();
        Locale locale = user.getLocale();

        // Lists every view type of every plugin in plugin iteration order, keeping duplicates, for
        // the template's list of views.
        List<String> allViewNames = extractAllViews(getUiCoreService());

        String viewName = extractViewName(request.getRequestURI());
        // A null pair means no plugin declares this type. Throwing here stops the later calls on
        // view and plugin from running with nothing to act on.
        ViewPair pair = coreService.findViewByType(viewName);
        if (pair == null) {
            throw new ViewNotResolvedException("View [" + viewName + "] not found.");
        }
        View view = pair.getView();
        com.dratetro.central.util.uiplugin.UIPlugin plugin = pair.getPlugin();
        RootPage page = coreService.getRootPage("inspect_view.html");

        String userAgentHeader = request.getHeader("User-Agent");
        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("imports",
                     getImportViewModelBuilder().buildList(coreService.getImportCollector().collectForPageWithView(page,
                                                                                                                  view,
                                                                                                                  userAgentHeader)));
        modelMap.put("views", allViewNames);
        modelMap.put("applicationMode", ApplicationContext.getMode());
        modelMap.put("userName", userSession.getUserName());
        modelMap.put("locale", locale);
        modelMap.put("viewType", viewName);
        // The view's properties are localized with the owning plugin's localization, not with the
        // UI core's bundles, so their values come from the plugin that declares the view.
        Map<String, String> configProperties = UIPluginUtils.localizeProperties(plugin.getLocalization(),
                                                                                locale, view.getProperties());
        modelMap.put("viewConfig", configProperties.entrySet());
        Map<String, String> params = new HashMap<String, String>();
        // getParameterMap is untyped here, hence the cast. Only the first value of each parameter
        // is kept, so ?a=1&a=2 puts a=1.
        for (Object parameterEntry : request.getParameterMap().entrySet()) {
            Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) parameterEntry;
            String[] value = entry.getValue();
            params.put(entry.getKey(), value[0]);
        }
        modelMap.put("paramerters", params.entrySet());
        // Add the localization data for the current user
        modelMap.put("localizationData", new LocalizationDataImporter(getUiCoreService().getLocalizationService()).toJSONString(user));
        modelMap.put("chromeframe", isChromeFrame(userAgentHeader).toString());
        modelMap.put("useragent", userAgentHeader);

        return new ModelAndViewRef("inspect_view.ftl", modelMap);
    }

    /**
     * Skips a null plugin collection and plugins with no view list, so in those cases it returns
     * an empty or partial list instead of failing.
     */
    private List<String> extractAllViews(UICoreService coreService) {
        List<String> viewNames = new ArrayList<String>();
        Collection<UIPlugin> plugins = coreService.getPluginManger().getPlugins();
        if (plugins != null) {
            for (UIPlugin plugin : plugins) {
                List<View> views = plugin.getViews();
                if (views != null) {
                    for (View view : views) {
                        viewNames.add(view.getType());
                    }
                }
            }
        }

        return viewNames;
    }

    private Boolean isChromeFrame(String userAgent) {
        return userAgent != null && userAgent.indexOf("chromeframe") != -1;
    }

    /**
     * Splits the URI with URIUtils.parseUriComponents and returns the third component unchanged as
     * the view type. Fewer than three components raise ViewNotResolvedException.
     */
    private String extractViewName(String requestUri) throws ViewNotResolvedException, UnsupportedEncodingException {
        String[] segments = URIUtils.parseUriComponents(requestUri);
        if (segments.length < SEGMENT_COUNT) {
            throw new ViewNotResolvedException("Request URI should follow '/inspectview/{viewName}' pattern.");
        }

        return segments[2];
    }
}
