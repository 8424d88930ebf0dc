/* Stand-in for the client SDK's permission of an operation on a node. */
package net.lorrerel.JXDK.security;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface NodePermission {
    boolean isGranted(Node node) throws CommandFailedException;
}
