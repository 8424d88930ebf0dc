/*
 * Builds a FreeMarker configuration on activation and turns view names into FreeMarkerView
 * instances by loading templates through BundleTemplateLoader. activate must run before resolve,
 * because resolve reads the configuration that activate creates.
 */
package com.dratetro.central.uicore.impl.view.freemarker;

import com.dratetro.central.uicore.impl.mvc.View;
import com.dratetro.central.uicore.impl.mvc.ViewNotResolvedException;
import com.dratetro.central.uicore.impl.mvc.ViewResolver;

import freemarker.log.Logger;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;

import java.io.IOException;

import org.osgi.framework.BundleContext;

public class FreeMarkerViewResolver implements ViewResolver {

    private Configuration configuration;

    protected final void activate(BundleContext bundleContext) {
        // Route FreeMarker logging to java.util.logging
        try {
            // A failure to select the library is ignored and activation goes on.
            Logger.selectLoggerLibrary(Logger.LIBRARY_JAVA);
        } catch (ClassNotFoundException e) {
            // consume
        }

        configuration = new Configuration();
        configuration.setObjectWrapper(new DefaultObjectWrapper());
        configuration.setTemplateLoader(new BundleTemplateLoader(bundleContext.getBundle()));
        // With localized lookup off, the name is loaded exactly as given, with no locale variants
        // tried.
        configuration.setLocalizedLookup(false);
    }

    @Override
    public final View resolve(String viewName) throws ViewNotResolvedException {
        try {
            // A trailing html becomes ftl, for example page.html loads page.ftl; other names are
            // loaded unchanged.
            return new FreeMarkerView(this.configuration.getTemplate(viewName.replaceAll("html$", "ftl")));
        } catch (IOException e) {
            throw new ViewNotResolvedException("View cannot be resolved because of IO error. Exact reason: [" +
               e.getMessage() + "]", e);
        }
    }

}
