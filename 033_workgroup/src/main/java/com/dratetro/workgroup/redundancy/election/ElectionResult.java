/*
 * Defines a fixed set of four election outcomes as a serializable type-safe enumeration, each
 * instance pairing an int code with a name. Every constructor call registers the instance in two
 * static maps keyed by code. toString reads the name map, and readResolve reads the instance map
 * so that a deserialized value is swapped for the shared constant, which keeps identity
 * comparisons valid.
 */
package com.dratetro.workgroup.redundancy.election;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.Immutable;

@Immutable
public class ElectionResult implements Serializable
{
	private static final long serialVersionUID = 0;
	/**
	 * These maps must be declared before the constants below, because static initializers run in
	 * order and moving the maps later would leave them null when the constructors call put.
	 */
	private static final Map< Integer, ElectionResult > s_values = new HashMap<Integer,ElectionResult>();
	private static final Map< Integer, String > s_names = new HashMap<Integer,String>();

	public final static int CANDIDATE_LOST_VALUE = 0;
	public final static ElectionResult CANDIDATE_LOST = new ElectionResult( "CANDIDATE_LOST", CANDIDATE_LOST_VALUE );

	public final static int CANDIDATE_WON_VALUE = 1;
	public final static ElectionResult CANDIDATE_WON = new ElectionResult( "CANDIDATE_WON", CANDIDATE_WON_VALUE );

	public final static int PRIMARY_LOST_VALUE = 2;
	public final static ElectionResult PRIMARY_LOST = new ElectionResult( "PRIMARY_LOST", PRIMARY_LOST_VALUE );

	public final static int PRIMARY_WON_VALUE = 3;
	public final static ElectionResult PRIMARY_WON = new ElectionResult( "PRIMARY_WON", PRIMARY_WON_VALUE );

	private final int m_value;

	public String toString( )
	{
		return ( ElectionResult.s_names.get( this.m_value ) );
	}
	public int getValue( )
	{
		return ( m_value );
	}
	private ElectionResult( String name, int value )
	{
		m_value = value;
		ElectionResult.s_values.put( Integer.valueOf( m_value ), this );
		ElectionResult.s_names.put( Integer.valueOf( m_value ), name );
	}
	Object readResolve( ) throws ObjectStreamException
	{
		ElectionResult element = ElectionResult.s_values.get( Integer.valueOf( m_value ) );
		if ( element == null )
		{
			throw new InvalidObjectException( "Invalid ElectionResult object" );
		}
		return ( element );
	}
}
