package com.dratetro.workgroup.util;

/**
 * An exception specific to the XML parser.
 * 
 * @deprecated Use an XML based implementation such as
 * 		javax.xml.parsers.SAXParser SAXParser 
 * 		to maintain compatibility and simplify processing.
 */
@Deprecated
public class XMLParserException extends Exception
{
	/**
	 * Fixed, so serialized instances stay readable while the class keeps its shape.
	 */
	static final long serialVersionUID = 1;
	
	/**
	 * c'tor.
	 * 
	 * @param msg Human readable message for the exception.
	 */
	public XMLParserException( String msg )
	{
		super( msg );
	}
}
