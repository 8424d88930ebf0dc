/* Stand-in for the client SDK's command that changes a role of a user or group on the item it runs on. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;

public class ModifyRoleOnDbItemCommand extends RoleModificationCommand {
    private UserBaseNode userOrGroup;

    public void setUserOrGroup(UserBaseNode userOrGroup) {
        this.userOrGroup = userOrGroup;
    }

    public UserBaseNode getUserOrGroup() {
        return userOrGroup;
    }

    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        modifyRoleOnServer(handler, (DbNode) node, getRole(), userOrGroup);
        return null;
    }
}
