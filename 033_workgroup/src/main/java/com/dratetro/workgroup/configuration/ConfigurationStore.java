/*
 * Names three preference stores as shared constants and maps each one to the matching
 * PreferencesNodeFactory. There is no registry or readResolve here, so equality goes by name and a
 * deserialized copy still maps to the right store.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;

public class ConfigurationStore implements Serializable
{
    private static final long serialVersionUID = 256L;
    
    private final String m_store;

    /**
     * Constructor.
     * @param store is the name of the store
     */
    private ConfigurationStore(@NonNull final String store)
    {
        m_store = store;
    }
    
    @Override
    public String toString()
    {
        return m_store;
    }

    /**
     * Compares with equals rather than identity for that reason. A store outside the three names
     * yields null, and a PreferencesException is rethrown as ConfigurationServiceException.
     */
    PreferencesNodeFactory getPreferencesNodeFactory() throws ConfigurationServiceException
    {
        try
        {
            if (this.equals( ConfigurationStore.DEFAULT ))
            {
                return PreferencesNodeFactory.getDefault();
            }
            else if (this.equals( ConfigurationStore.SYSTEM ))
            {
                return PreferencesNodeFactory.system();
            }
            else if (this.equals( ConfigurationStore.USER ))
            {
                return PreferencesNodeFactory.user();
            }
        }
        catch ( PreferencesException e )
        {
            throw new ConfigurationServiceException( "Unable to get preferences node factory.", e );
        }
        return null;
    }
    
    public final static ConfigurationStore USER    = new ConfigurationStore("USER");
    public final static ConfigurationStore SYSTEM  = new ConfigurationStore("SYSTEM");
    public final static ConfigurationStore DEFAULT = new ConfigurationStore("DEFAULT");

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ConfigurationStore))
            return false;
        ConfigurationStore that = (ConfigurationStore) o;
        // Two stores are equal when their names are equal, and hashCode uses the same name, so
        // both stay consistent when stores are used as map keys.
        if (m_store == null ? that.m_store != null : !m_store.equals(that.m_store))
            return false;
        return true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return m_store != null ? m_store.hashCode() : 0;
    }
}
