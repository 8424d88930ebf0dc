/*
 * Wires OSGi-injected services into one HTTP front end. activate builds a session service, a
 * RestletServlet mounted at /deprecated-api, and an HttpContextImpl that every later servlet and
 * static resource registration shares. Content and servlet providers may be bound before
 * activation, so they wait in synchronized lists that activate flushes at its end; after that they
 * register directly with the HttpService. Restlets from RestletProviders are kept in a map keyed
 * by registration URI, plus a list of those keys sorted longest first, which getRestlet scans to
 * resolve a request path. activate requires the authentication and HTTP services to be bound
 * first, and deactivate expects activate to have run.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.health.api.HealthCheckManager;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.authentication.um.UserCredentialsAcceptedEventDispatcher;
import com.dratetro.central.services.authentication.um.UserCredentialsAcceptedEventListener;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.http.HttpContextProvider;
import com.dratetro.central.services.httpcontent.HttpContentContext;
import com.dratetro.central.services.httpcontent.HttpContentContextResourcesRegistry;
import com.dratetro.central.services.httpcontent.HttpContentProvider;
import com.dratetro.central.services.httperror.ErrorResponseHandler;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;
import com.dratetro.central.services.serviceutil.ServletDefinition;
import com.dratetro.central.services.serviceutil.ServletProvider;
import com.dratetro.central.services.usersession.SessionServiceRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class ServiceManagerImpl implements GetRestletByPath,
        HttpContentContextResourcesRegistry, SessionServiceRetriever, HttpContextProvider {

    private static final Logger LOG = Logger.getLogger(ServiceManagerImpl.class.getName());
    private HttpService httpService = null;
    /**
     * Built once in activate and shared by the restlet servlet, every servlet from addServlets and
     * every static resource. Until then it is null, which setHttpContentProvider uses as its
     * not-yet-activated test.
     */
    private HttpContextImpl httpContext;
    private AuthenticationService authentication;
    private ErrorResponseHandler errorResponseHandler;
    /**
     * Remembered from activate so deactivate only unregisters the API servlet for the same
     * component context.
     */
    private ComponentContext context = null;
    private static final String ERROR_REGISTERING_RESTLET_SERVLET = "Error registering RestletServlet";
    private static final String API_URL_PREFIX = "/deprecated-api/";

    // OSGi Service can be injected during the activation stage (depending onthe configuration), this
    // collects HttpContentProvider injected before activate method got called.
    private Collection<HttpContentProvider> delayedContents = Collections.synchronizedList(new ArrayList<HttpContentProvider>());

    /**
     * Flips to true at the end of activate. registerServlets and unregisterServlets consult it to
     * choose between queuing and calling the HttpService directly.
     */
    private volatile boolean activated = false;

    /**
     * Servlet providers bound before activation; activate registers them and notifies each one in
     * binding order.
     */
    private Collection<ServletProvider> delayedServlets = Collections.synchronizedList(new ArrayList<ServletProvider>());

    private LocalizationService localizationService;

    private ConfigurationService configurationService;

    /**
     * Created in activate; getUserSession and deactivate both dereference it.
     */
    private DefaultSessionService sessionService;

    private HealthCheckManager healthCheckManager;
    
    /**
     * Created eagerly so listeners bound before activate are kept, and they reach HttpContextImpl
     * when activate hands it this dispatcher.
     */
    private UserCredentialsAcceptedEventDispatcher userCredentialsAcceptedEventDispatcher = new UserCredentialsAcceptedEventDispatcher();

    // Service callback setter/unsetter -----------------------------------------------------------

    // CHECKSTYLE:OFF

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setHttpService(HttpService pHttpService) {
        this.httpService = pHttpService;
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetHttpService(HttpService pHttpService) {
        // Identity check, so unbinding a service that was already replaced does not wipe out the
        // newer binding set in its place.
        if (pHttpService == this.httpService) {
            this.httpService = null;
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setLocalizationService(LocalizationService pLocalizationService) {
        this.localizationService = pLocalizationService;
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetLocalizationService(LocalizationService pLocalizationService) {
        if (this.localizationService == pLocalizationService) {
            this.localizationService = null;
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setConfigurationService(ConfigurationService pConfigurationService) {
        this.configurationService = pConfigurationService;
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetConfigurationService(ConfigurationService pConfigurationService) {
        if (this.configurationService == pConfigurationService) {
            this.configurationService = null;
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setHealthCheckManager(HealthCheckManager pHealthCheckManager) {
        // The HttpContext may not exist yet; activate passes the stored manager on
        // once it has been constructed
        synchronized (this) {
            this.healthCheckManager = pHealthCheckManager;
            if (httpContext != null) {
                httpContext.setHealthCheckManager(pHealthCheckManager);
            }
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetHealthCheckManager(HealthCheckManager pHealthCheckManager) {
        // Locks on this, like setHealthCheckManager and activate, so the held manager and the
        // context's copy stay in step whichever callback runs first.
        synchronized (this) {
            if (pHealthCheckManager == this.healthCheckManager) {
                this.healthCheckManager = null;
                if (httpContext != null) {
                    httpContext.setHealthCheckManager(null);
                }
            }
        }
    }

    // CHECKSTYLE:ON

    // Activate/deactivate ------------------------------------------------------------------------

    static final class SingleUserMode {

        private final String user;

        private final String password;

        SingleUserMode(String pUser, String pPassword) {
            this.user = pUser;
            this.password = pPassword;
        }

        public static SingleUserMode nullInstance() {
            return new SingleUserMode(null, null);
        }

        /**
         * Enabled only when the bundle property HttpContext.singleUserMode.enabled parses as true.
         * Boolean.valueOf ignores case, and a missing property gives false. The user and password
         * are then read from their own properties, and a null component context yields the
         * disabled instance.
         */
        public static SingleUserMode create(ComponentContext pComponentContext) {
            if (pComponentContext != null) {
                BundleContext ctx = pComponentContext.getBundleContext();
                String singleUserModeStr = ctx.getProperty("HttpContext.singleUserMode.enabled");
                if (Boolean.valueOf(singleUserModeStr)) {
                    return new SingleUserMode(ctx.getProperty("HttpContext.singleUserMode.user"), ctx.getProperty("HttpContext.singleUserMode.password"));
                }
            }
            return nullInstance();
        }

        /**
         * Hinges on the user alone: if the flag is set but the user property is absent, the mode
         * reports disabled.
         */
        public boolean isEnabled() {
            return user != null;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            // Never returns null, even when no password property was set.
            return password == null ? "" : password;
        }

    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void activate(final ComponentContext pContext) {

        // Fails fast so the component does not come up half built; the session service below needs
        // the user authentication taken from this service.
        if (this.authentication == null) {
            throw new IllegalStateException ("ServiceManagerImpl needs a HttpService and a UserAuthentication to work correctly. "
                    + "Please make sure you have Authnetication module loaded.");
        }

        if (this.httpService == null) {
            throw new IllegalStateException ("ServiceManagerImpl needs a HttpService and a UserAuthentication to work correctly.");
        }

        final SingleUserMode singleUser = SingleUserMode.create (pContext);

        // Same helper ServiceRestletComponent uses, so sessions here and the keep-alive restlet
        // share one timeout.
        long timeOutInMillis = Utils.getSessionTimeout (configurationService);
        sessionService = new DefaultSessionService (configurationService, authentication.getUserAuthentication(), timeOutInMillis);
        
        // Passes this manager, which implements GetRestletByPath, along with the session,
        // localization and error services.
        final RestletServlet restletServlet = new RestletServlet(this, sessionService, localizationService, errorResponseHandler);

        httpContext = new HttpContextImpl(sessionService, errorResponseHandler, singleUser, userCredentialsAcceptedEventDispatcher);
        
        // Uses the same lock as the health check callbacks, so a manager bound or unbound
        // concurrently is applied either here or by the callback, never lost.
        synchronized(this) {
            if (healthCheckManager != null) {
                httpContext.setHealthCheckManager(healthCheckManager);
            }
        }
        
        this.context = pContext;
        
        // Registration failures are logged, not rethrown, so activation continues and still
        // flushes the queues below.
        try {
            this.httpService.registerServlet("/deprecated-api", restletServlet, null, httpContext);
        } catch (ServletException e) {
            LOG.log(Level.SEVERE, ERROR_REGISTERING_RESTLET_SERVLET, e);
        } catch (NamespaceException e) {
            LOG.log(Level.SEVERE, ERROR_REGISTERING_RESTLET_SERVLET, e);
        }

        // Holding this lock blocks setHttpContentProvider while the queue drains. Because
        // httpContext is already set, any provider arriving afterwards registers directly instead
        // of being queued and missed.
        synchronized (delayedContents) {
            if (!delayedContents.isEmpty()) {
                for (HttpContentProvider provider : delayedContents) {
                    addContents(provider);
                }
                delayedContents.clear();
            }
        }
        synchronized (delayedServlets) {
            if (!delayedServlets.isEmpty()) {
                for (ServletProvider provider : delayedServlets) {
                    addServlets(provider.getServlets());
                    provider.servletsRegistered();
                }
                delayedServlets.clear();
            }
            // Set under the same lock after the flush, so registerServlets keeps queuing until the
            // queued servlets above have been registered.
            activated = true;
        }
        
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void deactivate(ComponentContext pContext) {
        // sessionService is assigned in activate, so this relies on activate having completed.
        sessionService.deactivate();
        
        // Unregisters only when called for the same context activate stored; any other context
        // leaves the alias in place.
        if (this.context == pContext) {
            this.httpService.unregister("/deprecated-api");
            this.context = null;
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setHttpContentProvider(HttpContentProvider pHttpContentProvider) {
        // A null httpContext means activate has not built the shared context that resource
        // registration needs, so the provider waits in the queue.
        synchronized (delayedContents) {
            if (this.httpContext == null) {
                delayedContents.add(pHttpContentProvider);
            } else {
                addContents(pHttpContentProvider);
            }
        }
    }

    /**
     * Each content root becomes one static resource registration under its own alias.
     */
    private final void addContents(HttpContentProvider pHttpContentProvider) {
        Collection<HttpContentContext> roots = pHttpContentProvider.getContentRoots();
        for (HttpContentContext context : roots) {
            registerResources(context);
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetHttpContentProvider(HttpContentProvider pHttpContentProvider) {
        synchronized (delayedContents) {
            // A provider that is still queued was never registered, so removing it from the queue
            // is all the undoing needed.
            if (delayedContents.remove(pHttpContentProvider)) {
                return;
            }
            Collection<HttpContentContext> roots = pHttpContentProvider.getContentRoots();
            for (HttpContentContext context : roots) {
                unregisterResources(context.getAlias());
            }
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setAuthenticationService(AuthenticationService pAuthenticationService) {
        this.authentication = pAuthenticationService;
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetAuthenticationService(AuthenticationService pAuthenticationService) {
        if (this.authentication == pAuthenticationService) {
            this.authentication = null;
        }
    }
    
    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void bindUserCredentialsAcceptedEventListener(UserCredentialsAcceptedEventListener pUserCredentialsAcceptedEventListener) {
        userCredentialsAcceptedEventDispatcher.addListener(pUserCredentialsAcceptedEventListener);
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unbindUserCredentialsAcceptedEventListener(UserCredentialsAcceptedEventListener pUserCredentialsAcceptedEventListener) {
        userCredentialsAcceptedEventDispatcher.removeListener(pUserCredentialsAcceptedEventListener);
    }

    // Restlet collection management & delivery ---------------------------------------------------

    private final Map<String, Restlet> restlets = new HashMap<>();
    /**
     * Keys of restlets sorted by descending length. The list is rebuilt after every change and
     * guarded by the restlets lock, so getRestlet tries the most specific URI first.
     */
    private final List<String> restletRegistryKeySet = new ArrayList<>();

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setRestletProvider(RestletProvider pRestletProvider) {
        Collection<Restlet> newRestlets = pRestletProvider.getRestlets();
        synchronized (restlets) {
            for (Restlet pRestlet : newRestlets) {
                LOG.log(Level.INFO, "Registered " + pRestlet.getClass().getName() + " at " + pRestlet.getRegistrationUri());
                // A restlet whose registration URI is already in use replaces the earlier one, and
                // unsetting either provider removes that URI.
                restlets.put(pRestlet.getRegistrationUri(), pRestlet);

                updateRegistryKeySet();
            }
        }
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetRestletProvider(RestletProvider pRestletProvider) {
        Collection<Restlet> toRemove = pRestletProvider.getRestlets();
        synchronized (restlets) {
            for (Restlet restlet : toRemove) {
                LOG.log(Level.INFO, "Unregistered " + restlet.getRegistrationUri());
                restlets.remove(restlet.getRegistrationUri());

                updateRegistryKeySet();
            }
        }
    }

    private void updateRegistryKeySet() {
        restletRegistryKeySet.clear();
        restletRegistryKeySet.addAll(restlets.keySet());
        // Sorts longest first. With keys "user" and "user/prefs", the path
        // "/deprecated-api/user/prefs/list" matches "user/prefs" before the shorter key is tried.
        // Keys of equal length keep the map's unspecified order.
        Collections.sort(restletRegistryKeySet, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.length() - o1.length();
            }
        });
    }

    public final Map<String, Restlet> getRestlets() {
        // Returns a copy, so callers may modify it without affecting the registry.
        return new HashMap<>(restlets);
    }

    @Override
    public final Restlet getRestlet(String pPath) {
        synchronized (restlets) {
            for (String key : restletRegistryKeySet) {
                // Prefix match against "/deprecated-api/" plus the key. The first matching key,
                // and therefore the longest, wins, and null means no restlet covers the path.
                if (pPath.startsWith(API_URL_PREFIX + key)) {
                    return restlets.get(key);
                }
            }
        }
        return null;
    }

    // Servlet collection management & delivery --------------------------------------------------

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setServletProvider(ServletProvider pServletProvider) {
        registerServlets(pServletProvider);
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetServletProvider(ServletProvider pServletProvider) {
        unregisterServlets(pServletProvider);
    }

    /**
     * Checked under the delayedServlets lock that activate also holds while flushing, so a
     * provider is either queued and flushed or registered now, never both.
     */
    private void registerServlets(ServletProvider pServletProvider) {
        synchronized (delayedServlets) {
            if (this.activated) {
                addServlets(pServletProvider.getServlets());
                // Called once the servlets have been handed to the HttpService, even if some
                // registrations failed and were only logged.
                pServletProvider.servletsRegistered();
            } else {
                delayedServlets.add(pServletProvider);
            }
        }
    }

    private void unregisterServlets(ServletProvider pServletProvider) {
        synchronized (delayedServlets) {
            // After activation the aliases are unregistered directly; before it the provider is
            // just dropped from the queue, since none of its servlets were registered.
            if (this.activated) {
                for (ServletDefinition servletDefinition : pServletProvider.getServlets()) {
                    this.httpService.unregister(servletDefinition.getAlias());
                }
            } else {
                delayedServlets.remove(pServletProvider);
            }
        }
    }

    private void addServlets(Collection<ServletDefinition> servlets) {
        // Each failure is logged with its alias and the loop moves on, so one failing servlet does
        // not block the rest. Every servlet shares the single httpContext built in activate.
        for (ServletDefinition servletDefinition : servlets){
            try {
                this.httpService.registerServlet(servletDefinition.getAlias(), servletDefinition.getServlet(), servletDefinition.getInitParams(), this.httpContext);
            } catch (ServletException e) {
                LOG.log(Level.SEVERE, "Error registering servlet " + servletDefinition.getAlias(), e);
            } catch (NamespaceException e) {
                LOG.log(Level.SEVERE, "Error registering servlet " + servletDefinition.getAlias(), e);
            }
        }
    }

    // static content registration ---------------------------------------------------------------

    @Override
    public final void registerResources(HttpContentContext context) {
        // Dereferences httpContext to wrap the content context, so it works only after activate;
        // addContents reaches it only once httpContext is set.
        try {
            LOG.info("Register resources: " + context.getAlias());
            httpService.registerResources(context.getAlias(), context.getPackagebase(), this.httpContext.staticContext(context));
        } catch (NamespaceException e) {
            LOG.log(Level.SEVERE, "Unable to register resources: " + context.getAlias(), e);
        }
    }

    @Override
    public boolean isRegistered(String alias) {
        // Probes the alias by trying a temporary registration
        try {
            // A timestamp as package base gives a throwaway registration, and NamespaceException
            // means the alias is already taken. When the probe succeeds it is unregistered again,
            // leaving the alias free.
            httpService.registerResources(alias, String.valueOf(new Date().getTime()), null);
        } catch (NamespaceException e) {
            return true;
        }
        httpService.unregister(alias);
        return false;
    }

    @Override
    public final void unregisterResources(String alias) {
        try {
            LOG.info("Unregister resource: " + alias);
            // HttpService.unregister throws IllegalArgumentException for an alias it does not
            // know; that is logged here instead of propagated.
            httpService.unregister(alias);
        } catch (IllegalArgumentException e) {
            LOG.log(Level.SEVERE, "Unable to unregister resources: " + alias, e);
        }
    }

    @Override
    public UserSession getUserSession(HttpSession pHttpSession) {
        // Delegates to the session service built in activate; before activation that field is
        // still null.
        return sessionService.getUserSession(pHttpSession);
    }

    
    @Override
    public HttpContext getHttpContext() {
        return this.httpContext;
    }

    public void setErrorResponseHandler(ErrorResponseHandler pErrorResponseHandler) {
        // Only the first handler bound is kept; later ones are ignored until
        // unsetErrorResponseHandler clears the current one.
        if (errorResponseHandler == null) {
            errorResponseHandler = pErrorResponseHandler;
        }
    }

    public void unsetErrorResponseHandler(ErrorResponseHandler pErrorResponseHandler) {
        if (errorResponseHandler == pErrorResponseHandler) {
            errorResponseHandler = null;
        }
    }
    
}
