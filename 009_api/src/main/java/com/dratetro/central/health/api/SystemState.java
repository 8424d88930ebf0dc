/*
 * Value object that pairs a set of ComponentState with an overall Condition; both are required,
 * and equality and hashing compare both fields reflectively.
 */
package com.dratetro.central.health.api;

import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SystemState {

    private final Set<ComponentState> componentStates;
    private final Condition condition;

    public SystemState(Set<ComponentState> componentStates, Condition condition) {
        // Both arguments are checked before assignment, so neither getter can ever return null.
        if(null == componentStates) {
            throw new IllegalArgumentException("SystemState.componentStates may not be null");
        }
        if(null == condition) {
            throw new IllegalArgumentException("SystemState.condition may not be null");
        }
        // The caller's set is kept as given, not copied, so later changes to it show through
        // getComponentStates.
        this.componentStates = componentStates;
        this.condition = condition;
    }

    public Set<ComponentState> getComponentStates() {
        return this.componentStates;
    }

    public Condition getCondition() {
        return this.condition;
    }

    @Override
    public int hashCode() {
        // Computed by reflection from both fields, so the hash changes if the shared set is
        // modified.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to an object of compatible class whose set and condition are both equal to
        // this one's.
        return EqualsBuilder.reflectionEquals(this, o);
    }
}
