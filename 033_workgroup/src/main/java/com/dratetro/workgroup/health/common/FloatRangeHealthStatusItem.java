/*
 * Holds a float reading with four limits: a low and a high bound plus a warning and a critical
 * limit, each settable from a float or from text. Every setter locks the item and ignores a write
 * of the current number; a real change raises the inherited modified flag. Only changes to the
 * value, the warning limit or the critical limit call calculateHealthLevel, which is given just
 * those three numbers. Text for the value alone gets a second parse with decimal commas turned
 * into points.
 */
package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

public final class FloatRangeHealthStatusItem extends AbstractLimitItem implements ILimitRangeStatusItem
{ 
    
    private float m_value = 0;
	
	/**
	 * The low and high bounds are exposed through the range interface and compared in equals, but
	 * they are never passed to calculateHealthLevel.
	 */
	private float m_loLimit = 0;
    private float m_hiLimit = 0;
	
	/**
	 * These two, together with m_value, are the only numbers given to calculateHealthLevel.
	 */
	private float m_warningLimit = 0;
    private float m_criticalLimit = 0;
    
    private static final long serialVersionUID = 256L;
	private static final Logger s_logger = Logger.getLogger(FloatRangeHealthStatusItem.class.getPackage().getName());
    
    public FloatRangeHealthStatusItem(String name, String description, String units)
    {
        super(name, description, units);
    }

    public FloatRangeHealthStatusItem(String name, String description, String units, int index)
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

    public synchronized float getLoLimit() 
    {
        return m_loLimit;
    }

    public synchronized float getHiLimit() 
    {
        return m_hiLimit;
    }
	
    public synchronized float getWarningLimit() 
    {
        return m_warningLimit;
    }

    public synchronized float getCriticalLimit() 
    {
        return m_criticalLimit;
    }

