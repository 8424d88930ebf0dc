package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * GetContainerRootCmd returns a folder node for the Root of a database of a
 * given type.
 */
public class AvGetContainerRootCmd extends AvGetContainerCmd
{

	private String type;

	
	public static AvGetContainerRootCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetContainerRootCmd.class);
    }

	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		// Returns the root folder for the type set through the inherited setType; a missing root
		// throws.
		return super.executeGetContainerRoot(handler, node);
	}

}
