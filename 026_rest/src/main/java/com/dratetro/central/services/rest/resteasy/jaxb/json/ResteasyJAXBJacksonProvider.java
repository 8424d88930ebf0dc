package com.dratetro.central.services.rest.resteasy.jaxb.json;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.Annotations;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.jboss.resteasy.annotations.providers.NoJackson;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * JAXB-enabled Jackson JSON provider which declines to read or write classes annotated with @{@link NoJackson}
 */
@Provider
@Consumes({"application/*+json", "text/json"})
@Produces({"application/*+json", "text/json"})
public class ResteasyJAXBJacksonProvider extends JacksonJaxbJsonProvider {
    
    public ResteasyJAXBJacksonProvider() {
        super(null, Annotations.JAXB);
    }

    /*
     **********************************************************
     * Overridden methods
     **********************************************************
     */
    /**
     * Overridden to allow to skip certain POJOs: those marked with @{@link NoJackson}
     */
    @Override
    public boolean isReadable(
        Class clazz, Type type, Annotation ann[], MediaType mt) {
        if (skipIfAnnotatedWithNoJackson(clazz, ann)) {
            return false;
        }
        return super.isReadable(clazz, type, ann, mt);
    }

    /**
     * Overridden to allow to skip certain POJOs: those marked with @{@link NoJackson}
     */
    @Override
    public boolean isWriteable(
        Class clazz, Type type, Annotation ann[], MediaType mt) {
        if (skipIfAnnotatedWithNoJackson(clazz, ann)) {
            return false;
        }
        return super.isWriteable(clazz, type, ann, mt);
    }

    private boolean skipIfAnnotatedWithNoJackson(
        Class<?> clazz, Annotation ann[]) {
        return FindAnnotation.findAnnotation(clazz, ann, NoJackson.class) != null;
    }
}
