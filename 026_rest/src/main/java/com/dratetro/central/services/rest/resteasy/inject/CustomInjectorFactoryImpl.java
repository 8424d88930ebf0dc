/*
 * Extends RestEasy's injector factory so that parameter and field extraction can supply OSGi
 * services, the current UserSession and the current UserInfo before falling back to the standard
 * rules. Both createParameterExtractor overloads ask findNonStandardInjector first and defer to
 * the superclass only when it returns null. The RestCore given at construction supplies the bundle
 * context and retrievers handed to each new injector.
 */
package com.dratetro.central.services.rest.resteasy.inject;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.rest.RestCore;
import com.dratetro.central.services.rest.resource.inject.ServiceComponent;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import org.jboss.resteasy.core.InjectorFactoryImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.PropertyInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * A custom injector factory that allows us to inject:
 * 
 * - ServiceComponent objects (i.e. OSGI service objects)
 * - The current UserSession
 * - The current UserInfo
 * 
 * into methods and fields.
 */
public class CustomInjectorFactoryImpl extends InjectorFactoryImpl {

    /**
     * Read every time an injector is built, not once here, so each injector gets whatever bundle
     * context or retriever RestCore returns at that moment.
     */
    private final RestCore restCore;

    public CustomInjectorFactoryImpl(RestCore restCore) {
        // The superclass is bound to the process-wide provider factory from getInstance, not to a
        // factory passed in.
        super(ResteasyProviderFactory.getInstance());
        this.restCore = restCore;
    }

    @Override
    public PropertyInjector createPropertyInjector(Class resourceClass) {
        return super.createPropertyInjector(resourceClass);
    }

    @Override
    public ValueInjector createParameterExtractor(Class injectTargetClass, AccessibleObject injectTarget, Class type, Type genericType, Annotation[] annotations) {
        // Custom injectors take precedence, so a UserSession or UserInfo parameter gets the
        // session-based value even if it also carries a standard JAX-RS annotation.
        ValueInjector nonStandardInjector = findNonStandardInjector(type, annotations);

        if (nonStandardInjector != null) {
            return nonStandardInjector;
        }
        
        return super.createParameterExtractor(injectTargetClass, injectTarget, type, genericType, annotations);
    }

    @Override
    public ValueInjector createParameterExtractor(Class injectTargetClass, AccessibleObject injectTarget, Class type, Type genericType, Annotation[] annotations, boolean useDefault) {
        ValueInjector nonStandardInjector = findNonStandardInjector(type, annotations);

        if (nonStandardInjector != null) {
            return nonStandardInjector;
        }

        // The useDefault flag reaches only the superclass; the custom injectors ignore it.
        return super.createParameterExtractor(injectTargetClass, injectTarget, type, genericType, annotations, useDefault);
    }

    private ValueInjector findNonStandardInjector(Class type, Annotation[] annotations) {
        // Do we have a ServiceComponent annotations
        ServiceComponent serviceComponent = FindAnnotation.findAnnotation(annotations, ServiceComponent.class);
        
        if (serviceComponent != null) {
            return new ServiceComponentValueInjector(restCore.getBundleContext(), serviceComponent);
        }
        
        // Is the current type a UserSession
        if (type.equals(UserSession.class)) {
            return new UserSessionValueInjector(restCore.getSessionServiceRetriever());
        }
        
        // Is the current type a UserInfo
        if (type.equals(UserInfo.class)) {
            return new UserInfoValueInjector(restCore.getUserInfoRetriever());
        }
        
        // We can't find any non-standard injection points
        return null;
    }
}
