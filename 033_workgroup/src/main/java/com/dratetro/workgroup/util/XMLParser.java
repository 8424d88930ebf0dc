package com.dratetro.workgroup.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * <p>A very simple, NON-CONFORMANT, XML parser implementation.
 * This parser is very simplistic and does only the minimum
 * required to read simple XML messages.</p>
 * 
 * @deprecated Use an XML based implementation such as
 * 		{@link javax.xml.parsers.SAXParser SAXParser}
 * 		to maintain compatibility and to simplify processing.
 */
@Deprecated
public class XMLParser
{
	private static final String AMP = "&";
	private static final String LT = "<";
	
	private static final String AMP_ESCAPED = "&amp;";
	private static final String LT_ESCAPED = "&lt;";
	
	// fields used internally are all private
	private Reader     m_reader     = null;
	/**
	 * One-character pushback: read() returns m_lastValue once more. Only one character can be
	 * pushed back at a time.
	 */
	private boolean    m_readAgain;       // don't get another value this time
	private int        m_lastValue;       // last value read
	private Stack< String > m_tagStack    = null;
	private boolean    m_startTag;        // is this an XML start tag ("<name>")?
	private String     m_name;            // this tag's name (between '/', '<', and '>')
	/**
	 * Set when a start tag ends with "/>". The next call to next() then reports the matching
	 * END_TAG without reading input.
	 */
	private boolean    m_ended;           // has this tag ended yet?
	private Map< String, String > m_attributesMap = null;    // map of name/value pairs
	/**
	 * Values in attribute order, for index lookup. A repeated name keeps only the last value in
	 * the map but both values in this list.
	 */
	private List< String > m_attributesList = null;
	/**
	 * Set only after a start tag that is not self-closing; other calls leave the previous text.
	 */
	private String     m_text;            // all the text not in tags or tag
	
	// ----------------------------------------------------------------------
	// constants for the parser
	
	/** Returned by {@link #next()} for a start tag. */
	public static final int START_TAG=0;

	/** Returned by {@link #next()} for an end tag. */
	public static final int END_TAG=1;
	
	/**
	 * Initializes an <code>XMLParser</code> with a <code>Reader</code>.
	 */
	public void setInput( Reader inputReader ) throws IOException
	{
		// Must be called before next(), which otherwise fails on the null collections. Calling it
		// again resets the parser for new input.
		m_reader     = inputReader;
		m_readAgain  = false;
		m_tagStack   = new Stack< String >();
		m_ended      = false;
		m_attributesMap = new HashMap< String, String >();
		m_attributesList = new ArrayList< String >();
	}
	
