/*
 * Maps a user or group node into a given project. If the node already belongs to that project it
 * is returned as it is; otherwise a user or group of the same name is looked up in that project's
 * users folder. executeGetProjectRelatedUserOrGroup stores the node in a field before the visitor
 * runs, so that field is shared state between the two steps.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetUsersCommand;

/**
 * a command to get the project related user or group
 * 
 */
public class GetProjectRelatedUserOrGroupCommand extends AbstractCommand {

    /**
     * Set on each call by executeGetProjectRelatedUserOrGroup and read by the visitor; each new
     * call overwrites it.
     */
    private UserBaseNode userBaseNode;

    private GetProjectRelatedUserOrGroupCommand() {
    }

    public static GetProjectRelatedUserOrGroupCommand create() {
        // Unlike the other commands here, this one builds the instance directly and not through
        // CommandFactory.
        return new GetProjectRelatedUserOrGroupCommand();
    }

    public UserBaseNode executeGetProjectRelatedUserOrGroup(ResponseHandler responseHandler, ProjectNode project,
        UserBaseNode userBaseNode) throws CommandFailedException, OperationVetoException {
        if (project == null) {
            throw new NullPointerException("project");
        }
        if (userBaseNode == null) {
            throw new NullPointerException("userBaseNode");
        }
        this.userBaseNode = userBaseNode;
        return (UserBaseNode) execute(responseHandler, project);
    }

    @Override
    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {
            @Override
            public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException {
                ProjectNode userProject = JXDKUtilities.getProjectNode(userBaseNode);
                // This compares references, so only the very same project node object skips the
                // lookup.
                if (userProject == project) {
                    setResult(userBaseNode);
                    return;
                }
                GetUsersCommand command = GetUsersCommand.create();
                // Groups are enabled because userBaseNode may be a group; the match in the other
                // project is by name alone.
                command.setReturnGroupsEnabled(true);
                command.setUserName(userBaseNode.getName());
                // The lookup uses a new ResponseHandler instead of the one the caller passed in.
                setResult(command.executeGetSingleUser(new ResponseHandler(),
                    project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS)));
            }
        };
    }
}
