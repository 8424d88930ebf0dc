/*
 * Supplies the OSGi service named by a @ServiceComponent annotation. The lookup goes through
 * ServiceLookupHelper.findByName on every inject call and is not cached, so each injection sees
 * the current lookup result.
 */
package com.dratetro.central.services.rest.resteasy.inject;

import com.dratetro.central.services.rest.resource.inject.ServiceComponent;
import com.dratetro.central.utility.ServiceLookupHelper;

import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.osgi.framework.BundleContext;

public class ServiceComponentValueInjector implements ValueInjector {

    private final BundleContext bundleContext;
    private final ServiceComponent serviceComponent;
    
    public ServiceComponentValueInjector(BundleContext bundleContext, ServiceComponent serviceComponent) {
        this.bundleContext = bundleContext;
        this.serviceComponent = serviceComponent;
    }
    
    @Override
    public Object inject() {
        return ServiceLookupHelper.findByName(bundleContext, serviceComponent.value());
    }

    @Override
    public Object inject(HttpRequest httpRequest, HttpResponse httpResponse) {
        // The request and response are ignored, because the lookup does not depend on them.
        return inject();
    }
}
