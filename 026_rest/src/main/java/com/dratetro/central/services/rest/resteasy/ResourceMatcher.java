/*
 * Checks whether the JAX-RS methods of a class line up with resource methods already held in a
 * RESTEasy ResourceMethodRegistry. match first resolves the root resource class, then runs a
 * ResourceMethodMatcher over each of its public methods. Each matcher builds the method's URI
 * path, HTTP methods and consumed and produced media types. It then looks up the registry's
 * invokers bound to exactly that path and keeps those that Argument.equals accepts. Methods
 * without JAX-RS annotations are retried through an annotated declaration in an interface, and
 * every accepted pair becomes a Match inside Matches.
 */
package com.dratetro.central.services.rest.resteasy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.jboss.resteasy.core.ResourceInvoker;
import org.jboss.resteasy.core.ResourceMethod;
import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.specimpl.UriBuilderImpl;
import org.jboss.resteasy.spi.Registry;
import org.jboss.resteasy.util.GetRestful;
import org.jboss.resteasy.util.IsHttpMethod;

public class ResourceMatcher {
    /**
     * Held as the concrete type so the matcher can read getRoot().getBounded().
     */
    private final ResourceMethodRegistry registry;

    /**
     * A null registry raises NullPointerException, and any other Registry implementation raises
     * IllegalArgumentException wrapping the failed cast.
     */
    public ResourceMatcher(Registry registry) throws IllegalArgumentException {
        if (null == registry) {
            throw new NullPointerException("Registry is null");
        }
        try {
            this.registry = (ResourceMethodRegistry)registry;
        }
        catch( ClassCastException e ) {
            throw new IllegalArgumentException(
                    String.format("Only %s registry implementation is supported.", ResourceMethodRegistry.class.getName())
                    , e
            );
        }
    }

    /**
     * Throws IllegalArgumentException when the class is not a root resource, or when an
     * unannotated method finds annotated declarations in two interfaces. Otherwise the result may
     * hold no matches, which isAny reports as false.
     */
    public Matches match(Class clazz) throws IllegalArgumentException {
        Class restfulClass = getRestfulClass(clazz);
        return matchMethods(restfulClass);
    }

    private Matches matchMethods(Class clazz) throws IllegalArgumentException {
        Collection<Match> matches = new ArrayList<>();

        // getMethods yields public methods, inherited ones included, and each may add zero or
        // several matches, one per registered invoker it agrees with.
        for( Method method : clazz.getMethods() ) {
            matches.addAll(matchMethod(clazz, method));
        }

        return new Matches(matches);
    }

    private Class getRestfulClass(Class clazz) throws IllegalArgumentException {
        // The resolved class can be an interface rather than clazz itself, and a null result is
        // treated as not a root resource.
        Class restfulClass = GetRestful.getRootResourceClass(clazz);
        if( null == restfulClass ) {
            throw new IllegalArgumentException(
                    String.format(
                      "Class %s is not a root resource. It, or one of its interfaces must be annotated with @Path."
                      , clazz.getName()
                    )
            );
        }
        return restfulClass;
    }

    private Collection<Match> matchMethod(Class<?> clazz, Method method) throws IllegalArgumentException {
        ResourceMethodMatcher matcher = new ResourceMethodMatcher(clazz, method);
        return matcher.match();
    }

    private class ResourceMethodMatcher {
        private final Class<?> clazz;
        private final Method method;

        ResourceMethodMatcher(Class<?> clazz, Method method) {
            this.clazz = clazz;
            this.method = method;
        }

