/*
 * Command that builds a chain of nested folders below a given folder, one per entry of the path
 * list, and returns the innermost new folder. The list must be set before execution. Execution
 * records the project of the parent, then checks that the list and the parent exist and that the
 * parent is a folder. On any failed check it logs a localized error and throws
 * CommandFailedException. Cloning gives the copy its own list.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

public class AvCreateFolderCmd extends AvCommand {

	private List pathList;

	/** Creates a folder command. */
	public static AvCreateFolderCmd create() {
		return CommandFactory.getInstance().createParam(AvCreateFolderCmd.class);
	}

	public void setPathList(List p) {
		this.pathList = p;
	}

	@Override
	public Object execute(ResponseHandler handler, Node parent) throws CommandFailedException, OperationVetoException {
		return executeCreateFolder(handler, parent);
	}


	private FolderNode createFolderTree(FolderNode parent) throws CommandFailedException, OperationVetoException {
		FolderNode n = null;
		// Each new folder becomes the parent of the next. Example: ["a", "b"] under P creates P/a
		// and then P/a/b and returns b. An empty list creates nothing and returns null.
		for (Iterator i = pathList.iterator(); i.hasNext();) {
			String path = (String) i.next();
			// The entry is passed as both of the first two string arguments, and every folder gets
			// the folder MIME type.
			n = AvFolder.createFolderNode(parent, path, path, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
			parent = n;
		}
		return n;
	}
	/**
	 * Creates the folders of the path list as a chain below the given parent folder
	 * and returns the innermost one.
	 */
	private FolderNode executeCreateFolder(ResponseHandler handler, Node parent) throws CommandFailedException, OperationVetoException {
		Log.writeDebug("Inside executeCreateFolder");
		FolderNode retNode = null;

		// The project node is set from the parent before any of the checks below are made.
		setProjectNode(JXDKUtilities.getProjectNode(parent));

		if (pathList != null) {
			if (parent != null) {
				{
					for (int i = 0; i < pathList.size(); i++) {
						Log.writeDebug("pathList[" + i + "]=" + pathList.get(i));
					}
				}
				if (parent instanceof FolderNode)
					retNode = createFolderTree((FolderNode) parent);
				else {
					String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
					Log.writeError(errorStr);
					throw new CommandFailedException(errorStr);
				}
			} else {
				String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
				Log.writeError(errorStr);
				throw new CommandFailedException(errorStr);
			}
		} else {
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		return retNode;
	}

	/**
	 * Copy values.
	 */
	public Object clone() {
		// The list is copied so that the clone's list and this command's list can be changed
		// separately; the elements themselves are shared.
		AvCreateFolderCmd clone = (AvCreateFolderCmd) super.clone();
		if (this.pathList != null)
			clone.pathList = new ArrayList(this.pathList);
		return clone;
	}
}
