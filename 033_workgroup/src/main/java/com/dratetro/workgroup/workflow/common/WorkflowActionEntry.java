package com.dratetro.workgroup.workflow.common;

import net.jini.entry.AbstractEntry;

/**
 * Jini Entry class describing an implementation of a rules engine capability.
 *
 */

public class WorkflowActionEntry extends AbstractEntry
{
    /**
     * Entries are serialized across the Jini lookup, so changing this breaks compatibility with
     * entries already serialized.
     */
    private static final long serialVersionUID = 257L;

    /**
     * Integer objects rather than int, because Jini entry fields must be object references. A null
     * field acts as a wildcard in lookup templates.
     */
    public static final Integer INVALID_TYPE = Integer.valueOf(0);
    public static final Integer ACTION = Integer.valueOf(1);
    public static final Integer TRIGGER = Integer.valueOf(2);

    /**
     * These public fields are the entry's matchable attributes.
     */
    public String m_name = null;
    public String m_description = null;
    public String m_implClassName = null;
    public Integer m_type = null;
    /**
     * String representation of this object as name-value pairs.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // m_type is not included in the text.
        sb.append( this.getClass().toString() + "(name=\""+ m_name+"\", description=\""+m_description+"\", class="+(m_implClassName!=null?m_implClassName:"<not specified>")+")" );
        
        return sb.toString();
    }
    /**
     *  Checks object equality on only the definitional attributes.
     */
    public boolean equals( Object obj )
    {
        if( this == obj ) return true;      // pretty lame...
        if( ! (obj instanceof WorkflowActionEntry)) return false;
        
            // do explicit field-by-field compare
            
        WorkflowActionEntry other = (WorkflowActionEntry)obj;
        
        // Two fields match only if both are null or both are equal, for all four fields.
        if( m_name == null && other.m_name != null ) return false;
        if( m_name != null && ! m_name.equals( other.m_name )) return false;
        if( m_description == null && other.m_description != null ) return false;
        if( m_description != null && ! m_description.equals( other.m_description )) return false;
        if( m_implClassName == null && other.m_implClassName != null ) return false;
        if( m_implClassName != null && ! m_implClassName.equals( other.m_implClassName )) return false;
        if( m_type == null && other.m_type != null ) return false;
        if( m_type != null && ! m_type.equals( other.m_type )) return false;
        return true;
    }
    
    /**
     *  Returns a hash code for this component.
     */
    public int hashCode()
    {
        // Null fields are skipped rather than mixed in. All null gives 17, and m_type=1 alone
        // gives 37*17+1 = 630. Equal entries still hash alike.
        int result = 17;
        if( m_name != null ) result = 37*result + m_name.hashCode();
        if( m_description != null ) result = 37*result + m_description.hashCode();
        if( m_implClassName != null ) result = 37*result + m_implClassName.hashCode();
        if( m_type != null ) result = 37*result + m_type.intValue();
        
        return result;
    }
    
    /**
     * no-arg constructor
     */
    public WorkflowActionEntry()
    {
    }
    
    /**
     * Constructor
     */
    public WorkflowActionEntry( WorkflowActionEntry that )
    {
        // Copies references; the String and Integer values are immutable.
        m_name = that.m_name;
        m_description = that.m_description;
        m_implClassName = that.m_implClassName;
        m_type = that.m_type;
    }
    
    /**
     * Constructor
     */
    public WorkflowActionEntry( String sName, String sDescription, Integer iType, Class implClass )
    {
        m_name = sName;
        m_description = sDescription;
        // implClass must be non-null. Only its name is stored.
        m_implClassName =implClass.getName();
        m_type = iType;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription()
    {
        return m_description;
    }
    /**
     * @param description The description to set.
     */
    public void setDescription(String description )
    {
        this.m_description = description;
    }
    
    /**
     * @return Returns the implClassName.
     */
    public String getImplClassName()
    {
        return m_implClassName;
    }
    /**
     * @param implClassName The implClassName to set.
     */
    public void setImplClassName(String implClassName )
    {
        this.m_implClassName = implClassName;
    }
    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return m_name;
    }
    /**
     * @param name The name to set.
     */
    public void setName(String name )
    {
        this.m_name = name;
    }
    /**
     * Gets the type.
     * @return Returns the type.
     */
    public Integer getType()
    {
        return m_type;
    }
    /**
     * @param type The type to set.
     */
    public void setType(Integer type )
    {
        this.m_type = type;
    }
   
}