	/**
	 * Reads the next tag.
	 * 
	 * @return {@link #START_TAG} or {@link #END_TAG}.
	 */
	public int next() throws IOException, XMLParserException
	{
		int c;  // temporary
		
		// Attributes from the previous tag are dropped on every call.
		m_attributesMap.clear();
		m_attributesList.clear();
		
		if( !m_ended )
		{
			// Loop through the start code looking for the first LT
		    m_startTag = true;
		    m_name = "";
			
			while( true )
			{
				c = readNextNonWhitespace();
				// Anything other than whitespace before a tag throws, including text that follows
				// an end tag. Tags starting "<?" or "<!" are skipped up to the next '>'.
				if( c != '<' )
				{
					// there was something other than a '<' as the first character
					throw new IOException( "Error: expecting '<'" );
				}
				
				// ignore XML declarations  (<?foo ... ?>) and DTDs (<!foo ... >)
				if( ( peekNext() != '?' ) && ( peekNext() != '!' )  )
				{
					// Found the start of a real element, so we'll continue prcessing it
					break;
				}
				
				// If we weren't set to process that one, then find the next '>'
				skipPast( '>' );
				
				// and start this loop over again.
			}

			// Check to see if this is the start of a "/end"
			if( peekNextNonWhitespace() == '/' )
			{
				// A '/' right after '<' marks an end tag. The name is then read up to '>', '/' or
				// a space.
				read();    // read it in, move ahead
				m_startTag = false;
			}

			// process tag name
			// Run through any whitespace
			peekNextNonWhitespace();   // do not consume it yet

			// Read in the tag name
			m_name = grabUntil( ">/ " );
			
			// check for attributes
			while( (c = peekNextNonWhitespace()) != '>' )
			{
				if( c == '/' )
				{
					read();    // read it in, move ahead
					// A '/' inside a tag makes it self-closing. This call reports START_TAG and
					// the next reports END_TAG.
					m_ended = true;
				}
				else 
				{
					processAttribute();
				}
			}
			
			// then read the closing '>' character that's left
			read();  // move ahead
		}
		else
		{
			// we already started parsing this tag, and we just finished
		    // ending. Finish it off now and move on to the next tag.
			m_ended = false;

			// Second half of a self-closing tag. m_name is unchanged, so the pop below matches it.
			m_startTag = false;
		}

		// process body
	    // we have parsed either the opening or closing tag.
		// what text follows it?
		if( m_startTag && !m_ended )
	    {
	    	// this is text, since we are in a start
	        // tag but not an end tag.
			m_text = grabUntil( '<' );
	    }
	    
	    // process tag name
		// this is a start tag, put it on our stack.  if it's
	    // an end tag, make sure it matches the last start
	    // tag and pop that off the stack too.
		if( m_startTag )
	    {
			// Self-closing tags are pushed too, and popped by their synthesized END_TAG.
			m_tagStack.push( m_name );
	    }
	    else 
	    {
			if( m_tagStack.empty() )
	        {
				throw new XMLParserException( "Error: no start tag matching end tag </" + m_name + ">" );
	        }
	    	
			String tagFromStack = m_tagStack.pop();
			// Names are compared exactly, case included.
			if( !m_name.equals( tagFromStack ) )
			{
				throw new XMLParserException( 
						"Error: expecting </" + tagFromStack + ">, got </" + m_name + ">" );
			}	
	    }
		
		return ( m_startTag ? START_TAG : END_TAG );
	}
	
	/**
	 * @return The name.
	 */
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * @param index
	 */
	public String getAttributeValue( int index ) throws XMLParserException
	{
		// if there's a legitimate attribute index, then
		// return its value
		if( index >= 0 && index < m_attributesList.size() )
		{
			return m_attributesList.get( index ); // attributes are kept in document order
		}
		
		// otherwise, return null
		return null;
	}
	
	/**
	 * @param attrName
	 */
	public String getAttributeValue( String attrName )
	{
		return m_attributesMap.get( attrName );
	}

	/**
	 * @return The text
	 */
	public String getText()
	{
		return m_text;
	}

	// ----------------------------------------------------------------------

	/**
	 * Encodes the special characters that cause problems
	 * for the parser
	 * 
	 * @return The modified string.
	 */
	static String encode( String value )
	{
		// This replaces two specific characters that always cause problems
		// inside the XML. This must be its own function, though, as certain
		// characters (see &lt;) can't appear in a section truly labeled "CDATA"
		value = value.replace( AMP, AMP_ESCAPED );
		// '&' is escaped first so the '&' of "&lt;" is not escaped again: "a<b&" becomes
		// "a&lt;b&amp;".
		value = value.replace( LT, LT_ESCAPED );
		return value;
	}
	
	/**
	 * Decodes the special characters that were affected 
	 * by encoding
	 * 
	 * @return The modified string.
	 */
	static String decode( String value )
	{
		// This "unreplaces" the names of the two specific characters that always
		// cause problems in the middle of XML. This must be its own function, 
		// though, as certain characters (see &lt;) can't appear in a section 
		// truly labeled "CDATA"
		value = value.replace( AMP_ESCAPED, AMP );
		// Only these two entities are handled; '>' and quotes pass through unchanged.
		value = value.replace( LT_ESCAPED, LT );
		return value;
	}
	
	// ----------------------------------------------------------------------
	
	/** Reads the next non-whitespace character */
	private int readNextNonWhitespace() throws IOException
	{
		int c=0;

		do 
		{ 
			// Cannot loop forever at end of input, since read() throws on EOF.
			c = read(); 
		} while ( Character.isWhitespace( (char)c ) );

		return c;
	}

