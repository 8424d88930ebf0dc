package com.dratetro.central.services.rest.resource.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used by RestEasy provider to inject requested by name
 * service to user's rest object.
 * <p/>
 * Annotation applies to the field of the user rest object.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ServiceComponent {

    /**
     * Name of the component to inject to.
     *
     * @return component name or empty string
     */
    String value();
}
