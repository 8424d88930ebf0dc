/*
 * Renders the layout page for the current user: it reads the user's session, refreshes the active
 * role, resolves the requested layout from the request URI, and switches to a role that grants
 * that layout. It then fills a template model with imports, build data, role and layout JSON and
 * localization data for the "index.ftl" view. Security failures redirect to logout. A missing
 * layout or an unmatched role redirects to another layout's URI or to the login page with an
 * error, and in those cases no view is returned.
 */
package com.dratetro.central.uicore.impl.layout;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.impl.LocalizationDataImporter;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.controllers.BaseController;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.uicore.impl.mvc.ViewNotResolvedException;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.uicore.layout.ui.rest.LayoutUtils;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.URIBuilder;
import com.dratetro.central.utility.URIUtils;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class LayoutController extends BaseController {

	private static final Logger LOG = Logger.getLogger(LayoutController.class.getName());
    /**
     * Used both as the minimum number of URI components a layout request needs and as the index of
     * the optional storage scope component, which follows the layout id.
     */
    private static final int SEGMENT_COUNT = 3;
    private static final String ROLE_ID_PARAMETER = "roleId";
    private final LayoutControllerModel model;
    private final RoleSwitcher roleSwitcher;

    public LayoutController(UICoreService uiCoreService, LayoutControllerModel model) {
        super(uiCoreService);

        if (model == null) {
            throw new NullPointerException("");
        }

        this.model = model;
        this.roleSwitcher = new RoleSwitcher(uiCoreService, model);
    }

    @Override
    public ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Locale locale = model.getLocale(request.getSession());

        // Declared outside the try so the no-layout redirect can pass it on; it stays null if the
        // failure happens before the session is read.
        String userName = null;
        try
        {
        	UserInfo outdatedUserInfo = getUiCoreService().getUserInfoRetriever().retrieveUserInfo(request.getSession());

        	userName = outdatedUserInfo.getUserSession().getUserName();

        	// The refreshed session is what role switching starts from, so the stored active role
        	// is re-applied before the layout's role is chosen.
        	UserInfo originalUserInfo = roleSwitcher.refresh(outdatedUserInfo);
            Layout layout = resolveLayout(request);
            UserInfo actualUserInfo;
            
            try
            {
                // For supplementary layouts the refreshed info is returned unchanged. Otherwise
                // the requested role is kept only if it maps to this layout id; failing that, the
                // first role whose layout set contains the id is used; with no match an
                // IllegalArgumentException is thrown.
                actualUserInfo = roleSwitcher.switchActiveRole(originalUserInfo, layout, extractRoleId(request));
            }
            catch (IllegalArgumentException e) //Catch combination of requested role id and layout ids that results in illegal argument
            {
            	//Reuse the exception handling as the case where there's no applicable role
            	throw new LayoutUnavailableException(null);
            }

            String userAgentHeader = request.getHeader("User-Agent");

            Collection<Import> imports = model.collectImports(layout, userAgentHeader);
            Boolean isCHF = isChromeFrame(userAgentHeader);
            Map<String, Object> modelMap = createModelMap(layout, imports, actualUserInfo.getUserSession(), locale, isCHF);

            // The flag is consumed: it is removed after being read, so only the first render after
            // login reports "true".
            boolean afterLogin = Boolean.TRUE.equals(request.getSession().getAttribute("afterLogin"));
            if (afterLogin) {
                request.getSession().removeAttribute("afterLogin");
            }

            modelMap.put("afterLogin", String.valueOf(afterLogin).toLowerCase());

            boolean clientLogging = isClientLoggingEnabled();
            modelMap.put("useragent", userAgentHeader);
            modelMap.put("clientLoggingEnabled", String.valueOf(clientLogging).toLowerCase());

	        modelMap.put("layoutId", layout.getId());
	        modelMap.put("activeRoleId", actualUserInfo.getUserSession().getActiveRole());
	        // Built from the switched user info, so the role-to-layout tree and layout list
	        // reflect the role just made active.
	        modelMap.put("layout", readLayoutSettings(layout, actualUserInfo));

            modelMap.put("localizationData", new LocalizationDataImporter(getUiCoreService().getLocalizationService())
            		.toJSONString(actualUserInfo));

	        // Only reached on success; both catch branches send a redirect and fall through to
	        // return null, so no view is rendered.
	        return new ModelAndViewRef("index.ftl", modelMap);
        } catch (SecurityException e) {
        	LOG.log(Level.WARNING, e.getMessage(), e);
        	response.sendRedirect("/logout");
        } catch (LayoutUnavailableException e ) {
        	if (e.getRedirectLayoutURI() != null)
        	{
        		response.sendRedirect(e.getRedirectLayoutURI());
        	}
        	else
        	{
        		// Only used when the exception carries no redirect URI, including the
        		// role-mismatch case rethrown above with null.
        		String redirectURI = noLayoutRedirectURI(userName);
        		String requestRedirectParameter = request.getPathInfo();

        		// The original path is URL-encoded and appended so the login page can return to
        		// it, e.g. "/layout/abc" becomes a "redirect" parameter.
        		if (requestRedirectParameter != null)
        			redirectURI = redirectURI + "&redirect=" + URIUtils.encode(requestRedirectParameter);

        		response.sendRedirect(redirectURI);
        	}
        }
        return null;
    }

    public static String noLayoutRedirectURI(String userName)
    {
    	return new URIBuilder("/login/login.html")
    		.param("loginError", "error.noLayoutErrorMessage")
    		.paramIfValueNotNull("username", userName)
    		.toString();
    }

    /**
     * Serializes one JSON object with three keys, all list, tree and selected-layout data resolved
     * in the user's locale, into a string for the template.
     */
    private String readLayoutSettings(Layout layout, UserInfo userInfo) {
        JSONObject root = new JSONObject();

        root.put("layoutList", readAvailableLayouts(userInfo));
        root.put("roleLayoutTree", readRoleLayoutTree(userInfo));
        root.put("lastSelectedLayout", toLayoutJSON(layout, userInfo));

        StringWriter writer = new StringWriter();

        root.write(writer);

        return writer.toString();
    }

    /**
     * Turns each role id into a JSON array of its layout ids, e.g. {"r1": ["a","b"]}; an empty
     * mapping gives an empty object.
     */
    private JSONObject readRoleLayoutTree(UserInfo userInfo) {
        JSONObject roleLayoutTreeJson = new JSONObject();
        Map<String, Set<String>> roleLayoutTree = model.getRoleToLayoutMapping(userInfo.getUserSession());

        for (Map.Entry<String, Set<String>> entry : roleLayoutTree.entrySet()) {
            JSONArray layoutIdsJson = new JSONArray();

            layoutIdsJson.addAll(entry.getValue());
            roleLayoutTreeJson.put(entry.getKey(), layoutIdsJson);
        }

        return roleLayoutTreeJson;
    }

    private JSONObject toLayoutJSON(Layout layout, UserInfo userInfo) {
        LayoutService layoutService = getUiCoreService().getLayoutService();
        LayoutProperties properties = layoutService.getLayoutDataService().resolveProperties(layout, userInfo.getLocale());

        // Unlike the entries in the layout list, this JSON keeps its "model" property.
        return LayoutUtils.toExternalJson(layoutService, layout, properties, userInfo.getLocale());
    }

    private JSONArray readAvailableLayouts(UserInfo userInfo) {
        JSONArray layoutList = new JSONArray();

        LayoutService layoutService = getUiCoreService().getLayoutService();
        LayoutDataService layoutDataService = layoutService.getLayoutDataService();

        // Only system layouts visible to the session are listed, each converted the same way as
        // the selected layout but then trimmed.
        for (Layout layout : layoutDataService.getAllSystem(userInfo.getUserSession())) {
            LayoutProperties properties = layoutDataService.resolveProperties(layout, userInfo.getLocale());
            JSONObject json = LayoutUtils.toExternalJson(layoutService, layout, properties, userInfo.getLocale());

            json.remove("model"); //delete not needed properties
            layoutList.add(json);
        }

        return layoutList;
    }

    /**
     * Defaults to enabled; only the exact, case-sensitive system property value "false" turns it
     * off, so "FALSE" or any other value leaves it on.
     */
    private boolean isClientLoggingEnabled() {
        Object cle = System.getProperty("clientLoggingEnabled");
        boolean clientLogging = true;

        if (cle != null && "false".equals(cle)) {
            clientLogging = false;
        }

        return clientLogging;
    }

    private Layout resolveLayout(HttpServletRequest request) throws Exception {
        String layoutId = extractLayoutName(request.getRequestURI());
        StorageScope scope = extractLayoutParam(request.getRequestURI());
        Layout layout = model.resolveLayout(request, layoutId, scope);

        // A null layout is not a redirect case: this plain Exception is not caught in handle and
        // leaves the controller.
        if (layout == null) {
            throw new Exception(String.format("No layout found for id '%s'", layoutId));
        }

        return layout;
    }

    private Map<String, Object> createModelMap(Layout layout, Collection<Import> imports, UserSession session, Locale locale, Boolean isCHFrame) {
        Map<String, Object> modelMap = new HashMap<String, Object>();

        modelMap.put("imports", getImportViewModelBuilder().buildList(imports));
        modelMap.put("model", layout.getModel());
        modelMap.put("buildNumber", escapeDollars(ApplicationContext.getBuildNumber()));
        modelMap.put("buildName", escapeDollars(ApplicationContext.getBuildName()));
        modelMap.put("revision", escapeDollars(ApplicationContext.getRevision()));
        // Uses the session locale, whereas the layout JSON uses the locale stored in the user
        // info.
        modelMap.put("pageTitle", "Interplay Central - " + layout.getName().localize(locale));
        modelMap.put("applicationMode", ApplicationContext.getMode());
        modelMap.put("locale", locale.toString());
        modelMap.put("userName", session.getUserName());
        modelMap.put("version", ApplicationContext.getVersion());
        // Sent as the string "true" or "false" because the template model stores these flags as
        // text.
        modelMap.put("chromeframe", isCHFrame.toString());

        return modelMap;
    }

    private boolean isChromeFrame(String userAgent) {
        // A plain case-sensitive substring test; a null or absent User-Agent header gives false.
        return (userAgent != null) && (userAgent.indexOf("chromeframe") != -1);
    }

    /*
     * The storage scope is taken from the segment following the layout id; defaults to USER.
     */
    private StorageScope extractLayoutParam(String requestUri) throws ViewNotResolvedException {
        String[] segments = URIUtils.parseUriComponents(requestUri);

        if (segments.length > SEGMENT_COUNT) {
            // Matched case-insensitively against every enum constant's string form; an unknown
            // value falls through to USER, just as a missing component does.
            String segment = segments[SEGMENT_COUNT];

            for (StorageScope s : StorageScope.values()) {
                if (segment.equalsIgnoreCase(s.toString())) {
                    return s;
                }
            }
        }

        return StorageScope.USER;
    }

    /*
     * Expecting request uri formatted like '/layout/{layoutID}'
     */
    private String extractLayoutName(String requestUri) throws ViewNotResolvedException {
        String[] segments = URIUtils.parseUriComponents(requestUri);

        // Fewer than three components means no layout id can be read, so the request cannot be
        // resolved to a view.
        if (segments.length < SEGMENT_COUNT) {
            throw new ViewNotResolvedException("Request URI should follow '/layout/{layoutID}' pattern.");
        }

        return segments[2];
    }

    private String extractRoleId(HttpServletRequest request) {
        return request.getParameter(ROLE_ID_PARAMETER);
    }

    private String escapeDollars(String string) {
        // Each literal dollar sign gets a backslash before it in the output, e.g. "a$b" becomes
        // "a\$b"; the replacement string needs its own escaping because backslash and dollar are
        // special there.
        return string.replaceAll("\\$", "\\\\\\$");
    }
}
