package com.dratetro.workgroup.remoting.entry;

import java.util.Locale;

import net.jini.entry.AbstractEntry;

/**
 * Defines a type of product using the entry mechanism, and the locale
 * that its details are stated in.
 * 
 * This entry is abstract so that we can define our own types of
 * {@code ProductType}.
 */
public abstract class ProductType extends AbstractEntry {
    /**
     * Declares no entry fields itself. Subclasses hold the public fields that templates match on,
     * and these getters only read them.
     */
    private static final long serialVersionUID = 0;

    /**
     * @return the locale which the product name is stated in.
     */
     public abstract Locale getLocale();

    /**
     * @return display name for the product.  Returns {@code null} if not configured.
     */
    public abstract String getDisplayName();

    /**
     * @return short name for the product.  Returns {@code null} if not configured.
     */
    public abstract String getShortDescription();
}
