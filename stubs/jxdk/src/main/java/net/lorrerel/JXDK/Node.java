/* Stand-in for the client SDK's node: an item of the asset database or a virtual item built on the client. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.ref.Dependencies;
import net.lorrerel.JXDK.security.NodeSecurityManager;

public abstract class Node {

    public abstract String getName() throws CommandFailedException;

    public abstract Node getParent() throws CommandFailedException;

    public abstract Children children() throws CommandFailedException;

    public abstract NodeProperties properties() throws CommandFailedException;

    public abstract void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException;

    public String getPath() throws CommandFailedException {
        Node parent = getParent();
        if (parent == null) {
            return "/" + getName();
        }
        String p = parent.getPath();
        return (p.endsWith("/") ? p : p + "/") + getName();
    }

    public Dependencies dependencies() throws CommandFailedException {
        return new Dependencies(this);
    }

    public NodeSecurityManager getSecurityManager() {
        return NodeSecurityManager.INSTANCE;
    }

    @Override
    public String toString() {
        try {
            return getPath();
        } catch (CommandFailedException e) {
            return super.toString();
        }
    }
}