	/** Returns the next value, but markes it to be read again later. */
	private int peekNext() throws IOException 
	{
		int c=read();
		readLastValueAgainNextTime();
		return c;
	}

	/** Returns the next non-whitespace value, but markes it to be read again later. */
	private int peekNextNonWhitespace()  throws IOException
	{
		int c=readNextNonWhitespace();
		readLastValueAgainNextTime();
		return c;
	}

	/** reads characters through the first occurance of the specified character */
	private void skipPast( int delimiter ) throws IOException
	{
		// Consumes the delimiter, and throws on EOF if it never appears.
		while( read() != delimiter ) 
			; // do nothing; 
	}

	/** processes an attribute name and value, and loads both into the attributes maps */
	private void processAttribute() throws IOException
	{
		int c;
		String name = null;
		// Spaces around '=' are allowed. Quoted values may hold spaces and end at the matching
		// quote; unquoted ones end at '/', '>' or a space.
		String value = null;
		
		// read the attribute name
		name = grabUntil( "= " );

		// skip past the '='
		skipPast( '=' );

		// grab the value
		c = readNextNonWhitespace();
		
		// check the delimiter
		if( c == '\'' || c == '"' ) 
		{
			// grab the value until the end or the delimiter
			value = grabUntil( c );
			// read the closing delimiter
			read();
		}
		else 
		{
			// grab an ended value
			// back up one character
			readLastValueAgainNextTime();
			// grab the value
			value = grabUntil( "/> " );
		}
		
		// Values are kept as read, with no entity decoding.
		m_attributesMap.put( name, value );
		m_attributesList.add( value );	
	}

	/**
	 * Grabs characers until it reaches any of the specified characters,
	 * and returns a separate <code>String</code>.  NOTE that the next read
	 * will start at this delimiter
	 */
	private String grabUntil( String delimiters ) throws IOException
	{
		StringBuilder retVal = new StringBuilder();
		int c;	// the character we just read
			
		// The delimiter has already been read and is pushed back, so the caller sees it next.
		while( ( delimiters.indexOf( ( char ) ( c = read() ) ) ) == -1 )
		{
			retVal.append( ( char ) c );
		}

		// when we get the delimiter, it's already been read, so we need
		// to read it again next time read() is called
		readLastValueAgainNextTime();
		return retVal.toString();
	}


	/**
	 * Grabs characers until it reaches the specified delimiter, and
	 * returns a separate <code>String</code>.  NOTE that the next read
	 * will start at this delimiter, as with the variation taking String
	 */
	private String grabUntil( int delimiter ) throws IOException
	{
		StringBuilder retVal = new StringBuilder();
		int c;

		while( ( c = read() ) != delimiter )
		{
			retVal.append( ( char ) c );
		}

		// when we get the delimiter, it's already been read, so we need
		// to read it again next time read() is called
		readLastValueAgainNextTime();
		return retVal.toString();
	}


	/** 
	 * Helper function to set readAgain to "on" for the next call
	 * to <code>read()</code>
	 */
	private void readLastValueAgainNextTime() 
	{
		m_readAgain = true;
	}

	/**
	 * Wraps <code>m_reader.read()</code> and adds the extra
	 * readAgain functionality
	 */
	private int read() throws IOException
	{
		if( m_readAgain )
		{
			m_readAgain = false;
			return m_lastValue;
		}
		else
		{
			m_lastValue = m_reader.read();
			if ( m_lastValue == '\n' ||
					m_lastValue == '\r' ||
					m_lastValue == '\t' )
			{
				// Newline, carriage return and tab become spaces. Delimiter sets therefore list
				// only ' ', and text loses its line breaks.
				m_lastValue = ' ';	
			}
			if ( m_lastValue == -1 )
			{
				// End of input always throws, even after the last end tag. Callers must stop
				// calling next() once the outermost tag closes.
				throw new IOException( "Unexpected EOF." );
			}
			return m_lastValue;
		}
	}
}
