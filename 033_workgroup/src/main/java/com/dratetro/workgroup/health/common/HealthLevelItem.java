/*
 * Holds a major health level limited to 0 through 4 and an unchecked minor level, with setters
 * returning the item for chaining.
 */
package com.dratetro.workgroup.health.common;

import java.io.Serializable;

public class HealthLevelItem implements Serializable 
{
    
    private static final long serialVersionUID = 256L;
    
    private int m_healthLevel = 0;
    private int m_minorHealthLevel = 0;

    public HealthLevelItem() {
    }
    
    public HealthLevelItem setHealthLevel(int healthLevel, int minorLevel)
    {
        // Any major level outside 0–4, for example 5 or -1, throws IllegalArgumentException before
        // either field changes; the minor level is stored as given.
        if (healthLevel != 0 &&
            healthLevel != 1 &&
            healthLevel != 2 &&
            healthLevel != 4 && 
            healthLevel != 3) throw new IllegalArgumentException("Illegal value for HealthLevel specified: " + healthLevel);
        
        m_healthLevel = healthLevel;
        m_minorHealthLevel = minorLevel;
        return this;
    }
    
    public HealthLevelItem setHealthLevel(int healthLevel)
    {
        // Resets the minor level to 0.
        return this.setHealthLevel(healthLevel, 0);
    } 
    
    public int getHealthLevel()
    {
        return m_healthLevel;
    }
    
    public int getMinorHealthLevel()
    { 
        return m_minorHealthLevel;
    }
}
