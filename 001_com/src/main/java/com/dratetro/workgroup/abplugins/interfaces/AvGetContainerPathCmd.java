/*
 * Extends the container-root lookup to return a database path string. It finds the root folder for
 * the configured type, optionally walks a relative path below it, and returns the resulting
 * folder's database path. When the path matches nothing it returns null instead of throwing.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

public class AvGetContainerPathCmd extends AvGetContainerCmd
{
	/**
	 * Null means the root folder itself is used; otherwise the path is looked up relative to that
	 * root.
	 */
	private String path;

	public static AvGetContainerPathCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetContainerPathCmd.class);
    }
	
	// Set of ivars.
	
	public void setPath(String path)
	{
		this.path = path;
	}

	

	@Override
	public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return executeGetContainerPath(handler, node);
	}

	/**
	 * Executes the command and returns the database path of the container.
	 */
	private String executeGetContainerPath(ResponseHandler handler, Node node) throws CommandFailedException,
			OperationVetoException
	{
		Log.writeDebug("Inside executeGetContainerPath");
		Log.writeDebug("type=" + this.type);
		Log.writeDebug("path=" + this.path);

		FolderNode folder = null;

		// Reuses the parent's validation, so an unset type or missing root throws here before the
		// path is considered.
		folder = executeGetContainerRoot(handler, node);

		if (folder == null)
		{
			return null;
		}

		// findNode's result is cast to FolderNode, so the path must name a folder; a null result
		// yields null rather than an exception.
		FolderNode sn = this.path == null ? folder : (FolderNode) JXDKUtilities.findNode(folder, this.path);

		if (sn == null)
		{
			return null;
		}

		// return the Database path of the Folder
		return sn.getDbPath();
	}

}
