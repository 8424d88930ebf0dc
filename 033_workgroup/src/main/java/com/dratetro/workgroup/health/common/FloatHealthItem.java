/*
 * Holds one float reading, settable from a float or from text, alongside the name, description and
 * units kept by the base item. Every read or write of the value locks the item. A real change
 * raises the inherited modified flag, so writing the same number again leaves the flag alone.
 * getValueString renders the value through the base item's format when one is set.
 */
package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

public final class FloatHealthItem extends AbstractItem
{ 
	
    private float m_value = 0;

    private static final long serialVersionUID = 256L;
    private static Logger s_logger = Logger.getLogger(FloatHealthItem.class.getPackage().getName());
    
    public FloatHealthItem(String name, String description, String units) {
        super(name, description, units);
    } 

    public FloatHealthItem(String name, String description, String units, int index) {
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
    
    public synchronized FloatHealthItem setValue(float value)
    {
        // Float.compare is used instead of != so that NaN written over NaN counts as no change,
        // while 0.0 written over -0.0 counts as a change.
        if (Float.compare(m_value, value) != 0)
       	{
            m_value = value;
            m_fModified = true;
        }
        return this;
    }
    
    @Override
    public synchronized IItem setValue(String value) 
    {
        try
        {
            // Text that fails to parse, such as "abc", is only logged: the value and the flag stay
            // as they were, and the item is returned either way.
            float val = Float.parseFloat(value);

            if (Float.compare(m_value, val) != 0)
            {
                m_value = val;
                m_fModified = true;
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Unable to parse float value from string, not setting value for FloatHealthItem "+this.getName()+" Details : "+e.toString());            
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
        if (!(obj instanceof FloatHealthItem)){
            return false; 
        }
        if (!super.equals(obj)){
            return false;
        }
        FloatHealthItem other = (FloatHealthItem)obj;
        float thisValue = 0;
        float otherValue = 0;
        // Each item's value is read under its own lock, one after the other, so no thread ever
        // holds both locks and two opposite comparisons on two threads cannot deadlock.
        synchronized(this){
            thisValue = m_value;
        }
        synchronized(other){
            otherValue = other.m_value;
        }
        if (Float.compare(thisValue, otherValue) != 0){
            return false;		        
        }
        return true;
    }

    @Override
    public int hashCode() 
    {
        // The value is left out of the hash, so an item's hash does not shift when its reading
        // changes; items equal under equals already pass super.equals.
        return super.hashCode();
    }
}
