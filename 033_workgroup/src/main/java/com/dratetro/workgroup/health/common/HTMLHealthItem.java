/*
 * Holds a string value under a key prefixed with "Html". The value is set at construction or later
 * through setValue. Constructors that take a name set it on the base item; the others set only the
 * value and, optionally, the index. Reads and writes of the value lock the item. setValue raises
 * the modified flag only when the new string differs, treating two nulls as equal.
 */
package com.dratetro.workgroup.health.common;

public final class HTMLHealthItem extends AbstractItem
{
    private String m_value;    
    private static final long serialVersionUID = 256L;
    
    public HTMLHealthItem() 
    {   
        // The no-argument form starts with a fixed placeholder string rather than null.
        m_value = "www.vendor.example";
    }

    public HTMLHealthItem(String name, String value) 
    { 
        setName(name);
        m_value = value;
    } 
    
    @Deprecated
    public HTMLHealthItem(String value) 
    {   
        m_value = value;
    }

    public HTMLHealthItem(String name, String value, int order) 
    { 
        setName(name);
        setIndex(order);
        m_value = value;
    }
    
    @Deprecated
    public HTMLHealthItem(String value, int order) 
    { 
        setIndex(order);
        m_value = value;
    }
    
    public synchronized String getValue() 
    {
        return m_value;
    }
    
    @Override
    public synchronized String getValueString() 
    {
        return m_value;
    }
    
    @Override
    public String getKey() 
    {
        // Prepends "Html" to whatever key the base item builds.
        return "Html"+super.getKey();
    }
    
    @Override
    public synchronized IItem setValue(String value) 
    {
        // A null current value is handled on its own so that equals is never called on null. Null
        // over null is no change; any string replacing null is a change.
        if(m_value == null){
            if(value != null){
                m_value = value;
                m_fModified = true;
            }
        }else if (!m_value.equals(value))
        {
            // m_value is not null on this path, so a null argument makes equals false and clears
            // the value, raising the flag.
            m_value = value;
            m_fModified = true;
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
        if (!(obj instanceof HTMLHealthItem))
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        HTMLHealthItem other = (HTMLHealthItem)obj;
        String otherValue = "";
        String thisValue = "";
        // The locks are taken in turn, never both at once, so opposite comparisons on two threads
        // cannot deadlock.
        synchronized(this){
           thisValue = m_value;
        }
        synchronized(other){
           otherValue = other.m_value;
        }        
        // Two null values count as equal; a null on only one side does not.
        if (thisValue == null)
        {
            if (otherValue != null)
            {
                return false;
            }
        }
        else if (!thisValue.equals(otherValue))
        {
            return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() 
    {
        return super.hashCode();
    }
    
}