        Collection<Match> match() {
            Path methodPath = method.getAnnotation(Path.class);

            Set<String> httpMethods = IsHttpMethod.getHttpMethods(method);

            // With neither annotation the method is looked up in interfaces instead. A method with
            // only @Path takes the main branch, where its null httpMethods makes Argument.equals
            // reject every invoker.
            if( null == methodPath && null == httpMethods ) {
                return tryMatchMethodInInterfaces();
            }

            String pathExpression = buildURIPath();

            List<MediaType> consumedMediaTypes = getConsumedMediaTypes();
            List<MediaType> producedMediaTypes = getProducedMediaTypes();

            // The lookup uses the exact path string, so a registered method is found only if its
            // path expression is spelled identically; null means nothing is bound there.
            List<ResourceInvoker> resourceInvokers = registry.getRoot().getBounded().get(pathExpression);

            Collection<Match> matches = new ArrayList<>();

            if (resourceInvokers != null) {
                for (ResourceInvoker i : resourceInvokers) {
                    if (i instanceof ResourceMethod) {
                        Match.Argument lhs = new Match.Argument(clazz, method, httpMethods, consumedMediaTypes, producedMediaTypes);
                        ResourceMethod rhs = (ResourceMethod)i;
                        // This calls the Argument.equals(ResourceMethod) overload, not
                        // Object.equals, so the HTTP method and media type rules decide the match.
                        if( lhs.equals(rhs) ) {
                            matches.add(new Match(lhs, new Match.Argument(rhs)));
                        }
                    }
                }
            }

            return matches;
        }

        private Collection<Match> tryMatchMethodInInterfaces() {
            // An interface root class has no further interfaces searched, so the method yields no
            // matches.
            if( clazz.isInterface() ) {
                return Collections.emptyList();
            }
            // try to find inherited methods
            Method foundMethodInInterface = null;

            // Only interfaces clazz declares directly are searched, though getMethod also finds
            // methods those interfaces inherit; an interface lacking the signature throws
            // NoSuchMethodException, which is skipped.
            for (Class c : clazz.getInterfaces()) {
                try {
                    Method methodInInterface = c.getMethod(method.getName(), method.getParameterTypes());

                    Path methodPath = methodInInterface.getAnnotation(Path.class);

                    Set httpMethods = IsHttpMethod.getHttpMethods(methodInInterface);

                    // A non-blank @Path or at least one HTTP method qualifies. A second qualifying
                    // interface aborts the whole match with IllegalArgumentException.
                    if( (null != methodPath && StringUtils.isNotBlank(methodPath.value()))
                            || (null != httpMethods && httpMethods.size() > 0)) {
                        if ( null != foundMethodInInterface ) {
                            throw new IllegalArgumentException(
                                    String.format(
                                            "Ambiguous inherited JAX-RS annotations applied to method [%s]. Resource class is %s. Clash is between %s and %s"
                                            , this.method
                                            , this.clazz
                                            , foundMethodInInterface.getDeclaringClass()
                                            , methodInInterface.getDeclaringClass()
                                    )
                            );
                        }
                        foundMethodInInterface = methodInInterface;
                    }
                } catch (NoSuchMethodException e) {
                    // nop
                }
            }

            if (null == foundMethodInInterface) {
                return Collections.emptyList();
            } else {
                // The found method carries @Path or an HTTP-method annotation, so the nested match
                // takes the main branch and never recurses again.
                return (new ResourceMethodMatcher(clazz, foundMethodInInterface)).match();
            }
        }

        /**
         * The class path comes first and the method path second, each only when the annotation
         * sits directly on that element; with neither, the result is the empty string, not null.
         */
        private String buildURIPath() {
            UriBuilderImpl builder = new UriBuilderImpl();

            if (clazz.isAnnotationPresent(Path.class)) {
                builder.path(clazz);
            }
            if (method.isAnnotationPresent(Path.class)) {
                builder.path(method);
            }

            return StringUtils.trimToEmpty(builder.getPath());
        }

        private List<MediaType> getConsumedMediaTypes() {
            Consumes consumes = method.getAnnotation(Consumes.class);

            if( null == consumes ) {
                consumes = clazz.getAnnotation(Consumes.class);
            }

            if( null != consumes ) {
                return toMediaTypes(consumes.value());
            }
            else {
                return Collections.emptyList();
            }
        }

        private List<MediaType> getProducedMediaTypes() {
            Produces produces = method.getAnnotation(Produces.class);

            if (null == produces) {
                produces = clazz.getAnnotation(Produces.class);
            }

            if (null != produces && produces.value().length > 0) {
                return toMediaTypes(produces.value());
            } else {
                return Collections.emptyList();
            }
        }

        /**
         * Keeps the annotation's order; a string MediaType.valueOf cannot parse makes it throw
         * IllegalArgumentException.
         */
        private List<MediaType> toMediaTypes(String[] mediaTypesStrings) {
            List<MediaType> mediaTypes = new ArrayList<>();

            for( String mediaType : mediaTypesStrings ) {
                mediaTypes.add(MediaType.valueOf(mediaType));
            }

            return mediaTypes;
        }
    }

