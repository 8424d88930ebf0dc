/* Stand-in for the client SDK's search condition on node properties. */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface Condition {
    boolean matches(Node node) throws CommandFailedException;
}
