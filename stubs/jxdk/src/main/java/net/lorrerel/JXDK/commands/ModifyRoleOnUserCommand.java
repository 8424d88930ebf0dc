/* Stand-in for the client SDK's command that changes a role of the session's user on the item it runs on. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public class ModifyRoleOnUserCommand extends RoleModificationCommand {

    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        modifyRoleOnServer(handler, (DbNode) node, getRole(), null);
        return null;
    }
}
