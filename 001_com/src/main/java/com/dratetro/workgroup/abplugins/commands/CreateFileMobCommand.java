/*
 * Creates a file mob by running a named server command on a database node, then wraps the returned
 * handle in a new node that becomes the command's result. The name must be set, through create or
 * setName, before execution, because the visitor reads it when building the request.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;

public class CreateFileMobCommand extends AbstractCommand<DbNode>
{
	private String name;
	
	public static CreateFileMobCommand create(String name)
	{
		CommandFactory factory = CommandFactory.getInstance();
		CreateFileMobCommand cmd = factory.createParam(CreateFileMobCommand.class);
		cmd.setName(name);
		return cmd;
	}
	
	protected CreateFileMobCommand()
	/* SUPPRESS CHECKSTYLE */
	{
	}

	public void setName(String name)
	{
		// Rejecting null here keeps the server request from ever carrying a missing Mob parameter.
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
	
	public DbNode executeCreateFileMob(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(responseHandler, node);
	}
	
	protected AbstractVisitorCommand<DbNode> internalCommand()
	{
		return new AbstractVisitorCommand<DbNode>(){
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				ParamList inParams = new ParamList();
				inParams.set("Mob", CreateFileMobCommand.this.getName());
				// The out parameters carry the new object's handle under ObjectHandle, and it is
				// turned into a node relative to the visited node.
				ParamList outParams = node.runCommand(getHandler(), "NxNServer_CreateFileMob", inParams);
				Handle mobHandle = outParams.getHandle("ObjectHandle");
				DbNode mobNode = DbNode.createFromHandle(node, mobHandle);
				setResult(mobNode);				
			}
		};
	}

}
