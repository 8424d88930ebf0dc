package com.dratetro.workgroup.abplugins.commands.customattributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;

import org.xml.sax.SAXException;

/**
 * This class is used to process one or more CustomAttribute values.
 * Each value forms a tree structure, beginning with a root node.
 * The node either represents a value result or branches to another possible value.
 * 
 */
public final class CustomAttributeUtilities {

	/**
	 * These keys are fetched along with the requested properties. The custom values file name is
	 * one of them, so callers can read it without a second request.
	 */
	private static final List<PropertyKey> PREFETCH_PROPERTIES_LIST = Collections.unmodifiableList(Arrays.asList(
			PropertyKey.FLAGS_DIRECT,
			PropertyKey.MIMETYPE_INHERIT,
			PropertyKey.DBPATH_DIRECT,
			PropertyKey.NAME_DIRECT,
			AvPropertyKeys.CUSTOM_VALUES_FILE
	));

    /**
     * Holds static helpers only and is never instantiated.
     */
    private CustomAttributeUtilities() {}

    /**
     * Retrieves the properties stored with the node for the given property, including the custom values file.
     * @param dbNode the node
     * @param propertyName the name of the property.
     * @return the properties of the given property, or null if none were returned.
     */
    public static NodeProperties getNodeProperties(Node dbNode, String propertyName) throws CommandFailedException, OperationVetoException {
    	// Makes one request for the single property, fetching only the custom values file name
    	// with it. Returns null when the result map has no entry for the key.
    	PropertyKey key = PropertyKey.get(propertyName);
		Map<PropertyKey, NodeProperties> result = GetPropertyInfoCommand.create(
				Arrays.asList(key),
				Arrays.asList(AvPropertyKeys.CUSTOM_VALUES_FILE)
		).executeGetPropertyInfo(ResponseHandler.NULL_RESPONSE_HANDLER, dbNode);
		return result.get(key);
    }
    
	/**
	 * Returns one NodeProperties per requested key, each with PREFETCH_PROPERTIES_LIST filled in.
	 * The null response handler means no progress events reach the caller.
	 */
	public static Map<PropertyKey, NodeProperties> getFilenamesPerProperty(Node node, Collection<PropertyKey> requestKeys) throws CommandFailedException, OperationVetoException {
		return GetPropertyInfoCommand.create(
				requestKeys,
				PREFETCH_PROPERTIES_LIST
		).executeGetPropertyInfo(ResponseHandler.NULL_RESPONSE_HANDLER, node);
	}
    
    /**
     * Retrieves the name of the custom attribute XML file stored with the clip for the given property.
     * @param node the Clip file node
     * @param propertyName the name of the property.
     * @return the name of the XML file, or null if none is set.
     */
    public static String getCustomPropertyValueFileName(Node node, String propertyName) throws CommandFailedException, OperationVetoException {
    	PropertyKey key = PropertyKey.get(propertyName);
    	Map<PropertyKey, NodeProperties> perProperty = getFilenamesPerProperty(node, Collections.singletonList(key));
    	// The null default turns an unset file name into null instead of a failure.
    	return perProperty.get(key).getString(AvPropertyKeys.CUSTOM_VALUES_FILE, null);
    }
    
    /**
     * Retrieves the custom attribute values stored with the clip for the given property.
     * @param node the Clip file node
     * Note: The stream will only contain data if values were set before.
     * @param propertyName the name of the property.
     * @return the value node. Note that the node can be null if no values exists for the property.
     */
    public static ValueNode getValueNode(Node node, String propertyName) throws CommandFailedException, OperationVetoException {
    	NodeProperties props = getNodeProperties(node, propertyName);
    	try {
	    	// Null props, a null stream and PropertyNotSetException all mean no stored values.
	    	// Each of them yields null, never an empty tree.
	    	InputStream in = props == null ? null : props.getInputStream(AvPropertyKeys.STREAMED_PROPERTY_CUSTOM_VALUES);
	    	if(in == null) {
	    		return null;
	    	}
	        return getValueNode(in);
    	} catch (PropertyNotSetException e) {
    		return null;
    	}
    }
    
    /**
     * Makes the same request as getFilenamesPerProperty, but returns PropertyNode objects that can
     * read their custom values directly.
     */
    public static Map<PropertyKey, PropertyNode> getPropertyNodes(Node node, Collection<PropertyKey> requestKeys) throws CommandFailedException, OperationVetoException {
    	return GetPropertyInfoCommand.create(
				requestKeys,
				PREFETCH_PROPERTIES_LIST
		).executeGetPropertyNodes(ResponseHandler.NULL_RESPONSE_HANDLER, node);
    }
    
    /**
     * Retrieves the custom attribute values stored with the property node.
     * @param propertyNode the property node
     * @return the value node. Note that the node can be null if no values exist for the property
     */
    public static ValueNode getValueNode(PropertyNode propertyNode) throws CommandFailedException {
        InputStream in = propertyNode.readCustomValues();
        if (in != null) {
            return getValueNode(in);
        }

        return null;
    }

    /**
     * Parses into a fresh root and always closes the stream, even when parsing fails. IO, naming
     * and XML errors are all wrapped as CommandFailedException.
     */
    private static ValueNode getValueNode(InputStream in) throws CommandFailedException {
    	try {
    		try {
	        	ValueNode rootNode = new ValueNode();
	            CustomAttributeValueParser.parseValues(in, rootNode);
	            return rootNode;
    		} finally {
				in.close();
    		}
		} catch (IOException e) {
			throw new CommandFailedException(e);
		} catch (NamingException e) {
			throw new CommandFailedException(e);
		} catch (SAXException e) {
			throw new CommandFailedException(e);
		}
    }

    public static ValueNode findDefaultNode(ValueNode rootNode) {
        return rootNode.getDefaultNode();
    }

}
