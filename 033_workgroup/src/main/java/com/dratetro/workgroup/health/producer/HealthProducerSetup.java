package com.dratetro.workgroup.health.producer;

import com.dratetro.workgroup.configuration.ConfigurationServiceSetup;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IHealthStatusProvider;
import com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Convenience code for setting up and installing health producing code. This class can be used to register multiple
 * health producing capabilities on a single process - each instance has it's own health providers and it's own
 * registration code against the network.
 *
 */
public class HealthProducerSetup {

    /**
     * Created eagerly at class load. Every caller shares this one setup.
     */
    private static final HealthProducerSetup s_instance = new HealthProducerSetup();
    private boolean m_bInstalled;
    private final List <HealthProducer> m_healthProducers = new ArrayList <>();
    /**
     * These lists are kept parallel with m_healthProducers: index n in each refers to the same
     * producer. Index 0 is always the default producer. m_healthProducers is filled only by
     * install().
     */
    private final List <List <IHealthStatusProvider>> m_customStatusProviders = new ArrayList <>();
    private final List <SimpleProductType> m_productTypeEntries = new ArrayList <>();
    /**
     * The number of configured producers, including the default. install() creates exactly this
     * many.
     */
    private int m_numHealthProducers;
    private final Object m_synch = new Object();
    private static final Logger s_logger =
            Logger.getLogger(HealthProducerSetup.class.getPackage().getName());
    private IHealthStatusUpdater m_defaultProcessHealthStatusProvider;

    /**
     * Constructor - only available as private to prevent multiple instances from existing in one process
     */
    private HealthProducerSetup() {
        synchronized (m_synch) {
            // The default producer has a null product type. Adding it first keeps it at index 0 in
            // every list.
            m_productTypeEntries.add(null); // component code null, health producer - default
            List <IHealthStatusProvider> defaultCustomStatusProviders = new ArrayList <>();
            m_customStatusProviders.add(defaultCustomStatusProviders);
            m_numHealthProducers = 1;
            m_bInstalled = false;
        }
    }

    /**
     * "Singleton" instance retriever.
     *
     * @return Instance of this class that has been installed via install()
     */
    public static HealthProducerSetup getInstance() {
        return s_instance;
    }

    /**
     * Installs and allocates health producing capabilities for this product. This install() call should be before
     * registration is made for other remote entities.
     *
     * @throws ConfigurationException  Thrown for errors locating the necessary Remoting/Jini configurations in place,
     *                                 or if calling install on this instance twice. These configurations are allocated
     *                                 by calling RemotingSetup before attempting to install health setup information.
     * @throws IServiceRegistrant.RegistrationException Thrown on errors encountered registering health producer
     *                                 capabilities against the network
     */
    public void install() throws ConfigurationException, IServiceRegistrant.RegistrationException {
        synchronized (m_synch) {
            // A second install is rejected, even if the first one succeeded.
            if (m_bInstalled) {
                throw new ConfigurationException("Install() called more than once!");
            } else {
                try {
                    // Ensure we don't create any Jini instances if we don't have the default configuration
                    JiniConfigurationProvider.getConfiguration();
                } catch (ConfigurationException e) {
                    throw new ConfigurationException("RemotingSetup hasn't been setup properly! Details : "
                            + e.toString(), e);
                }
            }

            boolean bAllRegistered = false;
            try {
                for (int n = 0; n < m_numHealthProducers; n++) {
                    SimpleProductType productEntry = m_productTypeEntries.get(n);
                    HealthProducer currentProducer = new HealthProducer(productEntry);
                    List<IHealthStatusProvider> currentCustomProviderList = m_customStatusProviders.get(n);
                    for (IHealthStatusProvider customProvider : currentCustomProviderList) {
                        currentProducer.addStatusProvider(customProvider);
                    }
                    // If register throws, or the producer is not running afterwards, install aborts
                    // with m_bInstalled still false. Producers created before that point are then
                    // stopped, unregistered and cleared from m_healthProducers.
                    m_healthProducers.add(currentProducer);
                    currentProducer.register();
                    // this is now *definitely* up and running - want a successful registration before install is complete
                    if (currentProducer.isRunning()) {
                        if (n == 0) {
                            // Only the default producer's process provider is kept.
                            // addDefaultProcessConfigurationFactory needs it.
                            m_defaultProcessHealthStatusProvider = currentProducer.getProcessHealthStatusProvider();
                        }
                    } else {
                        throw new IServiceRegistrant.RegistrationException("HealthProducer not setup properly!");
                    }
                }
                bAllRegistered = true;
            } finally {
                if (!bAllRegistered) {
                    for (HealthProducer createdProducer : m_healthProducers) {
                        createdProducer.stop();
                        createdProducer.unregister();
                    }
                    m_healthProducers.clear();
                }
            }
            // Set only after every configured producer has registered and reports running.
            m_bInstalled = true;
        }
    }

