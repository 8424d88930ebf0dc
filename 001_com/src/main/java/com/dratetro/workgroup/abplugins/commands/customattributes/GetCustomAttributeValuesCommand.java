/*
 * Copies the stored custom-values stream of a property, byte for byte, to a destination URI. The
 * Command entry point reads the propertyName and xmlTarget fields, set through create or the
 * setters, and fetches the stream with CustomAttributeUtilities.getNodeProperties. The
 * PropertyNode overload takes its stream and target as arguments and ignores the fields. Both feed
 * transfer, which closes both streams.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.StreamUtilities;

public class GetCustomAttributeValuesCommand implements Command<Void>, Param {

	private URI xmlTarget;
	private String propertyName;

	protected GetCustomAttributeValuesCommand() {}

    public static GetCustomAttributeValuesCommand create(String propertyName, URI xmlTarget) {
    	GetCustomAttributeValuesCommand cmd = CommandFactory.getInstance().createParam(GetCustomAttributeValuesCommand.class);
    	cmd.setPropertyName(propertyName);
    	cmd.setXmlTarget(xmlTarget);
		return cmd;
    }

    /**
     * Leaves both fields null, so set them before the Command execute is used.
     */
    public static GetCustomAttributeValuesCommand create() {
    	return CommandFactory.getInstance().createParam(GetCustomAttributeValuesCommand.class);
    }
    
    public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public URI getXmlTarget() {
		return xmlTarget;
	}

	public void setXmlTarget(URI xmlTarget) {
		this.xmlTarget = xmlTarget;
	}

	@Override
	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

		try {
	        InputStream inBuffer = new BufferedInputStream(CustomAttributeUtilities.getNodeProperties(node, propertyName).getInputStream(AvPropertyKeys.STREAMED_PROPERTY_CUSTOM_VALUES));
	        transfer(inBuffer, getXmlTarget());
	        return null;
		} catch (IOException e) {
			// I/O failures from reading or writing are rethrown as CommandFailedException.
			throw new CommandFailedException(e);
		}
    }
	
	public Void execute(PropertyNode propertyNode, URI xmlTarget) throws CommandFailedException, OperationVetoException {

		try {
	        InputStream inBuffer = propertyNode.readCustomValues();
	        transfer(inBuffer, xmlTarget);
	        return null;
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
    }

	private void transfer(InputStream inBuffer, URI xmlTarget)
			throws IOException {
		try {
			// The output is opened inside the outer try, so the input is still closed if opening
			// the target fails.
			OutputStream outBuffer = new BufferedOutputStream(StreamUtilities.getUriOutput(xmlTarget));
			try {
			    StreamUtilities.transfer(inBuffer, outBuffer);
			} finally {
				// Closing the buffered output flushes its remaining bytes to the target before the
				// input is closed.
				outBuffer.close();
			}
		} finally {
			inBuffer.close();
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
