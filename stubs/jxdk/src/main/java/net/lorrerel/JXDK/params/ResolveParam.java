/* Stand-in for the client SDK's parameter of moniker resolution: the node monikers are resolved against. */
package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.Node;

public class ResolveParam implements Param {
    private Node baseNode;

    public void setBaseNode(Node baseNode) {
        this.baseNode = baseNode;
    }

    public Node getBaseNode() {
        return baseNode;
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
