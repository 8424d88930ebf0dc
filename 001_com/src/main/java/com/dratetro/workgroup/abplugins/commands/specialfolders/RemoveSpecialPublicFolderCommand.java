/*
 * Removes a user's or group's special visibility on a folder by sending
 * NxNServer_RemoveSpecialVisibility. create stores the principal. The visitor maps it to its
 * counterpart in the visited folder's project, sends that handle to the server and then sets a
 * null result, because the command is typed to Void.
 */
package com.dratetro.workgroup.abplugins.commands.specialfolders;

import com.dratetro.workgroup.abplugins.commands.GetProjectRelatedUserOrGroupCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;

public class RemoveSpecialPublicFolderCommand extends
		AbstractCommand<java.lang.Void> {
	private UserBaseNode userOrGroup;

	/**
	 * Private so instances are built only through create, which always sets the principal.
	 */
	private RemoveSpecialPublicFolderCommand() {
	}

	/**
	 * A null principal is rejected here, because the visitor reads its name and uses it for the
	 * project lookup.
	 */
	public static RemoveSpecialPublicFolderCommand create(
			UserBaseNode userOrGroup) {
		if (userOrGroup == null) {
			throw new NullPointerException("userOrGroup");
		}

		RemoveSpecialPublicFolderCommand cmd = CommandFactory
				.getInstance().createParam(
						RemoveSpecialPublicFolderCommand.class);
		cmd.setUserOrGroup(userOrGroup);
		return cmd;
	}

	private void setUserOrGroup(UserBaseNode userOrGroup) {
		this.userOrGroup = userOrGroup;
	}

	protected AbstractVisitorCommand<java.lang.Void> internalCommand() {
		return new AbstractVisitorCommand<java.lang.Void>() {
			public void visitFolder(FolderNode node)
					throws CommandFailedException, OperationVetoException {
				ParamList inParams = new ParamList();

				// The principal is resolved within the project owning the visited folder; only the
				// handle of that project-side node goes into the request.
				ProjectNode project = JXDKUtilities.getProjectNode(node);
				GetProjectRelatedUserOrGroupCommand getCommand = GetProjectRelatedUserOrGroupCommand.create();
				UserBaseNode userFromProject = getCommand.executeGetProjectRelatedUserOrGroup(getHandler(), project,
						RemoveSpecialPublicFolderCommand.this.userOrGroup);
				// An unknown principal fails the command before the server is called, so nothing
				// is removed.
				if (userFromProject == null) {
					throw new CommandFailedException(
							RemoveSpecialPublicFolderCommand.this.userOrGroup.getName()
									+ " couldn't be found in the project.");
				}
				inParams.set("UserOrGroup", userFromProject.getHandle());

				node.runCommand(getHandler(),
						"NxNServer_RemoveSpecialVisibility", inParams);
				// Void result: the command succeeds once runCommand returns without throwing.
				setResult(null);
			}
		};
	}
}
