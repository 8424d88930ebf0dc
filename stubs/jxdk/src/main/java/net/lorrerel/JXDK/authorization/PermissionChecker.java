/* Stand-in for the client SDK's permission checkers, from the roles held in the database. */
package net.lorrerel.JXDK.authorization;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AssetDatabase;

public abstract class PermissionChecker {
    /** Delete is permitted unless the user is denied every role on the node or a folder above it. */
    public static final PermissionChecker DeletePermissionChecker = new PermissionChecker() {
        @Override
        public boolean isPermitted(DbNode node) throws CommandFailedException {
            AssetDatabase.Store s = node.getConnection().store();
            int user = node.getConnection().user().id;
            for (AssetDatabase.Record r = node.record(); r != null; r = s.get(r.parent)) {
                Map<Integer, Boolean> roles = s.grants(r).get(user);
                if (roles != null && !roles.isEmpty()) {
                    return roles.containsValue(Boolean.TRUE);
                }
            }
            return true;
        }
    };

    public abstract boolean isPermitted(DbNode node) throws CommandFailedException;
}
