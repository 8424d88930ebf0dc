package com.dratetro.workgroup.util;

/**
 * Contains static utility methods for evaluating macros
 * in property setting strings.  These macros are 
 * enclosed within <code>${}</code> and can occur within 
 * normal text in any order.
 */
public class PropertyMacro
{
    /**
     * Constructor.  Private forces static method use.
     */
    private PropertyMacro() {}
    
    /**
     * Takes an input <code>String</code> from the user 
     * and searches through it for macro definitions.  In
     * the input, macros are determined by matching <code>${</code>
     * to a <code>}</code> which follows it. When a match is
     * form, the method looks up the property with the enclosed
     * name and places the value in the output <code>String</code>
     * in place of the macro.
     * <p>
     * If any property references are not found they are simply left as is
     * 
     * @param property The raw <code>String</code>
     * @return The same <code>String</code> with any macros contained
     *         within it evaluated.
     */
    public static String evaluateMacros( final String property )
    {
        if( property == null )
        {
            return property;
        }

        // The shortest macro, "${x}", has four characters, so anything shorter is returned
        // unchanged.
        if( property.length() < 4 )
        {
        	return property;
        }

        //if no substitutions then return right away.
        int posStart = property.indexOf( "${" );
        
        if( posStart == -1 )
        {
        	return property;
        }

        // The closing brace is searched from after "${", so "${}" gives an empty name.
        int posEnd = property.indexOf( '}', posStart+2 );
        if( posEnd == -1 )
        {
        	return property;
        }
        
        
        //flag set when there is some hope of further matches.
        //we have everything we need at this point now on.
        boolean more = true;
        final StringBuilder buf = new StringBuilder();
        final char[] chars = new char[ property.length() ];
        property.getChars( 0, chars.length, chars, 0 );
        
        int copyFrom = 0;
        while( more )
        {
        	final String name = property.substring( posStart + 2, posEnd );
        	// Only system properties are consulted. An empty name, as in "a${}", is not looked up
        	// and is left as is.
        	final String value = name.length() == 0 ? null : System.getProperty( name );
        	
        	// An unknown name is copied through with its "${" and "}" kept. A found value is
        	// itself expanded before it is appended.
        	if( value == null )
        	{
        		//copy through next section (already matched)
        		buf.append( chars, copyFrom, posEnd - copyFrom + 1 );
        	}
        	else
        	{
        		//copy up to the start of this section, then add the value for the section
        		buf.append( chars, copyFrom, posStart - copyFrom );
        		//recurse to evaluate macros in the value
        		buf.append( evaluateMacros( value ) );
        	}
        	
        	//we stop unless we can prove otherwise 
        	more = false;
        	// Skips the closing brace. Later searches start here, so an appended value is never
        	// rescanned in this pass.
        	copyFrom = posEnd + 1;
        	
        	//look for start of next section
        	if( (copyFrom + 4) <= chars.length )
        	{
        		//continue...
        		posStart = property.indexOf( "${", copyFrom );
        		
        		if( posStart != -1 )
        		{
        			posEnd = property.indexOf( '}', posStart + 2 );
        			if( posEnd != -1 )
        			{
        				more = true;
        			}
        		}
        	}
        }
        
        //now copy any remaining characters.
        if( copyFrom < chars.length )
        {
        	// Copies the text after the last handled macro, including any "${" that has no closing
        	// brace.
        	buf.append( chars, copyFrom, chars.length - copyFrom );
        }
        
        return buf.toString();
    }
}
