package com.dratetro.central.util.uiplugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class represents Agent definition which can be used to decide which resources to include
 * in build library
 */
public class Agent {

    /**
     * agentType is the identity of this object: equals and hashCode use only it, never the
     * pattern.
     */
    private String agentType;
    private Pattern agentPattern;

    /**
     *
     * @param agentType short name for agent. Can have short string
     * @param agentSearch regexp which function detects the agent type
     * @return new instance of agent detection
     */
    public static Agent create(final String agentType, final String agentSearch) {
        return new Agent(agentType, Pattern.compile(agentSearch));
    }

    public String getAgentType() {
        return agentType;
    }

    private Agent(String agentType, Pattern agentPattern) {
        this.agentType = agentType;
        this.agentPattern = agentPattern;
    }

    public boolean isMatch(String agent) {
        Matcher matcher = agentPattern.matcher(agent);
        // matches() needs the whole user agent string to fit the pattern, not just a part of it. A
        // pattern that looks for a token needs ".*" around it.
        return matcher.matches();
    }

    /**
     * Two agents with the same type but different patterns are equal. In DependencyCollector the
     * second one is logged as a collision and dropped.
     */
    @Override
    public int hashCode() {
        return agentType.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Agent agent = (Agent) o;

        return agentType != null ? agentType.equals(agent.agentType) : agent.agentType == null;

    }
}