    /**
     * Stops and unregisters all registered health producers
     */
    public void remove() {
        // Producers are stopped and unregistered outside the lock, working from a snapshot taken
        // under it.
        List <HealthProducer> copiedProducers = new ArrayList <>();
        synchronized (m_synch) {
            if (m_bInstalled) {
                s_logger.info("Attempting to unregister " + m_numHealthProducers + " health producers.");
                copiedProducers.addAll(m_healthProducers);
                m_healthProducers.clear();
                m_bInstalled = false;
            }
        }
        for (HealthProducer iterProducer : copiedProducers) {
            s_logger.info("  Unregistering " + iterProducer.toString());
            iterProducer.stop();
            iterProducer.unregister();
        }
    }

    /**
     * Add custom status provider to the default health producer registered with the network. If install has been
     * called already, this method will attempt to register the custom status provider with the default health
     * producer. Note that health reports may be sent faster than the new provider can be included if the health
     * producer is running and sending health reports immediately.
     *
     * @param customStatusProvider - custom status provider to add to the default health producer immediately. This can
     *                             be added before or after an install() call.
     * @return this, to allow chained call for convenience
     */
    public HealthProducerSetup addStatusProvider(IHealthStatusProvider customStatusProvider) {
        synchronized (m_synch) {
            if (m_bInstalled) {

                // After install, index 0 is always the default producer.
                HealthProducer producer = m_healthProducers.get(0);

                producer.addStatusProvider(customStatusProvider);
            }
            // The provider is recorded in both cases, so the list for index 0 mirrors what the
            // default producer holds.
            List <IHealthStatusProvider> addlProviders = m_customStatusProviders.get(0);
            addlProviders.add(customStatusProvider);
            return this;
        }
    }

    /**
     * Adds a collection of custom status providers to the default health producer. A configuration factory will be
     * requested in the collection is an instance of IConfigurableHealthStatusProvider
     * 
     * @param customStatusProviders the status providers to add
     */
    public void addStatusProviders(Collection<IHealthStatusProvider> customStatusProviders) {
        synchronized (m_synch) {

            // Collects the providers whose configuration factory failed. They are then kept out of
            // both the producer and the recorded list.
            List<IHealthStatusProvider> failedProviders = new ArrayList<>();
            s_logger.info("Adding " + customStatusProviders.size() + " new status providers to the default health producer.");
            if (m_bInstalled) {
                HealthProducer producer = m_healthProducers.get(0);
                for (IHealthStatusProvider provider : customStatusProviders) {
                    try {
                        if (provider instanceof IConfigurableHealthStatusProvider) {
                            IConfigurableHealthStatusProvider configurableProvider = (IConfigurableHealthStatusProvider) provider;
                            s_logger.info("Adding configuration factory for status provider");
                            ConfigurationServiceSetup.getInstance().addConfigurationFactory(configurableProvider.getConfigurationFactory(), configurableProvider);
                        }
                    } catch (ConfigurationServiceSetup.InstallException e) {
                        s_logger.warning("Failed to add Configuration Factory.  " + e.toString());
                        failedProviders.add(provider);
                        continue;
                    }
                    producer.addStatusProvider(provider);
                }
                s_logger.info("Successfully added all status providers.");
                List<IHealthStatusProvider> providerList = m_customStatusProviders.get(0);

                // removeAll matches by equals, so every provider equal to a failed one is left
                // out.
                List<IHealthStatusProvider> clone = new ArrayList<IHealthStatusProvider>(customStatusProviders);
                clone.removeAll(failedProviders);
                s_logger.fine("Adding collection of status providers to custom status providers list");
                providerList.addAll(clone);

            } else {
                // Before install, providers are only recorded. No configuration factory is
                // requested for them on this path.
                m_customStatusProviders.get(0).addAll(customStatusProviders);
            }
        }
    }

    /**
     * Removes custom status provider from the default health producer registered with the network. If install has
     * been called already, this method will attempt to unregister the custom status provider from the default health
     * producer. Note that health reports may be sent faster than the new provider can be removed if a custom status
     * provider is already registered with the default health producer.
     *
     * @param customStatusProvider - custom status provider to remove from the default HealthProducer immediately. This
     *                             can be added before or after an install() call.
     * @return this, to allow chained call for convenience
     */
    public HealthProducerSetup removeStatusProvider(IHealthStatusProvider customStatusProvider) {
        synchronized (m_synch) {
            if (m_bInstalled) {
                HealthProducer producer = m_healthProducers.get(0);
                producer.removeStatusProvider(customStatusProvider);
            }
            List <IHealthStatusProvider> addlProviders = m_customStatusProviders.get(0);
            addlProviders.remove(customStatusProvider);
            return this;
        }
    }

