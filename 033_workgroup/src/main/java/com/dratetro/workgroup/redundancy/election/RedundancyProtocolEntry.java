/*
 * Jini lookup attribute naming the redundancy protocol a service uses, with null-aware string,
 * hash and equality methods built on its single public field.
 */
package com.dratetro.workgroup.redundancy.election;

import net.jini.entry.AbstractEntry;

public class RedundancyProtocolEntry extends AbstractEntry
{
	private static final long serialVersionUID = 0x100L;

	/** The name of the redundancy protocol being used */
	public String m_protocol;

	/** Empty constructor required by Jini spec */
	public RedundancyProtocolEntry()
	{
		super();
	}
	public RedundancyProtocolEntry( String protocol )
	{
		super( );
		m_protocol = protocol;
	}
	/** State information accessor */
	public String getProtocol( )
	{
		return( m_protocol );
	}
	/** {@inheritDoc} */
	@Override
	public String toString( )
	{
	  final StringBuilder sb = new StringBuilder( );
	  sb.append( this.getClass( ).getSimpleName( ) );
	  sb.append(  "(" );
	  // A null protocol prints as "0", giving RedundancyProtocolEntry(0).
	  sb.append(   null == this.m_protocol? "0": this.m_protocol );
	  sb.append(  ")" );
		return( sb.toString( ) );
	}
	/** {@inheritDoc} */
	@Override
	public int hashCode( )
	{
		// Mixes the inherited hash with the protocol's hash, a null protocol counting as 0, which
		// matches the null handling in equals.
		return( 31 * super.hashCode( ) + ( null == this.m_protocol ? 0 : this.m_protocol.hashCode( ) ));
	}
	/** {@inheritDoc} */
	@Override
	public boolean equals( Object obj )
	{
		final boolean result;

		if ( this == obj )
		{
			result = true;
		}
		else if ( ! super.equals( obj ) )
		{
			result = false;
		}
		else if ( this.getClass( ) != obj.getClass( ) )
		{
			// Classes are compared exactly, so a subclass instance never equals this class even
			// with the same protocol.
			result = false;
		}
		else
		{
			final RedundancyProtocolEntry other = (RedundancyProtocolEntry)obj;

			if ( null == this.m_protocol )
			{
				if ( null != other.m_protocol )
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
			else if ( this.m_protocol.equals( other.m_protocol ) )
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return( result );
	}
}