    public static class Matches {
        private final Collection<Match> matches;

        Matches(Collection<Match> matches) {
            this.matches = matches;
        }

        /**
         * True as soon as one method has paired with at least one registered invoker.
         */
        public boolean isAny() {
            return matches.size() > 0;
        }

        @Override
        public String toString() {
            return StringUtils.join(matches, "\n");
        }
    }

    /**
     * arg1 describes the inspected method and arg2 the registered ResourceMethod that accepted it.
     */
    public static class Match {
        private final Argument arg1;
        private final Argument arg2;

        Match(Argument arg1, Argument arg2) {
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        public Argument getArg1() {
            return arg1;
        }

        public Argument getArg2() {
            return arg2;
        }

        @Override
        public String toString() {
            return String.format("ResourceMethod.Match {\n  %s,\n  %s\n}", getArg1(), getArg2());
        }

        public static class Argument {
            private final Class clazz;
            private final Method method;
            private final Set<String> httpMethods;
            private final List<MediaType> consumes;
            private final List<MediaType> produces;

            Argument(Class clazz, Method method, Set<String> httpMethods, List<MediaType> consumedMediaTypes, List<MediaType> producedMediaTypes) {
                this.clazz = clazz;
                this.method = method;
                this.httpMethods = httpMethods;
                this.consumes = consumedMediaTypes;
                this.produces = producedMediaTypes;
            }

            /**
             * Null consume or produce arrays from the registry become empty lists.
             */
            Argument(ResourceMethod resourceMethod) {
                this.clazz = resourceMethod.getResourceClass();
                this.method = resourceMethod.getMethod();
                this.httpMethods = resourceMethod.getHttpMethods();
                this.consumes = Arrays.asList(nullToEmpty(resourceMethod.getConsumes()));
                this.produces = Arrays.asList(nullToEmpty(nullToEmpty(resourceMethod.getProduces())));
            }

            private MediaType[] nullToEmpty(MediaType[] mediaTypes) {
                return null == mediaTypes ? new MediaType[0] : mediaTypes;
            }

            public Class getClazz() {
                return clazz;
            }

            public Method getMethod() {
                return method;
            }

            public Set<String> getHttpMethods() {
                return httpMethods;
            }

            public List<MediaType> getConsumes() {
                return consumes;
            }

            public List<MediaType> getProduces() {
                return produces;
            }

            @Override
            public String toString() {
                return String.format(
                        "Argument [Class: %s; Method: %s; HTTP methods: [%s]; Consumes: [%s]; Produces: [%s]]",
                        getClazz(),
                        getMethod(),
                        StringUtils.join(getHttpMethods(), ","),
                        StringUtils.join(getConsumes(), ","),
                        StringUtils.join(getProduces(), ",")
                );
            }

            /**
             * First, httpMethods must be non-null and share a verb with the registered method. If
             * this side declares consumed types, one must pass doesConsume and doesProduce must
             * accept this side's produces list; otherwise only doesProduce applies. Example: this
             * side {POST} against a registered {GET} gives false before any media type is checked.
             */
            public boolean equals(ResourceMethod resourceMethod) {
                boolean match = false;

                if(null != httpMethods && supportsAtLeastOneHttpMethod(resourceMethod.getHttpMethods())) {
                    if(0 != consumes.size()) {
                        for (MediaType consumedContentType : consumes) {
                            if (resourceMethod.doesConsume(consumedContentType) && resourceMethod.doesProduce(produces)) {
                                match = true;
                                break;
                            }
                        }
                    } else if( resourceMethod.doesProduce(produces) ) {
                        match = true;
                    }
                }

                return match;
            }

            /**
             * The parameter holds the registered verbs and shadows the field, hence
             * this.httpMethods. The loop stops at the first shared verb, and an empty registered
             * set yields false.
             */
            private boolean supportsAtLeastOneHttpMethod(Set<String> httpMethods) {
                boolean supports = false;

                for( String httpMethod : httpMethods) {
                    if( this.httpMethods.contains(httpMethod)) {
                        supports = true;
                        break;
                    }
                }

                return supports;
            }
        }
    }
}
