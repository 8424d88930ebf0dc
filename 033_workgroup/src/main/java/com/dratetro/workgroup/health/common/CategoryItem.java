package com.dratetro.workgroup.health.common;

import java.io.Serializable;

/**
 * The CategoryItem represents a category of health items which should be grouped together. The statusProviderID
 * indicates where the category items can be located.
 * 
 * <p>
 * The category is immutable after it is set.
 * 
 */
public final class CategoryItem extends CloneableItem implements Serializable {

    private static final long serialVersionUID = 256;

    /**
     * The constructor makes both fields non-null and non-empty, and they never change afterwards,
     * so equality and hash are fixed for the life of the item.
     */
    private final String m_category;
    private final String m_statusProviderID;

    /**
     * Constructs a CategoryItem with the specified parameter definition.
     * 
     * @param category the health category a grouping of items belongs to
     * @param statusProviderID the unique identifier of the status holding category items
     */
    public CategoryItem(String category, String statusProviderID) {
        if (category == null || category.equals("")) {
            throw new IllegalArgumentException("The category cannot be null or empty!");
        }
        if (statusProviderID == null || statusProviderID.equals("")) {
            throw new IllegalArgumentException("The statusProviderID cannot be null or empty!");
        }

        m_category = category;
        m_statusProviderID = statusProviderID;
    }

    /**
     * Returns the category.
     * 
     * @return the category.
     */
    public String getCategory() {
        return m_category;
    }

    /**
     * Returns the identifier of this category item.
     * 
     * @return the identifier of this category item.
     */
    public String getKey() {
        // The key is the category alone, while equals also compares the provider ID. Two items
        // with the same key can therefore be unequal.
        return m_category; // keyed on category only
    }

    /**
     * Returns the status provider ID for the associated category elements
     * 
     * @return the status provider ID of the associated category Items.
     */
    public String getStatusProviderID() {
        return m_statusProviderID;
    }

    /* Equal when category and status provider ID are equal. */

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof CategoryItem)) {
            return false;
        } else {
            CategoryItem that = (CategoryItem) obj;
            if (!(this.m_category != null ? this.m_category.equals(that.m_category) : that.m_category == null)) {
                return false;
            }
            if (!(this.m_statusProviderID != null ? this.m_statusProviderID.equals(that.m_statusProviderID) : that.m_statusProviderID == null)) {
                return false;
            }
        }
        return true;
    }

    /* hashCode combines the category and status provider ID hashcodes */
    public int hashCode() {
        // For example, category "a" (hash 97) and provider "b" (hash 98) give 29 × 97 + 98 = 2911.
        // The hash uses the same two fields as equals.
        return 29 * (m_category != null ? m_category.hashCode() : 0) + (m_statusProviderID != null ? m_statusProviderID.hashCode() : 0);
    }
    
    /**
     * Returns the category.
     */
    public String toString() {
        // Only the category is shown, so items that differ only in provider ID print the same.
        return m_category;
    }

}
