package com.dratetro.workgroup.remoting.entry;

import java.util.Locale;

/**
 * Defines a type of product using a simple entry.
 * 
 * Provides a way to define Product Type that can be used in a Jini
 * ServiceTemplate to scope the results of a query.
 */
public class SimpleProductType extends ProductType {
    private static final long serialVersionUID = 0;

    /**
     * Constructs an instance with no display name or short description.
     */
    public SimpleProductType() {
        super();

        // m_locale is also left null, so a template built this way matches any locale, display
        // name and description.
        m_displayName = null;
        m_shortDescription = null;
    }

    /**
     * Value constructor.
     * 
     * Display name and short description may be {@code null}.
     */
    public SimpleProductType(Locale locale, String displayName, String shortDescription) {
        super();

        m_locale = locale;
        m_displayName = displayName;
        m_shortDescription = shortDescription;
    }

    /**
     * Public, non-final object fields are what Jini entry matching compares; the getters only
     * expose them.
     */
    public Locale m_locale;
    public String m_displayName;
    public String m_shortDescription;

    @Override
    public Locale getLocale() {
        return m_locale;
    }

    @Override
    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public String getShortDescription() {
        return m_shortDescription;
    }
}
