/*
 * Stand-in for the client SDK's permission to move a node into a folder: refused when the folder is the node itself
 * or lies below it, or when the current user is denied every role on the target folder.
 */
package net.lorrerel.JXDK.security;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class MovePermission implements NodePermission {
    private final FolderNode newParent;

    public MovePermission(FolderNode newParent) {
        this.newParent = newParent;
    }

    public boolean isGranted(Node node) throws CommandFailedException {
        if (!(node instanceof DbNode)) {
            return true;
        }
        AssetDatabase.Store store = newParent.getConnection().store();
        AssetDatabase.Record target = newParent.record();
        if (store.isBelow(target, ((DbNode) node).record())) {
            return false;
        }
        Map<Integer, Boolean> roles = store.grants(target).get(newParent.getConnection().user().id);
        return roles == null || roles.isEmpty() || roles.containsValue(Boolean.TRUE);
    }
}
