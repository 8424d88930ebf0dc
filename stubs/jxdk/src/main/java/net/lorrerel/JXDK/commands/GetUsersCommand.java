/* Stand-in for the client SDK's users command: the users (and, when enabled, groups) of a project's users folder. */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserNode;

public class GetUsersCommand implements Command<List<UserBaseNode>>, net.lorrerel.JXDK.params.Param {
    private boolean returnGroupsEnabled;
    private String userName;

    public static GetUsersCommand create() {
        return CommandFactory.getInstance().createParam(GetUsersCommand.class);
    }

    public void setReturnGroupsEnabled(boolean b) {
        returnGroupsEnabled = b;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<UserBaseNode> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        List<UserBaseNode> l = new ArrayList<UserBaseNode>();
        for (Node n : node.children().toList()) {
            if ((n instanceof UserNode || returnGroupsEnabled && n instanceof UserBaseNode)
                    && (userName == null || userName.equals(n.getName()))) {
                l.add((UserBaseNode) n);
            }
        }
        return l;
    }

    /** The user (or group) with the set name; fails when there is none. */
    public UserBaseNode executeGetSingleUser(ResponseHandler handler, FolderNode usersFolder) throws CommandFailedException {
        try {
            List<UserBaseNode> l = execute(handler, usersFolder);
            if (l.isEmpty()) {
                throw new ObjectNotFoundException("no user " + userName);
            }
            return l.get(0);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e.getMessage());
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