    public synchronized FloatRangeHealthStatusItem setValue(float value) 
    {
        // Float.compare treats NaN over NaN as no change and 0.0 over -0.0 as a change.
        if (Float.compare(m_value, value) != 0)
        {
            m_value = value;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    /**
     * Unlike the warning and critical setters, this only stores the bound and raises the flag;
     * calculateHealthLevel is not called.
     */
    public synchronized FloatRangeHealthStatusItem setLoLimit(float limit) 
    {
        if (Float.compare(m_loLimit, limit) != 0)
        {
            m_loLimit = limit;
            m_fModified = true;
        }
        return this;
    }

    public synchronized FloatRangeHealthStatusItem setHiLimit(float limit) 
    {
        if (Float.compare(m_hiLimit, limit) != 0)
        {
            m_hiLimit = limit;
            m_fModified = true;
        }
        return this;
    }
	
    public synchronized FloatRangeHealthStatusItem setWarningLimit(float limit) 
    {
        if (Float.compare(m_warningLimit, limit) != 0)
        {
            m_warningLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    public synchronized FloatRangeHealthStatusItem setCriticalLimit(float limit) 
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
            // Surrounding whitespace is accepted; a comma decimal such as "3,5" fails here and
            // lands in the catch below.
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
            // retry with decimal commas turned into points
            if (value.contains(",")){
                // Every comma becomes a point, so "3,5" is retried as "3.5" and sets 3.5. The
                // retried text has no commas, so recursion stops after one level. "1,234.5"
                // becomes "1.234.5", fails again and is logged by the inner call. The lock is
                // already held, and Java monitors are reentrant, so the nested call proceeds.
                return setValue(value.replaceAll(",", "."));
            }
            s_logger.warning("Unable to parse float value from string, not setting value for FloatRangeHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }

    @Override
    public synchronized String getWarningLimitString() 
    {
        return Float.toString(m_warningLimit);
    }
    
    @Override
    public synchronized ILimitStatusItem setWarningLimit(String value) 
    {
        try
        {
            // The limit setters make no comma retry, so "2,5" is logged and the limit is left
            // unchanged.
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
            s_logger.warning("Unable to parse float value from warning limit string, not setting warning limit for FloatHealthRangeStatusItem ! "+this.getName()+" Details : "+e.toString());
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
            s_logger.warning("Unable to parse float value from critical limit string, not setting critical limit for FloatRangeHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }
    
    @Override
    public synchronized String getLoLimitString() 
    {
        // Prints with Float.toString like the other limit strings, never through the base item's
        // format.
        return Float.toString(m_loLimit);
    }
    
    @Override
    public synchronized ILimitRangeStatusItem setLoLimit(String value) 
    {
        try
        {
            // Only stores the bound and raises the flag on a change; no health level recalculation
            // follows.
            float val = Float.parseFloat(value);
            if (Float.compare(m_loLimit, val) != 0)
            {
                m_loLimit = val;
                m_fModified = true;
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Unable to parse float value from lo limit string, not setting lo limit for FloatRangeHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
        }
        return this;
    }

    @Override
    public synchronized String getHiLimitString() 
    {
        return Float.toString(m_hiLimit);
    }
    
	@Override
    public synchronized ILimitRangeStatusItem setHiLimit(String value) 
	{
	    try
	    {
	        // Same as the low bound: a changed high bound sets the flag but does not call
	        // calculateHealthLevel.
	        float val = Float.parseFloat(value);
            if (Float.compare(m_hiLimit, val) != 0)
            {
                m_hiLimit = val;
                m_fModified = true;
	        }
	    }
	    catch (NumberFormatException e)
	    {
	        s_logger.warning("Unable to parse float value from hi limit string, not setting hi limit for FloatRangeHealthStatusItem ! "+this.getName()+" Details : "+e.toString());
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
	    if (!(obj instanceof FloatRangeHealthStatusItem))
	    {
	        return false; 
	    }
	    if (!super.equals(obj))
	    {
	        return false;
	    }
	    FloatRangeHealthStatusItem other = (FloatRangeHealthStatusItem)obj;
	    
	    //Copy each object's fields while holding that object's lock
	    float thisValue = 0;                
		float thisWarningLimit = 0; 
                 
        float thisCriticalLimit = 0;        
        float thisHiLimit = 0;
        float thisLoLimit = 0;
	    
	    float otherValue = 0;                
		float otherWarningLimit = 0; 
        
        float otherCriticalLimit = 0;
        float otherHiLimit = 0;
        float otherLoLimit =0;
	    
	    // Each object is locked only while its own fields are copied, so no thread holds both
	    // locks and two opposite comparisons cannot deadlock.
	    synchronized(this){
	        thisValue = m_value;                
    		thisWarningLimit = m_warningLimit; 
                     
            thisCriticalLimit = m_criticalLimit;        
            thisHiLimit = m_hiLimit;
            thisLoLimit = m_loLimit;
	    }
	    synchronized(other){
	        otherValue = other.m_value;                
    		otherWarningLimit = other.m_warningLimit; 
            
            otherCriticalLimit = other.m_criticalLimit;
            otherHiLimit = other.m_hiLimit;
            otherLoLimit =other.m_loLimit;                
	    }	    
	    if (Float.compare(thisCriticalLimit, otherCriticalLimit) != 0)
        {
            return false;
        }
	    if (Float.compare(thisValue, otherValue) != 0)
        {
            return false;
        }
	    if (Float.compare(thisWarningLimit, otherWarningLimit) != 0)
        {
            return false;
        }
        // Both bounds must also match, so two items that differ only in their low or high bound
        // are unequal.
        if (Float.compare(thisHiLimit, otherHiLimit) != 0 || Float.compare(thisLoLimit, otherLoLimit) != 0)
        {
            return false;
        }
	    
	   
        return true;
    }
    
    @Override
    public int hashCode() 
    {
	    // Only the base hash is used, which keeps it stable while the value and all four limits
	    // change.
	    return super.hashCode();
    }
}
