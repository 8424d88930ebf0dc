/* Stand-in for the client SDK's virtual node: a node held on the client only, under a parent node. */
package net.lorrerel.JXDK;

public abstract class VirtualNode extends Node {
    private final Node parent;
    private final NodeProperties properties = new NodeProperties.Local();

    protected VirtualNode(Node parent) {
        this.parent = parent;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public NodeProperties properties() {
        return properties;
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitNode(this);
    }
}
