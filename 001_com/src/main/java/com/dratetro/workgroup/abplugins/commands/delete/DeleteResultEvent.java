/*
 * Holds the outcome of one delete: the asset type, the node it concerns and an integer result
 * code, with the AvDeleteCommand that reported it as the event source.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.EventObject;

import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;

/**
 * The type of event object used to hold the event details.
 *
 * @see DeleteResultListener
 */
public class DeleteResultEvent extends EventObject {
	private final AssetType type;
	private final Node node;
	private final int result;

	/**
	 * Type and node are required and throw NullPointerException when missing. EventObject rejects
	 * a null source with IllegalArgumentException.
	 */
	public DeleteResultEvent(AvDeleteCommand source, AssetType type, Node node,
			int result) {
		super(source);
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (node == null) {
			throw new NullPointerException("node");
		}
		this.type = type;
		this.node = node;
		this.result = result;
	}

	public AssetType getType() {
		return this.type;
	}

	public Node getNode() {
		return this.node;
	}

	public int getResult() {
		return this.result;
	}

	@Override
	public String toString() {
		// The result code is added with appendHex, unlike the other two fields.
		return new ToStringHelper(this).append("type", this.type)
				.append("node", this.node).appendHex("result", this.result)
				.toString();
	}
}
