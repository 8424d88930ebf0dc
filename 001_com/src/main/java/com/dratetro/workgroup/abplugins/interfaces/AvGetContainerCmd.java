/*
 * Base command that resolves the root folder of a database of a given type for the project of the
 * passed node. It fails with a localized message when the type is unset or no root of that type
 * exists. Subclasses reuse executeGetContainerRoot and add their own lookup on top of the returned
 * folder.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.hm.AvFolder;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

public class AvGetContainerCmd extends AvCommand
{

	/**
	 * Protected so subclasses can log and reuse it; required, since executeGetContainerRoot throws
	 * while it is null.
	 */
	protected String type;

	public void setType(String type)
	{
		this.type = type;
	}



	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return executeGetContainerRoot(handler, node);
	}

	protected FolderNode executeGetContainerRoot(ResponseHandler handler, Node node) throws CommandFailedException,
			OperationVetoException
	{
		Log.writeDebug("Inside executeGetContainerRoot");
		Log.writeDebug("type=" + this.type);

		FolderNode folder = null;

		// Stores the passed node before anything else so the getProjectNode calls below work from
		// it.
		setProjectNode(node);

		// The null check runs before any folder lookup, so a missing type fails without touching
		// the database.
		if (this.type == null)
		{
			String errorStr = null;
			// this is an error condition. the type is a required field.
			errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}

		// get root for the project databasename or just pass in a name of the dbfile
		AvFolder afolder = new AvFolder(this.getProjectNode());
		folder = AvFolder.getRootNodeByType(this.getProjectNode(), this.type);

		// A null root means no database of this type was found; the type is inserted into the
		// localized message.
		if (folder == null)
		{
			String errorStr = null;

			errorStr = InterplayLegacyLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.abplugins.exception.ExecuteGetContainerPath", new Object[]{type});
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}

		return folder;
	}

}
