package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.naming.NamingException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

public class CustomAttributeValueParser {

    
    /**
     * Parses the stream and maps the data to a tree of value nodes below the given root node.
     * The tree has a root node with child nodes. Each child node branches to one or more values.
     * @param in the XML document as an input stream
     * @param rootNode the node receiving the parsed values
     * @throws SAXException
     * @throws NamingException
     * @throws IOException
     * @throws CommandFailedException 
     */
    public static void parseValues(InputStream in, ValueNode rootNode) throws SAXException, NamingException, IOException, CommandFailedException {
    	// Strict mode, so values with blank names are kept.
    	parseValues(in, rootNode, false);
    }

	public static void parseValues(InputStream in, ValueNode rootNode, boolean ignoreInvalidNames) throws SAXException, NamingException, IOException, CommandFailedException {
		if(in == null || rootNode == null) {
			throw new NullPointerException();
		}
		
    	// The DTD is loaded from the classpath beside this class. If it is absent, parsing stops
    	// with an IOException before the stream is read.
    	URL dtd = CustomAttributeValueParser.class.getResource("custom_attributes.dtd");
    	if(dtd == null) {
    		throw new IOException("custom_attributes.dtd is missing");
    	}
    	XMLHelper values = XMLHelper.getDocumentRoot(in, dtd);

    	// The description attribute on the root element is optional. When it is absent, the root's
    	// existing description is left unchanged.
    	try {
    		String description = values.getAttribute("description");
    		rootNode.setDescription(description);
    	} catch (AttributeMissingException e) {
    	}

    	(new ValueNodeFactory(ignoreInvalidNames)).parseValues(values, rootNode);
    }

	/**
	 * One factory per parse, because defaultValueSet tracks a single default across the whole
	 * document, at any depth.
	 */
	private static class ValueNodeFactory {

		private boolean defaultValueSet;
		private boolean ignoreInvalidNames;

		ValueNodeFactory(boolean ignoreInvalidNames) {
			this.ignoreInvalidNames = ignoreInvalidNames;
		}

		private void createValue(ValueNode parentNode, XMLHelper valueElement) throws SAXException, NamingException, CommandFailedException {

			String attributeName = valueElement.getAttribute("name");
			// With ignoreInvalidNames set, a blank or whitespace-only name drops the value
			// together with its whole subtree.
			if (!isValidName(attributeName) && ignoreInvalidNames)  {
				return; //skip "invalid" names
			}
			boolean isDefault = false;
			try {
				isDefault = valueElement.getAttribute("default").equals("true");
				// A second default="true" anywhere in the tree fails the parse. Any other
				// attribute text counts as not default.
				if (defaultValueSet && isDefault) {
					throw new CommandFailedException("A Default value is already defined.");
				}
				if (isDefault) {
					defaultValueSet = true;
				}
			} catch (AttributeMissingException e) {
			}
			
			final ValueNode newNode = new ValueNode(parentNode, attributeName, isDefault);
			// The node is attached before its children are parsed, so siblings keep document
			// order.
			parentNode.children().add(newNode);
			parseValues(valueElement, newNode);
		}

		private void parseValues(XMLHelper xmlHelper, final ValueNode rootNode) throws SAXException, NamingException, CommandFailedException {

			XMLHelper[] values = xmlHelper.getChildrenByTagName("value"); //$NON-NLS-1$
			for (XMLHelper value : values) {
				createValue(rootNode, value);
			}
		}

	}

	static boolean isValidName(String name) {
		// " " trims to empty and is invalid, while "a " is valid.
		return name.trim().length()>0;
	}
    
}
