/* Stand-in for the client SDK's permission check of an operation on a node, from the roles held in the database. */
package net.lorrerel.JXDK.security;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public class NodeSecurityManager {
    public static final NodeSecurityManager INSTANCE = new NodeSecurityManager();

    public boolean check(Node node, NodePermission permission) throws CommandFailedException {
        return permission.isGranted(node);
    }
}
