/* Stand-in for the client SDK's recursion parameter of recursive visitors. */
package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface RecursionParam extends Param {
    /** The parameter for the recursion that starts at the node. */
    RecursionParam initRecursionInfo(Node node) throws CommandFailedException;

    /** The parameter for the children of the node. */
    RecursionParam updateParam(Node node) throws CommandFailedException;

    boolean isRecursionEnabled();
}
