package com.dratetro.central.services.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks JAX-RS method to be unsecured (accessible without HTTP session).
 * That means the apropriate SecurityInteceptor doesn't check the session and let access
 * the method for all requesters.
 * <br/>Add the annotation to the implementation of the JAX-RS method.
 * <code>
 * public interface TestService {<br/>
 *     @Unsecured<br/>
 *     @GET<br/>
 *     @Produces ( { MediaType.APPLICATION_JSON })<br/>
 *     public PojoTest jaxrsMethodUnsecured1();<br/><br/>
 *
 *     <b>@Unsecured</b>
 *     @GET<br/>
 *     @Produces( { MediaType.APPLICATION_JSON })<br/>
 *     public PojoTest jaxrsMethodUnsecured2();<br/>
 *  }
 * </code>
 *
 */
@Target( { ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Unsecured {
}
