package com.dratetro.central.health.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result of one HealthCheckService: the checked component's name and its condition.
 */
public class ComponentState {

    private final String name;
    private final Condition condition;

    public ComponentState(String name, Condition condition) {
        this.name = name;
        this.condition = condition;
    }

    public String getName() {
        return this.name;
    }

    public Condition getCondition() {
        return this.condition;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }
}