    /**
     * Registers an additional health producer (IE, unique SimpleProductType entry on the same process). If install
     * has already been called (health producer has been created), this method will attempt to create and register an
     * additional health producing capability on this process. If install hasn't been called yet, the component code
     * and other capability parameters stored will be used when the user calls install(). This is useful for adding
     * parameters that will come later.
     *
     * @param componentName        Name of this producing capability - must not be null (used for locating the service
     *                             from the network representing the capability in SimpleProductType entries)
     * @param componentDescription Component description (similar to a URL, unique and reflects the functionality
     *                             provided). This is to be added to the description for the SimpleProductType entry that
     *                             represents this health producing capability.
     * @return the new HealthProducer instance if install() has already been called, otherwise null (the new
     *         capability is then registered against the network when install() is finally called). Also null if
     *         creating or registering the new producer failed.
     * @throws IllegalArgumentException if the name or description is null
     */
    public IHealthProducer addHealthProducer(String componentName, String componentDescription) {
        synchronized (m_synch) {
            HealthProducer returnProducer = null;

            if (componentName == null || componentDescription == null) {
                throw new IllegalArgumentException("Illegal values for name and description - cannot create a valid "
                        + "SimpleProductType entry");
            }

            SimpleProductType productType = new SimpleProductType(Locale.ENGLISH, componentName, componentDescription);
            // The product type is appended here and taken back out if creating or registering the
            // producer fails afterwards.
            m_productTypeEntries.add(productType);
            if (m_bInstalled) {
                try {
                    returnProducer = new HealthProducer(productType);
                    returnProducer.register();
                    List <IHealthStatusProvider> currentCustomProviderList = new ArrayList <>();
                    m_customStatusProviders.add(currentCustomProviderList);
                    m_healthProducers.add(returnProducer);
                    m_numHealthProducers++;
                } catch (ConfigurationException e) {
                    s_logger.warning("Unable to create an additional HealthProducer for the same process! "
                            + "Details : " + e.toString());
                    m_productTypeEntries.remove(m_productTypeEntries.size() - 1);
                    returnProducer = null;
                } catch (IServiceRegistrant.RegistrationException e) {
                    s_logger.warning("Unable to register additional HealthProducer capabilities for the same process! "
                            + "Details : " + e.toString());
                    m_productTypeEntries.remove(m_productTypeEntries.size() - 1);
                    returnProducer = null;
                }
            } else {
                List <IHealthStatusProvider> currentCustomProviderList = new ArrayList <>();
                m_customStatusProviders.add(currentCustomProviderList);
                m_numHealthProducers++;
            }
            return returnProducer;
        }
    }

    /**
     * Tells this HealthProducer instance to unregister and remove a health providing capability. In the case that
     * installation hasn't happened yet, this will simply remove the health providing capability that wasn't
     * unregistered yet (even though they are not stored temporarily while waiting for an install call, internal arrays
     * still correspond so the code can optimize for a partially installed instance of the result of this call). If
     * install() has already been called, the result of this call will result in removing the health providing
     * capabilities from the network. Also note that this method should be only called with producers that have been
     * added explicitly from a call to addHealthProducer. It should not be used to remove the default HealthProducer that
     * has been allocated for RemotingSetup for the general health reporting capability (see remove()), and may result
     * in a loss of health reporting capabilities if this class is used in this fashion.
     *
     * @param producerToRemove instance of the producer to remove - must be in the internally stored array, otherwise
     *                         this call will have no effect.
     * @return this, for chaining methods
     */
    public HealthProducerSetup removeHealthProducer(IHealthProducer producerToRemove) {
        synchronized (m_synch) {
            int nIndexToRemove = m_healthProducers.indexOf(producerToRemove);
            // Index 0 is excluded, so the default producer is never removed here. indexOf gives -1
            // for a producer that is not stored.
            if (nIndexToRemove > 0 && nIndexToRemove <= m_healthProducers.size()) {
                if (m_bInstalled) {
                    m_healthProducers.remove(nIndexToRemove);
                    m_customStatusProviders.remove(nIndexToRemove);
                    m_productTypeEntries.remove(nIndexToRemove);
                    if (producerToRemove instanceof HealthProducer) {
                        ((HealthProducer) producerToRemove).unregister();
                    }
                    m_numHealthProducers--;
                } else {
                    m_customStatusProviders.remove(nIndexToRemove);
                    m_numHealthProducers--;
                }
            } else {
                s_logger.info("Invalid value for index " + nIndexToRemove);
                s_logger.info("This method should only be used to remove additional health producers!");
            }
            return this;
        }
    }

