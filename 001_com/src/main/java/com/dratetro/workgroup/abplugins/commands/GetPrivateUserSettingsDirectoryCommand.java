/*
 * Finds the private user settings folder node in the project that holds a given node, for the user
 * name set on the command. The execute methods resolve the project and run an inner visitor on it.
 * That visitor's visitProject asks the server for the user settings folder and stores the returned
 * node as its result. A vetoed operation yields null instead of an exception.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderResponse;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * a command to get private user settings directory
 * 
 */
public class GetPrivateUserSettingsDirectoryCommand implements Command<Node>, Param {

    /**
     * Passed to the server request when the visitor runs; if it is never set, the request carries
     * a null user name.
     */
    private String userName;

    private GetPrivateUserSettingsDirectoryCommand() {
    }

    public static GetPrivateUserSettingsDirectoryCommand create() {
        return CommandFactory.getInstance().createParam(GetPrivateUserSettingsDirectoryCommand.class);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public Node execute(ResponseHandler responseHandler, Node node) throws CommandFailedException {
        return executeGetPrivateUserSettingsDirectory(responseHandler, node);
    }

    public Node executeGetPrivateUserSettingsDirectory(ResponseHandler responseHandler, Node node)
        throws CommandFailedException {
        ProjectNode project;
        if (node instanceof ProjectNode) {
            project = (ProjectNode) node;
        } else {
            // Any other node is mapped to its enclosing project; if that lookup returns null, the
            // accept call below throws NullPointerException.
            project = JXDKUtilities.getProjectNode(node);
        }
        try {
            // The inner class is non-static, so when the visitor runs it reads the userName of
            // this command instance.
            AbstractVisitorCommand<Node> cmd = new InneVisitorCommand();
            project.accept(cmd);
            return cmd.getResult();
        } catch (OperationVetoException e) {
            // A veto returns null, so callers must check for null as well as handle
            // CommandFailedException.
            return null;
        }
    }

    private final class InneVisitorCommand extends AbstractVisitorCommand<Node> {

        @Override
        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
            setResult(getNodeAccessor().requests(node).getUserSettingsFolder()
                .userName(GetPrivateUserSettingsDirectoryCommand.this.userName).execute().node());
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).toString();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
