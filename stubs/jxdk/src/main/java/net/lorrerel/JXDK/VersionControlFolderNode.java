/* Stand-in for the client SDK's version-controlled folder node. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class VersionControlFolderNode extends FolderNode {

    protected VersionControlFolderNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitVersionControlFolder(this);
    }
}
