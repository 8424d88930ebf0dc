package com.dratetro.central.services.rest;

import com.dratetro.central.services.http.HttpContextProvider;
import com.dratetro.central.services.http.UserInfoRetriever;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.rest.http.ServletContextRetriever;
import com.dratetro.central.services.rest.resource.provider.ClassesProvider;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;
import com.dratetro.central.services.rest.resteasy.ResourceMatcher;
import com.dratetro.central.services.rest.resteasy.jaxb.json.ResteasyJAXBJacksonProvider;
import com.dratetro.central.services.rest.resteasy.versioning.ExtendedRestEasyServlet;
import com.dratetro.central.services.serviceutil.ServletDefinition;
import com.dratetro.central.services.serviceutil.ServletProvider;
import com.dratetro.central.services.usersession.SessionServiceRetriever;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;
import org.jboss.resteasy.spi.Registry;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

/**
 * RestCore unifies {@link ClassesProvider} and {@link SingletonsProvider} - provides
 * method to register them to the existing rest resources.
 */
public class RestCore implements ServletProvider {
    private static final Logger LOG = Logger.getLogger(RestCore.class.getName());

    public static final String REST_BASE_URI = "/api";
    private static final String MAPPING_PREFIX_PARAM = "resteasy" + ".servlet.mapping.prefix";

    /**
     * Comma-separated provider class names, the format the "resteasy.providers" init parameter
     * reads. With one entry it is just that class name.
     */
    private static final String PROVIDERS_VALUE = StringUtils.join(
            new String[]{ResteasyJAXBJacksonProvider.class.getName()},
            ',');

    private static final String CONTEXT_INTERCEPTOR_URLPREFIX = "/contextInterceptor";
    /**
     * RESTEasy keeps its Registry as an attribute of the servlet context under this key, so
     * resources can only be registered once that context is known.
     */
    private static final String RESTEASY_REGISTRY_ATTRIB_NAME = "org.jboss.resteasy.spi.Registry";

    /**
     * Resources waiting for a registry. They are kept until a registry exists, so providers bound
     * before the HTTP service and context are ready still get registered later. The sets are
     * synchronized because servletsRegistered also drains them and is not synchronized.
     */
    private final Set<Class<?>> newClasses = Collections.synchronizedSet(new HashSet<Class<?>>());
    private final Set<Object> newSingletons = Collections.synchronizedSet(new HashSet<Object>());

    private HttpContextProvider httpContextProvider;
    private HttpService httpService;
    private SessionServiceRetriever sessionServiceRetriever;

    private LocalizationService localizationService;

    private UserInfoRetriever userInfoRetriever;

    private ServletContext servletContext = null;

    private BundleContext bundleContext;
    private HttpServlet restEasyServlet = null;

    protected void activate(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
        // httpContextProvider must already be bound here because it is dereferenced.
        restEasyServlet = new ExtendedRestEasyServlet(this, httpContextProvider.getHttpContext());
    }

    protected void deactivate(BundleContext bundleContext) {
        this.bundleContext = null;
    }

    @Override
    public Collection<ServletDefinition> getServlets() {
        Hashtable<String, String> initializationParameters = new Hashtable<>();
        initializationParameters.put(MAPPING_PREFIX_PARAM, REST_BASE_URI);
        initializationParameters.put("resteasy.providers", PROVIDERS_VALUE);

        ServletDefinition servletDefinition = new ServletDefinition(
                REST_BASE_URI,
                restEasyServlet,
                initializationParameters
        );

        return Collections.singleton(servletDefinition);
    }

    @Override
    public void servletsRegistered() {
        registerNewResources();
    }

    public synchronized void addClassesProvider(ClassesProvider provider) {
        // Queue first, then register at once if a registry exists; otherwise the classes wait for
        // setHttpService or servletsRegistered.
        newClasses.addAll(provider.getClasses());
        registerNewResources();
    }

    public synchronized void removeClassesProvider(ClassesProvider provider) {
        for (Class<?> clazz : provider.getClasses()) {
            getResourceRegistry().removeRegistrations(clazz);
        }
    }

    public synchronized void addSingletonsProvider(SingletonsProvider provider) {
        newSingletons.addAll(provider.getSingletons());
        registerNewResources();
    }

    public synchronized void removeSingletonsProvider(SingletonsProvider provider) {
        for (Object o : provider.getSingletons()) {
            // Removal goes by the runtime class, so every registration of that class is dropped,
            // not just this instance.
            getResourceRegistry().removeRegistrations(o.getClass());
        }
    }

    public synchronized void setHttpContextProvider(HttpContextProvider provider) throws Exception {
        this.httpContextProvider = provider;
        // Nothing happens until both httpContextProvider and httpService are bound; whichever
        // arrives second sets up the servlet context.
        initServletContext();
    }

