/*
 * Serializes a ValueNode tree as UTF-8 XML. The output is a header with the DOCTYPE for
 * custom_attributes.dtd, then a <values> root carrying the optional description, then nested
 * <value> elements indented four spaces per level. writeValues handles the root, and writeValue
 * recurses over each node's children through the foreach callback, passing the depth down. The
 * object holds only constant strings, so the single shared instance keeps no state between calls.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

public class CustomAttributeValueWriter {

	private final String space = " ";
	private final String tab = "    ";
	private final String newline = "\n";
	private final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
			"<!DOCTYPE values SYSTEM \"custom_attributes.dtd\">\n\n"; //pointer to the DTD //$NON-NLS-1$

	/**
	 * Built once in the static initializer, and getInstance always returns this object.
	 */
	private static final CustomAttributeValueWriter instance;
	
	static {
		instance = new CustomAttributeValueWriter();
	}
	
	public static CustomAttributeValueWriter getInstance() {
		return instance;
	}
	
	private CustomAttributeValueWriter() {}

	private String attribute(String name, String value) {
		// A null value omits the attribute. For example, attribute("name", null) gives "", and
		// attribute("name", "A&B") gives  name="A&amp;B".
		return value == null ?  "" : space + name + "=\"" + escape(value) + "\"";
	}

	// escapes characters that are not allowed inside a quoted XML attribute value
	private String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Indentation for depth n: tabs(2) gives eight spaces and tabs(0) gives an empty string.
	 */
	private String tabs(int n) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < n; i++) {
			sb.append(tab);
		}
		return sb.toString();
	}
	
	public void writeXML(OutputStream output, ValueNode rootNode) throws IOException, CommandFailedException {
		OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
		writer.write(xmlHeader);
        writeValues(writer, rootNode);
		// Flushing pushes the encoder's buffered characters to output; the stream is left open for
		// the caller to close.
		writer.flush();
	}
	
	private void writeValues(Writer writer, ValueNode values) throws IOException, CommandFailedException {
		String description = values.getDescription();
		description = attribute("description", description);
		
		Children children = values.children();
		// A root with no children is written self-closing, for example <values description="D"/>.
		if(children.size() == 0) {
			// <values/>
			writer.write("<values"+description+"/>");
			writer.write(newline);
		} else {
			writer.write("<values" + description + ">");
			writer.write(newline);
			
			try {
				children.foreach(
					ResponseHandler.NULL_RESPONSE_HANDLER,
					new Command<Void>() {
						
						@Override
						public Void execute(ResponseHandler handler, Node node)
								throws CommandFailedException,
								OperationVetoException {
							try {
								// Top-level values start at depth 1, one indent inside <values>.
								writeValue(writer, (ValueNode)node, 1);
								return null;
							} catch (IOException e) {
								// Command.execute cannot throw IOException, so it is wrapped here
								// and reaches writeXML's caller as a CommandFailedException.
								throw new CommandFailedException(e);
							}
						}
					}
				);
			} catch (OperationVetoException e) {
				// vetoes are ignored
			}
			
			writer.write("</values>");
			writer.write(newline);
		}
	}
	
	private void writeValue(Writer writer, ValueNode value, int n) throws CommandFailedException, IOException {
		
		String tabs = tabs(n);
		String name = attribute("name", value.getName());
		
		// Only a default node gets default="true", and for the others the attribute is omitted. A
		// leaf named A that is the default is written as <value name="A" default="true"/>.
		String isDefault = attribute("default", value.isDefaultValue() ? "true" : null);
		
		Children children = value.children();
		if(children.size() == 0) {
			// a single attribute <value/>
			writer.write(tabs+"<value"+name+isDefault+"/>");
			writer.write(newline);
		} else {
			writer.write(tabs+"<value"+name+isDefault+">");
			writer.write(newline);
			
			try {
				children.foreach(
					ResponseHandler.NULL_RESPONSE_HANDLER,
					new Command<Void>() {
						
						@Override
						public Void execute(ResponseHandler handler, Node node)
								throws CommandFailedException,
								OperationVetoException {
							try {
								// Each nesting level adds one indent, so a grandchild of the root
								// is indented eight spaces.
								writeValue(writer, (ValueNode)node, n+1);
							} catch (IOException e) {
								throw new CommandFailedException(e);
							}
							
							return null;
						}
					}
				);
			} catch (OperationVetoException e) {
				// vetoes are ignored
			}
			writer.write(tabs+"</value>");
			writer.write(newline);
		}
	}
	
}
