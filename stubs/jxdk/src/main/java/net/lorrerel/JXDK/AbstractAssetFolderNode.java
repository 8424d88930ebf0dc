/* Stand-in for the client SDK's abstract (typed) asset folder node. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class AbstractAssetFolderNode extends VersionControlFolderNode {

    protected AbstractAssetFolderNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitAbstractAssetFolder(this);
    }
}
