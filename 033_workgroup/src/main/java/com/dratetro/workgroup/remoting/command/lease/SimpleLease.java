/*
 * Wraps the landlord lease from SimpleLandlord.makeLease with a debugging label; SimpleLandlord
 * uses the inner lease's referent Uuid to find its tracking entry.
 */
package com.dratetro.workgroup.remoting.command.lease;

import com.sun.jini.landlord.LandlordLease;

import java.io.Serializable;

/**
 * wrapper for landlord lease
 */
public class SimpleLease implements Serializable {

    private static final long serialVersionUID = 100l;

    private LandlordLease m_innerLease;
    private String m_leaseInfo;//helpful for debugging

    SimpleLease(LandlordLease lease, String leaseInfo) {
        m_innerLease = lease;
        // A null label becomes "<unspecified>", so log messages built from getInfo never show
        // null.
        m_leaseInfo = (leaseInfo != null) ? leaseInfo : "<unspecified>";
    }

    LandlordLease getLease() {
        return m_innerLease;
    }

    String getInfo() {
        return m_leaseInfo;
    }

    /**
     * The label is ignored, so two wrappers of the same lease are equal and hash alike in the
     * renewal manager's HashSet.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleLease)) return false;
        SimpleLease other = (SimpleLease) o;
        return m_innerLease.equals(other.m_innerLease);
    }

    public int hashCode() {
        return m_innerLease.hashCode();
    }
}
