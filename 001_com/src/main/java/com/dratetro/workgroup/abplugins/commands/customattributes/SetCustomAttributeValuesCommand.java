/*
 * Loads a custom-values XML document from a URI and stores it as a property's streamed custom
 * values. Each execute path first parses the source into a ValueNode tree, which fails with
 * CommandFailedException when more than one value is marked default. A tree without top-level
 * values resets the stored file name to null, writes no custom values and throws
 * NoValidCustomAttributeValueException. Otherwise the source, or with normalizeXml a rewritten
 * temporary copy, is copied into the stream, the source URI is recorded and a node-updated event
 * is fired. The source is opened twice, once to parse and once to copy.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;

import javax.naming.NamingException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformManager;

import org.xml.sax.SAXException;

public class SetCustomAttributeValuesCommand implements Command<Void>, Param {

	private URI xmlSource;
	private String propertyName;
	/**
	 * Besides switching to a normalized copy, this flag is passed on as ignoreInvalidNames, so
	 * blank value names are skipped only when it is true.
	 */
	private boolean normalizeXml = false;

	protected SetCustomAttributeValuesCommand() {}

    public static SetCustomAttributeValuesCommand create(String propertyName, URI xmlSource) {
    	SetCustomAttributeValuesCommand cmd = CommandFactory.getInstance().createParam(SetCustomAttributeValuesCommand.class);
    	cmd.setPropertyName(propertyName);
    	cmd.setXmlSource(xmlSource);
		return cmd;
    }

    public static SetCustomAttributeValuesCommand create() {
    	return CommandFactory.getInstance().createParam(SetCustomAttributeValuesCommand.class);
    }
    
    public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public URI getXmlSource() {
		return xmlSource;
	}

	public void setXmlSource(URI xmlSource) {
		this.xmlSource = xmlSource;
	}

	/**
	 * @param normalizeXml the normalizeXml to set
	 */
	public void setNormalizeXml(boolean normalizeXml) {
		this.normalizeXml = normalizeXml;
	}

	@Override
	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		
		try {
	        ValueNode rootNode = readValueNode(getInputStream(xmlSource), normalizeXml);
	        NodeProperties nodeProperties = CustomAttributeUtilities.getNodeProperties(node, propertyName);
	        
	        // Only top-level values count: <values/> has none, and with normalizeXml a file whose
	        // values all have blank names also ends up empty.
	        if(rootNode.children().size() == 0) {
	        	nodeProperties.set(AvPropertyKeys.CUSTOM_VALUES_FILE, null);
	            // Opening and closing the stream at once writes zero bytes through it.
	            OutputStream outBuffer = new BufferedOutputStream(nodeProperties.getOutputStream(AvPropertyKeys.STREAMED_PROPERTY_CUSTOM_VALUES));
			    outBuffer.close();
	        	
				throw new NoValidCustomAttributeValueException(propertyName, xmlSource.getPath());
	        }
	        // The normalized copy is written from the parsed tree, so it omits skipped names and
	        // anything besides description, name and default.
	        URI copySource = normalizeXml ? writeValueNode(rootNode) : xmlSource;
	        InputStream inBuffer = getInputStream(copySource);
			try {
		        OutputStream outBuffer = new BufferedOutputStream(nodeProperties.getOutputStream(AvPropertyKeys.STREAMED_PROPERTY_CUSTOM_VALUES));
				try {
				    StreamUtilities.transfer(inBuffer, outBuffer);
				    // The file name is recorded only after the transfer completes, so a failed
				    // copy leaves it unset by this call.
				    nodeProperties.set(AvPropertyKeys.CUSTOM_VALUES_FILE, getXmlSource());
				} finally {
					outBuffer.close();
				}
			} finally {
				inBuffer.close();
				// Only the temporary copy is deleted, because without normalizeXml copySource is
				// the caller's own source, which must be kept. Deleting in finally removes it even
				// when the copy fails.
				if (normalizeXml) new File(copySource).delete();
			}
	
	        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
	        
	        return null;
		} catch (NamingException e) {
			throw new CommandFailedException(e);
		} catch (SAXException e) {
			throw new CommandFailedException(e);
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
    }
	
	public Void execute(PropertyNode propertyNode, URI xmlSource) throws CommandFailedException, OperationVetoException {
		
		try {
	        ValueNode rootNode = readValueNode(getInputStream(xmlSource), normalizeXml);
	        if(rootNode.children().size() == 0) {
	        	propertyNode.properties().set(PropertyNode.CUSTOM_VALUES_FILE_KEY, null);
	        	propertyNode.writeCustomValues(null);
				// This path reports the property node's NAME_KEY value, where the node path
				// reports the propertyName field.
				throw new NoValidCustomAttributeValueException(propertyNode.properties().getString(PropertyNode.NAME_KEY), xmlSource.getPath());
	        }
	        URI copySource = normalizeXml ? writeValueNode(rootNode) : xmlSource;
	        InputStream inBuffer = getInputStream(copySource);
			try {
				propertyNode.writeCustomValues(inBuffer);
				// Stored as a string here, whereas the node path stores the URI object returned by
				// getXmlSource.
				propertyNode.properties().set(PropertyNode.CUSTOM_VALUES_FILE_KEY, xmlSource.toString());
			} finally {
				inBuffer.close();
				if (normalizeXml) new File(copySource).delete();
			}
	
	        NodeEventModel.getInstance().fireNodeUpdatedEvent(propertyNode, 3);
	        
	        return null;
		} catch (NamingException e) {
			throw new CommandFailedException(e);
		} catch (SAXException e) {
			throw new CommandFailedException(e);
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
    }

	private InputStream getInputStream(URI uri) throws MalformedURLException, IOException {
		// Goes through URL.openConnection, so any scheme java.net.URL can handle works; URI.toURL
		// throws IllegalArgumentException for a relative URI.
		return new BufferedInputStream(uri.toURL().openConnection().getInputStream());
	}

	private URI writeValueNode(ValueNode rootNode) throws CommandFailedException, IOException {
		
		// The caller owns this temporary file and deletes it after copying.
		File xml = PlatformManager.createTempFile("custom_values", "xml").toFile();
		FileOutputStream output = new FileOutputStream(xml);
		// The overload closes the stream after writing, so the file is complete before it is
		// reopened for the copy.
		writeValueNode(output, rootNode);
		
		return xml.toURI();
	}

	private void writeValueNode(OutputStream out, ValueNode rootNode) throws CommandFailedException, IOException {
		try {
			CustomAttributeValueWriter.getInstance().writeXML(out, rootNode);
		} finally {
			out.close();
		}
	}
	
	private ValueNode readValueNode(InputStream in, boolean ignoreInvalidNames) throws IOException, SAXException, NamingException, CommandFailedException {

		try {		
			ValueNode rootNode = new ValueNode();
			// The input is closed in finally, so a parse failure still releases the stream.
			CustomAttributeValueParser.parseValues(in, rootNode, ignoreInvalidNames);
			return rootNode;
		} finally {
			in.close();
		}
	}

	@Override
    public Object clone() {
    	try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			// should never happen...
			throw new java.lang.AssertionError(ex);
		}
    }
}
