package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.uicore.impl.LocalizationDataImporter;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.uicore.impl.mvc.ViewNotResolvedException;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPluginUtils;
import com.dratetro.central.util.uiplugin.ViewPair;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.URIUtils;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows one view on a page of its own: /view/{viewType} (view.ftl), with the imports of the
 * view.html root page and of the view.
 */
public class SingleViewController extends BaseController {

    private static final int SEGMENT_COUNT = 3;
    private final String template;

    public SingleViewController(UICoreService uiCoreService) {
        this(uiCoreService, "view.ftl");
    }

    protected SingleViewController(UICoreService uiCoreService, String template) {
        super(uiCoreService);
        this.template = template;
    }

    @Override
    protected ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        UICoreService coreService = getUiCoreService();
        UserInfo user = coreService.getUserInfo(request);

        String[] segments = URIUtils.parseUriComponents(request.getRequestURI());
        if (segments.length < SEGMENT_COUNT) {
            throw new ViewNotResolvedException("Request URI should follow '/" + segments[1] + "/{viewType}' pattern.");
        }
        String viewType = segments[2];
        ViewPair pair = coreService.findViewByType(viewType);
        if (pair == null) {
            throw new ViewNotResolvedException("View [" + viewType + "] not found.");
        }
        RootPage page = coreService.getRootPage("view.html");
        String userAgentHeader = request.getHeader("User-Agent");

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("imports", getImportViewModelBuilder().buildList(
                coreService.getImportCollector().collectForPageWithView(page, pair.getView(), userAgentHeader)));
        modelMap.put("viewType", viewType);
        Localizer localizer = pair.getPlugin().getLocalization();
        Map<String, String> properties = pair.getView().getProperties();
        modelMap.put("viewConfig", (localizer == null ? properties
                : UIPluginUtils.localizeProperties(localizer, user.getLocale(), properties)).entrySet());
        modelMap.put("applicationMode", ApplicationContext.getMode());
        modelMap.put("userName", user.getUserSession().getUserName());
        modelMap.put("locale", user.getLocale());
        modelMap.put("localizationData", new LocalizationDataImporter(coreService.getLocalizationService()).toJSONString(user));
        modelMap.put("useragent", userAgentHeader);
        return new ModelAndViewRef(template, modelMap);
    }
}
