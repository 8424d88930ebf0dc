/*
 * Couples a configuration factory with the IConfigured object it serves and keeps a marshalled
 * copy of the factory for handing out. update swaps in a new factory and marshals it again, making
 * the factory's class loader the thread context loader for the duration.
 */
package com.dratetro.workgroup.configuration;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.util.logging.Logger;

import net.jini.io.MarshalledInstance;

 class ConfigurationPair
{
    private static final Logger s_logger = Logger.getLogger(ConfigurationPair.class.getPackage().getName());
    
    private IConfigurationFactory m_factory;
    private MarshalledObject m_moFactory;
    private IConfigured m_configured;

    ConfigurationPair(IConfigurationFactory factory, IConfigured configured)
        throws ConfigurationServiceException
    {
        update(factory);
        m_configured = configured;
    }

    final void update(IConfigurationFactory factory)
        throws ConfigurationServiceException
    {
        // The factory is stored before marshalling, so if marshalling fails this field already
        // holds the new factory while the marshalled copy is still the previous one.
        m_factory = factory;
        ClassLoader ctxt = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(factory.getClass().getClassLoader());
        try
        {
            // Marshal the factory with its own class loader as the context loader
            m_moFactory = new MarshalledInstance(factory).convertToMarshalledObject();
            s_logger.info("Created a MarshalledObject wrapper for a configuration factory.  Codebase is " + System.getProperty("java.rmi.server.codebase"));
        }
        catch (IOException e)
        {
            throw new ConfigurationServiceException("Failed to update the MarshalledObject.", e);
        }
        finally
        {
            // Restored in finally so the caller's context loader comes back even when marshalling
            // throws.
            Thread.currentThread().setContextClassLoader(ctxt);
        }
    }
    
    IConfigurationFactory getFactory()
    {
        return m_factory;
    }

    IConfigured getConfigured()
    {
        return m_configured;
    }

    Object getMarshalledObjectFactory()
    {
        return m_moFactory;
    }
}
