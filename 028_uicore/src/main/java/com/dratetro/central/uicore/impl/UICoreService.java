/*
 * Serves the UICore web layer: a ControllerServlet at "/", two restlets and a favicon content
 * root. The servlet dispatches through a URL-to-controller resolver that is built in the
 * constructor. Every controller and restlet is given this instance and reaches the OSGi services
 * bound here (session, localization, layout, authentication, configuration, error handling)
 * through its getters. Services arrive through set/unset pairs. activate adds the favicon and
 * deactivate cleans up the resolver and content. The login page plugin is bound by
 * ServiceReference, and its service object is released whenever it is replaced or unbound.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.layout.api.LayoutRegistryService;
import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.http.UserInfoRetriever;
import com.dratetro.central.services.httpcontent.HttpContentContext;
import com.dratetro.central.services.httpcontent.HttpContentContextImpl;
import com.dratetro.central.services.httpcontent.HttpContentProvider;
import com.dratetro.central.services.httperror.ErrorResponseHandler;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;
import com.dratetro.central.services.serviceutil.ServletDefinition;
import com.dratetro.central.services.serviceutil.ServletProvider;
import com.dratetro.central.services.usersession.SessionServiceRetriever;
import com.dratetro.central.uicore.impl.controllers.ChangePasswordController;
import com.dratetro.central.uicore.impl.controllers.ErrorPageController;
import com.dratetro.central.uicore.impl.controllers.IndexController;
import com.dratetro.central.uicore.impl.controllers.InspectViewController;
import com.dratetro.central.uicore.impl.controllers.LoginController;
import com.dratetro.central.uicore.impl.controllers.PostFirstLogonController;
import com.dratetro.central.uicore.impl.controllers.SharepointController;
import com.dratetro.central.uicore.impl.controllers.SingleViewController;
import com.dratetro.central.uicore.impl.layout.LayoutController;
import com.dratetro.central.uicore.impl.layout.LayoutControllerModel;
import com.dratetro.central.uicore.impl.mvc.ControllerResolver;
import com.dratetro.central.uicore.impl.mvc.ControllerServlet;
import com.dratetro.central.uicore.impl.mvc.SimpleUrlMappingControllerResolver;
import com.dratetro.central.uicore.impl.mvc.ViewResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.plugin.LoginPagePlugin;
import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;
import com.dratetro.central.util.uiplugin.ViewPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class UICoreService implements ServletProvider, RestletProvider, HttpContentProvider, GetPluginProvider, CommandProvider
{
	private final PluginRegistryRestlet pluginRegistryRestlet;
	private final CollectedImportRestlet collectedImportRestlet;
	private static final String TWO_LEVEL_INDENT = "\t\t";
	/**
	 * Content roots reported by getContentRoots. The list is empty until activate adds the favicon
	 * entry and is emptied again by deactivate.
	 */
	private final Collection<HttpContentContext> content = new ArrayList<HttpContentContext>();
	/**
	 * Holds a single entry, the controller servlet at "/", created once in the constructor.
	 */
	private final Collection<ServletDefinition> servlets = new ArrayList<ServletDefinition>();

	private PluginManager pluginManager;
	private ViewResolver viewResolver;
	private ControllerResolver controllerResolver;
	private final ImportCollector importCollector;
	private SessionServiceRetriever sessionRetriever;
	private LayoutService layoutService;
	private LocalizationService localizationService;
	private UserInfoRetriever userInfoRetriever;
	private LayoutRegistryService layoutRegistryService;
	private LayoutsByRoleRetrieverService layoutsByRoleRetrieverService;
	private AuthenticationService authenticationService;
	private ConfigurationService configurationService;
	private BundleContext bundleContext;
	/**
	 * Kept so that setLoginPagePlugin and unsetLoginPagePlugin can hand the login plugin to the
	 * same controller that is mapped to the login page.
	 */
	private LoginController loginController;
	/**
	 * The reference and context of the login plugin service currently held. Both are set together
	 * and cleared together by releaseLoginPagePlugin.
	 */
	private ServiceReference loginPluginRef;
	private BundleContext loginPluginContext;
	/**
	 * Volatile, so a handler bound or unbound on one thread is seen by request threads that call
	 * getErrorResponseHandler.
	 */
	private volatile ErrorResponseHandler errorResponseHandler;

	/**
	 * The restlets, resolver, servlet and collector are created here because they all keep this
	 * instance, and each one reads the bound services only later, through the getters.
	 */
	public UICoreService() {
		this.pluginRegistryRestlet = new PluginRegistryRestlet(this);
		this.collectedImportRestlet = new CollectedImportRestlet(this);
		this.controllerResolver = initControllerResolver();
		ControllerServlet controllerServlet = new ControllerServlet(this);
		servlets.add(new ServletDefinition("/", controllerServlet));
		this.importCollector = new ImportCollector(this);

	}

	/**
	 * Maps URL patterns to controllers, with patterns such as "/view/.*" matching a whole path
	 * prefix. "/index.html" and "/" share one IndexController instance. The LoginController is
	 * also stored in a field so the login page plugin can be attached to it later.
	 */
	private ControllerResolver initControllerResolver() {
		SimpleUrlMappingControllerResolver resolver = new SimpleUrlMappingControllerResolver();
		resolver.registerMapping("/view/.*", new SingleViewController(this));
		resolver.registerMapping("/inspectview/.*", new InspectViewController(this));
		resolver.registerMapping("/sharepoint/.*", new SharepointController(this));

		LayoutControllerModel model = new DefaultLayoutControllerModel(this);
		resolver.registerMapping("/layout/.*", new LayoutController(this, model));
		this.loginController = new LoginController(this);
		resolver.registerMapping("/login/login.html", loginController);
		resolver.registerMapping("/changepassword/changepassword.html", new ChangePasswordController(this));
		resolver.registerMapping("/onfirstlogon/onfirstlogon.html", new PostFirstLogonController(this));
		IndexController indexController = new IndexController(this);
		resolver.registerMapping("/index.html", indexController);
		resolver.registerMapping("/", indexController);
		resolver.registerMapping("/errors/.*", new ErrorPageController(this));
		return resolver;
    }

	protected void activate(BundleContext ctx)
	{
		this.bundleContext = ctx;
		// Serves "favicon.ico" from this component's own bundle at the alias "/favicon.ico".
		this.content.add(new HttpContentContextImpl("/favicon.ico", "favicon.ico", ctx.getBundle()));
	}
	
	protected void deactivate(BundleContext ctx)
	{
		// Lets the controllers registered in the resolver release their resources before the
		// content roots and the bundle context are dropped.
		this.controllerResolver.cleanup();
		this.content.clear();
		this.bundleContext = null;
	}
	
	public BundleContext getBundleContext() {
        return this.bundleContext;
    }
	
	/**
	 * Delegates to the bound PluginManager, so a manager must be bound before this is called.
	 */
	@Override
	public final Collection<UIPlugin> getUIPlugins() {
		return pluginManager.getPlugins();
	}

	public final String getHelp() {
		StringBuffer builder = new StringBuffer();

		builder.append("---UICore commands---\n");
		builder.append("\tlistPlugins: List all registered UI plugins");
		return builder.toString();
	}

	/**
	 * Prints the name and the version on separate lines, then one "\timports" header per view
	 * followed by that view's imports. After that come the server path and the default imports.
	 */
	public final Object _listPlugins(CommandInterpreter interpreter) {
		for (UIPlugin plugin : getUIPlugins()) {
			// Plugin
			interpreter.println(plugin.getName());
			interpreter.println(plugin.getVersion());
			for (View view : plugin.getViews()) {
				interpreter.println("\timports");
				for (Import viewImport : view.getImports("")) {
					interpreter.println(TWO_LEVEL_INDENT + viewImport.getFullPath() + "," + viewImport.getType());
				}
			}
			// Resource
			interpreter.println("\tResource: " + plugin.getServerPath());
			for (Import imp : plugin.getDefaultImport()) {
				interpreter.println(TWO_LEVEL_INDENT + imp.getFullPath() + ", " + imp.getType());
			}
		}
		return "UIPlugin";
	}

	public final Collection<HttpContentContext> getContentRoots() {
		// Returns the live list, so the favicon entry added by activate is visible to a caller
		// holding an earlier result.
		return content;
	}

	public final Collection<Restlet> getRestlets() {
		// Builds a new fixed-size list of the two restlets on each call.
		return Arrays.asList(new Restlet[]{pluginRegistryRestlet, collectedImportRestlet});
	}

	public final Collection<ServletDefinition> getServlets() {
		return servlets;
	}

	public void servletsRegistered() {

	}

	@Override
	public ImportCollector getImportCollector() {
		return importCollector;
	}

	public SessionServiceRetriever getSessionServiceRetriever() {
		return sessionRetriever;
	}

	protected void setSessionServiceRetriever(SessionServiceRetriever sessionRetriver) {
		this.sessionRetriever = sessionRetriver;
	}

	/**
	 * Clears the field whatever instance is passed. The localization, user-info, layout-registry,
	 * layout-retriever, authentication and configuration unbinds below compare identity first.
	 */
	protected void unsetSessionServiceRetriever(SessionServiceRetriever sessionRetriver) {
		this.sessionRetriever = null;
	}

	protected final void setPluginManager(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}
	protected final void unsetPluginManager(PluginManager pluginManager) {
		this.pluginManager = null;
	}
	/**
	 * Returns the manager set by setPluginManager, or null once unsetPluginManager has run.
	 */
	public PluginManager getPluginManger() {
		return pluginManager;
	}

	protected final void setViewResolver(ViewResolver viewResolver) {
		this.viewResolver = viewResolver;
	}
	protected final void unsetViewResolver(ViewResolver viewResolver) {
		this.viewResolver = null;
	}
	public ViewResolver getViewResolver() {
		return viewResolver;
	}
	public ControllerResolver getControllerResolver() {
		return this.controllerResolver;
	}

	/**
	 * Strips one leading slash and then compares page names exactly, e.g. "/home.html" becomes
	 * "home.html" and matches a root page named "home.html". Returns null when no page matches.
	 * requestURI must be non-null and a PluginManager must be bound.
	 */
	@Override
	public RootPage getRootPage(String requestURI) {
		if (requestURI.startsWith("/")) {
			requestURI = requestURI.replaceFirst("/", "");
		}
		for (RootPage page : pluginManager.getRootPages()) {
			if (page.getPageName().equals(requestURI)) {
				return page;
			}
		}
		return null;
	}
	public void unsetLayoutService(LayoutService layoutService) {
		this.layoutService = null;
	}
	public void setLayoutService(LayoutService layoutService) {
		this.layoutService = layoutService;
	}
	public void setLocalizationService(LocalizationService service) {
		this.localizationService = service;
	}

	public void unsetLocalizationService(LocalizationService service) {
		// Clearing only on identity keeps a replacement service that was bound before the old one
		// was unbound.
		if (service == this.localizationService) {
			this.localizationService = null;
		}
	}

	public SessionServiceRetriever getSessionRetriever() {
		return sessionRetriever;
	}
	public LocalizationService getLocalizationService() {
		return localizationService;
	}
	
	public UserInfoRetriever getUserInfoRetriever() {
		return userInfoRetriever;
	}
	
	public void setUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
		this.userInfoRetriever = userInfoRetriever;
	}
	
	public void unsetUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
		if (userInfoRetriever == this.userInfoRetriever) {
			this.userInfoRetriever = null;
		}
	}
	
	public LayoutRegistryService getLayoutRegistryService() {
		return layoutRegistryService;
	}

	public void setLayoutRegistryService(LayoutRegistryService avidLayoutRegistryService) {
		this.layoutRegistryService = avidLayoutRegistryService;
	}
	
	public void unsetLayoutRegistryService(LayoutRegistryService avidLayoutRegistryService) {
		if (avidLayoutRegistryService == this.layoutRegistryService) {
			this.layoutRegistryService = null;
		}
	}
	
	public LayoutsByRoleRetrieverService getLayoutsByRoleRetrieverService() {
		return layoutsByRoleRetrieverService;
	}

	public void setLayoutsByRoleRetrieverService(LayoutsByRoleRetrieverService avidLayoutRetrieverService) {
		this.layoutsByRoleRetrieverService = avidLayoutRetrieverService;
	}
	
	public void unsetLayoutsByRoleRetrieverService(LayoutsByRoleRetrieverService avidLayoutRetrieverService) {
		if (avidLayoutRetrieverService == this.layoutsByRoleRetrieverService) {
			this.layoutsByRoleRetrieverService = null;
		}
	}
	
	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}
	
	public void setAuthenticationService(AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
	
	public void unsetAuthenticationService(AuthenticationService authenticationService) {
		if (authenticationService == this.authenticationService) {
			this.authenticationService = null;
		}
	}
	
	public ConfigurationService getConfigurationService() {
		return configurationService;
	}

	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	public void unsetConfigurationService(ConfigurationService configurationService) {
		if (configurationService == this.configurationService) {
			this.configurationService = null;
		}
	}

	public LayoutService getLayoutService() {
        return layoutService;
    }
	
	/**
	 * Gets the HTTP session from the request, creating one if none exists, as getSession() does.
	 * It resolves the user session through the session retriever and the locale for that session
	 * through the localization service. Both services must be bound.
	 */
	public UserInfo getUserInfo(HttpServletRequest request) 
	{
		UserSession userSession = getSessionRetriever().getUserSession(request.getSession());
		Locale locale = getLocalizationService().getLocale(userSession);
		return new UserInfo(userSession, locale);
	}
	
	public ViewPair findViewByType(String viewName)
	{
		// Delegates to the bound PluginManager, which must be present.
		return getPluginManger().findViewByType(viewName);
	}

	/**
	 * Releases any previously held login plugin first, so at most one service reference is held at
	 * a time. The service is obtained through the providing bundle's own context, and
	 * releaseLoginPagePlugin gives it back through that same context. The bundle's symbolic name,
	 * id and version are passed to the login controller with the plugin.
	 */
	protected void setLoginPagePlugin(ServiceReference ref)
	{
	    Bundle bundle = ref.getBundle();
		releaseLoginPagePlugin();
		this.loginPluginContext = bundle.getBundleContext();
		this.loginPluginRef = ref;
		LoginPagePlugin loginPlugin = (LoginPagePlugin) loginPluginContext.getService(ref);
		BundleInfo bundleInfo = new BundleInfo(bundle.getSymbolicName(), bundle.getBundleId(), bundle.getVersion().toString());
		this.loginController.setPlugin(bundleInfo, loginPlugin);
	}
	
	protected void unsetLoginPagePlugin(LoginPagePlugin loginPlugin)
	{
		// Detaches the plugin from the controller before giving the service back, so the
		// controller stops using the plugin before it is released.
		this.loginController.setPlugin(null, null);
		releaseLoginPagePlugin();
	}

	private void releaseLoginPagePlugin()
	{
		// Does nothing when no plugin is held, so calling it twice or before any bind does no
		// harm.
		if (loginPluginRef != null) {
			loginPluginContext.ungetService(loginPluginRef);
			loginPluginRef = null;
			loginPluginContext = null;
		}
	}

    public ErrorResponseHandler getErrorResponseHandler() {
        return errorResponseHandler;
    }

    protected void setErrorResponseHandler(ErrorResponseHandler errorResponseHandler) {
        this.errorResponseHandler = errorResponseHandler;
    }
    
    protected void unsetErrorResponseHandler(ErrorResponseHandler errorResponseHandler) {
        // Clears the handler whatever instance is passed.
        this.errorResponseHandler = null;
    }
}
