/*
 * Creates a master mob in a version-controlled folder. execute sends a fresh visitor to the target
 * node, the visitor runs a named server command with the mob name and MIME type, and execute then
 * reads the resulting link node back from the visitor. If no visit stores a result, execute
 * returns null. When the server reports that an existing object was moved, that object is passed
 * to the node accessor's invalidate together with its old parent and the new parent handle.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.CreateItemVisitor;

public class CreateMasterMobCommand implements Param, Command<LinkNode>
{
	
	private String name;
	/**
	 * Defaults to the master clip MIME type constant, so callers that set only a name create a
	 * master clip.
	 */
	private String mimetype = AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP;
	
	public static CreateMasterMobCommand create(String name)
	{
		CommandFactory factory = CommandFactory.getInstance();
        CreateMasterMobCommand cmd = factory.createParam(CreateMasterMobCommand.class);
        cmd.setName(name);
        return cmd;
	}
	
	protected CreateMasterMobCommand()
	/* SUPPRESS CHECKSTYLE */
	{
	}

	public void setName(String name)
	{
		if (name == null)
		{
			throw new NullPointerException("name");
		}
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
	
	public String getMimetype()
	{
		return mimetype;
	}

	public void setMimetype(String mimetype)
	{
		if (name == null)
		{
			throw new NullPointerException("name");
		}
		this.mimetype = mimetype;
	}
	
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new AssertionError(ex);
		}
	}
	
	public DbNode executeCreateMasterMob(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(responseHandler, node);
	}
	
	/**
	 * A new visitor is built on each call, so a result from one execution is never returned by
	 * another.
	 */
	public LinkNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		CreateMasterMobVisitor visitor = new CreateMasterMobVisitor(handler);
		node.accept(visitor);
		return visitor.getMobNode();
	}
	
	private class CreateMasterMobVisitor extends CreateItemVisitor {
		
		private LinkNode mobNode;
		
		public CreateMasterMobVisitor(ResponseHandler responseHandler) {
			super(responseHandler);
		}
		
		public void visitVersionControlFolder(VersionControlFolderNode node)
			throws CommandFailedException, OperationVetoException
		{
			ParamList inParams = new ParamList();
			inParams.set("Mob", CreateMasterMobCommand.this.getName());
			inParams.set("Mimetype", CreateMasterMobCommand.this.getMimetype());
			ParamList outParams = node.runCommand(getResponseHandler(), "NxNServer_CreateMasterMob", inParams);
			Handle mobHandle = outParams.getHandle("ObjectHandle");
			// getNewDbChild, inherited from CreateItemVisitor, builds the child node for the new
			// handle, and the cast throws ClassCastException if that node is not a LinkNode.
			LinkNode mobNode = (LinkNode) getNewDbChild(node, mobHandle);
			Handle originalHandle = outParams.getHandle("MovedObject");
			// INVALID_HANDLE under MovedObject means nothing was displaced, so only a real handle
			// leads to invalidating the moved node with its OldParent and NewParent.
			if (Handle.INVALID_HANDLE != originalHandle)
			{
				DbNode originalMobNode = DbNode.createFromHandle(node, originalHandle);
				DbNode oldParent = DbNode.createFromHandle(node, outParams.getHandle("OldParent"));
				Handle newParentHandle = outParams.getHandle("NewParent");
				getNodeAccessor().invalidate(originalMobNode, getResponseHandler(), oldParent, newParentHandle);
			}
			setMobNode(mobNode);
		}
		
		/**
		 * Clears the stored node so that a mob from an earlier visit is not reported as this
		 * visit's result.
		 */
		protected void resetResults()
		{
			mobNode = null;
		}
		
		private void setMobNode(LinkNode mobNode)
		{
			this.mobNode = mobNode;
		}
		
		public LinkNode getMobNode()
		{
			return mobNode;
		}
		
	}

}
