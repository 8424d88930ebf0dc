/*
 * Jini lookup attribute describing one redundant service: its nation, start time, primary flag,
 * time of the last primary change and weight. Fields are boxed so any of them can be null, which
 * in a Jini template matches any value. The getters turn null into 0 or false for callers that
 * need primitives. Constructors cover an empty entry, a copy, a nation-only template, a freshly
 * started member and a fully specified entry. equals and hashCode compare all five fields
 * null-safely.
 */
package com.dratetro.workgroup.redundancy.election;

import net.jini.entry.AbstractEntry;

public class RedundantServiceEntry extends AbstractEntry
{
    private static final long serialVersionUID = 0x100L;

    public String   m_nation;

    public Long m_startTime;
    public Boolean m_isPrimary;
    public Long m_electionTime; // last time m_isPrimary changed
    public Integer m_weight;

    /** {@inheritDoc} */
    @Override
    public String toString( )
    {
      StringBuilder sb = new StringBuilder( );
      sb.append( this.getClass( ).getSimpleName( ));
        sb.append( "(" );
        sb.append( "Nation=" );
        sb.append( m_nation );
        sb.append( " Status=" );
        // Three-way status: a null flag prints Unknown, otherwise Primary or Member.
        sb.append( null == m_isPrimary? "Unknown": ( m_isPrimary? "Primary": "Member" ));
        sb.append( " Weight=" );
        sb.append( m_weight );
        sb.append( " StartTime=" );
        sb.append( m_startTime );
        sb.append( " ElectionTime=" );
        sb.append( m_electionTime );
        sb.append( ")" );
      return( sb.toString( ) );
    }

    public int getWeight()
    {
        // A null weight reads as 0, so here it is indistinguishable from an explicit weight of 0.
        return null == m_weight?
            0 : m_weight.intValue(); 
    }

    public long getStartTime()
    {
        return null == m_startTime?
            0: m_startTime.longValue();   
    }

    public long getElectionTime()
    {
        return null == m_electionTime?
            0: m_electionTime.longValue();   
    }
    
    public boolean isPrimary()
    {
        // Null counts as not primary, and the null check also keeps the unboxing from throwing.
        return null != m_isPrimary && m_isPrimary;
    }

    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof RedundantServiceEntry) {
            RedundantServiceEntry other = (RedundantServiceEntry) anObject;
            // Each field follows the same rule: both null match, one null fails, otherwise the
            // boxed values' equals decides.
            if ((m_nation == null && other.m_nation != null) || 
               (m_nation != null && !m_nation.equals(other.m_nation))) {
                return false;
            }
            if ((m_startTime == null && other.m_startTime != null) || 
               (m_startTime != null && ! m_startTime.equals(other.m_startTime))) {
                return false;
            }
            if ((m_isPrimary == null && other.m_isPrimary != null) || 
               (m_isPrimary != null && ! m_isPrimary.equals(other.m_isPrimary))) {
                return false;
            }
            if ((m_electionTime == null && other.m_electionTime != null) || 
               (m_electionTime != null && ! m_electionTime.equals(other.m_electionTime))) {
                return false;
            }
            if ((m_weight == null && other.m_weight != null) || 
               (m_weight != null &&! m_weight.equals(other.m_weight))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode( )
    {
       // Null fields are skipped rather than mixed in; this still agrees with equals, since equal
       // entries have the same fields null. For example, an all-null entry hashes to 17, and with
       // only nation "a" set it hashes to 37*17 + 97 = 726.
       int result = 17;
       if( m_nation != null )
           result = 37*result + m_nation.hashCode();
       if( m_startTime != null )
           result = 37*result + m_startTime.hashCode();
       if( m_isPrimary != null )
           result = 37*result + m_isPrimary.hashCode();
       if( m_electionTime != null )
           result = 37*result + m_electionTime.hashCode();
       if( m_weight != null )
           result = 37*result + m_weight.hashCode();
       return result;
    }

    /** Empty constructor required by Jini spec */

    public RedundantServiceEntry()
    {
        super();
    }
    
    /**
     * Use to clone values so the current object is not modified
     * @param objToCopy
     */
    public RedundantServiceEntry(RedundantServiceEntry objToCopy)
    {
        super();
        // Copies field references; String and the boxed types are immutable, so later
        // reassignments in either entry do not affect the other.
        m_nation = objToCopy.m_nation;
        m_startTime = objToCopy.m_startTime;
        m_isPrimary = objToCopy.m_isPrimary;
        m_electionTime = objToCopy.m_electionTime;
        m_weight = objToCopy.m_weight;
    }

    /**
     * Creates an entry with only the nation set; all other fields are null.
     * @param nation
     */
    public RedundantServiceEntry( String nation )
    {
        // Leaves every other field null so the entry can serve as a template matching any service
        // of that nation.
        m_nation = nation;
        m_startTime = null;
        m_isPrimary = null;
        m_electionTime = null;
        m_weight = null;
    }

    /**
     * Use this contructor to fill in dynamic entries of the 
     * service started by the user. It is set to MEMBER state. 
     * @param nation
     * @param weight
     */
    public RedundantServiceEntry( String nation, int weight )
    {
        m_nation = nation;
        // The start time is the moment of construction. m_electionTime stays null, so
        // getElectionTime returns 0 until it is set.
        m_startTime = System.currentTimeMillis();
        m_isPrimary = Boolean.FALSE;
        m_weight = Integer.valueOf(weight);
    }

    /**
     * Creates a fully specified entry; the election time is set to the start time.
     * @param nation
     * @param weight
     * @param startTime
     * @param isPrimary
     */
    public RedundantServiceEntry( String nation, int weight, long startTime, boolean isPrimary )
    {
        m_nation = nation;
        m_startTime = Long.valueOf(startTime);
        m_isPrimary = isPrimary;
        // The election time starts equal to the start time, treating the initial primary flag as
        // set at start.
        m_electionTime = Long.valueOf(this.m_startTime.longValue());
        m_weight = Integer.valueOf(weight);
    }
}
