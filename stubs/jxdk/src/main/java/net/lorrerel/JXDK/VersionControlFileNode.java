/* Stand-in for the client SDK's version-controlled file node. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class VersionControlFileNode extends FileNode {

    protected VersionControlFileNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitVersionControlFile(this);
    }
}
