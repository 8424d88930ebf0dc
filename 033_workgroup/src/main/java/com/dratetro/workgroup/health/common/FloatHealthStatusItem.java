/*
 * Holds a float reading together with a warning limit and a critical limit, each settable from a
 * float or from text. Every setter locks the item and ignores a write of the current number.
 * Otherwise it stores the number, raises the inherited modified flag and calls the base item's
 * calculateHealthLevel with all three current numbers. A failed text parse is logged and changes
 * nothing. Equality adds the three numbers to the base item's check.
 */
package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

public final class FloatHealthStatusItem extends AbstractLimitItem
{
    /**
     * All three start at zero, so until limits are set, calculateHealthLevel is given warning and
     * critical limits of 0.
     */
    private float m_value = 0;
    private float m_warningLimit = 0; 
    private float m_criticalLimit = 0;

    private static final long serialVersionUID = 256L;
    private static Logger s_logger = Logger.getLogger(FloatHealthStatusItem.class.getPackage().getName());
    
    public FloatHealthStatusItem(String name, String description, String units)
    {
        super(name, description, units);
    }

    public FloatHealthStatusItem(String name, String description, String units, int index)
    {
        super(name, description, units, index);
    }

    public synchronized float getValue()
    {
        return m_value;
    }
    
    public synchronized String getValueString() 
    {
	    Format format = getFormat();
	
	    if(format != null){
	        return format.format(m_value); 
	    }else{
	        return Float.toString(m_value);
	    }
    }

    public synchronized float getWarningLimit() 
    {
        return m_warningLimit;
    }

    public synchronized float getCriticalLimit() 
    {
        return m_criticalLimit;
    }

    public synchronized FloatHealthStatusItem setValue(float value)
    {
        // Float.compare makes NaN written over NaN a no-op, and 0.0 written over -0.0 a change.
        if (Float.compare(m_value, value) != 0)
        {
            m_value = value;
            m_fModified = true;
            // The call is given the stored fields after the update, so it sees the new value
            // together with the current limits.
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    public synchronized FloatHealthStatusItem setWarningLimit(float limit)
    {
        if (Float.compare(m_warningLimit, limit) != 0)
        {
            m_warningLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    public synchronized FloatHealthStatusItem setCriticalLimit(float limit)
    {
        if (Float.compare(m_criticalLimit, limit) != 0)
        {
            m_criticalLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }
    
    @Override
    public synchronized IItem setValue(String value) 
    {
        try
        {
            // Float.parseFloat trims surrounding whitespace and accepts forms such as "NaN" and
            // "1e3"; any other text, say "high", ends in the catch below.
            float val = Float.parseFloat(value);

            if (Float.compare(m_value, val) != 0)
            {
                m_value = val;
                m_fModified = true;
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Unable to parse float value from string, not setting value for FloatHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }

    @Override
    public synchronized String getWarningLimitString() 
    {
        // Uses Float.toString rather than the base item's format, so limits print as plain floats
        // like "2.5" even when getValueString applies a format.
        return Float.toString(m_warningLimit);
    }
    
    @Override
    public synchronized ILimitStatusItem setWarningLimit(String value) 
    { 
        try
        {
            // Same rules as setValue(String): no change means no flag and no recalculation, and
            // bad text is logged only.
            float val = Float.parseFloat(value);
            if (Float.compare(m_warningLimit, val) != 0)
            {
                m_warningLimit = val;
                m_fModified = true;	 
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Unable to parse float value from warning limit string, not setting warning limit for FloatHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }

    @Override
    public synchronized String getCriticalLimitString() 
    {
        return Float.toString(m_criticalLimit);
    }

    @Override
    public synchronized ILimitStatusItem setCriticalLimit(String value) 
    { 
        try
        {
            float val = Float.parseFloat(value);

            if (Float.compare(m_criticalLimit, val) != 0)
            {
                m_criticalLimit = val;
                m_fModified = true;	
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Unable to parse float value from critical limit string, not setting critical limit for FloatHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) 
    { 
        if (this == obj)
	    {
	        return true; 
	    }
	    if (!(obj instanceof FloatHealthStatusItem))
	    {
	        return false; 
	    }
	    if (!super.equals(obj))
	    {
	        return false;
	    }
	    FloatHealthStatusItem other = (FloatHealthStatusItem)obj;
	    
	    //Copy each object's fields while holding that object's lock
	    float thisValue = 0;
	    float otherValue = 0;
	    float thisWarningLimit = 0; 
	    float otherWarningLimit = 0;
	    float thisCriticalLimit = 0;
	    float otherCriticalLimit = 0;
	    // The two locks are taken in turn and never together, so a.equals(b) and b.equals(a) on
	    // two threads cannot deadlock; the two snapshots may come from different moments.
	    synchronized(this){
	        thisValue = m_value;
	        thisWarningLimit = m_warningLimit; 
	        thisCriticalLimit = m_criticalLimit;        
	    }
	    synchronized(other){
	        otherValue = other.m_value;
	        otherWarningLimit = other.m_warningLimit; 
	        otherCriticalLimit = other.m_criticalLimit;                
	    }	    
	    // Float.compare is used, so two items that both hold NaN in the same field still compare
	    // equal.
	    if (Float.compare(thisCriticalLimit, otherCriticalLimit) != 0){
	        return false;
	    }
	    if (Float.compare(thisValue, otherValue) != 0){
	        return false;		        
	    }
	    if (Float.compare(thisWarningLimit, otherWarningLimit) != 0){
	        return false;		        
	    }
	    	    
	    return true;
    }

    @Override
    public int hashCode() 
    {
	    // Only the base hash is used, so it stays stable while value and limits change.
	    return super.hashCode();
    }
}