    /**
     * Adds a custom status provider to a given health producer. If the given health producer is non null and install()
     * has already been called, this method will attempt to register a custom status provider with the given health
     * producer. If the given health producer is invalid or not stored in the internally stored list of health
     * producers, the method will do nothing.
     *
     * @param customStatusProvider the status provider to add
     * @param producer             the producer that should contain the new custom status provider
     * @return this, for chaining methods
     */
    public HealthProducerSetup addStatusProvider(IHealthStatusProvider customStatusProvider,
                                                 IHealthProducer producer) {
        synchronized (m_synch) {
            int nProducerIndex = m_healthProducers.indexOf(producer);
            // Before install, m_healthProducers is empty, so indexOf is -1 and this only logs.
            if (nProducerIndex >= 0 && nProducerIndex < m_healthProducers.size()) {
                if (m_bInstalled) {
                    if (producer instanceof HealthProducer) {
                        ((HealthProducer) producer).addStatusProvider(customStatusProvider);
                    }
                }
                m_customStatusProviders.get(nProducerIndex).add(customStatusProvider);
            } else {
                s_logger.info("Attempt to add custom status provider to a health producer that does not exist! "
                        + "Index = " + nProducerIndex);
            }
            return this;
        }
    }

    /**
     * Removes a custom status provider to a given health producer. If the given health producer is non null and
     * install() has already been called, this method will attempt to remove a custom status provider with the given
     * health producer. If the given health producer is invalid or not stored in the internally stored list of health
     * producers, the method will do nothing.
     *
     * @param customStatusProvider the status provider to remove
     * @param producer             the producer that should contain the given custom status provider
     * @return this, for chaining methods
     */
    public HealthProducerSetup removeStatusProvider(IHealthStatusProvider customStatusProvider,
                                                    IHealthProducer producer) {
        synchronized (m_synch) {
            int nProducerIndex = m_healthProducers.indexOf(producer);
            // As with adding, nothing is matched before install because m_healthProducers is still
            // empty.
            if (nProducerIndex >= 0 && nProducerIndex < m_healthProducers.size()) {
                if (m_bInstalled) {
                    if (producer instanceof HealthProducer) {
                        ((HealthProducer) producer).removeStatusProvider(customStatusProvider);
                    }
                }
                m_customStatusProviders.get(nProducerIndex).remove(customStatusProvider);
            } else {
                s_logger.info("Attempt to remove a custom status provider from a health producer that does not exist!"
                        + " Index = " + nProducerIndex);
            }
            return this;
        }
    }

    /**
     * Adds the default Process configuration factory.
     */
    public void addDefaultProcessConfigurationFactory() {
        // Null until install has registered the default producer, so before that this returns
        // quietly.
        if (null == m_defaultProcessHealthStatusProvider) {
            return;
        }
        if (!(m_defaultProcessHealthStatusProvider instanceof IConfigurableHealthStatusProvider)) {
            return;
        }
        ConfigurationServiceSetup setup = ConfigurationServiceSetup.getInstance();
        try {
            // Any failure from the configuration service is swallowed. The caller gets no
            // indication of it.
            setup.addConfigurationFactory(((IConfigurableHealthStatusProvider) m_defaultProcessHealthStatusProvider)
                    .getConfigurationFactory(), (IConfigurableHealthStatusProvider) m_defaultProcessHealthStatusProvider);
        } catch (Exception ignore) {
        }
    }

    /** Debug accessor to help with unit tests */
    int debugGetNumCustomStatusProviders() {
        synchronized (m_synch) {
            List <IHealthStatusProvider> addlProviders = m_customStatusProviders.get(0);
            return addlProviders.size();
        }
    }

    /**
     * Check to see if the given producer should be enabled. The producer is enabled unless the system property
     * [name] is set to a value other than true.
     * 
     * @param name The name of the system property that activates the producer. 
     * @return true if the producer should be registered
     */
    public static boolean checkIfHealthProviderEnabled(String name) {
        // When the property is unset, the producer is enabled.
        return checkIfHealthProviderEnabled(name, true);
    }

    /**
     * Check to see if the given producer should be enabled. If the system property [name] is not set, then the default value
     * will be used. If it is set, it should be a boolean value, if not, then the default value is used.
     * @param name The name of the system property.
     * @param defaultValue The default value to be used.
     * @return True if the producer should be enabled, otherwise false.
     */
    public static boolean checkIfHealthProviderEnabled(String name, boolean defaultValue) {
        String enabled = System.getProperty(name);
        
        if (enabled != null) {
            try {
                // Boolean.valueOf gives true only for "true", in any letter case. Any other set
                // value, such as "yes" or "1", gives false rather than defaultValue.
                return Boolean.valueOf(enabled);
            } catch (Exception ex) {
                s_logger.warning("Malformed System Property found.  Property[" + name + "] Value[" + enabled + "].  Expected true/false");
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
}