    public synchronized void unsetHttpContextProvider(HttpContextProvider provider) {
        this.httpContextProvider = null;
    }

    public synchronized void setHttpService(HttpService service) throws Exception {
        this.httpService = service;
        initServletContext();
        // Registers resources queued while no HTTP service was available.
        registerNewResources();
    }

    public synchronized void unsetHttpService(HttpService service) {
        this.httpService = null;
    }

    public synchronized void setSessionServiceRetriever(SessionServiceRetriever sessionServiceRetriever) throws Exception {
        this.sessionServiceRetriever = sessionServiceRetriever;
    }

    public synchronized void unsetSessionServiceRetriever(SessionServiceRetriever sessionServiceRetriever) {
        this.sessionServiceRetriever = null;
    }

    public UserInfoRetriever getUserInfoRetriever() {
        return userInfoRetriever;
    }

    public void setUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
        this.userInfoRetriever = userInfoRetriever;
    }

    public void unsetUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
        // Clears only when the same instance is unbound, so unbinding an old retriever after a new
        // one arrived keeps the new one.
        if (userInfoRetriever == this.userInfoRetriever) {
            this.userInfoRetriever = null;
        }
    }

    private Registry getResourceRegistry() {
        // Null means the context is not known yet. Callers treat that as "cannot register yet".
        if (null == servletContext) {
            return null;
        }
        return (Registry) servletContext.getAttribute(RESTEASY_REGISTRY_ATTRIB_NAME);
    }

    private void registerNewResources() {
        Registry registry = getResourceRegistry();

        if (null != registry) {
            ResourceMatcher resourceMatcher = new ResourceMatcher(registry);

            registerNewClasses(registry, resourceMatcher);
            // Cleared even for entries skipped as duplicates, so a skipped resource is never
            // retried.
            newClasses.clear();

            registerNewSingletons(registry, resourceMatcher);
            newSingletons.clear();
        }
    }

    private void registerNewSingletons(Registry registry, ResourceMatcher resourceMatcher) {
        ResourceMatcher.Matches matches;
        for (Object o : newSingletons) {
            if (null == o) {
                continue;
            }
            matches = resourceMatcher.match(o.getClass());
            if (matches.isAny()) {
                logResourceDuplicateMatches(matches);
            } else {
                registry.addSingletonResource(o);
            }
        }
    }

    private void registerNewClasses(Registry registry, ResourceMatcher resourceMatcher) {
        ResourceMatcher.Matches matches;
        for (Class<?> clazz : newClasses) {
            if (null == clazz) {
                continue;
            }
            matches = resourceMatcher.match(clazz);
            if (matches.isAny()) {
                logResourceDuplicateMatches(matches);
            } else {
                registry.addPerRequestResource(clazz);
            }
        }
    }

    /**
     * Log ignoring duplicate of JAX-RS resource
     *
     * @param matches JAX-RS Resource duplicate {@link com.dratetro.central.services.rest.resteasy.ResourceMatcher.Matches}
     */
    private void logResourceDuplicateMatches(ResourceMatcher.Matches matches) {
        LOG.warning("Found JAX-RS REST resource duplicate. Duplicate will be ignored:\n" + matches);
    }

    private void initServletContext() throws ServletException, NamespaceException {
        // Runs at most once: after a context is stored, later rebinds keep using it.
        if (null != this.httpContextProvider && null != this.httpService && null == this.servletContext) {
            // register dummy servlet to get servlet context;

            ServletContextRetriever interceptor = new ServletContextRetriever();
            // to get access to servlet context
            final String interceptorUrlContext = CONTEXT_INTERCEPTOR_URLPREFIX + UUID.randomUUID();
            // The random suffix keeps the alias unique, so it cannot clash with an existing
            // registration (registerServlet throws NamespaceException on a clash). Registering
            // runs the servlet's init, so its context can be read right afterwards.
            httpService.registerServlet(interceptorUrlContext, interceptor, null, this.httpContextProvider.getHttpContext());

            // obtain servlet context
            ServletContext context = interceptor.getServletContext();

            // unregister dummy servlet
            httpService.unregister(interceptorUrlContext);
            interceptor.destroy();

            // Under the OSGi HTTP service, servlets registered with the same HttpContext share one
            // ServletContext. The RESTEasy servlet is built with that HttpContext, so this is
            // where its registry lives.
            this.servletContext = context;
        }
    }

    public SessionServiceRetriever getSessionServiceRetriever() {
        return sessionServiceRetriever;
    }

    public LocalizationService getLocalizationService() {
        return localizationService;
    }

    public void unsetLocalizationService(LocalizationService localizationService) {
        this.localizationService = null;
    }

    public void setLocalizationService(LocalizationService localizationService) {
        this.localizationService = localizationService;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }
}
