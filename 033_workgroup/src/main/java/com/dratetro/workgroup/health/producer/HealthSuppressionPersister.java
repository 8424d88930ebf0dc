package com.dratetro.workgroup.health.producer;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationPropertyNotFoundException;
import com.dratetro.workgroup.configuration.ConfigurationPropertyType;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.health.common.IStatusItem;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to keep track of persisted suppressed health items
 */
final class HealthSuppressionPersister {
    private static final Logger s_logger = Logger.getLogger(HealthSuppressionPersister.class.getPackage().getName());
    private static final String CFG_PATH = "suppressedhealth";
    private static final String CFG_PROPKEY = "itemkeys";
    /**
     * Any SEPARATOR inside a provider ID is replaced, so the first "---" in a stored key always
     * ends the provider part. Example: provider "a---b" with key "/x" is stored as "a___b---/x". A
     * null provider with the same key is stored as "---/x".
     */
    private static final String SEPARATOR = "---";
    private static final String SEPARATOR_ALT = "___";

    /**
     * The set of suppressed keys. It is also the monitor that guards m_write and the writer
     * thread's wait and notify.
     */
    private final Set<String> m_cache = new HashSet<>();

    private Thread m_writeThread = null;

    private boolean m_write = false;

    /**
     * True once the stored set has been read into m_cache, or found to be absent.
     */
    private boolean m_loaded = false;

    /**
     * Construct an instance that will keep track of persisted suppressed health items
     */
    public HealthSuppressionPersister() {
        read(m_cache);
    }

    /**
     * updates the persistence store to match the item's suppress status
     * @param healthProviderId if non-null, the id of the health provider that owns the item
     * @param item the health item whose suppressed status should be tracked according to its filter
     */
    public void persist(@CheckForNull String healthProviderId, @NonNull IStatusItem item) {
        boolean suppressed = item.isSuppressed();
        String key = makeConfigKey(healthProviderId, item);
        synchronized (m_cache) {
            if (!m_loaded) {
                read(m_cache);
            }
            if (suppressed) {
                // A flag that matches the store causes no write.
                if (!m_cache.add(key)) {
                    return;
                }
            } else {
                if (!m_cache.remove(key)) {
                    return;
                }
            }

            m_write = true;

            // The writer thread is started on the first change. It is a daemon, so it does not
            // keep the JVM alive. m_write is checked under the same lock before every wait, so a
            // change made before the thread first waits is not lost.
            if (null == m_writeThread) {
                m_writeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            synchronized (m_cache) {
                                if (m_write && m_loaded) {
                                    write(m_cache);
                                    m_write = false;
                                }
                                try {
                                    m_cache.wait();
                                } catch (InterruptedException ignore) {
                                    break;
                                }
                            }
                        }
                    }
                });
                m_writeThread.setDaemon(true);
                m_writeThread.setName("Persist suppress health");
                m_writeThread.start();
            } else {
                m_cache.notifyAll();
            }
        }
    }

    /**
     * sets the item's suppressed status according to the persistence store
     * @param healthProviderId if non-null, the id of the health provider that owns the item
     * @param item the health item whose suppressed status should be determined
     */
    public void update(@CheckForNull String healthProviderId, @NonNull IStatusItem item) {
        synchronized(m_cache) {
            // Store membership decides the flag either way. A key that is not stored sets
            // suppress(false).
            item.suppress(m_cache.contains(makeConfigKey(healthProviderId, item)));
        }
    }

    /**
     * Encode the provider id and item key for storage
     * The storage format is as follows
     *  [<providerid>]---<itemkey>
     * For items without a ProviderID the key is prefixed with the separator only.
     * @param providerId the id of the health item's provider.
     * @param item The health item.
     * @return the storage key for the item
     */
    private String makeConfigKey(@CheckForNull String providerId, @NonNull IStatusItem item) {
        if (null == providerId) {
            return SEPARATOR + item.getKey();
        } else {
            return providerId.replace(SEPARATOR, SEPARATOR_ALT) + SEPARATOR + item.getKey();
        }
    }

    private void read(@NonNull Set<String> data) {
        IConfigurationObject configObject = new ConfigurationObject(CFG_PATH, ConfigurationStore.DEFAULT);
        try {
            IConfigurationProperty property = configObject.loadProperty(ConfigurationPropertyType.STRING,
                    CFG_PROPKEY, "");
            if (null != property) {
                String value = property.stringValue();
                if (!"".equals(value)) {
                    // Keys are stored joined by "|". The pipe is escaped because split takes a
                    // regex. A missing property or a service error leaves the cache empty.
                    data.addAll(Arrays.asList(value.split("\\|")));
                }
            }
            m_loaded = true;
        } catch (ConfigurationServiceException ignore) {
            s_logger.log(Level.WARNING, "Failed to read suppressed health");
        } catch (ConfigurationPropertyNotFoundException ignore) {
            m_loaded = true;
        }
    }

    private void write(@NonNull Set<String> data) {
        // The whole set is rewritten on every change, while the m_cache lock is held.
        s_logger.info("write suppressed items: " + data);

        StringBuilder value = new StringBuilder();
        for (String item : data) {
            if (value.length() > 0) {
                value.append("|");
            }
            value.append(item);
        }

        IConfigurationObject configObject = new ConfigurationObject(CFG_PATH, ConfigurationStore.DEFAULT);
        configObject.addProperty(CFG_PROPKEY, value.toString());
        try {
            // On failure the in-memory set is kept. No new write happens until the next change.
            configObject.apply();
        } catch (ConfigurationServiceException ignore) {
            s_logger.log(Level.WARNING, "Failed to persist suppressed health");
        }
    }
}
