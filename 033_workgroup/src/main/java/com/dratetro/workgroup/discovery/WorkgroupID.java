package com.dratetro.workgroup.discovery;

import net.jcip.annotations.Immutable;

/**
 * Unique identifier for a workgroup.
 */
@Immutable
public final class WorkgroupID {

    /**
     * The m_workgroupName member represents the name of the workgroup.
     */
    private final String m_workgroupName;

    /**
     * Create an instance with the given workgroup name
     * 
     * @param workgroupName
     *            The workgroup name
     */
    public WorkgroupID(String workgroupName) {
        // The name is stored as given; null and empty strings are accepted.
        m_workgroupName = workgroupName;
    }

    /**
     * Returns the workgroup name
     * 
     * @return The workgroup name
     */
    public String getWorkgroupName() {
        return m_workgroupName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkgroupID)) {
            return false;
        }
        WorkgroupID g = (WorkgroupID) obj;
        // Null-safe: two IDs with null names are equal, which matches hashCode returning 0 for a
        // null name.
        if (m_workgroupName != null ? !m_workgroupName.equals(g.m_workgroupName)
                : g.m_workgroupName != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (m_workgroupName != null ? m_workgroupName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null if the ID was constructed with null.
        return m_workgroupName;
    }

}
