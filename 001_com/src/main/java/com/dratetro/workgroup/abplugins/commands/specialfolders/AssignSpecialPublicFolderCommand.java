/*
 * Marks a folder as specially visible to one user or group by sending the server request
 * NxNServer_AssignSpecialVisibility. The principal is stored at creation. When the command
 * framework visits a folder, the principal is first mapped to its counterpart in that folder's
 * project, and that counterpart's handle is what the server receives.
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

public class AssignSpecialPublicFolderCommand extends AbstractCommand {
	private UserBaseNode userOrGroup;

	/**
	 * Rejects a null principal here, so the visitor can call getName on it without a check. The
	 * instance comes from CommandFactory rather than a constructor.
	 */
	public static AssignSpecialPublicFolderCommand create(
			UserBaseNode userOrGroup) {
		if (userOrGroup == null) {
			throw new NullPointerException("userOrGroup");
		}

		AssignSpecialPublicFolderCommand cmd = CommandFactory
				.getInstance().createParam(AssignSpecialPublicFolderCommand.class);
		cmd.setUserOrGroup(userOrGroup);
		return cmd;
	}

	private void setUserOrGroup(UserBaseNode userOrGroup) {
		this.userOrGroup = userOrGroup;
	}

	public UserBaseNode getUserOrGroup() {
		return this.userOrGroup;
	}

	protected AbstractVisitorCommand internalCommand() {
		return new AbstractVisitorCommand() {
			public void visitFolder(FolderNode node)
					throws CommandFailedException, OperationVetoException {
				ParamList params = new ParamList();

				// The stored principal is looked up in the project that owns the visited folder,
				// so the same user or group object can be used with folders of different projects.
				ProjectNode project = JXDKUtilities.getProjectNode(node);
				GetProjectRelatedUserOrGroupCommand getCommand = GetProjectRelatedUserOrGroupCommand.create();
				UserBaseNode userFromProject = getCommand.executeGetProjectRelatedUserOrGroup(getHandler(), project,
						AssignSpecialPublicFolderCommand.this.getUserOrGroup());
				// If the principal has no counterpart in this project, the command fails with its
				// name before any server call is made.
				if (userFromProject == null) {
					throw new CommandFailedException(
							AssignSpecialPublicFolderCommand.this.getUserOrGroup().getName()
									+ " couldn't be found in the project.");
				}
				params.add("UserOrGroup", userFromProject.getHandle());

				// Runs the assignment on the visited folder itself; this visitor sets no result.
				node.runCommand(getHandler(),
						"NxNServer_AssignSpecialVisibility", params);
			}
		};
	}
}
