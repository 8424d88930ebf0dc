/*
 * Holds the settings for the JavaSpace notification producer as a process-wide singleton and
 * publishes them into the shared Jini configuration. It starts with defaults, and the setters
 * check and replace single values and return the instance so calls can be chained. install()
 * copies all four values, once only, into the JiniConfiguration under the producer's component
 * key. The producer reads them back with the same constants when it is constructed, so any setter
 * call made after install() no longer reaches it.
 */
package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.JiniConfiguration;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;
import com.dratetro.workgroup.util.HostUtil;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

//--------------------------------------------------
//{{SPECIAL HELPER CLASS
/**
 * JavaSpaceNotificationProducerSetup configures the JavaSpaceNotificationProducer.
 * All configuration is achieved using this wrapper class.
 * This class is a singleton.
 * The service using this must call
 * JavaSpaceNotificationProducerSetup.getInstance().setXXX(),
 * and call JavaSpaceNotificationProducerSetup.getInstance().install().
 * 
 * The installed values are later read by
 * JavaSpaceNotificationProducer.ctorInitialize().
 */
public class JavaSpaceNotificationProducerSetup {
    /**
     * The component key equals the producer's fully qualified class name; the entry constants are
     * shared keys that both classes read.
     */
    public final static String CONFIGCOMPONENT = "com.dratetro.workgroup.notification.JavaSpaceNotificationProducer";
    public final static String CONFIGENTRY_JAVASPACENAME = "javaSpaceName";
    public final static String CONFIGENTRY_ENTRYLEASEMILLISECONDS = "leaseMilliseconds";
    public final static String CONFIGENTRY_CONNECTMILLISECONDS = "connectMilliseconds";
    public final static String CONFIGENTRY_SUBSCRIPTIONLEASEMILLISECONDS = "subscriptionLeaseMilliseconds";
    private final static String m_JAVASPACENAMESUFFIX = ".JavaSpace";

    private String m_javaSpaceName;
    private long m_leaseMilliseconds;
    private int m_connectMilliseconds;
    private long m_subscriptionLeaseMilliseconds;
    /**
     * Created eagerly at class load, so getInstance always returns this one object.
     */
    private final static JavaSpaceNotificationProducerSetup s_instance = new JavaSpaceNotificationProducerSetup();
    private boolean m_isInstalled;
    private final Object m_synch;

    //--------------------------------------------------
    //{{CTORS
    JavaSpaceNotificationProducerSetup() {
        // Defaults: 8000 ms entry lease, 10000 ms connect wait, and 6000*10 = 60000 ms
        // subscription lease.
        m_leaseMilliseconds = 8000;
        m_connectMilliseconds = 10000;
        m_subscriptionLeaseMilliseconds = 6000 * 10;

        String name;
        try {
            name = HostUtil.getCachedHostName();
        } catch (Exception e) {
            // If the host name lookup fails, the default name becomes just ".JavaSpace".
            name = "";
        }
        // For example, a host named alpha gives the default name alpha.JavaSpace.
        m_javaSpaceName = name + m_JAVASPACENAMESUFFIX;
        m_isInstalled = false;
        m_synch = new Object();
    }

    //}}CTORS

    //--------------------------------------------------
    //{{LIFECYCLE
    public static JavaSpaceNotificationProducerSetup getInstance() {
        return s_instance;
    }

    //}}LIFECYCLE

    //--------------------------------------------------
    //{{PUBLIC INTERFACE
    public JavaSpaceNotificationProducerSetup setJavaSpaceName(String javaSpaceName) {
        synchronized (m_synch) {
            // Null is rejected, but any other string, including an empty one, is accepted as is.
            if (javaSpaceName == null)
                throw new IllegalArgumentException("setJavaSpaceName: null name is invalid");
            m_javaSpaceName = javaSpaceName;
        }
        return this;
    }


    /**
     * The lease time is how long the entry sits within the JavaSpace before the JavaSpace discards it.
     */
    public JavaSpaceNotificationProducerSetup setEntryLeaseMilliseconds(long leaseTime) {
        synchronized (m_synch) {
            if (leaseTime < 0)
                throw new IllegalArgumentException("setEntryLeaseMilliseconds: negative input is invalid");
            m_leaseMilliseconds = leaseTime;
        }
        return this;
    }


    public JavaSpaceNotificationProducerSetup setConnectMilliseconds(int connectionTime) {
        synchronized (m_synch) {
            // Zero passes this check, and the producer's wait(0) then blocks until a JavaSpace is
            // found.
            if (connectionTime < 0)
                throw new IllegalArgumentException("setConnectMilliseconds: negative input is invalid");

            m_connectMilliseconds = connectionTime;
        }
        return this;
    }

    /**
     * Time in milliseconds in which your client has to renew lease.
     */
    public JavaSpaceNotificationProducerSetup setSubscriptionLeaseMilliseconds(long leaseTime) {
        synchronized (m_synch) {
            if (leaseTime < 0)
                throw new IllegalArgumentException("setSubscriptionLeaseMilliseconds: negative input is invalid");
            m_subscriptionLeaseMilliseconds = leaseTime;
        }
        return this;
    }

    public void install() throws ConfigurationException {
        synchronized (m_synch) {
            // A second call throws even if values have changed since the first; setters still
            // change the fields, but those values are never published.
            if (m_isInstalled) {
                throw new ConfigurationException("JavaSpaceNotificationProducerSetup.install should be called only once");
            }

            Configuration conf;
            try {
                conf = JiniConfigurationProvider.getConfiguration();
            } catch (ConfigurationException e) {
                throw new ConfigurationException("JavaSpaceNotificationProducerSetup.install: configuration error attempting to get configuration", e);
            }
            // Only JiniConfiguration offers put, so any other configuration type means the
            // remoting layer has not set it up.
            if (false == conf instanceof JiniConfiguration) {
                throw new IllegalStateException("JavaSpaceNotificationProducerSetup.install: no JiniConfiguration.  " + "Has Remoting been installed?");
            }
            JiniConfiguration jiniConf = (JiniConfiguration)conf;
            // Autoboxing stores the long values as Long and the int value as Integer, which
            // matches the casts on the producer's side.
            jiniConf.put(CONFIGCOMPONENT, CONFIGENTRY_SUBSCRIPTIONLEASEMILLISECONDS, m_subscriptionLeaseMilliseconds);
            jiniConf.put(CONFIGCOMPONENT, CONFIGENTRY_JAVASPACENAME, m_javaSpaceName);
            jiniConf.put(CONFIGCOMPONENT, CONFIGENTRY_ENTRYLEASEMILLISECONDS, m_leaseMilliseconds);
            jiniConf.put(CONFIGCOMPONENT, CONFIGENTRY_CONNECTMILLISECONDS, m_connectMilliseconds);
            // The flag is set only after every put has succeeded, so a failed install can be tried
            // again.
            m_isInstalled = true;
        }
    }

    public boolean isInstalled() {
        synchronized (m_synch) {
           return m_isInstalled;
        }
    }
    //}}PUBLIC INTERFACE
}
//}}SPECIAL HELPER CLASS
