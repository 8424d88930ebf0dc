/*
 * Holds one shared registry that maps process class names to their providers and classes. Both
 * maps are keyed by the provider's process class name and are filled and emptied together, so a
 * name is in one map exactly when it is in the other. Every method synchronizes on the single
 * instance, so lookups never see half of a register or unregister step.
 */
package com.dratetro.central.services.process.registry;

import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.ProcessProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class ProcessClassesRegistry {

    private static final Logger LOG = Logger.getLogger(ProcessClassesRegistry.class.getName());

    private static ProcessClassesRegistry instance = new ProcessClassesRegistry();

    private Map<String, Class<? extends AbstractProcess>> processClasses = new HashMap<String, Class<? extends AbstractProcess>>();

    private Map<String, ProcessProvider> processProviders = new HashMap<String, ProcessProvider>();

    public static ProcessClassesRegistry getInstance() {
        return instance;
    }

    private ProcessClassesRegistry() {
    }

    public synchronized void registerProvider(@Nonnull ProcessProvider provider) {
        // The key is provider.getProcessClass().getName(), so a second provider for an already
        // registered process class is rejected even when it is a different provider object.
        if (processProviders.containsKey(provider.getProcessClass().getName())) {
            throw new IllegalArgumentException("Process registry already contains the process provider");
        }
        processProviders.put(provider.getProcessClass().getName(), provider);
        processClasses.put(provider.getProcessClass().getName(), provider.getProcessClass());
        LOG.finest("Registered process class: " + provider.getClass().getName());
    }

    public synchronized void unregisterProvider(@Nonnull ProcessProvider provider) {
        // remove returns null for an absent name, so unregistering an unknown provider fails
        // before processClasses is touched.
        if (processProviders.remove(provider.getProcessClass().getName()) == null) {
            throw new IllegalArgumentException("Process provider not found");
        }
        processClasses.remove(provider.getProcessClass().getName());
        LOG.finest("Unregistered process class: " + provider.getProcessClass().getName());
    }

    public synchronized boolean isClassRegistered(@Nonnull String className) {
        return processClasses.containsKey(className);
    }

    @CheckForNull
    public synchronized ProcessProvider getProvider(@Nonnull String processClassName) {
        return processProviders.get(processClassName);
    }
}
