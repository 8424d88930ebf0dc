package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public final class ServiceLookupHelper {

    private static final Logger LOG = Logger.getLogger(ServiceLookupHelper.class.getName());

    private ServiceLookupHelper() {
        /** Nothing to do */
    }

    /**
     * Uses the {@code context} to find the service with a registered name matching
     * the string passed in (i.e. the property {@code component.name}).
     * @param context bundle context
     * @param componentName the component name
     * @return the found service or {@code null} if one cannot be found
     */
    public static @CheckForNull Object findByName(@NonNull BundleContext context, @NonNull String componentName) {

        // The name is escaped so '*' and parentheses match literally rather than acting as a
        // wildcard or changing the filter's structure.
        String filter = "(component.name=" + LdapUtils.escapeSearchFilter(componentName) + ")";
        try {
            // A null class name matches services under any interface; only component.name narrows
            // the search. The result is null, not an empty array, when nothing matches.
            ServiceReference[] references = context.getServiceReferences(null, filter);

            if (references != null && references.length > 0) {
                if (references.length > 1) {
                    LOG.warning(String.format("Multiple references match filter %s. Returning first match.", filter));
                }
                else if (references[0] == null) {
                    LOG.warning("Lookup returned single ServiceReference match which is null. Returning null.");
                    return null;
                }

                // With several matches, the first in array order is used.
                return context.getService(references[0]);
            }
            else {
                LOG.severe(String.format("Cannot find component using filter %s. Returning null.", filter));
                return null;
            }
        } catch (InvalidSyntaxException e) {
            LOG.log(Level.SEVERE, String.format("Cannot find component using invalid filter syntax %s. Returning null.", filter), e);
            return null;
        }
    }

}
