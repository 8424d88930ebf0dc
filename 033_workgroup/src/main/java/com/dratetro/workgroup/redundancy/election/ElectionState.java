/*
 * Defines the five states of an election as a serializable type-safe enumeration, each constant
 * holding an int code and a display name. Every constructor call records the instance and its name
 * in static maps keyed by code. readResolve then maps a deserialized copy back to that registered
 * constant, so == keeps working across serialization.
 */
package com.dratetro.workgroup.redundancy.election;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.Immutable;

@Immutable
public class ElectionState implements Serializable
{
	private static final long serialVersionUID = 0;
	/**
	 * Initialized before the constants because the constants register themselves during class
	 * initialization.
	 */
	private static final Map< Integer, ElectionState > s_values = new HashMap<Integer,ElectionState>();
	private static final Map< Integer, String > s_names = new HashMap<Integer,String>();

	public final static int STARTING_VALUE = 0;
	public final static ElectionState STARTING = new ElectionState( "STARTING", STARTING_VALUE );

	public final static int CANDIDATE_VALUE = 1;
	public final static ElectionState CANDIDATE = new ElectionState( "CANDIDATE", CANDIDATE_VALUE );

	public final static int PRIMARY_VALUE = 2;
	public final static ElectionState PRIMARY = new ElectionState( "PRIMARY", PRIMARY_VALUE );

	public final static int POLLING_VALUE = 3;
	public final static ElectionState POLLING = new ElectionState( "POLLING", POLLING_VALUE );

	public final static int VOTING_VALUE = 4;
	public final static ElectionState VOTING = new ElectionState( "VOTING", VOTING_VALUE );

	private final int m_value;

	public String toString( )
	{
		return ( ElectionState.s_names.get( this.m_value ) );
	}
	public int getValue( )
	{
		return ( m_value );
	}
	private ElectionState( String name, int value )
	{
		m_value = value;
		ElectionState.s_values.put( Integer.valueOf( m_value ), this );
		ElectionState.s_names.put( Integer.valueOf( m_value ), name );
	}
	Object readResolve( ) throws ObjectStreamException
	{
		// A stream carrying a code outside 0 to 4 finds no registered constant and is rejected
		// rather than producing an unregistered state.
		ElectionState element = ElectionState.s_values.get( Integer.valueOf( m_value ) );
		if ( element == null )
		{
			throw new InvalidObjectException( "Invalid ElectionState object" );
		}
		return ( element );
	}
}
